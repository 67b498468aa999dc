package quararix.freequery.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.QuararixException;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.expression.ParamValue;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.util.CatalogElementType;
import quararix.util.UUIDGenerator;
import quararix.util.XmlUtility;

/**
 * Stand-in for the host's business view model: the members that the module calls. A stored view
 * is a row of t_bizview, whose define holds its SQL, its output fields (the SQL's columns) and its
 * parameters (rows of t_parameter, named in the SQL as {name}; shown unless display="false").
 */
public class BusinessViewBO {

	/** A new view gets its own id, under which the module keeps it in the session. */
	private String id = UUIDGenerator.generate();
	private CatalogElementType queryType;
	private DataSource dataSource;
	private String dataSourceID;
	private String paramLayout;
	private boolean enabledCache;
	private boolean procedureView;
	private final List<BusinessViewOutputFieldBO> outputFieldList = new ArrayList<BusinessViewOutputFieldBO>();
	private final List<OutputParameter> outputParameters = new ArrayList<OutputParameter>();
	private final Workspace workspace = new Workspace();
	private SQLQuery sqlQuery;
	private String sql;

	public BusinessViewBO() {
	}

	/** The stored view of that id, from its define. */
	public BusinessViewBO(String id, String defineXml) {
		this.id = id;
		Element root = XmlUtility.parse(defineXml).getDocumentElement();
		dataSourceID = root.getAttribute("datasource-id");
		dataSource = new DataSource(dataSourceID);
		enabledCache = "true".equals(root.getAttribute("enabled-cache"));
		paramLayout = root.getAttribute("param-layout");
		sql = XmlUtility.getTextContent(XmlUtility.getChildElementByTagName(root, "sql"));
		NodeList fields = root.getElementsByTagName("output-field");
		for (int i = 0; i < fields.getLength(); i++) {
			Element f = (Element) fields.item(i);
			outputFieldList.add(new BusinessViewOutputFieldBO(f.getAttribute("id"), f.getAttribute("name"),
					f.getAttribute("alias"), f.getAttribute("format"), f.getAttribute("aggregate-method"),
					f.hasAttribute("orderby") ? f.getAttribute("orderby") : null));
		}
		NodeList params = root.getElementsByTagName("output-parameter");
		for (int i = 0; i < params.getLength(); i++) {
			Element p = (Element) params.item(i);
			NodeList infos = p.getElementsByTagName("paraminfo");
			List<String> storedIds = new ArrayList<String>();
			for (int j = 0; j < infos.getLength(); j++) {
				storedIds.add(((Element) infos.item(j)).getAttribute("id"));
			}
			OutputParameter param = outputParameter(p.getAttribute("id"), p.getAttribute("name"), storedIds);
			param.setDisplay(!"false".equals(p.getAttribute("display")));
			outputParameters.add(param);
		}
	}

	/** A parameter of the view that refers to the stored parameters and takes the first one's properties. */
	private static OutputParameter outputParameter(String id, String name, List<String> storedIds) {
		OutputParameter param = new OutputParameter();
		param.getChildren().addAll(storedIds);
		Object stored = storedIds.isEmpty() ? null : FreeQueryDAOFactory.getParameterDAO().load(storedIds.get(0));
		if (stored != null) {
			try {
				PropertyUtils.copyProperties(param, stored);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		param.setId(id);
		param.setName(name == null ? param.getName() : name);
		return param;
	}

	/**
	 * Makes the SQL text the view's query. The stored parameters that its ^P_id^ marks name become
	 * the view's parameters, as OutputParameter.viewId.name.
	 */
	public void setTextQuery(String text) {
		sql = text;
		outputParameters.clear();
		for (String storedId : TextQuery.parameterIds(text)) {
			OutputParameter param = outputParameter(null, null, Collections.singletonList(storedId));
			if (param.getName() != null) {
				param.setId("OutputParameter." + id + "." + param.getName());
				outputParameters.add(param);
			}
		}
	}

	/** The view's SQL, whose {name} marks stand for the values of its parameters. */
	public String getSql() {
		return sql;
	}

	public String getId() {
		return id;
	}

	public String getBusinessViewId() {
		return id;
	}

	public CatalogElementType getQueryType() {
		return queryType;
	}

	public boolean isRawSqlView() {
		return queryType == CatalogElementType.RAWSQL_BUSINESS_VIEW;
	}

	public boolean isProcedureView() {
		return procedureView;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public String getDataSourceID() {
		return dataSourceID;
	}

	public void setDataSourceID(String dataSourceID) {
		this.dataSourceID = dataSourceID;
	}

	public String getParamLayout() {
		return paramLayout;
	}

	public boolean isEnabledCache() {
		return enabledCache;
	}

	public List<BusinessViewOutputFieldBO> getOutputFieldList() {
		return outputFieldList;
	}

	public BusinessViewOutputFieldBO getOutputFieldById(String fieldId) {
		for (BusinessViewOutputFieldBO field : outputFieldList) {
			if (field.getId().equals(fieldId)) {
				return field;
			}
		}
		return null;
	}

	public List<OutputParameter> getOutputParameters() {
		return outputParameters;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public SQLQuery createSQLQuery() {
		sqlQuery = new SQLQuery();
		return sqlQuery;
	}

	/** The host's check that the view has passed resource audit: no audit is kept for views here, so each passes. */
	public void assertAudit() {
	}

	/**
	 * The SQL text with each ^P_id^ mark replaced by the SQL value of that parameter; a parameter
	 * without a value raises EXPR_PARAME_NULL_VALUE, whose detail names it in brackets.
	 */
	public String runTextQuery(Map<String, ParamValue> paramValues, String text) {
		StringBuffer result = new StringBuffer();
		Matcher m = TextQuery.PARAM_MARK.matcher(text);
		while (m.find()) {
			ParamValue value = paramValues.get(m.group(1));
			if (value == null) {
				throw new QuararixException(FreeQueryErrorCode.EXPR_PARAME_NULL_VALUE).setDetail("(" + m.group(1) + ")");
			}
			m.appendReplacement(result, Matcher.quoteReplacement(value.toString()));
		}
		m.appendTail(result);
		return result.toString();
	}

	public String runRawSqlQuery(Map<String, ParamValue> paramValues, String text) {
		return runTextQuery(paramValues, text);
	}

	public String runRawSqlQueryInPage(Map<String, ParamValue> paramValues, String text) {
		return runTextQuery(paramValues, text);
	}

	public String runTextQueryInPage(Map<String, ParamValue> paramValues, String text) {
		return runTextQuery(paramValues, text);
	}
}

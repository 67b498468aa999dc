package quararix.freequery.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quararix.freequery.expression.ParamValue;
import quararix.freequery.repository.DataSource;
import quararix.util.CatalogElementType;
import quararix.util.UUIDGenerator;

/**
 * Stand-in for the host's business view model: the members that the module calls. Running its
 * queries is the free query engine's work.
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

	/** The host's check that the view has passed resource audit: the engine's work. */
	public void assertAudit() {
		throw new UnsupportedOperationException("BusinessViewBO.assertAudit");
	}

	public String runRawSqlQuery(Map<String, ParamValue> paramValues, String sql) {
		throw new UnsupportedOperationException("BusinessViewBO.runRawSqlQuery");
	}

	public String runRawSqlQueryInPage(Map<String, ParamValue> paramValues, String sql) {
		throw new UnsupportedOperationException("BusinessViewBO.runRawSqlQueryInPage");
	}

	public String runTextQuery(Map<String, ParamValue> paramValues, String sql) {
		throw new UnsupportedOperationException("BusinessViewBO.runTextQuery");
	}

	public String runTextQueryInPage(Map<String, ParamValue> paramValues, String sql) {
		throw new UnsupportedOperationException("BusinessViewBO.runTextQueryInPage");
	}
}

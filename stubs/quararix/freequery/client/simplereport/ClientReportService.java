package quararix.freequery.client.simplereport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.QuararixException;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.client.businessview.BusinessViewService;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.SQLExecutor;
import quararix.freequery.report.ReportField;
import quararix.freequery.report.ReportFieldList;
import quararix.freequery.report.SimpleReportBO;
import quararix.freequery.repository.IField;
import quararix.freequery.repository.Parameter;
import quararix.freequery.statemanager.MetaDataRuntimeContext;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.IParameterPanelService;
import quararix.util.UUIDGenerator;
import quararix.util.ValueType;
import quararix.util.XmlUtility;

/**
 * Stand-in for the host's simple report service of the free-query engine. Opening a report reads
 * its definition from t_report, and its data come from its business view's SQL (SimpleReportBO).
 * An opened report is kept in the session under its client id.
 */
public class ClientReportService {

	private static final ClientReportService instance = new ClientReportService();

	private static final Pattern FUNCTION = Pattern.compile("(CurrentUserAlias|CurrentUserName|CurrentReportName"
			+ "|CurrentUserGroupName|CurrentUserID|CurrentTime|CurrentDate|GetParamValue"
			+ "|CurrentUserDefaultDepartmentName)\\((.*?)\\)");

	private IParameterPanelService parameterPanelService;

	public static ClientReportService getInstance() {
		return instance;
	}

	public IParameterPanelService getParameterPanelService() {
		return parameterPanelService;
	}

	public void setParameterPanelService(IParameterPanelService parameterPanelService) {
		this.parameterPanelService = parameterPanelService;
	}

	/** Replaces each function call in the text, such as GetParamValue('Region'), by its value. */
	public static String replaceAllFunctions(String text, IFuncValueResolver resolver) {
		if (text == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		Matcher m = FUNCTION.matcher(text);
		while (m.find()) {
			String value = resolver.resolve(m.group(1), m.group(2));
			m.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(result);
		return result.toString();
	}

	public String cellDataToString(CellData cell) {
		if (cell.isNull()) {
			return null;
		}
		return cell.getType() == ValueType.INTEGER ? Integer.toString(cell.getIntValue()) : cell.getStringValue();
	}

	public SimpleReportBO getReportObject(String clientId) {
		return (SimpleReportBO) FreeQueryModule.getInstance().getStateModule().getSessionAttribute(clientId);
	}

	/** Closes the report of that client id, if it is one, and removes it from the session. */
	public void removeFromSession(String clientId) {
		Object report = FreeQueryModule.getInstance().getStateModule().getSessionAttribute(clientId);
		if (report instanceof SimpleReportBO) {
			((SimpleReportBO) report).close();
		}
		FreeQueryModule.getInstance().getStateModule().removeSessionAttribute(clientId);
	}

	/**
	 * Opens the simple report that t_report holds. Its XML content names its business view in a
	 * businessview element and lists its output fields as field children of an output-fields
	 * element. The opened report is kept in the session under the view's client id, with the
	 * business view that it names, if there is one.
	 */
	public ClientReportView openQuery(String reportId) {
		GridData rows = SQLExecutor.executePrepareStatement(null, "select c_content from t_report where c_reportid = ?", reportId);
		String content = rows.getRowsCount() == 0 ? null : rows.get(0, 0).getStringValue();
		if (content == null) {
			throw new QuararixException(FreeQueryErrorCode.REPORT_NOT_EXIST).setDetail(reportId);
		}
		Element report = XmlUtility.parse(content).getDocumentElement();
		ReportBean bean = new ReportBean();
		bean.setId(reportId);
		NodeList nodes = report.getElementsByTagName("businessview");
		bean.setBusinessViewId(nodes.getLength() == 0 ? null : ((Element) nodes.item(0)).getAttribute("id"));
		List<ReportField> fields = new ArrayList<ReportField>();
		nodes = report.getElementsByTagName("output-fields");
		for (int i = 0; i < nodes.getLength(); i++) {
			fields.addAll(new ReportFieldList((Element) nodes.item(i)).toList());
		}
		bean.setFields(fields);
		ClientReportView view = new ClientReportView();
		view.setReportBean(bean);
		view.setClientId(UUIDGenerator.generate());
		SimpleReportBO opened = new SimpleReportBO();
		opened.open(reportId, fields);
		BusinessViewBO businessView = MetaDataRuntimeContext.getInstance().searchBusinessView(bean.getBusinessViewId());
		if (businessView != null) {
			opened.initFromBusinessView(businessView);
		}
		FreeQueryModule.getInstance().getStateModule().setSessionAttribute(view.getClientId(), opened);
		return view;
	}

	public Object[] openReportHTMLInPage(String reportId, String pageId) {
		throw new UnsupportedOperationException("ClientReportService.openReportHTMLInPage");
	}

	/** A new, empty report, kept in the session under its client id. */
	public ClientReportView createSimpleReport() {
		ClientReportView view = new ClientReportView();
		view.setClientId(UUIDGenerator.generate());
		FreeQueryModule.getInstance().getStateModule().setSessionAttribute(view.getClientId(), new SimpleReportBO());
		return view;
	}

	/** Makes the opened business view, which the session keeps under its id, the report's. */
	public void initFromBizViewInternal(String clientId, String bizViewId) {
		SimpleReportBO report = getReportObject(clientId);
		if (report == null) {
			throw new QuararixException(FreeQueryErrorCode.REPORT_CLIENT_ERROR).setDetail(clientId);
		}
		report.initFromBusinessView(BusinessViewService.getInstance().getBusinessViewBOByClientId(bizViewId));
	}

	public void prepareDataInPage(String clientId, List<JSONObject> publicParam, String pageId) {
		throw new UnsupportedOperationException("ClientReportService.prepareDataInPage");
	}

	public void setAndGetDefaultParamValues(String clientId, List<JSONObject> publicParam) {
		throw new UnsupportedOperationException("ClientReportService.setAndGetDefaultParamValues");
	}

	/**
	 * The parameter's value and its display text: the default, which the panel's provider gives, for
	 * a parameter that the client config's paramSetting.applyDefaultValueParams lists, else the
	 * value that the panel holds.
	 */
	public List<String> getDefaultValue(IParameterPanel panel, String clientConfig, String paramId) {
		JSONArray applyDefault = new JSONObject(clientConfig).getJSONObject("paramSetting").getJSONArray("applyDefaultValueParams");
		for (int i = 0; i < applyDefault.length(); i++) {
			if (paramId.equals(applyDefault.getString(i))) {
				return panel.getParamDefaultValue(paramId);
			}
		}
		IParameter param = panel.getParams().get(paramId);
		return Arrays.asList(param.getValue(), param.getDisplayValue());
	}

	/** Sets the value of the opened report's parameter; false if the report has no such parameter. */
	public boolean setParamValue(String clientId, String paramId, String value, String displayValue) {
		IParameterPanel panel = getReportObject(clientId).getParameterPanel();
		if (!panel.getParams().containsKey(paramId)) {
			return false;
		}
		panel.setParameterValue(paramId, value, displayValue);
		return true;
	}

	public List<IField> getAvailableFieldList(String clientId, String bizViewId) {
		throw new UnsupportedOperationException("ClientReportService.getAvailableFieldList");
	}

	public ArrayList<Parameter> getParameterListByReportId(String reportId) {
		throw new UnsupportedOperationException("ClientReportService.getParameterListByReportId");
	}

	/** Closes the report and removes it from the session. */
	public void closeQuery(String clientId) {
		SimpleReportBO report = getReportObject(clientId);
		if (report != null) {
			report.close();
		}
		removeFromSession(clientId);
	}
}

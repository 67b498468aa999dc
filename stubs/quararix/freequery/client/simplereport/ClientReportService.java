package quararix.freequery.client.simplereport;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quararix.freequery.querydata.CellData;
import quararix.freequery.report.SimpleReportBO;
import quararix.freequery.repository.IField;
import quararix.freequery.repository.Parameter;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameterPanel;
import quararix.param.IParameterPanelService;
import quararix.util.ValueType;

/**
 * Stand-in for the host's simple report service of the free-query engine. Opening and running
 * reports is the engine's work, which is not part of this module; an opened report is kept in the
 * session under its client id.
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

	public void removeFromSession(String clientId) {
		FreeQueryModule.getInstance().getStateModule().removeSessionAttribute(clientId);
	}

	public ClientReportView openQuery(String reportId) {
		throw new UnsupportedOperationException("ClientReportService.openQuery");
	}

	public Object[] openReportHTMLInPage(String reportId, String pageId) {
		throw new UnsupportedOperationException("ClientReportService.openReportHTMLInPage");
	}

	public ClientReportView createSimpleReport() {
		throw new UnsupportedOperationException("ClientReportService.createSimpleReport");
	}

	public void initFromBizViewInternal(String clientId, String bizViewId) {
		throw new UnsupportedOperationException("ClientReportService.initFromBizViewInternal");
	}

	public void prepareDataInPage(String clientId, List<JSONObject> publicParam, String pageId) {
		throw new UnsupportedOperationException("ClientReportService.prepareDataInPage");
	}

	public void setAndGetDefaultParamValues(String clientId, List<JSONObject> publicParam) {
		throw new UnsupportedOperationException("ClientReportService.setAndGetDefaultParamValues");
	}

	/** The parameter's default value and its display text, which the panel's provider gives. */
	public List<String> getDefaultValue(IParameterPanel panel, String clientConfig, String paramId) {
		return panel.getParamDefaultValue(paramId);
	}

	public boolean setParamValue(String clientId, String paramId, String value, String displayValue) {
		throw new UnsupportedOperationException("ClientReportService.setParamValue");
	}

	public List<IField> getAvailableFieldList(String clientId, String bizViewId) {
		throw new UnsupportedOperationException("ClientReportService.getAvailableFieldList");
	}

	public ArrayList<Parameter> getParameterListByReportId(String reportId) {
		throw new UnsupportedOperationException("ClientReportService.getParameterListByReportId");
	}

	public void closeQuery(String clientId) {
		throw new UnsupportedOperationException("ClientReportService.closeQuery");
	}
}

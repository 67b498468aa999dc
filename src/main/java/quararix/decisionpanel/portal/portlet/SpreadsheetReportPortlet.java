/*
 * Connects a spreadsheet report to the portlet operations through SpreadSheetReportService, over a
 * connector that each instance opens as the current user. open records the client id, the
 * parameter panel client id, the active sheet index and the output parameters. Parameter reads and
 * writes go through the panel client id and mirror accepted values into the local parameter map.
 * Each export posts a refresh request to the report servlet and downloads the rendered attachment
 * into attachmentData rather than writing into the supplied document. When the two-argument
 * constructor is used without open, paramPanelClientId stays null, so the parameter methods return
 * null or false.
 */
package quararix.decisionpanel.portal.portlet;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.param.IParameterPanel;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.sdk.service.simplereport.Parameter;
import quararix.sdk.service.spreadsheetreport.SpreadSheetReportService;
import quararix.state.IStateModule;
import quararix.usermanager.local.LocalClientConnector;
import quararix.util.StringUtil;

public class SpreadsheetReportPortlet extends AbstractPortlet {
	private LocalClientConnector connector;
	private SpreadSheetReportService ssreportService;
	private String paramPanelClientId;
	private byte[] attachmentData;
	/**
	 * Output parameters keyed by id; because the map is a HashMap, getParamList returns them in no
	 * fixed order.
	 */
	private Map<String, Parameter> allOutputParamsMap;
	/**
	 * Holds 0 when the open response has no activeSheetIndex, since optInt returns 0 by default.
	 */
	private int activeSheetIndex;
	/**
	 * extraConfig parsed on first use and cached, so later changes to extraConfig are not seen
	 * here.
	 */
	private JSONObject extraJSON;
	
	public SpreadsheetReportPortlet(String portletId) {
		this.portletId = portletId;
		this.type = PortletType.SPREADSHEET_REPORT;
		this.allOutputParamsMap = new HashMap<String, Parameter>();
		// Each instance opens its own connection as the current user when it is constructed, and
		// closes it with the report.
		connector = new LocalClientConnector();
		connector.openWithCurrentUser();
		ssreportService = new SpreadSheetReportService(connector);
	}

	public SpreadsheetReportPortlet(String portletId, String clientId) {
		this(portletId);
		if (!StringUtil.isNullOrEmpty(clientId)) {
			this.clientId = clientId;
			this.isOpened = true;
		}
	}

    public IStateModule getStateModule() {
		return DecisionPanelModule.getInstance().getStateModule();
	}
	
	/**
	 * If the service returns null, nothing changes and the current clientId (possibly null) is
	 * returned. A repeated open overwrites parameters that have the same id.
	 */
	public String open(String portletId){
		JSONObject json = ssreportService.openQuery(portletId);
		if (json != null) {
			this.clientId = json.optString("clientId");
			this.isOpened = !StringUtil.isNullOrEmpty(clientId);
			paramPanelClientId = json.optString("parameterPanelClientId");
			activeSheetIndex = json.optInt("activeSheetIndex");
			JSONArray paramArray = json.optJSONArray("outputParameters");
			if (paramArray != null) {
				for (int i = 0; i < paramArray.length(); i++) {
					JSONObject paramJson = paramArray.getJSONObject(i);
					Parameter param = getParamFromJson(paramJson);
					allOutputParamsMap.put(paramJson.getString("id"), param);
				}
			}
		}
		return this.clientId;
	}
	
	/**
	 * displayValue takes precedence over currentDisplayValue; when neither key is present the
	 * display value is left unset.
	 */
	private Parameter getParamFromJson(JSONObject paramJson) {
		Parameter param = new Parameter();
		param.setAlias(paramJson.getString("alias"));
		param.setDefaultValue(paramJson.getString("defaultValue"));
		param.setDesc(paramJson.getString("desc"));
		param.setId(paramJson.getString("id"));
		param.setName(paramJson.getString("name"));
		param.setType(paramJson.getString("type"));
		param.setComponentType(paramJson.getString("componentType"));
		param.setValue(paramJson.getString("value"));
		if(paramJson.has("displayValue")) {
			param.setDisplayValue(paramJson.getString("displayValue"));
		}else if(paramJson.has("currentDisplayValue")) {
			param.setDisplayValue(paramJson.getString("currentDisplayValue"));
		}
		return param;
	}
	
	private JSONObject getExtraConfigJSON() {
		if (extraJSON != null)
			return extraJSON;
		
		String extra = getExtraConfig();
		if (StringUtil.isNullOrEmpty(extra))
			extraJSON = new JSONObject();
		else
			extraJSON = JSONObject.fromString(extra);
		
		return extraJSON;
	}
	
	/**
	 * A paramsInfo array in extraConfig is used verbatim. Otherwise the current parameters are
	 * serialized as, for example, [{"id":"p1","name":"area","value":"e","displayValue":"East"}],
	 * and an empty list gives "".
	 */
	private String getCurrentParamInfo() {
		JSONObject config = getExtraConfigJSON();
		JSONArray paramsInfo = config.optJSONArray("paramsInfo");
		if (paramsInfo != null)
			return paramsInfo.toString();
		
		List<Parameter> params = getParamList();
		if (params == null || params.size() == 0)
			return "";
		
		JSONArray array = new JSONArray();
		for (Parameter param : params) {
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", param.getId());
            jsonObject.put("name", param.getName());
            jsonObject.put("value", param.getValue());
            jsonObject.put("displayValue", param.getDisplayValue());
            array.put(jsonObject);
		}
		return array.toString();
	}
	
	/**
	 * Returns null when extraConfig has no "op" key, and doExport then leaves op out of the
	 * request.
	 */
	private String getUserOP() {
		JSONObject config = getExtraConfigJSON();
		return config.optString("op", null);
	}
	
	public List<Parameter> getParamList() {
		return new ArrayList<Parameter>(allOutputParamsMap.values());
	}
	
	/**
	 * The connector is closed as well, so the instance cannot issue further service calls after
	 * this.
	 */
	public void close(String clientId){
		ssreportService.closeQuery(clientId);
		connector.close();
	}
	
	/**
	 * Each default is read with optString, so the result has one string per array entry.
	 */
	public String[] getDefaultParamValue(String paramId){
		if(isOpened() && !StringUtil.isNullOrEmpty(paramPanelClientId)){
			JSONArray valueArray = ssreportService.getParamDefaultValueByPID(paramPanelClientId, paramId);
			if (valueArray == null)
				return null;
			String[] result = new String[valueArray.length()];
			for (int i = 0; i < valueArray.length(); i++) {
				result[i] = valueArray.optString(i);
			}
			return result;
		}
		return null;
	}
	
	/**
	 * The local copy is updated only after the service accepts the value. An id missing from the
	 * map still returns the service's result but changes nothing locally.
	 */
	public boolean setParamValue(String paramId, String paramValue, String paramDisplayValue){
		if(isOpened() && !StringUtil.isNullOrEmpty(paramPanelClientId)){
			boolean result = ssreportService.setParamValue(paramPanelClientId, paramId, paramValue, paramDisplayValue);
			if (result) {
				Parameter parameter = allOutputParamsMap.get(paramId);
				if (parameter != null) {
					parameter.setValue(paramValue);
					parameter.setDisplayValue(paramDisplayValue);
				}
			}
			return result;
		}
		return false;
	}
	
	/**
	 * The panel object is looked up in the session state under the panel client id.
	 */
	public IParameterPanel getParameterPanel(){
		if(isOpened() && !StringUtil.isNullOrEmpty(paramPanelClientId)){
			return (IParameterPanel) this.getStateModule().getSessionAttribute(paramPanelClientId);
		}
		return null;
	}
	
	public String getHtml(Map<String, String> resInfo, String portletName, int portletWidth, int portletHeight){
		return "";
	}

	/**
	 * The document and writer are left untouched; the rendered file ends up in attachmentData, and
	 * the same holds for Word and Excel.
	 */
	@Override
	public void exportToPdf(Document doc, PdfWriter writer) throws Exception {
		doExport("PDF");
	}

	@Override
	public void exportToWord(Document doc, RtfWriter2 writer) throws Exception {
		doExport("WORD");
	}

	@Override
	public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet) throws Exception {
		doExport("EXCEL");
	}
	
	public void writeExportLog(long runningTime, String exportType) {}
	
	private void doExport(String type) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		String postData = "refreshType=" + type;
		postData += "&clientId=" + this.clientId;
		postData += "&resid=" + this.portletId;
		// Only paramsInfo is URL-encoded as UTF-8, since its JSON contains characters such as
		// braces, quotes and commas.
		postData += "&paramsInfo=" + URLEncoder.encode(getCurrentParamInfo(),"UTF-8");
		
		String op = getUserOP();
		if (op != null)
			postData += "&op=" + op;
		
		// Example body:
		// "refreshType=PDF&clientId=c1&resid=p1&paramsInfo=...&sheetIndex=0&writeBackData=".
		postData += "&sheetIndex=" + activeSheetIndex;
		postData += "&writeBackData=";

		// The servlet response body is discarded. The export file is then read from this client's
		// attachment path.
		connector.download("/vision/ssreportServlet", postData, new ByteArrayOutputStream());

		connector.download("/vision/ssreport/htmls/" + this.clientId + "/attachment", "", baos);
		// Each export replaces the bytes of the previous one.
		this.attachmentData = baos.toByteArray();
	}
	
	public byte[] getAttachmentData() {
		return attachmentData;
	}
	
}

package quararix.sdk.service.spreadsheetreport;

import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.usermanager.local.LocalClientConnector;

/**
 * Stand-in for the host SDK's spreadsheet report service, which works over a client connection.
 * Running spreadsheet reports belongs to the spreadsheet engine, which is not rebuilt.
 */
public class SpreadSheetReportService {

	private final LocalClientConnector connector;

	public SpreadSheetReportService(LocalClientConnector connector) {
		this.connector = connector;
	}

	/** Opens the report; the result holds its clientId, parameterPanelClientId and outputParameters. */
	public JSONObject openQuery(String reportId) {
		throw new UnsupportedOperationException("SpreadSheetReportService.openQuery");
	}

	public void closeQuery(String clientId) {
		throw new UnsupportedOperationException("SpreadSheetReportService.closeQuery");
	}

	public JSONArray getParamDefaultValueByPID(String panelClientId, String paramId) {
		throw new UnsupportedOperationException("SpreadSheetReportService.getParamDefaultValueByPID");
	}

	public boolean setParamValue(String panelClientId, String paramId, String value, String displayValue) {
		throw new UnsupportedOperationException("SpreadSheetReportService.setParamValue");
	}
}

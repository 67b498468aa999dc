package quararix.sdk.service.spreadsheetreport;

import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.usermanager.local.LocalClientConnector;

/**
 * Stand-in for the host SDK's spreadsheet report service, which works over a client connection.
 * Running spreadsheet reports belongs to the spreadsheet engine, which is not rebuilt: no spreadsheet
 * report opens here, and no parameter panel of one is open.
 */
public class SpreadSheetReportService {

	private final LocalClientConnector connector;

	public SpreadSheetReportService(LocalClientConnector connector) {
		this.connector = connector;
	}

	/** Opens the report; the result would hold its clientId, parameterPanelClientId and outputParameters: null, none opens. */
	public JSONObject openQuery(String reportId) {
		return null;
	}

	public void closeQuery(String clientId) {
	}

	/** No panel is open, so it has no default values. */
	public JSONArray getParamDefaultValueByPID(String panelClientId, String paramId) {
		return null;
	}

	/** No panel is open, so no value is taken. */
	public boolean setParamValue(String panelClientId, String paramId, String value, String displayValue) {
		return false;
	}
}

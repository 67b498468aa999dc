package quararix.olap;

import quararix.olap.query.OlapQueryBO;
import quararix.param.IParameterPanel;

/**
 * Stand-in for the host OLAP engine's query service: the members that the module calls, by name
 * or by reflection. Running OLAP reports belongs to the OLAP engine, which is not rebuilt: no OLAP
 * report opens here, so there is no open query to answer for, close or set.
 */
public class OlapQueryService {

	private static final OlapQueryService instance = new OlapQueryService();

	public static OlapQueryService getInstance() {
		return instance;
	}

	/** Opens the OLAP report and returns the client id of the open query: null, none opens. */
	public String openOlapReport(String reportId) {
		return null;
	}

	public void closeQuery(String clientId) {
	}

	public OlapQueryBO getOlapQueryBO(String clientId) {
		return null;
	}

	public IParameterPanel getParameterPanel(String clientId) {
		return null;
	}

	public void setParamValueByParameterPanel(String clientId, String paramId, String value, String displayValue) {
	}

	/** Writes the open query's result into the workbook (an HSSFWorkbook). */
	public void exportToExcel(Object workbook, String clientId) {
		throw new UnsupportedOperationException("OlapQueryService.exportToExcel");
	}
}

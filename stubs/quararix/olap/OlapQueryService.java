package quararix.olap;

import quararix.olap.query.OlapQueryBO;
import quararix.param.IParameterPanel;

/**
 * Stand-in for the host OLAP engine's query service: the members that the module calls, by name
 * or by reflection. Running OLAP reports belongs to the OLAP engine, which is not rebuilt.
 */
public class OlapQueryService {

	private static final OlapQueryService instance = new OlapQueryService();

	public static OlapQueryService getInstance() {
		return instance;
	}

	/** Opens the OLAP report and returns the client id of the open query. */
	public String openOlapReport(String reportId) {
		throw new UnsupportedOperationException("OlapQueryService.openOlapReport");
	}

	public void closeQuery(String clientId) {
		throw new UnsupportedOperationException("OlapQueryService.closeQuery");
	}

	public OlapQueryBO getOlapQueryBO(String clientId) {
		throw new UnsupportedOperationException("OlapQueryService.getOlapQueryBO");
	}

	public IParameterPanel getParameterPanel(String clientId) {
		throw new UnsupportedOperationException("OlapQueryService.getParameterPanel");
	}

	public void setParamValueByParameterPanel(String clientId, String paramId, String value, String displayValue) {
		throw new UnsupportedOperationException("OlapQueryService.setParamValueByParameterPanel");
	}

	/** Writes the open query's result into the workbook (an HSSFWorkbook). */
	public void exportToExcel(Object workbook, String clientId) {
		throw new UnsupportedOperationException("OlapQueryService.exportToExcel");
	}
}

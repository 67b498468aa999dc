package quararix.freequery.managereport;

import java.util.List;

import quararix.freequery.managereport.metric.Param;
import quararix.freequery.repository.Parameter;

/**
 * Stand-in for the host's service of free and metric reports. Those report engines are not part of
 * this module: no such report opens here.
 */
public class ManageReportService {

	private static final ManageReportService instance = new ManageReportService();

	public static ManageReportService getInstance() {
		return instance;
	}

	/** The client id of the opened report: null, none opens. */
	public String openReport(String reportId) {
		return null;
	}

	/** Nothing is open, so there is nothing to remove. */
	public void removeSessionInfo(String clientId) {
	}

	public List<Parameter> getFreeReportParamsInfoOnly(String reportId) {
		throw new UnsupportedOperationException("ManageReportService.getFreeReportParamsInfoOnly");
	}

	public List<Param> getParamsByMetricReport(String reportId) {
		throw new UnsupportedOperationException("ManageReportService.getParamsByMetricReport");
	}
}

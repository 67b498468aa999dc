package quararix.freequery.managereport;

import java.util.List;

import quararix.freequery.managereport.metric.Param;
import quararix.freequery.repository.Parameter;

/**
 * Stand-in for the host's service of free and metric reports. Those report engines are not part of
 * this module.
 */
public class ManageReportService {

	private static final ManageReportService instance = new ManageReportService();

	public static ManageReportService getInstance() {
		return instance;
	}

	public String openReport(String reportId) {
		throw new UnsupportedOperationException("ManageReportService.openReport");
	}

	public void removeSessionInfo(String clientId) {
		throw new UnsupportedOperationException("ManageReportService.removeSessionInfo");
	}

	public List<Parameter> getFreeReportParamsInfoOnly(String reportId) {
		throw new UnsupportedOperationException("ManageReportService.getFreeReportParamsInfoOnly");
	}

	public List<Param> getParamsByMetricReport(String reportId) {
		throw new UnsupportedOperationException("ManageReportService.getParamsByMetricReport");
	}
}

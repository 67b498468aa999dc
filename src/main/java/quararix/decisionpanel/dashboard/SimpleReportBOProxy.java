/*
 * Lets a DashboardBO stand in for a SimpleReportBO. Business view and parameter lookups go to the
 * wrapped dashboard, and every other member keeps SimpleReportBO's behaviour.
 */
package quararix.decisionpanel.dashboard;

import java.util.List;

import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.report.SimpleReportBO;

class SimpleReportBOProxy extends SimpleReportBO {

	

	SimpleReportBOProxy(DashboardBO bo) {
		// The dashboard is stored as given, with no null check, so a null bo fails only when one
		// of the overrides is called.
		this.bo = bo;
	}

	DashboardBO bo;

	@Override
	public BusinessViewBO getBusinessView() {
		return bo.getBusinessView();
	}

	@Override
	public ReportParameterBO getParamById(String paramId) {
		return bo.getParamById(paramId);
	}

	@Override
	public List<ReportParameterBO> getAllParams() {
		return bo.getAllParams();
	}

}

package quararix.freequery.managereport;

import quararix.freequery.managereport.metricreport.ManageReportBO;

/**
 * Stand-in for the host's session entry of an opened free or metric report.
 */
public class MappingReportIdAndReportBO {

	private ManageReportBO manageReportBO;

	public ManageReportBO getManageReportBO() {
		return manageReportBO;
	}
}

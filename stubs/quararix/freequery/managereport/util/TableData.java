package quararix.freequery.managereport.util;

import quararix.freequery.report.SimpleReportBO;

/**
 * Stand-in for the host's table of a metric report, which a simple report shows.
 */
public class TableData {

	private SimpleReportBO simpleReportBO;

	public SimpleReportBO getSimpleReportBO() {
		return simpleReportBO;
	}
}

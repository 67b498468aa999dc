package quararix.complexreport.web;

import quararix.complexreport.report.Report;

/**
 * Stand-in for the host free report engine's state of a report open in a session: the members that
 * the module calls. Paging a report belongs to the engine, which is not rebuilt.
 */
public class SessionIDInfor {

	/** The name of the request attribute that holds the client id of the report being exported. */
	public static final String REPORT_CLINET_ID = "REPORT_CLINET_ID";

	private String reportId;
	private Report report;
	private Report executedReport;
	private boolean generateReportPageFromExecutedReport;

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/** The report as designed. */
	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	/** The report filled with its data. */
	public Report getExecutedReport() {
		return executedReport;
	}

	public void setExecutedReport(Report executedReport) {
		this.executedReport = executedReport;
	}

	public boolean isGenerateReportPageFromExecutedReport() {
		return generateReportPageFromExecutedReport;
	}

	public void setGenerateReportPageFromExecutedReport(boolean generateReportPageFromExecutedReport) {
		this.generateReportPageFromExecutedReport = generateReportPageFromExecutedReport;
	}

	public void release() {
		throw new UnsupportedOperationException("SessionIDInfor.release");
	}

	/** The pages of the executed report, for the exporters. */
	public Object toReportPageIterator() {
		throw new UnsupportedOperationException("SessionIDInfor.toReportPageIterator");
	}
}

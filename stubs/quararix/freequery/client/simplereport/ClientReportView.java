package quararix.freequery.client.simplereport;

/**
 * Stand-in for the host's client view of an opened simple report.
 */
public class ClientReportView {

	private String clientId;
	private String parameterPanelId;
	private ReportBean reportBean;
	private boolean hasValidCustomOrderRule;

	public String getClientId() {
		return clientId;
	}

	void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getParameterPanelId() {
		return parameterPanelId;
	}

	public ReportBean getReportBean() {
		return reportBean;
	}

	void setReportBean(ReportBean reportBean) {
		this.reportBean = reportBean;
	}

	public boolean isHasValidCustomOrderRule() {
		return hasValidCustomOrderRule;
	}
}

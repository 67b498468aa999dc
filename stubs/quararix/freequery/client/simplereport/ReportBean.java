package quararix.freequery.client.simplereport;

import java.util.List;

import quararix.freequery.report.ReportField;

/**
 * Stand-in for the host's definition of an opened simple report, as the browser client gets it.
 */
public class ReportBean {

	private String id;
	private String businessViewId;
	private String businessViewType;
	private String clientConfig;
	private String layout;
	private List<ReportField> fields;

	public String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	public String getBusinessViewId() {
		return businessViewId;
	}

	void setBusinessViewId(String businessViewId) {
		this.businessViewId = businessViewId;
	}

	public String getBusinessViewType() {
		return businessViewType;
	}

	public String getClientConfig() {
		return clientConfig;
	}

	public String getLayout() {
		return layout;
	}

	public List<ReportField> getFields() {
		return fields;
	}

	void setFields(List<ReportField> fields) {
		this.fields = fields;
	}
}

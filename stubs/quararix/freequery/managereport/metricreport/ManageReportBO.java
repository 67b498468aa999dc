package quararix.freequery.managereport.metricreport;

import quararix.param.IParameterPanel;

/**
 * Stand-in for the host's opened free or metric report.
 */
public class ManageReportBO {

	private String id;
	private String name;
	private String alias;
	private IParameterPanel parameterPanel;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}
}

/*
 * Lists the portlet kinds, each paired with a display type name; getType maps a type name back to
 * its constant by scanning all values and returns null when none matches.
 */
package quararix.decisionpanel.portal.portlet;

public enum PortletType {
	DASHBOARD("Dashboard"),DASHBOARDMAP("DashboardMap"), SIMPLEREPORT("SimpleReport"), FREEREPORT("FreeReport"), METRICREPORT(
			"MetricReport"), OLAPREPORT("OlapReport"), SPREADSHEET_REPORT("SpreadsheetReport"),URL("URL");

	private final String typeName;

	private PortletType(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return this.typeName;
	}

	public static PortletType getType(String typeName) {
		PortletType ret = null;
		for (PortletType t : PortletType.values()) {
			if (t.getTypeName().equals(typeName)) {
				ret = t;
			}
		}
		return ret;
	}
}

package quararix.decisionpanel.chart;

/**
 * Legacy chart types, stored as the chartType text of a dashboard's chart XML in t_dp_chart.
 */
public enum ChartType {
	/**
	 * The constant's name is the stored chartType text, so renaming it changes which stored charts
	 * match.
	 */
	Map_Chart
}

package quararix.chart;

/**
 * Stand-in for the host chart engine's error codes: the codes that the module raises.
 */
public enum ChartErrorCode {
	CHART_INFO_CONVERT_FAIL
}

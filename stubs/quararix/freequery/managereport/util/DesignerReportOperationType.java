package quararix.freequery.managereport.util;

/**
 * Stand-in for the host's operation log types of free and metric reports: the types that the
 * module logs.
 */
public enum DesignerReportOperationType {
	EXPORT_COMPLEX_REPORT, EXPORT_METRIC_REPORT
}

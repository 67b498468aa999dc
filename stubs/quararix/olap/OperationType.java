package quararix.olap;

/**
 * Stand-in for the host OLAP engine's logged operations: the ones that the module names.
 */
public enum OperationType {
	EXPORT_OLAP_REPORT
}

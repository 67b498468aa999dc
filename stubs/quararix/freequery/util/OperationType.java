package quararix.freequery.util;

/**
 * Stand-in for the host's free query operation log types: the types that the module names.
 */
public enum OperationType {
	EXPORT_SIMPLE_REPORT
}

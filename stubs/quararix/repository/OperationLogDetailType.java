package quararix.repository;

/**
 * Stand-in for the host's kinds of operation log detail: the kinds that the module names.
 */
public enum OperationLogDetailType {
	SQL, STRING
}

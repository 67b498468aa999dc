package quararix.catalogtree;

/**
 * Stand-in for the host's catalog node states: the states that the module names.
 */
public enum ResourceStatus {
	IMPORTWAITING
}

package quararix.freequery.util;

/**
 * Stand-in for the host's query relation enum: the relations that the module names.
 */
public enum QueryRelationType {
	MAIN
}

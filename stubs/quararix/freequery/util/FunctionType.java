package quararix.freequery.util;

/**
 * Stand-in for the host's function right enum: the rights that the module names.
 */
public enum FunctionType {
	BROWSE_FLEXIBLEREPORT_TABLECOLMBUTTON
}

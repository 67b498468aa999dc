package quararix.util;

/**
 * Stand-in for the host's value type enum: the types that the module names.
 */
public enum ValueType {
	STRING, ASCII, INTEGER, DOUBLE, DATE, TIME, DATETIME
}

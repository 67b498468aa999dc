package quararix.freequery.util;

/**
 * Stand-in for the host's enum of how a parameter's values are given: SQL, constant list, function or object.
 */
public enum ParamExprType {
	SQL, CONSTLIST, FUNC, OBJECT
}

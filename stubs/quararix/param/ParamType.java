package quararix.param;

/**
 * Stand-in for the host's parameter kinds, each served by its own value provider: the kinds that
 * the module names.
 */
public enum ParamType {
	DP, PAGE
}

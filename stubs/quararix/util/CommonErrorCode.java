package quararix.util;

/**
 * Stand-in for the host's common error codes: the codes that the module raises.
 */
public enum CommonErrorCode {
	LICENSE_ERROR, SESSION_INVALID, UNKOWN_ERROR
}

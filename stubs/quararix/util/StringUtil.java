package quararix.util;

/**
 * Stand-in for the host's string helpers: the members that the module calls.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Replaces every occurrence of from with to, without regular expressions. */
	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}
}

package quararix.util;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the host's common helpers: the members that the module calls.
 */
public class CommonUtil {

	private static final CommonUtil instance = new CommonUtil();

	public static CommonUtil getInstance() {
		return instance;
	}

	/** The locale that the browser asks for; the server's own locale when there is no request. */
	public Locale getUserLocale(HttpServletRequest request) {
		return request == null ? Locale.getDefault() : request.getLocale();
	}
}

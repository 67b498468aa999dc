package quararix.complexreport.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the host free report engine's web helpers: the members that the module calls.
 */
public class WebUtils {

	/** Answers the request with a server error, unless the response is already under way. */
	public static void error(HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
		if (!response.isCommitted()) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}
}

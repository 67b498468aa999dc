package quararix.util;

import javax.servlet.http.HttpServletRequest;

import quararix.state.StateModule;

/**
 * Stand-in for the host's helper that binds a servlet's request to the calling thread, where the
 * state module reads it.
 */
public class QuararixTaskHelper {

	public static void startRequest(HttpServletRequest request) {
		StateModule.setRequest(request);
	}

	public static void endRequest() {
		StateModule.setRequest(null);
	}
}

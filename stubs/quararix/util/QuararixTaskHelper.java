package quararix.util;

import javax.servlet.http.HttpServletRequest;

import quararix.state.StateModule;

/**
 * Stand-in for the host's helper that binds a servlet's request to the calling thread, where the
 * state module reads it, for one task; the end of the task gives back the binding it found.
 */
public class QuararixTaskHelper {

	private static final ThreadLocal<HttpServletRequest> before = new ThreadLocal<HttpServletRequest>();

	public static void startRequest(HttpServletRequest request) {
		before.set(new StateModule().getRequest());
		StateModule.setRequest(request);
	}

	public static void endRequest() {
		StateModule.setRequest(before.get());
		before.remove();
	}
}

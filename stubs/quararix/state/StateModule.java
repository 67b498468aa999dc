package quararix.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import quararix.user.IUser;

/**
 * Stand-in for the host's state module. The servlet that serves an HTTP call sets its request
 * for the calling thread. Sign-in is not rebuilt, so no user is logged in.
 */
public class StateModule implements IStateModule {

	private static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();

	public static void setRequest(HttpServletRequest current) {
		request.set(current);
	}

	public IUser getCurrentUser() {
		return null;
	}

	public String getRemoteAddr() {
		return getRequest().getRemoteAddr();
	}

	public HttpServletRequest getRequest() {
		return request.get();
	}

	public HttpSession getSession() {
		return getRequest().getSession();
	}

	public Object getRequestAttribute(String name) {
		return getRequest().getAttribute(name);
	}

	public void setRequestAttribute(String name, Object value) {
		getRequest().setAttribute(name, value);
	}

	public Object getSessionAttribute(String name) {
		return getSession().getAttribute(name);
	}

	public void setSessionAttribute(String name, Object value) {
		getSession().setAttribute(name, value);
	}

	public void removeSessionAttribute(String name) {
		getSession().removeAttribute(name);
	}
}

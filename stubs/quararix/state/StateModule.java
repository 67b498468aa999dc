package quararix.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import quararix.user.IUser;

/**
 * Stand-in for the host's state module. The servlet that serves an HTTP call sets its request
 * for the calling thread; the logged-in user is kept in its session.
 */
public class StateModule implements IStateModule {

	private static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();

	public static void setRequest(HttpServletRequest current) {
		request.set(current);
	}

	private static final String USER = "quararix.user";

	/** The user of the current HTTP session, or null. */
	public static IUser getSessionUser() {
		HttpServletRequest current = request.get();
		HttpSession session = current == null ? null : current.getSession(false);
		return session == null ? null : (IUser) session.getAttribute(USER);
	}

	public static void setSessionUser(IUser user) {
		request.get().getSession().setAttribute(USER, user);
	}

	public IUser getCurrentUser() {
		return getSessionUser();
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

	/** The session attribute, or null; a null name has none. */
	public Object getSessionAttribute(String name) {
		return name == null ? null : getSession().getAttribute(name);
	}

	public void setSessionAttribute(String name, Object value) {
		getSession().setAttribute(name, value);
	}

	public void removeSessionAttribute(String name) {
		if (name != null) {
			getSession().removeAttribute(name);
		}
	}
}

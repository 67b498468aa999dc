package quararix.state;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import quararix.user.IUser;

/**
 * Stand-in for the host's state module: the current user, request and session of an HTTP call.
 */
public interface IStateModule {

	IUser getCurrentUser();

	String getRemoteAddr();

	HttpServletRequest getRequest();

	HttpSession getSession();

	Object getRequestAttribute(String name);

	void setRequestAttribute(String name, Object value);

	Object getSessionAttribute(String name);

	void setSessionAttribute(String name, Object value);

	void removeSessionAttribute(String name);
}

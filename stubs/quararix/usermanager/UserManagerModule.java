package quararix.usermanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.state.StateModule;
import quararix.user.IDepartment;
import quararix.user.IUser;
import quararix.user.User;

/**
 * Stand-in for the host's user manager. Sign-in is not rebuilt: login puts a user that
 * WEB-INF/framework.xml names into the HTTP session, with no password check. No licence is held.
 */
public class UserManagerModule implements IUserManagerModule {

	private static final UserManagerModule instance = new UserManagerModule();

	private final Map<String, User> users = new LinkedHashMap<String, User>();

	private final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();

	protected UserManagerModule() {
	}

	public static UserManagerModule getInstance() {
		return instance;
	}

	public boolean hasLicense(String module) {
		return false;
	}

	/** The users of the framework configuration's users element. */
	public void loadUsers(Document configuration) {
		users.clear();
		groups.clear();
		NodeList list = configuration.getElementsByTagName("user");
		for (int i = 0; i < list.getLength(); i++) {
			Element user = (Element) list.item(i);
			String id = user.getAttribute("id");
			users.put(id, new User(id, user.getAttribute("name"), user.getAttribute("alias")));
			String departments = user.getAttribute("departments").trim();
			groups.put(id, departments.isEmpty() ? new ArrayList<String>() : Arrays.asList(departments.split("\\s*,\\s*")));
		}
	}

	/** Logs the named user in for the current HTTP session. */
	public IUser login(String userName) {
		for (User user : users.values()) {
			if (user.getName().equals(userName)) {
				StateModule.setSessionUser(user);
				return user;
			}
		}
		throw new IllegalArgumentException("No user " + userName);
	}

	public void logout() {
		StateModule.setSessionUser(null);
	}

	/** The user of the current HTTP session, or null. */
	public IUser getCurrentUser() {
		return StateModule.getSessionUser();
	}

	/** Whether the current user may use a function: a logged-in user may use them all. */
	public boolean isCurUserFuncTypeAccessible(String funcType) {
		return getCurrentUser() != null;
	}

	public IUser getUserById(String id) {
		return users.get(id);
	}

	/** The ids of the user's groups, as its departments attribute in the configuration lists them. */
	public List<String> getDefaultGroups(String userId) {
		List<String> ids = groups.get(userId);
		return ids == null ? new ArrayList<String>() : ids;
	}

	public IDepartment getDefaultDepartment(String userId) {
		throw new UnsupportedOperationException("UserManagerModule.getDefaultDepartment");
	}

	public List<? extends IDepartment> getDepartmentsOfUser(String userId) {
		throw new UnsupportedOperationException("UserManagerModule.getDepartmentsOfUser");
	}

	public List<? extends IDepartment> getAllDepartmentsOfUser(String userId) {
		throw new UnsupportedOperationException("UserManagerModule.getAllDepartmentsOfUser");
	}
}

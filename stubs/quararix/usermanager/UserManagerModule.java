package quararix.usermanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.state.StateModule;
import quararix.user.Department;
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

	private final Map<String, List<Department>> departmentsOfUser = new LinkedHashMap<String, List<Department>>();

	protected UserManagerModule() {
	}

	public static UserManagerModule getInstance() {
		return instance;
	}

	public boolean hasLicense(String module) {
		return false;
	}

	/**
	 * The users and departments of the framework configuration's users element. A user's
	 * departments attribute lists the ids of its departments, its default department first.
	 */
	public void loadUsers(Document configuration) {
		users.clear();
		departmentsOfUser.clear();
		Map<String, Department> departments = new LinkedHashMap<String, Department>();
		NodeList list = configuration.getElementsByTagName("department");
		for (int i = 0; i < list.getLength(); i++) {
			Element department = (Element) list.item(i);
			String id = department.getAttribute("id");
			departments.put(id, new Department(id, department.getAttribute("name"), department.getAttribute("alias")));
		}
		list = configuration.getElementsByTagName("user");
		for (int i = 0; i < list.getLength(); i++) {
			Element user = (Element) list.item(i);
			String id = user.getAttribute("id");
			users.put(id, new User(id, user.getAttribute("name"), user.getAttribute("alias")));
			List<Department> ofUser = new ArrayList<Department>();
			for (String departmentId : user.getAttribute("departments").split(",")) {
				if (departments.containsKey(departmentId.trim())) {
					ofUser.add(departments.get(departmentId.trim()));
				}
			}
			departmentsOfUser.put(id, ofUser);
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

	/** The ids of the user's groups (departments), its default one first. */
	public List<String> getDefaultGroups(String userId) {
		List<String> ids = new ArrayList<String>();
		for (IDepartment department : getDepartmentsOfUser(userId)) {
			ids.add(department.getId());
		}
		return ids;
	}

	/** The user's first department, or null. */
	public IDepartment getDefaultDepartment(String userId) {
		List<? extends IDepartment> departments = getDepartmentsOfUser(userId);
		return departments.isEmpty() ? null : departments.get(0);
	}

	/** The user's departments; an unknown user has none. */
	public List<? extends IDepartment> getDepartmentsOfUser(String userId) {
		List<Department> departments = departmentsOfUser.get(userId);
		return departments == null ? new ArrayList<Department>() : departments;
	}

	/** The departments have no hierarchy here, so these are the user's own departments. */
	public List<? extends IDepartment> getAllDepartmentsOfUser(String userId) {
		return getDepartmentsOfUser(userId);
	}
}

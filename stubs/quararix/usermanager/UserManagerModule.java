package quararix.usermanager;

import java.util.List;

import quararix.user.IDepartment;
import quararix.user.IUser;

/**
 * Stand-in for the host's user manager. Sign-in is not rebuilt, so no user is logged in and no
 * licence is held. The user directory comes with the program's start.
 */
public class UserManagerModule implements IUserManagerModule {

	private static final UserManagerModule instance = new UserManagerModule();

	protected UserManagerModule() {
	}

	public static UserManagerModule getInstance() {
		return instance;
	}

	public boolean hasLicense(String module) {
		return false;
	}

	public IUser getCurrentUser() {
		return null;
	}

	/** Whether the current user may use a function: a logged-in user may use them all. */
	public boolean isCurUserFuncTypeAccessible(String funcType) {
		return getCurrentUser() != null;
	}

	public IUser getUserById(String id) {
		throw new UnsupportedOperationException("UserManagerModule.getUserById");
	}

	public List<String> getDefaultGroups(String userId) {
		throw new UnsupportedOperationException("UserManagerModule.getDefaultGroups");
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

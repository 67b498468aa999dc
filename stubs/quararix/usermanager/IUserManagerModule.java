package quararix.usermanager;

import java.util.List;

import quararix.user.IDepartment;
import quararix.user.IUser;

/**
 * Stand-in for the host's user manager: the members that the module calls.
 */
public interface IUserManagerModule {

	IUser getCurrentUser();

	IUser getUserById(String id);

	List<String> getDefaultGroups(String userId);

	IDepartment getDefaultDepartment(String userId);

	List<? extends IDepartment> getDepartmentsOfUser(String userId);

	List<? extends IDepartment> getAllDepartmentsOfUser(String userId);

	boolean isCurUserFuncTypeAccessible(String funcType);
}

package quararix.freequery.expression.function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.freequery.repository.Parameter;
import quararix.param.IParameterPanel;
import quararix.user.IDepartment;
import quararix.usermanager.UserManagerModule;
import quararix.util.ValueType;

/**
 * Stand-in for the host's function that lists the sub-departments of a department, from the host's
 * user manager: a grid of their ids and aliases. The departments there have no hierarchy, so the
 * current user's departments are the top ones and no department has sub-departments.
 */
public class GetSubDepartments extends ParamFunction {

	private String parentDepartmentId;

	public void setParentDepartmentId(String parentDepartmentId) {
		this.parentDepartmentId = parentDepartmentId;
	}

	@Override
	public GridData getGridData(Parameter param, IParameterPanel panel) {
		GridData grid = new GridData();
		grid.getStringHeaders().addAll(Arrays.asList("ID", "ALIAS"));
		List<List<CellData>> rows = new ArrayList<List<CellData>>();
		UserManagerModule users = UserManagerModule.getInstance();
		if (parentDepartmentId == null && users.getCurrentUser() != null) {
			for (IDepartment department : users.getAllDepartmentsOfUser(users.getCurrentUser().getId())) {
				rows.add(Arrays.asList(new CellData(department.getId(), department.getId(), ValueType.STRING),
						new CellData(department.getAlias(), department.getAlias(), ValueType.STRING)));
			}
		}
		grid.setData(rows);
		return grid;
	}
}

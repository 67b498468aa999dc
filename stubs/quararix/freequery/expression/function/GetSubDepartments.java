package quararix.freequery.expression.function;

import quararix.freequery.querydata.GridData;
import quararix.freequery.repository.Parameter;
import quararix.param.IParameterPanel;

/**
 * Stand-in for the host's function that lists the sub-departments of a department, from the host's
 * user manager.
 */
public class GetSubDepartments extends ParamFunction {

	private String parentDepartmentId;

	public void setParentDepartmentId(String parentDepartmentId) {
		this.parentDepartmentId = parentDepartmentId;
	}

	@Override
	public GridData getGridData(Parameter param, IParameterPanel panel) {
		throw new UnsupportedOperationException("GetSubDepartments.getGridData");
	}
}

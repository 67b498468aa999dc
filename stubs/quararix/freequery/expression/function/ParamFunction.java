package quararix.freequery.expression.function;

import quararix.freequery.querydata.GridData;
import quararix.freequery.repository.Parameter;
import quararix.param.IParameterPanel;

/**
 * Stand-in for the host's parameter function, which computes the values of a parameter. A
 * parameter names its function's class in this package.
 */
public abstract class ParamFunction {

	public abstract GridData getGridData(Parameter param, IParameterPanel panel);
}

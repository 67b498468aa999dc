package quararix.freequery.repository;

import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.SQLExecutor;
import quararix.freequery.util.ComponentType;
import quararix.freequery.util.ParamExprType;
import quararix.util.ValueType;

/**
 * Stand-in for the host's store of business view parameters: a parameter is a row of t_parameter,
 * with the id of the data source that its SQL runs on.
 */
public class ParameterDAO {

	/** The parameter with that id, or null. */
	public Object load(String id) {
		GridData rows = SQLExecutor.executePrepareStatement(null, "select c_paramid, c_paramname, c_paramalias,"
				+ " c_datatype, c_defaulttype, c_defaultvalue, c_standbytype, c_standbyvalue, c_roottype, c_rootvalue,"
				+ " c_datasourceid, c_componenttype, c_componentdefine from t_parameter where c_paramid = ?", id);
		if (rows.getRowsCount() == 0) {
			return null;
		}
		String[] row = new String[rows.getStringHeaders().size()];
		for (int i = 0; i < row.length; i++) {
			row[i] = rows.get(0, i).getStringValue();
		}
		Parameter param = new Parameter();
		param.setId(row[0]);
		param.setName(row[1]);
		param.setAlias(row[2]);
		param.setType(row[3] == null ? null : ValueType.valueOf(row[3]));
		param.setDefaultType(row[4] == null ? null : ParamExprType.valueOf(row[4]));
		param.setDefaultValue(row[5]);
		param.setStandByType(row[6] == null ? null : ParamExprType.valueOf(row[6]));
		param.setStandByValue(row[7]);
		param.setRootType(row[8] == null ? null : ParamExprType.valueOf(row[8]));
		param.setRootValue(row[9]);
		param.setDataSource(row[10] == null ? null : new DataSource(row[10]));
		param.setComponentType(row[11] == null ? null : ComponentType.valueOf(row[11]));
		param.setComponentDefine(row[12]);
		return param;
	}
}

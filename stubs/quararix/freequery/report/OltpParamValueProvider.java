package quararix.freequery.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.SQLExecutor;
import quararix.freequery.repository.Parameter;
import quararix.freequery.util.ParamExprType;
import quararix.param.IParamValueProvider;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;

/**
 * Stand-in for the host's value provider of business view parameters. Their value lists are SQL
 * run on the embedded database: a row is a value and its display text (the first column again
 * where there is no second). A default given as other than SQL is the value itself. Parameters
 * here refer to no other parameter, and OLAP values are not theirs.
 */
public class OltpParamValueProvider implements IParamValueProvider {

	public void init(IParameterPanel parameterPanel) {
	}

	public void close() {
	}

	/** The stored parameter that a report parameter refers to, or the parameter itself. */
	private static Parameter stored(IParameter param) {
		return param instanceof ReportParameterBO ? ((ReportParameterBO) param).getReferencedParameter() : (Parameter) param;
	}

	/** The rows of the SQL, or only those whose parentField column holds parentId when that is given. */
	private static ArrayList<ArrayList<String>> rows(ParamExprType type, String sql, String parentField, String parentId) {
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		if (sql == null) {
			return rows;
		}
		if (type != ParamExprType.SQL) {
			throw new UnsupportedOperationException("OltpParamValueProvider: " + type + " values");
		}
		GridData grid = SQLExecutor.execute(null, sql, 0, false, false);
		int parent = -1;
		for (int c = 0; parentField != null && c < grid.getColumnsCount(); c++) {
			parent = grid.getStringHeaders().get(c).equalsIgnoreCase(parentField) ? c : parent;
		}
		for (int r = 0; r < grid.getRowsCount(); r++) {
			if (parentField == null || parent >= 0 && parentId.equals(grid.get(r, parent).getStringValue())) {
				String value = grid.get(r, 0).getStringValue();
				rows.add(new ArrayList<String>(Arrays.asList(value,
						grid.getColumnsCount() > 1 ? grid.get(r, 1).getStringValue() : value)));
			}
		}
		return rows;
	}

	public ArrayList<ArrayList<String>> getParamStandbyValue(IParameter param) {
		Parameter p = stored(param);
		return rows(p.getStandByType(), p.getStandByValue(), null, null);
	}

	public ArrayList<ArrayList<String>> getParamTreeStandByValue(IParameter param) {
		return getParamStandbyValue(param);
	}

	public ArrayList<ArrayList<String>> getParamRootValue(IParameter param) {
		Parameter p = stored(param);
		return rows(p.getRootType(), p.getRootValue(), null, null);
	}

	public ArrayList<ArrayList<String>> getParamChildValue(IParameter param, String parentField, String parentId) {
		Parameter p = stored(param);
		return rows(p.getStandByType(), p.getStandByValue(), parentField, parentId);
	}

	/** The default value and its display text; both null where there is no default. */
	public ArrayList<String> getParamDefaultValue(IParameter param) {
		Parameter p = stored(param);
		if (p.getDefaultValue() != null && p.getDefaultType() != ParamExprType.SQL) {
			return new ArrayList<String>(Arrays.asList(p.getDefaultValue(), p.getDefaultValue()));
		}
		ArrayList<ArrayList<String>> rows = rows(p.getDefaultType(), p.getDefaultValue(), null, null);
		return rows.isEmpty() ? new ArrayList<String>(Arrays.asList((String) null, null)) : rows.get(0);
	}

	public void setParamCurrentValueFromDefaultValue(IParameter param) {
		List<String> value = getParamDefaultValue(param);
		param.setValue(value.get(0), value.get(1));
	}

	public List<String> getRelatedOutputParameterIdList(IParameter param) {
		return new ArrayList<String>();
	}

	public ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(IParameter param, String parentField, String keyword) {
		throw new UnsupportedOperationException("OltpParamValueProvider.searchTreeParamValueByKeyword");
	}

	public ArrayList<ArrayList<String>> getOlapParamDefaultValue(IParameter param) {
		throw new UnsupportedOperationException("OltpParamValueProvider.getOlapParamDefaultValue");
	}

	public ArrayList<ArrayList<String>> searchOlapParamValue(IParameter param, Object filter, int from, int size) {
		throw new UnsupportedOperationException("OltpParamValueProvider.searchOlapParamValue");
	}

	public List<List<String>> getOlapParamMemberChildren(IParameter param, String hierarchyId, String memberName,
			int from, int count) {
		throw new UnsupportedOperationException("OltpParamValueProvider.getOlapParamMemberChildren");
	}

	public List<List<String>> getOlapParamHierarchyRootMembers(IParameter param, String hierarchyId, String levelName,
			int from, int count) {
		throw new UnsupportedOperationException("OltpParamValueProvider.getOlapParamHierarchyRootMembers");
	}

	public List<List<String>> getOlapParamLevelMembers(IParameter param, String hierarchyId, String levelName,
			int from, int count) {
		throw new UnsupportedOperationException("OltpParamValueProvider.getOlapParamLevelMembers");
	}
}

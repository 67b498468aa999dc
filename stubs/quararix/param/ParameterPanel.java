package quararix.param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quararix.freequery.expression.DateValue;
import quararix.freequery.expression.MultiValue;
import quararix.freequery.expression.NumValue;
import quararix.freequery.expression.ParamValue;
import quararix.freequery.expression.StrValue;
import quararix.freequery.repository.Parameter;
import quararix.util.DBType;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;
import quararix.util.ValueType;

/**
 * Stand-in for the host's parameter panel: it holds parameters by id, whose current values are the
 * parameters' own, and asks its value provider for their other values. It is open from its making
 * until it is closed.
 */
public class ParameterPanel implements IParameterPanel {

	private final String clientId = UUIDGenerator.generate();

	private final Map<String, IParameter> params = new LinkedHashMap<String, IParameter>();

	private final IParamValueProvider provider;

	private final Map<String, ParameterPanel> openPanels;

	/** A panel open among the given ones until it is closed. */
	ParameterPanel(IParamValueProvider provider, Map<String, ParameterPanel> openPanels) {
		this.provider = provider;
		this.openPanels = openPanels;
		provider.init(this);
		openPanels.put(clientId, this);
	}

	public String getClientId() {
		return clientId;
	}

	public void addParameter(IParameter param) {
		params.put(param.getId(), param);
	}

	public Map<String, IParameter> getParams() {
		return params;
	}

	/** Each current value as the SQL text that a query takes, or null for none. */
	public Map<String, ParamValue> getParamValues() {
		Map<String, ParamValue> values = new LinkedHashMap<String, ParamValue>();
		for (IParameter param : params.values()) {
			values.put(param.getId(), StringUtil.isNullOrEmpty(param.getValue()) ? null : toSql(param));
		}
		return values;
	}

	private static ParamValue toSql(IParameter param) {
		String value = param.getValue();
		ValueType type = param instanceof Parameter ? ((Parameter) param).getType() : null;
		if (param instanceof Parameter && ((Parameter) param).isMultSelect()) {
			return new MultiValue(value, type);
		}
		if (type == ValueType.INTEGER || type == ValueType.DOUBLE) {
			return new NumValue(Double.valueOf(value), type);
		}
		if (type == ValueType.DATE || type == ValueType.TIME || type == ValueType.DATETIME) {
			return new DateValue(value, type, DBType.HSQL);
		}
		return new StrValue("'" + value.replace("'", "''") + "'");
	}

	public boolean hasParameterValue(String paramId) {
		IParameter param = params.get(paramId);
		return param != null && !StringUtil.isNullOrEmpty(param.getValue());
	}

	public void setParameterValue(String paramId, String value, String displayValue) {
		params.get(paramId).setValue(value, displayValue);
	}

	public void setParamCurrentValueFromDefaultValue(IParameter param) {
		provider.setParamCurrentValueFromDefaultValue(param);
	}

	public ArrayList<String> getParamDefaultValue(String paramId) {
		return provider.getParamDefaultValue(params.get(paramId));
	}

	public ArrayList<ArrayList<String>> getParamStandbyValue(String paramId) {
		return provider.getParamStandbyValue(params.get(paramId));
	}

	public ArrayList<ArrayList<String>> getParamRootValue(String paramId) {
		return provider.getParamRootValue(params.get(paramId));
	}

	public ArrayList<ArrayList<String>> getParamChildValue(String paramId, String parentField, String parentId) {
		return provider.getParamChildValue(params.get(paramId), parentField, parentId);
	}

	public List<String> getRelatedOutputParameterIdList(String paramId) {
		return provider.getRelatedOutputParameterIdList(params.get(paramId));
	}

	public void close() {
		provider.close();
		params.clear();
		openPanels.remove(clientId);
	}
}

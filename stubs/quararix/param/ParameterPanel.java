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
 * parameters' own, and asks the value provider of each parameter's kind for their other values. It
 * makes a provider of each kind that it needs once. It is open from its making until it is closed.
 */
public class ParameterPanel implements IParameterPanel {

	private final String clientId = UUIDGenerator.generate();

	private final Map<String, IParameter> params = new LinkedHashMap<String, IParameter>();

	private final Map<ParamType, Class<? extends IParamValueProvider>> providerClasses;

	private final Map<ParamType, IParamValueProvider> providers = new LinkedHashMap<ParamType, IParamValueProvider>();

	private final Map<String, ParameterPanel> openPanels;

	/** A panel open among the given ones until it is closed. */
	ParameterPanel(Map<ParamType, Class<? extends IParamValueProvider>> providerClasses, Map<String, ParameterPanel> openPanels) {
		this.providerClasses = providerClasses;
		this.openPanels = openPanels;
		openPanels.put(clientId, this);
	}

	/** The provider of the parameter's kind (business view parameters for an unknown id). */
	private IParamValueProvider provider(IParameter param) {
		ParamType type = param == null || param.getParamType() == null ? ParamType.DP : param.getParamType();
		IParamValueProvider provider = providers.get(type);
		if (provider == null) {
			try {
				provider = providerClasses.get(type).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			provider.init(this);
			providers.put(type, provider);
		}
		return provider;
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
		provider(param).setParamCurrentValueFromDefaultValue(param);
	}

	public ArrayList<String> getParamDefaultValue(String paramId) {
		return provider(params.get(paramId)).getParamDefaultValue(params.get(paramId));
	}

	public ArrayList<ArrayList<String>> getParamStandbyValue(String paramId) {
		return provider(params.get(paramId)).getParamStandbyValue(params.get(paramId));
	}

	public ArrayList<ArrayList<String>> getParamTreeStandByValue(String paramId) {
		return provider(params.get(paramId)).getParamTreeStandByValue(params.get(paramId));
	}

	public ArrayList<ArrayList<String>> getParamRootValue(String paramId) {
		return provider(params.get(paramId)).getParamRootValue(params.get(paramId));
	}

	public ArrayList<ArrayList<String>> getParamChildValue(String paramId, String parentField, String parentId) {
		return provider(params.get(paramId)).getParamChildValue(params.get(paramId), parentField, parentId);
	}

	public ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(String paramId, String parentField, String keyword) {
		return provider(params.get(paramId)).searchTreeParamValueByKeyword(params.get(paramId), parentField, keyword);
	}

	public List<String> getRelatedOutputParameterIdList(String paramId) {
		return provider(params.get(paramId)).getRelatedOutputParameterIdList(params.get(paramId));
	}

	public void close() {
		for (IParamValueProvider provider : providers.values()) {
			provider.close();
		}
		params.clear();
		openPanels.remove(clientId);
	}
}

package quararix.param;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quararix.freequery.expression.ParamValue;

/**
 * Stand-in for the host's parameter panel, which holds a report's parameters and their current
 * values under a client id: the members that the module calls.
 */
public interface IParameterPanel {

	String getClientId();

	void addParameter(IParameter param);

	/** The parameters by id. */
	Map<String, IParameter> getParams();

	/** The current values by parameter id. */
	Map<String, ParamValue> getParamValues();

	boolean hasParameterValue(String paramId);

	void setParameterValue(String paramId, String value, String displayValue);

	void setParamCurrentValueFromDefaultValue(IParameter param);

	/** The default value and its display value. */
	ArrayList<String> getParamDefaultValue(String paramId);

	ArrayList<ArrayList<String>> getParamStandbyValue(String paramId);

	List<String> getRelatedOutputParameterIdList(String paramId);

	void close();
}

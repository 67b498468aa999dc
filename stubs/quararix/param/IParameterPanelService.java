package quararix.param;

import java.util.ArrayList;

/**
 * Stand-in for the host's parameter panel service: the members that the module calls. Panels are
 * found by their client id.
 */
public interface IParameterPanelService {

	IParameterPanel openParameterPanel();

	IParameterPanel getParameterPanel(String clientId);

	/** Makes the given provider class serve the values of parameters of the given kind. */
	void registerProvider(ParamType type, Class<? extends IParamValueProvider> providerClass);

	ArrayList<String> getParamDefaultValue(String panelClientId, String paramId);

	ArrayList<ArrayList<String>> getParamStandbyValue(String panelClientId, String paramId);

	ArrayList<ArrayList<String>> getParamRootValue(String panelClientId, String paramId);

	ArrayList<ArrayList<String>> getParamChildValue(String panelClientId, String paramId, String parentField, String parentId);

	boolean setParamValue(String panelClientId, String paramId, String value, String displayValue);
}

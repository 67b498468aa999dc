package quararix.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's parameter panel service: it keeps the value provider of each kind of
 * parameter, and the open panels by client id. A panel asks a new provider of business view
 * parameters (ParamType.DP) for values.
 */
public class ParameterPanelService implements IParameterPanelService {

	private final Map<ParamType, Class<? extends IParamValueProvider>> providers = new HashMap<ParamType, Class<? extends IParamValueProvider>>();

	private final Map<String, ParameterPanel> panels = new ConcurrentHashMap<String, ParameterPanel>();

	public void registerProvider(ParamType type, Class<? extends IParamValueProvider> providerClass) {
		providers.put(type, providerClass);
	}

	public IParameterPanel openParameterPanel() {
		try {
			return new ParameterPanel(providers.get(ParamType.DP).getDeclaredConstructor().newInstance(), panels);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The open panel of that client id, or null. */
	public IParameterPanel getParameterPanel(String clientId) {
		return panels.get(clientId);
	}

	public ArrayList<String> getParamDefaultValue(String panelClientId, String paramId) {
		return panels.get(panelClientId).getParamDefaultValue(paramId);
	}

	public ArrayList<ArrayList<String>> getParamStandbyValue(String panelClientId, String paramId) {
		return panels.get(panelClientId).getParamStandbyValue(paramId);
	}

	public ArrayList<ArrayList<String>> getParamRootValue(String panelClientId, String paramId) {
		return panels.get(panelClientId).getParamRootValue(paramId);
	}

	public ArrayList<ArrayList<String>> getParamChildValue(String panelClientId, String paramId, String parentField,
			String parentId) {
		return panels.get(panelClientId).getParamChildValue(paramId, parentField, parentId);
	}

	public boolean setParamValue(String panelClientId, String paramId, String value, String displayValue) {
		panels.get(panelClientId).setParameterValue(paramId, value, displayValue);
		return true;
	}
}

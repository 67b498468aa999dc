package quararix.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's parameter panel service: it keeps the value provider of each kind of
 * parameter, and the open panels by client id. A panel asks a new provider of each parameter's kind
 * (ParamType.DP for business view parameters, ParamType.PAGE for page parameters) for values. The
 * browser client reaches it as the remote service "ParameterPanelService".
 */
public class ParameterPanelService implements IParameterPanelService {

	private final Map<ParamType, Class<? extends IParamValueProvider>> providers = new HashMap<ParamType, Class<? extends IParamValueProvider>>();

	private final Map<String, ParameterPanel> panels = new ConcurrentHashMap<String, ParameterPanel>();

	public void registerProvider(ParamType type, Class<? extends IParamValueProvider> providerClass) {
		providers.put(type, providerClass);
	}

	public IParameterPanel openParameterPanel() {
		return new ParameterPanel(providers, panels);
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

	public ArrayList<ArrayList<String>> getParamTreeStandByValue(String panelClientId, String paramId) {
		return panels.get(panelClientId).getParamTreeStandByValue(paramId);
	}

	public ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(String panelClientId, String paramId,
			String parentField, String keyword) {
		return panels.get(panelClientId).searchTreeParamValueByKeyword(paramId, parentField, keyword);
	}

	public List<String> getRelatedOutputParameterIdList(String panelClientId, String paramId) {
		return panels.get(panelClientId).getRelatedOutputParameterIdList(paramId);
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

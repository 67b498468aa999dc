package quararix.param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's parameter panel service: it keeps the value provider of each kind of
 * parameter. The panels come with the page parameter jobs.
 */
public class ParameterPanelService implements IParameterPanelService {

	private final Map<ParamType, Class<? extends IParamValueProvider>> providers = new HashMap<ParamType, Class<? extends IParamValueProvider>>();

	public void registerProvider(ParamType type, Class<? extends IParamValueProvider> providerClass) {
		providers.put(type, providerClass);
	}

	public IParameterPanel openParameterPanel() {
		throw new UnsupportedOperationException("ParameterPanelService.openParameterPanel");
	}

	public IParameterPanel getParameterPanel(String clientId) {
		throw new UnsupportedOperationException("ParameterPanelService.getParameterPanel");
	}

	public ArrayList<String> getParamDefaultValue(String panelClientId, String paramId) {
		throw new UnsupportedOperationException("ParameterPanelService.getParamDefaultValue");
	}

	public ArrayList<ArrayList<String>> getParamStandbyValue(String panelClientId, String paramId) {
		throw new UnsupportedOperationException("ParameterPanelService.getParamStandbyValue");
	}

	public ArrayList<ArrayList<String>> getParamRootValue(String panelClientId, String paramId) {
		throw new UnsupportedOperationException("ParameterPanelService.getParamRootValue");
	}

	public ArrayList<ArrayList<String>> getParamChildValue(String panelClientId, String paramId, String parentField,
			String parentId) {
		throw new UnsupportedOperationException("ParameterPanelService.getParamChildValue");
	}

	public boolean setParamValue(String panelClientId, String paramId, String value, String displayValue) {
		throw new UnsupportedOperationException("ParameterPanelService.setParamValue");
	}
}

package quararix.config;

/**
 * Stand-in for the host's BI configuration bean: the settings that the module reads.
 */
public class ConfigDataBean {

	private String showPCPageThemeSetting;

	public String getShowPCPageThemeSetting() {
		return showPCPageThemeSetting;
	}

}

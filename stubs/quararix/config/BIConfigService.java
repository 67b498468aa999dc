package quararix.config;

/**
 * Stand-in for the host's BI configuration service. The host's configuration file is not part of
 * this module, so the loaded configuration has no settings.
 */
public class BIConfigService {

	private static final BIConfigService instance = new BIConfigService();

	public static BIConfigService getInstance() {
		return instance;
	}

	public ConfigDataBean loadConfig(String file) {
		return new ConfigDataBean();
	}
}

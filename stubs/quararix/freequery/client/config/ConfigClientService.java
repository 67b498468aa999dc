package quararix.freequery.client.config;

import quararix.config.SystemConfigService;
import quararix.freequery.config.ConfigService;
import quararix.freequery.util.SysParams;

/**
 * Stand-in for the host's system settings service of the browser client: it reads the system
 * settings.
 */
public class ConfigClientService {

	private static final ConfigClientService instance = new ConfigClientService();

	public static ConfigClientService getInstance() {
		return instance;
	}

	public String getConfigValue(SysParams key) {
		return ConfigService.getInstance().getConfigValue(key);
	}

	public String getConfigValue2(String key) {
		return SystemConfigService.getInstance().getValue(key);
	}
}

package quararix.freequery.config;

import quararix.config.ISystemConfig;
import quararix.config.SystemConfigService;
import quararix.freequery.util.SysParams;

/**
 * Stand-in for the host's system settings service of the free-query engine: it reads the system
 * settings.
 */
public class ConfigService {

	private static final ConfigService instance = new ConfigService();

	public static ConfigService getInstance() {
		return instance;
	}

	public String getConfigValue(SysParams key) {
		return SystemConfigService.getInstance().getValue(key.name());
	}

	public ISystemConfig getSystemConfig(String key) {
		return SystemConfigService.getInstance().getSystemConfig(key);
	}
}

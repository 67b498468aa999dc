package quararix.config;

/**
 * Stand-in for the host's system settings service. The settings are rows of t_systemconfig, and
 * reading them comes with the database access layer.
 */
public class SystemConfigService {

	private static final SystemConfigService instance = new SystemConfigService();

	public static SystemConfigService getInstance() {
		return instance;
	}

	public ISystemConfig getSystemConfig(String key) {
		throw new UnsupportedOperationException("SystemConfigService.getSystemConfig");
	}

	public String getValue(String key) {
		throw new UnsupportedOperationException("SystemConfigService.getValue");
	}
}

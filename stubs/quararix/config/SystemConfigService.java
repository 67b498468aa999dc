package quararix.config;

import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.SQLExecutor;

/**
 * Stand-in for the host's system settings service. The settings are rows of t_systemconfig.
 */
public class SystemConfigService {

	private static final SystemConfigService instance = new SystemConfigService();

	public static SystemConfigService getInstance() {
		return instance;
	}

	/** The setting of that key, or null when there is none. */
	public ISystemConfig getSystemConfig(String key) {
		GridData rows = SQLExecutor.executePrepareStatement(null, "select c_value from t_systemconfig where c_key = ?", key);
		if (rows.getRowsCount() == 0) {
			return null;
		}
		String value = rows.get(0, 0).getStringValue();
		return () -> value;
	}

	/** The value of that key, or null when there is none. */
	public String getValue(String key) {
		ISystemConfig config = getSystemConfig(key);
		return config == null ? null : config.getValue();
	}
}

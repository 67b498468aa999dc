package quararix.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import quararix.QuararixException;
import quararix.repository.DAOModule;
import quararix.util.CommonErrorCode;

/**
 * Stand-in for the host's system settings service. The settings are rows of t_systemconfig, read
 * over JDBC from the database of the DAO module that the framework hands in. The host's console,
 * which writes them, is not part of this module.
 */
public class SystemConfigService {

	private static final SystemConfigService instance = new SystemConfigService();

	private DAOModule daoModule;

	public static SystemConfigService getInstance() {
		return instance;
	}

	public void setDaoModule(DAOModule daoModule) {
		this.daoModule = daoModule;
	}

	/** The setting of that key, or null when t_systemconfig has no row for it. */
	public ISystemConfig getSystemConfig(String key) {
		try (Connection conn = daoModule.getConnection();
				PreparedStatement prep = conn.prepareStatement("select c_value from t_systemconfig where c_key = ?")) {
			prep.setString(1, key);
			try (ResultSet rs = prep.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String value = rs.getString(1);
				return () -> value;
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
	}

	/** The value of that key, or null when it is not set. */
	public String getValue(String key) {
		ISystemConfig config = getSystemConfig(key);
		return config == null ? null : config.getValue();
	}
}

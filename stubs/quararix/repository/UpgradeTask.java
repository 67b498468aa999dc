package quararix.repository;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import quararix.util.DBType;

/**
 * Stand-in for the host's upgrade step base class. A module's steps read their display texts from
 * upgrade.properties in their own package.
 */
public abstract class UpgradeTask {

	private Properties properties;

	public abstract boolean doUpgrade(Connection conn, DBType type);

	/** The version that this step brings the module to. */
	public abstract String getNewVersion();

	public String getProperty(String key) {
		if (properties == null) {
			Properties loaded = new Properties();
			String name = getClass().getPackage().getName().replace('.', '/') + "/upgrade.properties";
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
				if (in != null) {
					loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException("Cannot read " + name, e);
			}
			properties = loaded;
		}
		return properties.getProperty(key);
	}

	public void closeDBObject(ResultSet rs, Statement stat) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
		}
		try {
			if (stat != null) {
				stat.close();
			}
		} catch (SQLException e) {
		}
	}

	/** Sets a CLOB parameter. */
	public void nullSafeSet(DBType type, PreparedStatement prep, String value, int index) throws SQLException {
		new StringClobType().nullSafeSet(prep, value, index);
	}
}

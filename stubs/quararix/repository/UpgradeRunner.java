package quararix.repository;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.util.DBType;

/**
 * Stand-in for the host's module installer: it creates the host's own tables and runs a module's
 * upgrade chain. The chain starts at UpgradeTask_New, and each step's new version names the next
 * step (UpgradeTask_ and the version with '.' turned into '_') until no such class exists. The
 * version reached is kept in t_module_version, so a later run goes on from there. The steps get a
 * connection whose statements answer an empty batch with no update counts, as most drivers do;
 * the embedded database's own driver refuses an empty batch.
 */
public class UpgradeRunner {
	private static final Logger log = Logger.getLogger(UpgradeRunner.class);

	/** Creates the host's tables from host-tables.sql, unless they are there already. */
	public static void createHostTables(Connection conn) throws SQLException {
		if (UpgradeHelper.isTableExists(conn, "t_restree")) {
			return;
		}
		String script;
		try (InputStream in = UpgradeRunner.class.getResourceAsStream("host-tables.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read host-tables.sql", e);
		}
		try (Statement stat = conn.createStatement()) {
			for (String sql : script.split(";")) {
				if (!sql.isBlank()) {
					stat.executeUpdate(sql);
				}
			}
		}
	}

	private static Object delegate(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static Object emptyBatchTolerant(Statement stat, Class<?> type) {
		int[] batched = { 0 };
		InvocationHandler handler = (proxy, method, args) -> {
			switch (method.getName()) {
			case "addBatch":
				batched[0]++;
				break;
			case "clearBatch":
				batched[0] = 0;
				break;
			case "executeBatch":
				if (batched[0] == 0) {
					return new int[0];
				}
				batched[0] = 0;
				break;
			}
			return delegate(stat, method, args);
		};
		return Proxy.newProxyInstance(UpgradeRunner.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	private static Connection emptyBatchTolerant(Connection conn) {
		InvocationHandler handler = (proxy, method, args) -> {
			Object result = delegate(conn, method, args);
			return result instanceof Statement ? emptyBatchTolerant((Statement) result, method.getReturnType()) : result;
		};
		return (Connection) Proxy.newProxyInstance(UpgradeRunner.class.getClassLoader(),
				new Class<?>[] { Connection.class }, handler);
	}

	/** Runs the upgrade steps of the module in the given package and returns the version reached. */
	public static String upgrade(Connection conn, DBType type, String modulePackage) throws SQLException {
		Connection stepConnection = emptyBatchTolerant(conn);
		String version = null;
		try (PreparedStatement prep = conn.prepareStatement("select c_version from t_module_version where c_module = ?")) {
			prep.setString(1, modulePackage);
			try (ResultSet rs = prep.executeQuery()) {
				if (rs.next()) {
					version = rs.getString(1);
				}
			}
		}
		String step = version == null ? "New" : version.replace('.', '_');
		while (true) {
			Class<?> taskClass;
			try {
				taskClass = Class.forName(modulePackage + ".UpgradeTask_" + step);
			} catch (ClassNotFoundException e) {
				return version;
			}
			UpgradeTask task;
			try {
				task = (UpgradeTask) taskClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + taskClass.getName(), e);
			}
			log.debug("Running " + taskClass.getName());
			if (!task.doUpgrade(stepConnection, type)) {
				throw new IllegalStateException(taskClass.getName() + " failed");
			}
			String sql = version == null ? "insert into t_module_version(c_version, c_module) values(?, ?)"
					: "update t_module_version set c_version = ? where c_module = ?";
			version = task.getNewVersion();
			try (PreparedStatement prep = conn.prepareStatement(sql)) {
				prep.setString(1, version);
				prep.setString(2, modulePackage);
				prep.executeUpdate();
			}
			step = version.replace('.', '_');
		}
	}
}

/*
 * Creates the t_dp_favorites table with seven string columns and reports 0.0.6 as the resulting
 * version. doUpgrade delegates to createTables, prints any SQLException and returns false,
 * otherwise true.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_5 extends UpgradeTask {

	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			createTables(conn, type);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void createTables(Connection conn, DBType type) throws SQLException {
		Statement stat = conn.createStatement();
		try {
			// t_dp_favorites
			String sql = null;
			// The flag array gives c_id false and the six other columns true, and c_id is repeated
			// alone in the final array.
			sql = UpgradeHelper.getCreateSQL(type, "t_dp_favorites",
					new String[] { "c_id", "c_name", "c_alias", "c_desc", "c_resid", "c_restype", "c_resowner" },
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,
							ValueType.STRING, ValueType.STRING, ValueType.STRING },
					new boolean[] { false, true, true, true, true, true, true }, new String[] { "c_id" });
			stat.executeUpdate(sql);

		} catch (SQLException e) {
			// The exception is rethrown unchanged so that the finally block still closes the
			// statement and doUpgrade turns the failure into false.
			throw e;
		} finally {
			stat.close();
		}
	}

	public String getNewVersion() {
		return "0.0.6";
	}
}

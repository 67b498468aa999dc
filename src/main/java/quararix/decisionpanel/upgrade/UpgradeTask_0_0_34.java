/*
 * Adds the c_paramlayout column to t_dp_page and then sets c_paramgrouptype to "groupByName" on
 * every t_dp_parammapping row. The column change runs first, and an SQLException from either step
 * returns false after a printed stack trace.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

/**
 * 参数设置相关
 * 
 */
public class UpgradeTask_0_0_34 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_0_0_34.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			alterTables(conn, type);
			updatePageParamConfig(conn);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void alterTables(Connection conn, DBType type)
			throws SQLException {
		String sql = null;
		Statement stat = conn.createStatement();
		try {
			// The new column is added for all database types. A failure stops the task before the
			// data update below.
			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_page", new String(
					"c_paramlayout"), ValueType.ASCII, true);
			stat.executeUpdate(sql);
		} catch (SQLException e) {
			// Rethrowing lets the finally block close the statement while doUpgrade still sees the
			// failure.
			throw e;
		} finally {
			stat.close();
		}
	}

	private void updatePageParamConfig(Connection conn) throws SQLException {
		// No where clause is used, so every mapping row gets the same group type in a
		// one-statement batch.
		PreparedStatement prep = conn
				.prepareStatement("update t_dp_parammapping set c_paramgrouptype = ?");
		prep.setString(1, "groupByName");
		prep.addBatch();
		prep.executeBatch();
		prep.close();
	}

	@Override
	public String getNewVersion() {
		return "0.0.35";
	}

}

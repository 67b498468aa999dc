/*
 * Creates the t_dp_dashlet table with c_id as its key, which moves the decision-panel schema to
 * version 0.0.2. A SQL failure is printed and reported as false instead of being thrown.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_1 extends UpgradeTask {
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			createTables(conn, type);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void createTables(Connection conn, DBType type) throws SQLException {
		Statement stat = conn.createStatement();
		try {
			String sql = null;
			// UpgradeHelper builds the CREATE statement for the given database type from parallel
			// arrays of column names, value types and per-column flags, followed by the key
			// columns.
			sql = UpgradeHelper.getCreateSQL(type, "t_dp_dashlet",
					new String[] { "c_id", "c_type", "c_content", "c_pageid" },
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.STRING },
					new boolean[] { false, false, true, false, true, true },
					new String[] { "c_id" });
			stat.executeUpdate(sql);
		} finally {
			// Closing in finally releases the statement whether or not the create succeeds.
			stat.close();
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.2";
	}

}

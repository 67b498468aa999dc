/*
 * Creates the three tables behind page interaction rules, which moves the schema to 0.0.13.
 * t_dp_pageinteract has source and target report, trigger and condition columns. t_dp_pagerules
 * links page ids to interaction ids. t_dp_parammapping links parameter and mapping ids to an
 * interaction. All three are keyed on c_id and created in order on one Statement, so a failure
 * skips the later tables; UpgradeTask_0_0_14 drops all three and reruns this task.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_12 extends UpgradeTask {
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			this.createTables(conn, type);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void createTables(Connection conn, DBType type) throws SQLException{
		Statement stat = conn.createStatement();
		try {
			String sql = null;
			// Fifteen columns with fifteen flags; only c_id, the key, is flagged false.
			sql = UpgradeHelper.getCreateSQL(type, "t_dp_pageinteract",
					new String[] { "c_id", "c_name", "c_alias", "c_desc", "c_srcreport", "c_columnname", "c_tarreport", "c_openmode", "c_triggercondition", "c_triggervalue", "c_onlyhead", "c_srctype", "c_tartype","c_condition","c_conditionhtml" },
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING,ValueType.STRING, ValueType.STRING,
							ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.ASCII },
					new boolean[] { false, true, true, true, true, true,true, true, true, true, true, true, true, true, true },
					new String[] { "c_id" });
			stat.executeUpdate(sql);

			sql = UpgradeHelper.getCreateSQL(type, "t_dp_pagerules",
					new String[] { "c_id", "c_pageid", "c_pageinteractid"},
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING },
					new boolean[] { false, true, true },
					new String[] { "c_id" });
			stat.executeUpdate(sql);
			
			sql = UpgradeHelper.getCreateSQL(type, "t_dp_parammapping",
					new String[] { "c_id", "c_parameterid", "c_mappingid", "c_pageinteractid" },
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING},
					new boolean[] { false, true, true, true },
					new String[] { "c_id" });
			stat.executeUpdate(sql);
		} catch(SQLException e){
			throw e;
		} finally{
			stat.close();
		}
	}
	
	@Override
	public String getNewVersion() {
		return "0.0.13";
	}
}

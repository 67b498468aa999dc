/*
 * Drops the chart table and the three page-interaction tables, then recreates them by running
 * UpgradeTask_0_0_11 and UpgradeTask_0_0_12 again on the same connection. This moves the schema to
 * 0.0.15 and discards any rows those tables held.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_14 extends UpgradeTask {
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// cleanUpdate can throw a SQLException only from createStatement, because it ignores
			// every drop error.
			cleanUpdate(conn , type);
			UpgradeTask_0_0_11 task11 = new UpgradeTask_0_0_11();
			// This task fails when either nested task fails to recreate its tables.
			if (!task11.doUpgrade(conn, type))
				return false;
			UpgradeTask_0_0_12 task12 = new UpgradeTask_0_0_12();
			return task12.doUpgrade(conn, type);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void cleanUpdate(Connection conn, DBType type) throws SQLException {
		Statement stat = conn.createStatement();
		String sql = null;
		// Each drop is tried on its own and its error ignored, so a missing table stops neither
		// the other drops nor the recreation.
		try{
			sql = "drop table t_dp_chart";
			stat.executeUpdate(sql);
		}catch(Exception e){
			
		}
		try{
			sql = "drop table t_dp_pageinteract";
			stat.executeUpdate(sql);
		}catch(Exception e){
		}
		try{
			sql = "drop table t_dp_pagerules";
			stat.executeUpdate(sql);
		}catch(Exception e){
		}
		try{
			sql = "drop table t_dp_parammapping";
			stat.executeUpdate(sql);
		}catch(Exception e){
		}
		try{
			stat.close();
		}catch(Exception e){
			
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.15";
	}

}

/*
 * Adds an ASCII-typed c_content column to t_dp_usr_dashlet, which moves the schema to 0.0.11. A
 * SQL failure is printed and reported as false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_10 extends UpgradeTask {
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			this.alterTables(conn, type);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void alterTables(Connection conn, DBType type) throws SQLException {
		Statement stat = conn.createStatement();
		try {
			String sql = null;
			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_usr_dashlet", "c_content", ValueType.ASCII, true);
			stat.executeUpdate(sql);
		}catch(SQLException e){
			throw e;
		} finally {
			stat.close();
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.11";
	}

}

/*
 * Adds the c_paramconfig column to t_dp_page, using UpgradeHelper to build the column SQL for the
 * given database type.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_6 extends UpgradeTask {

	public boolean doUpgrade( Connection conn, DBType type ){
		try {
			alterTables( conn, type );
			return true;
		}catch( SQLException e ){
			e.printStackTrace();
		}
		return false;
	}

	private void alterTables( Connection conn, DBType type ) throws SQLException {
		Statement stat = conn.createStatement();
		try {
			String sql = null;

			sql = UpgradeHelper.getAddColumnSQL( type, "t_dp_page", new String ("c_paramconfig"), ValueType.ASCII, true );
	        stat.executeUpdate(sql);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			stat.close();
		}
	}
	
	public String getNewVersion() {
		return "0.0.7";
	}

}

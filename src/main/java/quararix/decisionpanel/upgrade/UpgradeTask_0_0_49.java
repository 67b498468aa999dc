/*
 * Adds four columns to t_dp_page, then sets c_haschild, c_opennewwindows and c_showfavorite to 0
 * on every existing row while c_childstyle stays unset. If any statement throws, doUpgrade prints
 * the stack trace and returns false. Otherwise it returns true, and getNewVersion reports 0.0.50.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_49 extends UpgradeTask {
	
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			Statement stat = conn.createStatement();
			String sql =UpgradeHelper.getAddColumnSQL(type, "t_dp_page", "c_haschild" , 
					ValueType.INTEGER, true);
			stat.executeUpdate(sql);
			
			sql =UpgradeHelper.getAddColumnSQL(type, "t_dp_page", "c_childstyle" , 
					ValueType.STRING, true);
			stat.executeUpdate(sql);
			
			sql =UpgradeHelper.getAddColumnSQL(type, "t_dp_page", "c_opennewwindows" , 
					ValueType.INTEGER, true);
			stat.executeUpdate(sql);
			
			sql =UpgradeHelper.getAddColumnSQL(type, "t_dp_page", "c_showFavorite" , 
					ValueType.INTEGER, true);
			stat.executeUpdate(sql);
			
			// This must run after the four column additions because it assigns the new columns. It
			// writes c_showfavorite in lowercase, which matches c_showFavorite only because
			// unquoted SQL identifiers are compared case-insensitively.
			sql = "update t_dp_page set c_haschild=0,c_opennewwindows=0,c_showfavorite=0";
			stat.executeUpdate(sql);
			stat.close();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} 
		return true;
	}

	public String getNewVersion() {
		return "0.0.50";
	}
}

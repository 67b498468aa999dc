/*
 * Copies per-page settings from t_mdp_pageex into the t_dp_page columns added by the 0.0.49 task,
 * matching t_mdp_pageex.c_pageid to t_dp_page.c_id. It returns false on any SQLException and true
 * otherwise, and getNewVersion reports 0.0.51.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_50 extends UpgradeTask {
	
	public boolean doUpgrade(Connection conn, DBType type) {
		try {			
			// When the source table is absent there is nothing to copy, so the task reports
			// success and later tasks can still run.
			if(!UpgradeHelper.isTableExists(conn, "t_mdp_pageex"))
				return true;
			
			String sql = "select c_pageid,c_haschild,c_childstyle,c_opennewwindows,c_showFavorite from t_mdp_pageex ";
			PreparedStatement prep = conn.prepareStatement(sql);
			ResultSet rs = prep.executeQuery();
			// Each source row produces one update. A page id with no matching t_dp_page row
			// changes nothing, and JDBC getInt returns 0 for SQL NULL.
			while(rs.next()){
				String pageId = rs.getString(1);
				int haschild = rs.getInt(2);
				String childstyle = rs.getString(3);
				int opennewwindows = rs.getInt(4);
				int showFavorite = rs.getInt(5);
				// The update is prepared, run and closed once per source row.
				PreparedStatement prep2 = conn.prepareStatement("update t_dp_page set c_haschild = ?,c_childstyle = ?,c_opennewwindows = ?,c_showFavorite = ? where c_id = ?");
				prep2.setInt(1, haschild);
				prep2.setString(2, childstyle);
				prep2.setInt(3, opennewwindows);
				prep2.setInt(4, showFavorite);
				prep2.setString(5, pageId);
				prep2.executeUpdate();
				prep2.close();
			}
			rs.close();
			prep.close();
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public String getNewVersion() {
		return "0.0.51";
	}
}

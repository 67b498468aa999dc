/*
 * Deletes SELF_OLD_PAGES_ tree nodes that have no children. Ids are collected and the query
 * statement closed first, then each node is deleted with one reused prepared statement.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_60 extends UpgradeTask {
	private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_60.class);

	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null;
    	Statement st = null;
    	ResultSet rs = null;
    	
		try {
			st = conn.createStatement();
			
			//删除没有子结点的旧版仪表板目录
			rs = st.executeQuery("select a.c_resid from t_restree a where a.c_resid like 'SELF_OLD_PAGES_%' "+
					" and not exists (select 1 from t_restree b where a.c_resid = b.c_pid)");
			// Only nodes that no row names as its c_pid are listed, so a directory still holding
			// any entry is kept.
			List<String> selfPageIdList = new ArrayList<String>();
			
			while(rs.next()){
				selfPageIdList.add(rs.getString(1));
			}
			rs.close();
			st.close();
			
			prep = conn.prepareStatement("delete from t_restree where c_resid = ?");
			for(String pageId : selfPageIdList){
				prep.setString(1, pageId);
				prep.executeUpdate();
			}
	        prep.close();
	        
			return true;
		} catch (SQLException e) {
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to "
					+ getNewVersion() + " fail.", e);
			return false;
		} finally {
			// The finally block closes everything again and swallows any error, which covers both
			// already-closed and never-opened resources.
			try {
				rs.close();
			} catch (Exception e) {
			}
	        try {
				st.close();
			} catch (Exception e) {
			}
			try {
				prep.close();
			} catch (Exception e) {
			}
		}
	}
	
	public String getNewVersion() {
		return "0.0.61";
	}

}

/*
 * Rewrites the permission XML of the PAGE_INTERACTS resource-tree row so that it is inherited and
 * grants ADMINS READ with FOLDER_ONLY descent. This moves the schema to 0.0.16. A SQL failure is
 * printed and reported as false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_15 extends UpgradeTask {
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			update(conn);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void update(Connection conn) throws SQLException {
		PreparedStatement prep = null; 
		try {
			prep = conn.prepareStatement("update t_restree set c_perm=? where c_resid =? ");
			prep.setString(1, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"true\" role=\"ADMINS\" version=\"1.0\"><Permission descend=\"FOLDER_ONLY\" group_descend=\"false\" perm=\"READ\"/></Permissions>");
			prep.setString(2, "PAGE_INTERACTS");
			// If the PAGE_INTERACTS row inserted by UpgradeTask_0_0_13 is absent, no rows change
			// and no error is raised.
			prep.executeUpdate();
		}finally{
			try { prep.close(); }catch (Exception e) { }
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.16";
	}
}

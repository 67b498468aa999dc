/*
 * Overwrites the permission XML of the PUBLIC_PAGES resource in t_restree with a fixed,
 * non-inherited document giving ADMINS READ.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_9  extends UpgradeTask {
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			this.update(conn);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void update(Connection conn) throws SQLException {
		PreparedStatement prep = null;
		try {
			 
			prep = conn.prepareStatement("update t_restree set c_perm=? where c_resid =? ");
			// This is the same XML that UpgradeTask_New writes when it creates this row.
			prep.setString(1, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"false\" role=\"ADMINS\" version=\"1.0\"><Permission descend=\"NONE\" group_descend=\"false\" perm=\"READ\"/></Permissions>");
			prep.setString(2, "PUBLIC_PAGES");
			prep.executeUpdate();
		} finally {
			 // Errors from closing are swallowed, so only errors from preparing or running the
			 // update reach doUpgrade, which then returns false.
			 try{
				 prep.close();
			} catch(Exception e) {}
		}
	}

	public String getNewVersion() {
		return "0.0.10";
	}
}

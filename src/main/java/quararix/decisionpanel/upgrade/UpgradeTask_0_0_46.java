/*
 * Sets the permission XML on the PAGE_THEMES resource-tree node to inherited with the ADMINS role.
 * The value is bound through UpgradeTask's nullSafeSet, which takes the database type. If no such
 * node exists, the update changes zero rows and still returns true. A SQLException is logged and
 * returns false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_46 extends UpgradeTask {

	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_46.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		String nodeId = "PAGE_THEMES";
		String sql = "update t_restree set c_perm=? where c_resid=?";
		PreparedStatement prep = null;
		try {
			prep = conn.prepareStatement(sql);
			nullSafeSet(type, prep, "<Permissions inherited=\"true\" role=\"ADMINS\" />", 1);
			prep.setString(2, nodeId);
			prep.executeUpdate();
			
		} catch (SQLException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		} finally {
			try {
				if (prep != null) {
					prep.close();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.47";
	}

}

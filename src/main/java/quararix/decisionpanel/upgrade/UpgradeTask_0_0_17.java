/*
 * Removes the MANAGE_PUBLICPAGES function by deleting its grants from t_role_func and then its own
 * row from t_funclist, each delete sent as a one-entry batch. A SQLException from either delete is
 * logged and makes doUpgrade return false; the version reported is 0.0.18.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_17 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_17.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try {
			// 删除公共页面者管理功能
			// 删除功能
			PreparedStatement	prep = conn.prepareStatement("delete from t_role_func where c_funcid=?");
			prep.setString(1, "MANAGE_PUBLICPAGES".toUpperCase());
			prep.addBatch();
			prep.executeBatch();
			prep.close();

			// Grants are deleted before the function row, so no grant for this function remains
			// once its row is gone.
			prep = conn.prepareStatement("delete from t_funclist where c_funcid=?");
			prep.setString(1, "MANAGE_PUBLICPAGES".toUpperCase());
			prep.addBatch();
			prep.executeBatch();
			prep.close();

			return true;
		} catch (SQLException e) {
			log.error("Error", e);
		}
		return false;
	}

	@Override
	public String getNewVersion() {
		return "0.0.18";
	}

}

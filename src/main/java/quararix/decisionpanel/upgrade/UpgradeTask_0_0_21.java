/*
 * Grants the CUSTOM function to every role in t_role except ADMINS, inserting one t_role_func row
 * per role through its own prepared statement. A SQLException stops the loop, is logged by
 * doUpgrade and makes it return false; the version reported is 0.0.22.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_21 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_21.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try {
			addDefuUserFunc(conn);
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
		}
		return false;
	}

	private void addDefuUserFunc(Connection conn) throws SQLException {
		// 为每一个非管理员的角色添加功能权限
		PreparedStatement prep = conn.prepareStatement("select c_roleid from t_role where c_roleid != 'ADMINS' ");
		ResultSet rs = prep.executeQuery();
		while (rs.next()) {
			String roleId = rs.getString(1);
			PreparedStatement prep2 = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			// Upper-casing gives CUSTOM, the same function id written for each role.
			String funId = "custom".toUpperCase();
			prep2.setString(1, roleId);
			prep2.setString(2, funId);
			prep2.executeUpdate();
			prep2.close();
		}
		rs.close();
		prep.close();
	}

	@Override
	public String getNewVersion() {
		return "0.0.22";
	}

}

/*
 * Adds the function MANAGE_PUBLICPAGES to t_funclist under DEFAULT_SYS, taking name, alias and
 * description from the PublicPageManager property. It then grants the function to ADMINS in
 * t_role_func.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_8   extends UpgradeTask {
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
			 
			// The function row is inserted before its grant.
			prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid) values(?, ?, ?, ?, ?)");
			prep.setString(1, "MANAGE_PUBLICPAGES");
			prep.setString(2, getProperty("PublicPageManager"));
			prep.setString(3, getProperty("PublicPageManager"));
			prep.setString(4, getProperty("PublicPageManager"));
			prep.setString(5, "DEFAULT_SYS");
			prep.executeUpdate();
			prep.close();
			
			// The columns are listed as c_funcid then c_roleid, so parameter 1 is the function id
			// here, unlike UpgradeTask_0_0_62.
			prep = conn.prepareStatement("insert into t_role_func(c_funcid, c_roleid) values(?, ?)");
			prep.setString(1, "MANAGE_PUBLICPAGES");
			prep.setString(2, "ADMINS");
			prep.executeUpdate();

		} finally {
			// This closes the second statement; the first one was already closed after its insert.
			prep.close();
		}
	}

	public String getNewVersion() {
		return "0.0.9";
	}
}

/*
 * Registers one layout management function in t_funclist under DEFAULT_SYS and grants it to the
 * ADMINS role, using a localized label from getProperty as name, alias and description.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_36 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_0_0_36.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			String[][] funcs = new String[][] {
					// 页面配置
					{ "custom_portalManager_layoutManager", getProperty("Layoutmanagement") }
			};
			addFunctions(conn, funcs);

		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		return true;
	}

	private void addFunctions(Connection conn, String[][] funcs)
			throws SQLException {

		PreparedStatement prep = conn
				.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");

		PreparedStatement prep2 = conn
				.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");

		for (int i = 0; i < funcs.length; i++) {
			// The id is uppercased, and the parent id is everything before the last underscore,
			// e.g. "CUSTOM_PORTALMANAGER_LAYOUTMANAGER" gives "CUSTOM_PORTALMANAGER"; an id
			// without an underscore gets a null parent.
			String id = funcs[i][0].toUpperCase();
			prep.setString(1, id);
			prep.setString(2, funcs[i][1]);
			prep.setString(3, funcs[i][1]);
			prep.setString(4, funcs[i][1]);
			prep.setString(5, "DEFAULT_SYS");

			String pid = id;
			int index = id.lastIndexOf("_");
			if (index == -1)
				pid = null;
			else
				pid = id.substring(0, index);

			prep.setString(6, pid);
			prep.addBatch();


			prep2.setString(1, "ADMINS");
			prep2.setString(2, id);
			prep2.addBatch();
		}

		// The function rows are executed before the role grants that refer to their ids.
		prep.executeBatch();
		prep2.executeBatch();

		prep.close();
		prep2.close();
	}

	@Override
	public String getNewVersion() {
		return "0.0.37";
	}

}

/*
 * Adds two portal-manager child functions, grants them to ADMINS and to every other role in
 * t_role, and then renames four existing functions. doUpgrade runs addFunctions, addDefuUserFunc
 * and updateFunctions in that order. A SQLException from any of them is logged, skips the
 * remaining steps and makes the result false. The version reported is 0.0.19.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_18 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_18.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try {
			// Both ids share the prefix custom_portalManager, so addFunctions gives each of them
			// the parent CUSTOM_PORTALMANAGER.
			String[][] funcs = new String[][] {
					{ "custom_portalManager_selfPageManager", getProperty("Personalpage") },
					{ "custom_portalManager_interactManager", getProperty("Interactionrules") } 
			};
			addFunctions(conn, funcs);
			addDefuUserFunc(conn, funcs);
			
			// Each row is {new name, current name}. updateFunctions matches on the current
			// localized name, so getProperty must return the same text that is stored in
			// t_funclist for the rename to find the row.
			String[][] newName = new String[][] {
					{ getProperty("Instrumentanalysis"), getProperty("Instrument")},
					{ getProperty("Mapanalysis"), getProperty("Map")},
					{ getProperty("Portalcustomization"), getProperty("PortalManagement") },
					{ getProperty("PublicPage"), getProperty("PublicPageManager") } 
			};
			updateFunctions(conn, newName);
			
			return true;
		} catch (SQLException e) {
			log.error("Error", e);
		}
		return false;
	}

	/**
	 * One t_funclist insert and one ADMINS grant per entry, both batched. The parent id is cut at
	 * the last underscore, so CUSTOM_PORTALMANAGER_SELFPAGEMANAGER gets CUSTOM_PORTALMANAGER.
	 */
	private void addFunctions(Connection conn, String[][] funcs) throws SQLException {
		PreparedStatement prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
		PreparedStatement prep2 = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
		for (int i = 0; i < funcs.length; i++) {
			String id = funcs[i][0].toUpperCase();
			prep.setString(1, id);
			prep.setString(2, funcs[i][1]);
			prep.setString(3, funcs[i][1]);
			prep.setString(4, funcs[i][1]);
			prep.setString(5, "DEFAULT_SYS");
			String pid = id;
			int index = id.lastIndexOf("_");
			if (index == -1) {
				pid = null;
			} else {
				pid = id.substring(0, index);
			}
			prep.setString(6, pid);
			prep.addBatch();

			prep2.setString(1, "ADMINS");
			prep2.setString(2, id);
			prep2.addBatch();

		}
		prep.executeBatch();
		prep2.executeBatch();
		prep.close();
		prep2.close();
	}

	/**
	 * ADMINS is left out here because addFunctions has already granted it both ids; every other
	 * role row in t_role receives every entry.
	 */
	private void addDefuUserFunc(Connection conn, String[][] funcs) throws SQLException {
		// 为每一个非管理员的角色添加功能权限
		PreparedStatement prep = conn.prepareStatement("select c_roleid from t_role where c_roleid != 'ADMINS' ");
		ResultSet rs = prep.executeQuery();
		while (rs.next()) {
			String roleId = rs.getString(1);
			PreparedStatement prep2 = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			for (int i = 0; i < funcs.length; i++) {
				String funId = funcs[i][0].toUpperCase();
				prep2.setString(1, roleId);
				prep2.setString(2, funId);
				prep2.addBatch();
			}
			prep2.executeBatch();
			prep2.close();
		}
		rs.close();
		prep.close();
	}
	
	/**
	 * Rows are matched by c_funcname, not c_funcid, so every function whose name equals the old
	 * text is renamed, and an old name with no match changes nothing. The new text goes into name,
	 * alias and description alike.
	 */
	private void updateFunctions(Connection conn, String[][] funcs) throws SQLException {
		// 修改为新功能名称
		String sql = "update t_funclist set c_funcname = ?, c_funcalias = ?, c_funcdesc = ? where c_funcname = ?";
		PreparedStatement prep = conn.prepareStatement(sql);
		for (int i = 0; i < funcs.length; i++) {
			String funName = funcs[i][0];
			prep.setString(1, funName);
			prep.setString(2, funName);
			prep.setString(3, funName);			
			prep.setString(4, funcs[i][1]);
			prep.addBatch();
		}
		prep.executeBatch();
		prep.close();
	}

	@Override
	public String getNewVersion() {
		return "0.0.19";
	}

}

/*
 * Registers twenty new dashboard, map and customization functions and grants them to roles.
 * doUpgrade builds one table of lowercase ids paired with localized names from getProperty. It
 * passes that table first to addFunctions, which inserts each function into t_funclist and grants
 * it to ADMINS. It then passes the same table to addDefuUserFunc, which grants subsets to other
 * roles according to the functions those roles already hold. A SQLException from either step is
 * logged and turns into a false result; the version reported is 0.0.17.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_16 extends UpgradeTask {
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_16.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try {
			// Each row pairs a function id, written upper-cased, with one localized name that is
			// used as name, alias and description; the text before the id's last underscore
			// becomes its parent id.
			String[][] funcs = new String[][] { 
					{ "browse_dashboard", getProperty("Instrument") }, 
					{ "browse_dashboard_drefresh", getProperty("Refresh") }, 
					{ "browse_dashboard_dsave", getProperty("Save") }, 
					{ "browse_dashboard_dsaveAs", getProperty("Saveas") }, 
					{ "browse_dashboard_daddToFavorite", getProperty("AddtoFavorites") }, 
					{ "browse_dashboard_dchooseViewPanel", getProperty("Views") }, 
					{ "browse_dashboard_dparameterSetting", getProperty("Parametersettings") }, 
					{ "browse_dashboard_ddashboaSetting", getProperty("Instrumentset") }, 
					{ "browse_dashboard_dgraphSetting", getProperty("Graphicsettings") }, 
					{ "browse_dmap", getProperty("Map") }, 
					{ "browse_dmap_mrefresh", getProperty("Refresh") }, 
					{ "browse_dmap_msave", getProperty("Save") }, 
					{ "browse_dmap_msaveAs", getProperty("Saveas") }, 
					{ "browse_dmap_maddToFavorite", getProperty("AddtoFavorites") }, 
					{ "browse_dmap_mchooseViewPanel", getProperty("Views") }, 
					{ "browse_dmap_mparameterSetting", getProperty("Parametersettings") }, 
					{ "browse_dmap_mapSetting", getProperty("MapSetting") }, 
					{ "browse_dmap_mgraphSetting", getProperty("Graphicsettings") }, 
					{ "custom_displayCustom_dashboarMap", getProperty("Map") }, 
					{ "custom_portalManager_publicManager", getProperty("PublicPageManager") }
					}; 
			// The t_funclist rows and the ADMINS grants are written before addDefuUserFunc adds
			// grants for any other role.
			addFunctions(conn, funcs);
			addDefuUserFunc(conn, funcs);

			return true;
		} catch (SQLException e) {
			log.error("Error", e);
		}
		return false;
	}


	/**
	 * Adds one t_funclist insert and one ADMINS grant per entry to two batches, and executes both
	 * batches only after every entry is bound.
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
			// The parent id is the id up to its last underscore: BROWSE_DASHBOARD_DREFRESH gives
			// BROWSE_DASHBOARD, and BROWSE_DASHBOARD gives BROWSE; an id with no underscore gets a
			// null parent.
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
		// The function batch runs before the grant batch, so the grants name functions whose rows
		// have just been inserted.
		prep.executeBatch();
		prep2.executeBatch();
		prep.close();
		prep2.close();
	}

	/**
	 * Grants the new functions to non-ADMINS roles in two passes, keyed on what each role already
	 * holds. A role holding BROWSE or QUERYBROWSER gets every entry except the two custom_* ids,
	 * plus CUSTOM_PORTALMANAGER. A role holding CUSTOM or QUERYMANAGER gets only those two ids,
	 * plus CUSTOM_DASHBOARD and CUSTOM_PORTALMANAGER. Neither select uses distinct, so a role is
	 * returned once per matching grant row, and each returned row produces its own batch.
	 */
	private void addDefuUserFunc(Connection conn, String[][] funcs) throws SQLException {
		PreparedStatement prep = conn.prepareStatement("select c_roleid from t_role_func where c_roleid != 'ADMINS' and (c_funcid='BROWSE' or c_funcid='QUERYBROWSER') ");
		ResultSet rs = prep.executeQuery();
		while (rs.next()) {
			String roleId = rs.getString(1);
			// A fresh statement is prepared, executed and closed for each role row, so each role's
			// grants go out as one batch.
			PreparedStatement prep2 = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			for (int i = 0; i < funcs.length; i++) {
				String funId = funcs[i][0].toUpperCase();
				// The two custom_* ids are skipped here and granted in the second pass instead.
				if (!funcs[i][0].equals("custom_portalManager_publicManager") && !funcs[i][0].equals("custom_displayCustom_dashboarMap")) {
					prep2.setString(1, roleId);
					prep2.setString(2, funId);
					prep2.addBatch();
				}
			}
			// 添加 custom_portalManager 功能权限
			prep2.setString(1, roleId);
			// CUSTOM_PORTALMANAGER is not in funcs, so it is added by hand; a role found by both
			// selects is sent this grant in each pass.
			prep2.setString(2, "custom_portalManager".toUpperCase());
			prep2.addBatch();
			prep2.executeBatch();
			prep2.close();
		}
		rs.close();
		prep.close();

		// The second pass selects roles holding CUSTOM or QUERYMANAGER, again excluding ADMINS,
		// which addFunctions already covered.
		prep = conn.prepareStatement("select c_roleid from t_role_func where c_roleid != 'ADMINS' and (c_funcid='CUSTOM' or c_funcid='QUERYMANAGER') ");
		rs = prep.executeQuery();
		while (rs.next()) {
			String roleId = rs.getString(1);
			PreparedStatement prep2 = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			for (int i = 0; i < funcs.length; i++) {
				String funId = funcs[i][0].toUpperCase();
				// This test is the exact inverse of the first pass, so only the two custom_* ids
				// are batched here.
				if (funcs[i][0].equals("custom_portalManager_publicManager") || funcs[i][0].equals("custom_displayCustom_dashboarMap")) {
					prep2.setString(1, roleId);
					prep2.setString(2, funId);
					prep2.addBatch();
				}
			}
			// 添加 数据仪表盘功能权限
			prep2.setString(1, roleId);
			prep2.setString(2, "CUSTOM_DISPLAYCUSTOM_DASHBOARD".toUpperCase());
			prep2.addBatch();
			// 添加 custom_portalManager 功能权限
			prep2.setString(1, roleId);
			prep2.setString(2, "custom_portalManager".toUpperCase());
			prep2.addBatch();

			prep2.executeBatch();
			prep2.close();
		}
		rs.close();
		prep.close();
	}

	/**
	 * Reports 0.0.17, one step past the 0.0.16 in the class name.
	 */
	@Override
	public String getNewVersion() {
		return "0.0.17";
	}

}

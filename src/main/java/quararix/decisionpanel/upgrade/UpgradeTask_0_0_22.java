/*
 * Withdraws the portal-manager functions from the USERS role, then drops the USERS grant of CUSTOM
 * if USERS no longer holds any child of CUSTOM. updateDefuUserFunc deletes the three grants in one
 * batch. It then counts the CUSTOM children listed in t_funclist that USERS still holds, and
 * deletes CUSTOM only when that count is zero. A SQLException is logged and makes doUpgrade return
 * false; the version reported is 0.0.23.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_22 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_22.class);

	public boolean doUpgrade(Connection conn, DBType type)
	{
		try
		{
			// These ids are upper-cased before the delete, so custom_portalManager is matched as
			// CUSTOM_PORTALMANAGER.
			String[] funcs = new String[] {"custom_portalManager",
					"custom_portalManager_selfPageManager",
					"custom_portalManager_interactManager"};
			updateDefuUserFunc(conn, funcs);
			return true;
		} catch (SQLException e)
		{
			log.error("Error", e);
		}
		return false;
	}


	private void updateDefuUserFunc(Connection conn, String[] funcs) throws SQLException {
		// 从 USERS 角色移除给定的功能
		PreparedStatement prep = conn.prepareStatement("delete from t_role_func where c_roleid = 'USERS' and c_funcid=?");
		for (int i = 0; i < funcs.length; i++) {
			String id = funcs[i].toUpperCase();
			prep.setString(1, id); 
			prep.addBatch();
		} 
		// The deletes run before the count, so the grants just removed no longer count toward
		// USERS keeping CUSTOM.
		prep.executeBatch();
		prep.close();

		// 统计 USERS 角色拥有的 CUSTOM 子功能数
		prep = conn.prepareStatement("select c_funcid from t_funclist where c_pfuncid='CUSTOM'");
		ResultSet rs = prep.executeQuery();
		// This counts child functions that are held, not grant rows: a child held by USERS through
		// two rows still adds one.
		int hasChildsOfCustom = 0;
		while(rs.next()){
			String funcId = rs.getString(1);
			// One count query per child function; a count above zero means USERS holds that child.
			PreparedStatement prep2 = conn.prepareStatement("select count(*) from t_role_func where c_funcid=? and c_roleid='USERS'");
			prep2.setString(1,funcId);
			ResultSet rs2 = prep2.executeQuery();
			if(rs2.next()){
				int num = rs2.getInt(1);
				if(num > 0){
					hasChildsOfCustom++;
				}
			}
			rs2.close();
			prep2.close();
		}
		rs.close();
		prep.close();
		
		// USERS 角色没有任何 CUSTOM 子功能时，移除 CUSTOM 功能
		if(hasChildsOfCustom==0){
			prep = conn.prepareStatement("delete from t_role_func where c_funcid='CUSTOM' and c_roleid='USERS'");
			prep.executeUpdate();
			prep.close();
		}
	}

	public String getNewVersion()
	{
		return "0.0.23";
	}

}

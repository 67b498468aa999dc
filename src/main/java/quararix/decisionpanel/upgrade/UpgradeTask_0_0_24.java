/*
 * Grants BROWSE to each role that holds BROWSE_DMAP or BROWSE_DASHBOARD. It then sets the name,
 * alias and description of BROWSE_FLEXIBLEREPORT_GRAPH to the localized Graphicsettings text.
 * doUpgrade runs these two steps in that order; a SQLException from either is logged and makes it
 * return false. The version reported is 0.0.25.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_24 extends UpgradeTask {

	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_24.class);

	public boolean doUpgrade(Connection conn, DBType type)
	{
		try
		{
			addDefuUserFunc(conn);
			updateFuncName(conn);
			return true;
		} catch (SQLException e)
		{
			log.error("Error", e);
		}
		return false;
	}


	private void addDefuUserFunc(Connection conn) throws SQLException {
		// 为拥有 BROWSE_DMAP 或 BROWSE_DASHBOARD 的角色添加 BROWSE 功能权限
		PreparedStatement prep = conn.prepareStatement("select distinct(c_roleid) c_roleid  from t_role_func where c_funcid in ('BROWSE_DMAP','BROWSE_DASHBOARD')");
		ResultSet rs = prep.executeQuery();
		while (rs.next()) {
			String roleId = rs.getString(1);
			String funcid = "browse".toUpperCase();
			PreparedStatement prep2 = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			prep2.setString(1, roleId);
			prep2.setString(2, funcid);
			prep2.executeUpdate();
			prep2.close();
		}
		rs.close();
		prep.close();
	}
	
	private void updateFuncName(Connection conn)throws SQLException{
		// 更新 BROWSE_FLEXIBLEREPORT_GRAPH 的功能名称
		PreparedStatement prep = conn.prepareStatement("update t_funclist set c_funcname =? ,c_funcalias =? ,c_funcdesc =?  where c_funcid = 'BROWSE_FLEXIBLEREPORT_GRAPH'");
		prep.setString(1, getProperty("Graphicsettings"));
		prep.setString(2, getProperty("Graphicsettings"));
		prep.setString(3, getProperty("Graphicsettings"));
		prep.addBatch();
		prep.executeBatch();
		prep.close();
	}

	public String getNewVersion()
	{
		return "0.0.25";
	}

}

/*
 * Registers the dashboard function in the permission tables and removes two portal functions. It
 * counts t_funclist rows with id DASHBOARD. If there are none, it inserts DASHBOARD under BROWSE
 * and DASHBOARD_PAGEEXPORT under DASHBOARD, then grants both to ADMINS. If the row exists, it only
 * refreshes DASHBOARD's name, alias, description and parent. Afterwards it deletes the two portal
 * ids from t_funclist and t_role_func, and repoints a portal-based FIREST_ACTION config value to
 * the browse action.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 数字仪表盘升级。
 * 更新新的功能表
 *
 */
public class UpgradeTask_0_0_62 extends UpgradeTask  {
	private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_62.class);
	public boolean doUpgrade(Connection conn, DBType type)  {
		PreparedStatement prep = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			//如果没有则创建到功能表和权限表中,有则更新数字仪表盘功能权限项
			//1.检查是否创建判断依据为:是否存在一个key为DASHBOARD的值
			//2.插入新的过程的变量需要放在参数中
			boolean needCreateFunc = true;
			st = conn.createStatement();
			// Only DASHBOARD is checked; the export item is inserted or skipped together with it
			// and is never checked on its own.
			rs = st.executeQuery("select count(1) from t_funclist where c_funcid='DASHBOARD'");
			if(rs.next()){
				if(rs.getInt(1)>0){
					needCreateFunc = false;
				}
			}
			//关闭ResultSet
			rs.close();
			if(needCreateFunc){
				//如果需要创建则创建这两项
				//插入功能表
				prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
				//数字仪表盘权限
				{
					// The Page property fills name, alias and description alike.
					prep.setString(1, "DASHBOARD");
					prep.setString(2, getProperty("Page"));
					prep.setString(3, getProperty("Page"));
					prep.setString(4, getProperty("Page"));
					prep.setString(5, "DEFAULT_SYS");
					prep.setString(6,"BROWSE" );
					prep.executeUpdate();
				}
				//数字仪表盘导出
				{
					prep.setString(1, "DASHBOARD_PAGEEXPORT");
					prep.setString(2, getProperty("Pageexport"));
					prep.setString(3, getProperty("Pageexport"));
					prep.setString(4, getProperty("Pageexport"));
					prep.setString(5, "DEFAULT_SYS");
					// The export item's parent is DASHBOARD, the row inserted just before it.
					prep.setString(6,"DASHBOARD" );
					prep.executeUpdate();
				}
				prep.close();
				//插入到授权和访问表中.
				prep = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
				prep.setString(1, "ADMINS");
				prep.setString(2, "DASHBOARD");
				prep.executeUpdate();
				prep.setString(1, "ADMINS");
				prep.setString(2, "DASHBOARD_PAGEEXPORT");
				prep.executeUpdate();
				prep.close();
			}else{
				//直接取出对应的值进行更新
				prep = conn.prepareStatement("update t_funclist set c_funcname=?, c_funcalias=?, c_funcdesc=? , c_pfuncid=? where c_funcid = ?");
				prep.setString(1, getProperty("Page"));
				prep.setString(2, getProperty("Page"));
				prep.setString(3, getProperty("Page"));
				prep.setString(4, "BROWSE");
				prep.setString(5, "DASHBOARD");
				prep.executeUpdate();
				prep.close();
			}
			
			//删除t_funclist和t_role_func
			String[] funcArray = new String[]{
				    "CUSTOM_PORTALMANAGER_SELFPAGEMANAGER",//我创建的门户
					"CUSTOM_PORTALMANAGER_PUBLICMANAGER", //公共管理
				};
			// One prepared statement is rebound for each id, and the delete runs whether or not
			// the id exists.
			prep = conn.prepareStatement("delete from t_funclist where c_funcid=?");
			for (String funcId : funcArray)
			{
				prep.setString(1, funcId);
				prep.executeUpdate();
			}
			prep.close();
			
			prep = conn.prepareStatement("delete from t_role_func where c_funcid=?");
			for (String funcId : funcArray)
			{
				prep.setString(1, funcId);
				prep.executeUpdate();
			}
			prep.close();			
			
			//原先指向门户的首页动作改为浏览
			st.executeUpdate("update t_systemconfig set c_value = 'freequery.actions.BrowseAction' where c_key = 'FIREST_ACTION' " +
							 "and ( c_value like '%PortalAction' or c_value like '%portal.jsp%')");
			//关闭...
			st.close();
		}catch(SQLException e)
		{
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}finally{
			try{
				rs.close();
			}catch(Exception e){}
			try{
				st.close();
			}catch(Exception e){}
			try{
				prep.close();			
			}catch(Exception ex){}
		}
		return true;
		
	}
	public String getNewVersion() {
		return "0.0.63";
	}
}

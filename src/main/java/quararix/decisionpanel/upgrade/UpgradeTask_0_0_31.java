/*
 * Sets the display text for the map area entries in two tables. updateFunclist rewrites function
 * CUSTOM_COMMONSETTINGS_REGIONALMAP in t_funclist, and updateRestree rewrites resource
 * MAPAREA_MANAGE in t_restree. Each puts getProperty("Maparea") into name, alias and description.
 * doUpgrade runs them in that order, and the && skips updateRestree when updateFunclist returns
 * false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_31 extends UpgradeTask
{
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_31.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		return updateFunclist(conn, type) && updateRestree(conn, type);

	}
	/**
	 * Same update as UpgradeTask_0_0_30 but with the key Maparea. A SQLException from the update
	 * or from closing returns false.
	 */
	public boolean updateFunclist( Connection conn, DBType type ){
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement("update t_funclist set c_funcname = ?, c_funcalias = ?, c_funcdesc= ? where c_funcid = ?");
			ps.setString(1, getProperty("Maparea"));
			ps.setString(2, getProperty("Maparea"));
			ps.setString(3, getProperty("Maparea"));
			ps.setString(4, "CUSTOM_COMMONSETTINGS_REGIONALMAP");
			ps.executeUpdate();
		} catch (SQLException ex)
		{
			return false;
		}finally{
			if(ps!=null){
				try
				{
					ps.close();
				} catch (SQLException e)
				{
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * A SQLException returns false, while zero matched rows still count as success.
	 */
	public boolean updateRestree( Connection conn, DBType type ){
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement("update t_restree set c_resname=?, c_resalias=?,  c_resdesc=? where c_resid=?");
			ps.setString(1, getProperty("Maparea"));
			ps.setString(2, getProperty("Maparea"));
			ps.setString(3, getProperty("Maparea"));
			ps.setString(4, "MAPAREA_MANAGE");
			ps.executeUpdate();
		} catch (SQLException ex)
		{
			return false;
		}finally{
			if(ps!=null){
				try
				{
					ps.close();
				} catch (SQLException e)
				{
					return false;
				}
			}
		}
		return true;
	}
	@Override
	public String getNewVersion()
	{
		return "0.0.32";
	}
}

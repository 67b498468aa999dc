/*
 * Renames function CUSTOM_COMMONSETTINGS_REGIONALMAP in t_funclist, setting its name, alias and
 * description to the text getProperty returns for Mapareasettings. A SQLException from the update
 * or from closing returns false. An update that matches no row still returns true.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_30 extends UpgradeTask
{
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_30.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		PreparedStatement ps = null;
		try
		{
			ps = conn.prepareStatement("update t_funclist set c_funcname = ?, c_funcalias = ?, c_funcdesc= ? where c_funcid = ?");
			ps.setString(1, getProperty("Mapareasettings"));
			ps.setString(2, getProperty("Mapareasettings"));
			ps.setString(3, getProperty("Mapareasettings"));
			ps.setString(4, "CUSTOM_COMMONSETTINGS_REGIONALMAP");
			ps.executeUpdate();
		} catch (SQLException ex)
		{
			return false;
		}finally
		{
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
		return "0.0.31";
	}
}

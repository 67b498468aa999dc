/*
 * Replaces the permission XML of the PAGE_INTERACTS entry in t_restree with a fixed, non-inherited
 * document that gives ADMINS READ permission with descend set to FOLDER_ONLY. A SQLException is
 * printed and makes doUpgrade return false; the version reported is 0.0.21.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_20 extends UpgradeTask {

	public boolean doUpgrade(Connection conn, DBType type)
	{
		try
		{
			update(conn);
			return true;
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	private void update(Connection conn) throws SQLException
	{
		PreparedStatement prep = null;
		try
		{
			// Matches a single c_resid; if no row has that id, executeUpdate changes nothing and
			// raises no error.
			prep = conn.prepareStatement("update t_restree set c_perm=? where c_resid =? ");
			prep.setString(1, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"false\" role=\"ADMINS\" version=\"1.0\"><Permission descend=\"FOLDER_ONLY\" group_descend=\"false\" perm=\"READ\"/></Permissions>");
			prep.setString(2, "PAGE_INTERACTS");
			prep.executeUpdate();
			
		} finally
		{
			try
			{
				prep.close();
			} catch (Exception e)
			{
			}
		}
	}

	public String getNewVersion()
	{
		return "0.0.21";
	}

}

/*
 * Adds the string column c_execdefault to t_dp_pagerules. UpgradeHelper builds the statement text
 * for the given database type. A failure prints its stack trace and makes doUpgrade return false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_27 extends UpgradeTask
{
	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try
		{
			alterTables(conn, type);
		} catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private void alterTables(Connection conn, DBType type)throws SQLException
	{
		Statement stat = conn.createStatement();
		try
		{
			String sql = null;

			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_pagerules", 
												new String("c_execdefault"),
												ValueType.STRING, true);
			stat.executeUpdate(sql);

		}
		catch(SQLException e)
		{
			throw e;
		}
		finally
		{
			// The statement is closed whether or not the update throws, and the exception still
			// reaches doUpgrade.
			stat.close();
		}
	}

	@Override
	public String getNewVersion()
	{
		return "0.0.28";
	}
}

/*
 * Adds the string column c_paramgrouptype to t_dp_parammapping, then sets it to groupByName on
 * every row. alterTables must run first because the update names the new column. A SQLException
 * from either step prints its trace and makes doUpgrade return false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_32 extends UpgradeTask
{
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_32.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try
		{
			alterTables(conn, type);
			updatePageParamConfig(conn);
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

			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_parammapping", 
												new String("c_paramgrouptype"),
												ValueType.STRING, true);
			stat.executeUpdate(sql);

		}
		catch(SQLException e)
		{
			throw e;
		}
		finally
		{
			stat.close();
		}
	}
	
	private void updatePageParamConfig(Connection conn)throws SQLException{
		// With no WHERE clause, every existing mapping row gets groupByName, and rows added later
		// are not touched by this task. The batch holds one entry, so executeBatch runs the update
		// once.
		PreparedStatement prep = conn.prepareStatement("update t_dp_parammapping set c_paramgrouptype = ?");
		prep.setString(1, "groupByName");
		prep.addBatch();
		prep.executeBatch();
		prep.close();
	}

	@Override
	public String getNewVersion()
	{
		return "0.0.33";
	}
}

/*
 * Adds a string column c_ispublic to t_dp_favorites, with SQL built by UpgradeHelper for the given
 * database type.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

/**
 * t_dp_favorites 中增加一个 c_ispublic 字段，用于收藏夹中视图的共享功能
 *
 */
public class UpgradeTask_0_0_7 extends UpgradeTask{

	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// Fails when the column cannot be added, so the version does not move on without it.
			this.alterTables(conn, type);
		} catch (SQLException e) {
			// The stack trace is printed and false is returned.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private void alterTables(Connection conn, DBType type) throws SQLException
	{
		Statement stat = conn.createStatement();
		try
		{			
			String sql = null;
			// The trailing true is the same kind of flag that UpgradeTask_New passes as true for
			// its optional columns.
			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_favorites", new String("c_ispublic"), ValueType.STRING, true);
			stat.executeUpdate(sql);
		}
		catch (SQLException e) 
		{
			// Rethrowing lets the finally block close the statement while doUpgrade still receives
			// the error.
			throw e;
		}
		finally
		{
			stat.close();
		}
	}
	
	public String getNewVersion() {
		return "0.0.8";
	}

}

/*
 * Registers four browse functions for dashboards and dmaps in t_funclist and grants all four to
 * the ADMINS role. It then grants each pair to the roles that already hold the matching parent
 * function. doUpgrade builds one table of ids and display text, and both helpers read that table
 * by position: rows 0 and 1 go with BROWSE_DASHBOARD, rows 2 and 3 with BROWSE_DMAP. A
 * SQLException from either helper is logged and turned into false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_25 extends UpgradeTask
{
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_25.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try
		{
			// Each row is {function id, display text}. The helpers upper-case the id, and
			// addDefuUserFunc depends on this row order.
			String[][] funcs = 
				{
					{ "browse_dashboard_exportimage", getProperty("Export") }, 
					{ "browse_dashboard_locate", getProperty("Positioningbusinessquery") },
					{ "browse_dmap_exportimage", getProperty("Export") }, 
					{ "browse_dmap_locate", getProperty("Positioningbusinessquery") }
				};
			// Runs before addDefuUserFunc so the ADMINS grants already exist when its count checks
			// look for them, which keeps ADMINS from getting the same grant twice.
			addFunctions(conn, funcs);
			addDefuUserFunc(conn, funcs);
		}
		catch (SQLException e)
		{
			log.error("Error", e);
			return false;
		}
		return true;
	}

	private void addFunctions(Connection conn, String[][] funcs) throws SQLException
	{
		PreparedStatement prep = conn.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
		PreparedStatement prep2 = conn
				.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
		for (int i = 0; i < funcs.length; i++)
		{
			String id = funcs[i][0].toUpperCase();
			prep.setString(1, id);
			// The same text fills name, alias and description.
			prep.setString(2, funcs[i][1]);
			prep.setString(3, funcs[i][1]);
			prep.setString(4, funcs[i][1]);
			prep.setString(5, "DEFAULT_SYS");
			String pid = id;
			// The parent id is the id up to its last underscore, so BROWSE_DASHBOARD_LOCATE gives
			// BROWSE_DASHBOARD. An id with no underscore gets a null parent.
			int index = id.lastIndexOf("_");
			if (index == -1)
			{
				pid = null;
			} 
			else
			{
				pid = id.substring(0, index);
			}
			prep.setString(6, pid);
			prep.addBatch();
			prep2.setString(1, "ADMINS");
			prep2.setString(2, id);
			prep2.addBatch();
		}
		// Both batches run only after the loop, function rows first and grants second.
		prep.executeBatch();
		prep2.executeBatch();
		prep.close();
		prep2.close();
	}
	
	private void addDefuUserFunc(Connection conn, String[][] funcs) throws SQLException
	{
		PreparedStatement statement = conn
				.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
	
		PreparedStatement prep = conn
				.prepareStatement("select distinct(c_roleid) c_roleid  from t_role_func where c_funcid ='BROWSE_DASHBOARD'");
		ResultSet rs = prep.executeQuery();
		// For each role holding BROWSE_DASHBOARD, the loop counts that role's existing grants of
		// rows 0 and 1. It queues an insert only when the count is zero.
		while (rs.next())
		{
			String roleId = rs.getString(1);
			for (int i = 0; i < 2; i++)
			{
				String funcid = funcs[i][0].toUpperCase();
				PreparedStatement prep2 = conn.prepareStatement("select count(*) from t_role_func where c_funcid = ? and c_roleid = ?");
				prep2.setString(1, funcid);
				prep2.setString(2, roleId);
				ResultSet rs2 = prep2.executeQuery();
				rs2.next();
				int num = rs2.getInt(1);
				rs2.close();
				prep2.close();
				// Parameters are bound on every pass, but addBatch captures them only when no
				// grant exists yet.
				statement.setString(1, roleId);
				statement.setString(2, funcid);
				if (num < 1) statement.addBatch();
			}
		}
		rs.close();
		prep.close();
		
		prep = conn
				.prepareStatement("select distinct(c_roleid) c_roleid  from t_role_func where c_funcid ='BROWSE_DMAP'");
		rs = prep.executeQuery();
		// Same check for roles holding BROWSE_DMAP, using rows 2 and 3.
		while (rs.next())
		{
			String roleId = rs.getString(1);
			for (int i = 2; i < 4; i++)
			{
				String funcid = funcs[i][0].toUpperCase();
				PreparedStatement prep2 = conn.prepareStatement("select count(*) from t_role_func where c_funcid = ? and c_roleid = ?");
				prep2.setString(1, funcid);
				prep2.setString(2, roleId);
				ResultSet rs2 = prep2.executeQuery();
				rs2.next();
				int num = rs2.getInt(1);
				rs2.close();
				prep2.close();
				if (num < 1)
				{
					statement.setString(1, roleId);
					statement.setString(2, funcid);
					statement.addBatch();
				}
			}
		}
		// One batch holds the inserts queued by both role loops and runs once here.
		statement.executeBatch();
		statement.close();
		rs.close();
		prep.close();
	}

	@Override
	public String getNewVersion()
	{
		return "0.0.26";
	}
}

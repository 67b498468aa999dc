/*
 * Removes duplicate (c_roleid, c_funcid) pairs from t_role_func in five steps: create
 * t_role_func_tmp, copy the distinct pairs into it, empty t_role_func, copy the pairs back, and
 * drop the temporary table. Each step uses its own statement. The first step that fails, in
 * running or in closing, returns false and the later steps are skipped.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_29 extends UpgradeTask
{
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_29.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		
		String sql = null;
		String[] primaryKeys = null;
		Statement stmt = null;
		
		try
		{
			stmt = conn.createStatement();
			sql = UpgradeHelper.getCreateSQL(type, "t_role_func_tmp", 
					new String[]{"c_roleid", "c_funcid"}, 
					new ValueType[]{ValueType.STRING, ValueType.STRING}, 
					new boolean[]{false, false}, primaryKeys);
			stmt.executeUpdate(sql);	
		} catch (SQLException e)
		{
			return false;
		} finally
		{	
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				
			} catch (SQLException ex)
			{
				return false;
			}
		}
		
		try
		{
			stmt = conn.createStatement();
			// GROUP BY on both columns keeps one row per pair, so three identical rows for one
			// role and function become one.
			sql = "insert into t_role_func_tmp(c_roleid, c_funcid) select c_roleid, c_funcid from t_role_func group by c_roleid, c_funcid";
			stmt.executeUpdate(sql);
		} catch (SQLException e)
		{
			return false;
		} finally
		{	
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				
			} catch (SQLException ex)
			{
				return false;
			}
		}
		
		try
		{
			stmt = conn.createStatement();
			// If this delete fails, t_role_func keeps its rows and t_role_func_tmp is never
			// dropped.
			sql = "delete from t_role_func";
			stmt.executeUpdate(sql);
		} catch (SQLException e)
		{
			return false;
		} finally
		{	
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				
			} catch (SQLException ex)
			{
				return false;
			}
		}
		
		try
		{
			stmt = conn.createStatement();
			// If this insert fails, the method returns before the drop, so t_role_func_tmp stays
			// behind holding the deduplicated pairs.
			sql = "insert into t_role_func(c_roleid, c_funcid) select c_roleid, c_funcid from t_role_func_tmp";
			stmt.executeUpdate(sql);
		} catch (SQLException e)
		{
			return false;
		} finally
		{	
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				
			} catch (SQLException ex)
			{
				return false;
			}
		}
		
	    try
		{
			stmt = conn.createStatement();
			sql = "drop table t_role_func_tmp";
			stmt.executeUpdate(sql);
		} catch (SQLException e)
		{
			return false;
		} finally
		{	
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				
			} catch (SQLException ex)
			{
				return false;
			}
		}
		
		return true;		
	}

	@Override
	public String getNewVersion()
	{
		return "0.0.30";
	}
}

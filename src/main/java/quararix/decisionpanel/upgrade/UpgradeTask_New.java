/*
 * Builds the dashboard data from nothing: it creates table t_dp_page keyed on c_id and inserts the
 * PUBLIC_PAGES root resource into t_restree. doUpgrade runs createTables and then initPage on the
 * same connection. If table creation throws, the insert is never attempted. Any SQLException
 * prints a stack trace and gives false, and getNewVersion reports 0.0.1.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_New extends UpgradeTask {
	private static final Logger log = Logger.getLogger( UpgradeTask_New.class);
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null;
		try{
		 	createTables(conn, type);
		 	initPage(conn, type);	 	
		 } catch(SQLException e) {
			 e.printStackTrace();
			 return false;
		} finally {
			try{
				prep.close();
			} catch(Exception e) {}
		 }
		return true;
	}

	private void createTables(Connection conn, DBType type) throws SQLException {
		Statement stat = conn.createStatement();
		try
		{
			// There are four string columns. The booleans pair with the column names: false for
			// c_id and c_name, true for c_desc and c_alias. The last array names c_id as the key.
			String sql = UpgradeHelper.getCreateSQL(type, 
					"t_dp_page",
					new String[] { "c_id", "c_name", "c_desc", "c_alias"}, 
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING}, 
					new boolean[] { false, false, true, true}, 
					new String[] { "c_id"});
			stat.executeUpdate(sql);
		}
		finally {
			stat.close();
		} 
	}
	
	private void initPage(Connection conn, DBType type) throws SQLException {
		PreparedStatement prep = null;
		try
		{
			prep = conn.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc,c_created,c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			prep.setString(1, "PUBLIC_PAGES");
			prep.setString(2, getProperty("PublicPage"));			
			prep.setString(3, getProperty("PublicPage"));
			// c_pid is bound as SQL NULL, so the row has no parent id.
			prep.setNull(4, Types.VARCHAR);
			// The resource type is the same string as its id, PUBLIC_PAGES.
			prep.setString(5, "PUBLIC_PAGES");
			prep.setInt(6, 0);
			prep.setString(7, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"false\" role=\"ADMINS\" version=\"1.0\"><Permission descend=\"NONE\" group_descend=\"false\" perm=\"READ\"/></Permissions>");
			prep.setString(8, getProperty("PublicPage"));			
			// Created and last-modified use two separate clock reads, so they can differ by a
			// millisecond.
			prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			prep.executeUpdate();	 
		} finally {
			 try{
				 prep.close();
			} catch(Exception e) {}
		}	
	}
	
	public String getNewVersion() {
		return "0.0.1";
	}
	
}

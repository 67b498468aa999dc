/*
 * Registers a PAGE_THEMES node in the resource tree under ADVANCED_SECURITY, adds a matching
 * function under CUSTOM_COMMONSETTINGS, and grants that function to the ADMINS role. A lookup for
 * the node runs first, and if the node is found the task returns true without inserting anything,
 * so a rerun adds no duplicate rows. The three inserts run in order on separate statements. All
 * five JDBC objects are closed in finally on every path. A SQLException at any step is logged and
 * returns false, and this method issues no rollback of inserts already made.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_44 extends UpgradeTask {

	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_44.class);


	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement insertdataPreparedstatement = null;
		PreparedStatement prep = null;
		PreparedStatement prep2 = null;
		PreparedStatement selectPrep = null;
		ResultSet rs = null;

		try {
//安全与权限-ADVANCED_SECURITY
			String id = "PAGE_THEMES";
			String alias = getProperty("PageTheme");
			String name = getProperty("PageTheme");
			
			String sql = "SELECT c_resid from t_restree where c_resid = 'PAGE_THEMES' ";
			selectPrep = conn.prepareStatement(sql);
			rs = selectPrep.executeQuery();
			// This early return still passes through finally, which closes rs and selectPrep.
			if(rs.next())
			{
				return true;
			}
			
			String sql1 = "insert into t_restree(c_resid, c_resname, c_resalias, c_pid, " +
					"c_restype, c_order, c_perm, c_resdesc,c_created,c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			insertdataPreparedstatement = conn.prepareStatement(sql1);
			insertdataPreparedstatement.setString(1, id);
			insertdataPreparedstatement.setString(2, name);
			insertdataPreparedstatement.setString(3, alias);
			insertdataPreparedstatement.setString(4, "ADVANCED_SECURITY");
			// The resource type reuses the id string. The node gets order 150 and permission XML
			// that inherits and names the ADMINS role.
			insertdataPreparedstatement.setString(5, "PAGE_THEMES");
			insertdataPreparedstatement.setInt(6, 150);
			insertdataPreparedstatement.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />");
			insertdataPreparedstatement.setString(8, getProperty("PageTheme"));
			// The created and last-modified stamps come from two separate clock reads, so they can
			// differ by a few milliseconds.
			insertdataPreparedstatement.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			insertdataPreparedstatement.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			insertdataPreparedstatement.executeUpdate();

			//系统设置下加添加权限
			prep = conn.prepareStatement(
					"insert into t_funclist(c_funcid, c_funcname, c_funcalias, " + "c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");
			// This function id must match the literal granted to ADMINS in t_role_func below.
			prep.setString(1, "CUSTOM_COMMONSETTINGS_PAGETHEMES");
			prep.setString(2, getProperty("PageTheme"));
			prep.setString(3, getProperty("PageTheme"));
			prep.setString(4, getProperty("PageTheme"));
			prep.setString(5, "DEFAULT_SYS");
			prep.setString(6, "CUSTOM_COMMONSETTINGS");
			prep.executeUpdate();

			//添加权限
			prep2 = conn.prepareStatement("insert into t_role_func (c_roleid,c_funcid) values (?,?)");
			prep2.setString(1, "ADMINS");
			prep2.setString(2, "CUSTOM_COMMONSETTINGS_PAGETHEMES");
			prep2.executeUpdate();

		} catch (SQLException ex) {
			// Logs through a logger fetched for the runtime class instead of the static field.
			Logger.getLogger(this.getClass()).error("upgrade failed", ex);
			return false;
		}finally
		{
			if(rs!=null)
			{
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(selectPrep!=null)
			{
				try {
					selectPrep.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if(insertdataPreparedstatement!=null){
				try {
					insertdataPreparedstatement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (prep != null)
			{
				try
				{
					prep.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			if (prep2 != null)
			{
				try
				{
					prep2.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.45";
	}

}

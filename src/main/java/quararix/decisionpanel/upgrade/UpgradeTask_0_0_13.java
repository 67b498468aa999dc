/*
 * Inserts the PAGE_INTERACTS root row into the t_restree resource tree, which moves the schema to
 * 0.0.14. The row has no parent and order 0. Its name, alias and description all come from the
 * Interactionrules property, and both timestamps are set to the current time. UpgradeTask_0_0_15
 * later replaces its permission XML.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_13 extends UpgradeTask {
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null;
		try {
			this.initPageInteract(conn, type);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally{
			 try { prep.close(); }catch (Exception e) {
			 }
		}
		return true;
	}
	
	private void initPageInteract(Connection conn, DBType type) throws SQLException {
		PreparedStatement prep = null; 
		try {
			// The ten placeholders are filled in column order.
			prep = conn.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc,c_created,c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			prep.setString(1, "PAGE_INTERACTS");
			prep.setString(2, getProperty("Interactionrules"));
			prep.setString(3, getProperty("Interactionrules"));
			// c_pid is bound as a SQL NULL of VARCHAR type, which places the row at the tree's top
			// level.
			prep.setNull(4, java.sql.Types.VARCHAR);
			prep.setString(5, "PAGE_INTERACTS");
			prep.setInt(6, 0);
			// The permission XML is not inherited and grants the ADMINS role READ with descend
			// NONE.
			prep.setString(7, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Permissions inherited=\"false\" role=\"ADMINS\" version=\"1.0\"><Permission descend=\"NONE\" group_descend=\"false\" perm=\"READ\"/></Permissions>");
			prep.setString(8, getProperty("Interactionrules"));
			prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			prep.executeUpdate();
		}finally{
			// Close errors are swallowed, so an insert failure still reaches doUpgrade as the
			// SQLException.
			try { prep.close(); }catch (Exception e) {
			}
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.14";
	}
}

/*
 * Removes the function CUSTOM_DISPLAYCUSTOM_DASHBOARMAP: first its role grants in t_role_func,
 * then its row in t_funclist.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_64 extends UpgradeTask {
	private static final Logger log = Logger.getLogger( UpgradeTask_0_0_64.class);
	public boolean doUpgrade(Connection conn, DBType type) {
		final String funcId = "CUSTOM_DISPLAYCUSTOM_DASHBOARMAP";
		try 
		{
			// Grants are deleted before the function row; each delete is sent as a batch holding a
			// single parameter set.
			PreparedStatement prep = conn.prepareStatement("delete from t_role_func where c_funcid=?");
			prep.setString(1, funcId);
			prep.addBatch();
            prep.executeBatch();
            prep.close();
            
			prep = conn.prepareStatement("delete from t_funclist where c_funcid=?");
			prep.setString(1, funcId);
			prep.addBatch();
            prep.executeBatch();
            prep.close();
		}
		catch (SQLException e) 
		{
			// Any SQLException from either delete is logged and returns false.
			log.error("Error", e);
			return false;
		}
		return true;
	}

	public String getNewVersion() {		
		return "0.0.65";
	}
}

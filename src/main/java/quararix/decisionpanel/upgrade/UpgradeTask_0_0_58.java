/*
 * Makes browsing the default entry and a granted function: users whose FIREST_ACTION pointed at
 * the portal get BrowseAction, and every role gets the BROWSE function.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_58 extends UpgradeTask {
	private static final Logger LOG = Logger
			.getLogger(UpgradeTask_0_0_58.class);

	public boolean doUpgrade(Connection conn, DBType type) {
		Statement st = null;
		
		try {
			st = conn.createStatement();
			
        	// Matches values ending in PortalAction or containing portal.jsp; other start actions
        	// are left alone.
        	st.executeUpdate("update t_userconfig set c_value = 'freequery.actions.BrowseAction' where c_key = 'FIREST_ACTION' and ( c_value like '%PortalAction' or c_value like '%portal.jsp%')");
        	// The not exists clause adds BROWSE only to roles that lack it, so a repeated run adds
        	// no duplicate grants.
        	st.executeUpdate("insert into t_role_func(c_funcid,c_roleid) select 'BROWSE',c_roleid from  t_role  where not exists (select 1 from t_role_func where t_role_func.c_roleid = t_role.c_roleid and t_role_func.c_funcid='BROWSE')");
			
			return true;
		} catch (SQLException e) {
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to "
					+ getNewVersion() + " fail.", e);
			return false;
		} finally {
	        try{
				st.close();
			}catch(Exception e){}
		}
	}

	public String getNewVersion() {
		return "0.0.59";
	}
}

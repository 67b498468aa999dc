/*
 * Removes three dashboard functions and every role grant that refers to them, reusing one prepared
 * statement per table across the ids.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_59 extends UpgradeTask {
	private static final Logger LOG = Logger
			.getLogger(UpgradeTask_0_0_59.class);

	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null;
		
		try {
			// The same ids drive both deletes below; an id with no matching rows just deletes
			// nothing.
			String [] funcArray = {"DASHBOARD_HELP", "DASHBOARD_MOREANALYSIS", "DASHBOARD_SET"};
			
			//删除功能
			prep = conn.prepareStatement("delete from t_funclist where c_funcid=?");
			for(String funcId:funcArray){
				prep.setString(1, funcId);
				prep.executeUpdate();
			}
			prep.close();
			
			//删除权限
			prep = conn.prepareStatement("delete from t_role_func where c_funcid=?");
			for(String funcId:funcArray){
				prep.setString(1, funcId);
				prep.executeUpdate();
			}
			prep.close();
			
			return true;
		} catch (SQLException e) {
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to "
					+ getNewVersion() + " fail.", e);
			return false;
		} finally {
			try{
				prep.close();
			}catch(Exception e){}
		}
	}

	public String getNewVersion() {
		return "0.0.60";
	}

}

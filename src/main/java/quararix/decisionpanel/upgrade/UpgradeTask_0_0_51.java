/*
 * Adds c_bgimage (ASCII type) and c_bgimage_name (STRING type) to t_dp_page. It logs and returns
 * false if either statement fails, otherwise returns true, and getNewVersion reports 0.0.52.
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

public class UpgradeTask_0_0_51 extends UpgradeTask {
	
	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_51.class);
	
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		try {
			stat = conn.createStatement();
			String sql = null;
			
			// t_dp_page表，添加c_bgimage列
			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_page", "c_bgimage" , 
					ValueType.ASCII, true);
			stat.executeUpdate(sql);
			
			// t_dp_page表，添加c_bgimage_name列
			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_page", "c_bgimage_name" , 
					ValueType.STRING, true);
			stat.executeUpdate(sql);
			
		} catch (SQLException e) {
			logger.error("UpgradeTask_0_0_51 upgrade failed", e);
			return false;
		} finally {
			// stat is still null if createStatement threw, which is why it is checked first. Close
			// errors are swallowed so they cannot change the result already chosen.
			try {
				if (stat != null)
					stat.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	public String getNewVersion() {
		return "0.0.52";
	}
}

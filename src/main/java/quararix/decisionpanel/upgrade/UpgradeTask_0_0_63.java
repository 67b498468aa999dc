/*
 * Sets c_resname of the t_restree row whose id is PAGE_THEMES to the literal PAGE_THEMES.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 更新 PAGE_THEMES 资源的名称
 *
 */
public class UpgradeTask_0_0_63 extends UpgradeTask {
	private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_63.class);
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null;
		try {
			String sql = "update t_restree set c_resname=? where c_resid=?";
			prep = conn.prepareStatement(sql);
			prep.setString(1, "PAGE_THEMES");
			prep.setString(2, "PAGE_THEMES");
			// If no such row exists, the update affects nothing and the method still returns true.
			prep.executeUpdate();
		} 
		catch(SQLException e) 
		{
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
		finally
		{
			// The statement is handed to the base class closeDBObject, with null as the first
			// argument, after both success and failure.
			closeDBObject(null, prep);
		}
		
		return true;
	}
	
	public String getNewVersion() {		
		return "0.0.64";
	}
}

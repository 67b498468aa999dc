/*
 * Renames a dashlet type: one update turns c_type FreeQueryReport into SimpleReport on every
 * matching t_dp_dashlet row. A SQLException is logged and reported as false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_26 extends UpgradeTask
{
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_26.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		try
		{
			// Rows with other types are untouched, and a second run finds nothing left to change.
			PreparedStatement prep = conn.prepareStatement("update  t_dp_dashlet set c_type = 'SimpleReport' where c_type = 'FreeQueryReport' ");
			prep.execute();
			prep.close();
		} catch (SQLException e)
		{
			log.error("Error", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion()
	{
		return "0.0.27";
	}
}

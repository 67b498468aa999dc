/*
 * Creates the page-theme table only when UpgradeHelper reports it missing. The table is keyed on
 * c_id, its other four columns are nullable, and c_content is typed ASCII. A creation failure is
 * logged with the package name and target version and returns false.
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

public class UpgradeTask_0_0_43 extends UpgradeTask 
{
	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_43.class);
	@Override
	public String getNewVersion() {
		return "0.0.44";
	}

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		try
		{
			if(!UpgradeHelper.isTableExists(conn, "t_page_theme")){
				stat = conn.createStatement();
				String sql = UpgradeHelper.getCreateSQL(type, "t_page_theme", new String[] { "c_id", "c_name", "c_alias", "c_desc", "c_content" },
						new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.ASCII }, new boolean[] { false, true, true, true, true }, new String[] { "c_id" });
				stat.executeUpdate(sql);
			}
		} catch (SQLException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
				// A return inside finally replaces the earlier result, so a close failure makes
				// even a successful run return false.
				return false;
			}
		}
		return true;
	}

}

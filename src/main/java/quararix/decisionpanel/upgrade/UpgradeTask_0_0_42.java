package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

/**

 * 需要新增t_screenshot表的三个字段<br>

 */

public class UpgradeTask_0_0_42 extends UpgradeTask

{
	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_42.class);

	@Override

	public boolean doUpgrade(Connection conn, DBType type)

	{

		Statement stat = null;
		try {
			stat = conn.createStatement();
			String sql = UpgradeHelper.getAddColumnSQL(type, "t_screenshot", "c_created", ValueType.DATETIME, true);
			stat.executeUpdate(sql);
			sql = UpgradeHelper.getAddColumnSQL(type, "t_screenshot", "c_lastmodified", ValueType.DATETIME, true);
			stat.executeUpdate(sql);
			sql = UpgradeHelper.getAddColumnSQL(type, "t_screenshot", "c_autogen", ValueType.INTEGER, true);
			stat.executeUpdate(sql);
			// The column was added as nullable, so existing rows would otherwise hold null. This
			// update gives every row 0.
			sql = "update t_screenshot set c_autogen = 0";
			stat.executeUpdate(sql);
		} catch (SQLException e) {
			logger.error("UpgradeTask_0_0_42 upgrade failed", e);
			return false;
		}
		finally
		{
			try {
				if(stat !=null){
					stat.close();
				}
			} catch (Exception e) {
				
			}
		}
		return true;
	}



	@Override

	public String getNewVersion()

	{

		return "0.0.43";

	}



}

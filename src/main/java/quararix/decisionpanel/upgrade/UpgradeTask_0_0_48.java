/*
 * Adds a c_type column to t_dp_layout when it is missing, then tags layouts with no URL as custom
 * and layouts with no layout content as system. On the three DB2 types the table is reorganized on
 * every run, before the updates, whether or not the column was just added. Because the two updates
 * run in this order, a row with neither URL nor content ends up as system. All steps share one
 * statement. A SQLException is logged and returns false.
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

/**
 * 	为t_dp_layout增加c_type字段，并标注历史升级上来的页面的类型。
 */

public class UpgradeTask_0_0_48 extends UpgradeTask
{
	private static final Logger log = Logger.getLogger(UpgradeTask_0_0_48.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		Statement stat = null;
		try
		{
			stat = conn.createStatement();
			//检测是否存在字段c_type
			boolean isFieldExists = UpgradeHelper.isFieldExists(conn, "t_dp_layout", "c_type");
			//如果表中不存在c_type字段，则在表中新增c_type字段
			if (!isFieldExists)
			{
				String sql = null;
				sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_layout","c_type",ValueType.STRING,true);
				stat.executeUpdate(sql);
			}
			
			if(type == DBType.DB2_V9||type==DBType.DB2||type==DBType.DB2_400)
			{
				String updateSql = "CALL SYSPROC.ADMIN_CMD('reorg table t_dp_layout')";
				stat.executeUpdate(updateSql);
			}
			
			//先将没有URL的页面手动标注为"自定义页面"
			String updateSQL = "update t_dp_layout set c_type = 'custom' where c_url = '' or c_url is null ";
			stat.executeUpdate(updateSQL);
			
			//没有布局内容的页面手动标注为系统页
			updateSQL = "update t_dp_layout set c_type = 'system' where  c_layoutcontent is null";
			// On Sybase the condition becomes datalength(c_layoutcontent) = 0, replacing the is
			// null test rather than adding to it.
			if(type == DBType.SYBASE)
				updateSQL = "update t_dp_layout set c_type = 'system' where "
						+ " datalength(c_layoutcontent) = 0";
			stat.executeUpdate(updateSQL);
		}
		catch (SQLException e)
		{
			log.error("Upgrade module '" + getClass().getPackage().getName() + "' to "
					+ getNewVersion() + " fail.", e);
			return false;
		}
		finally
		{
			try
			{
				if (stat != null)
				{
					stat.close();
				}
			} catch (SQLException e)
			{
			}
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.49";
	}
}

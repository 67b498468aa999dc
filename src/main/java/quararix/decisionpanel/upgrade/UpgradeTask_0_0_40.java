/*
 * Creates the screenshot table and adds an extended column to the page table, each only when
 * UpgradeHelper reports it missing, so a rerun skips work already done. On the three DB2 types,
 * the page table is reorganized through SYSPROC.ADMIN_CMD right after the column is added. A
 * SQLException is logged and returns false.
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
 * 需要增加新表和修改表结构<br>
 */

public class UpgradeTask_0_0_40 extends UpgradeTask

{



	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_40.class);

	@Override

	public boolean doUpgrade(Connection conn, DBType type)

	{

		Statement stat = null;

		String sql = null;

		try

		{

			// 判断t_screenshot表是否存在，如果不存在创建表

			if (!UpgradeHelper.isTableExists(conn, "t_screenshot"))

			{

				stat = conn.createStatement();

				// c_id is the key and the only non-nullable column, and c_content is typed ASCII.
				sql = UpgradeHelper.getCreateSQL(type, "t_screenshot", new String[] { "c_id", "c_pageid", "c_name", "c_content" },

				new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.ASCII }, new boolean[] { false, true, true, true }, new String[] { "c_id" });

				stat.executeUpdate(sql);

				stat.close();

			}

			// 判断表t_dp_page中是否存在字段c_extended，如果不存在则添加该字段

			if (!UpgradeHelper.isFieldExists(conn, "t_dp_page", "c_extended"))

			{

				stat = conn.createStatement();

				sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_page", "c_extended", ValueType.ASCII, true);

				stat.executeUpdate(sql);

				// The reorg runs on the same statement as the ALTER, because DB2 can leave a table
				// altered this way needing a REORG before it is used further.
				if (type == DBType.DB2_V9||type==DBType.DB2||type==DBType.DB2_400)
				{
					String updateSql = "CALL SYSPROC.ADMIN_CMD('reorg table t_dp_page')";
					stat.executeUpdate(updateSql);
				}
				stat.close();
			}
		} catch (SQLException e)

		{

			logger.error("upgrade failed", e);

			return false;

		} finally

		{

			try

			{

				// stat is null here when neither branch ran, and already closed when a branch
				// finished. Either exception is swallowed.
				stat.close();

			} catch (Exception e)

			{

			}

		}

		return true;

	}



	@Override

	public String getNewVersion()

	{

		return "0.0.41";

	}



}

/*
 * Creates the t_dp_usr_dashlet table from DDL that UpgradeHelper.getCreateSQL builds for the given
 * database type. doUpgrade prints a SQLException and returns false in that case, and returns true
 * otherwise; the version reported is 0.0.3.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

/**
 * 创建 t_dp_usr_dashlet 表
 */
public class UpgradeTask_0_0_2 extends UpgradeTask
{

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		PreparedStatement prep = null;
		try
		{
			createTables(conn, type);

		} catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			try
			{
				prep.close();
			} catch (Exception e)
			{
			}
		}
		return true;
	}
	private void createTables(Connection conn, DBType type) throws SQLException {
		Statement stat = conn.createStatement();
		try
		{
			String sql = null;
			// The value-type array and the flag array run parallel to the five column names, so
			// adding a column means extending all three together. The flags are true only for the
			// two layout columns, and the last array names c_userid and c_dashletid.
			sql = UpgradeHelper.getCreateSQL(type, "t_dp_usr_dashlet", new String[] { "c_pageid", "c_userid", "c_dashletid", "c_layout_idx", "c_layout_pos" },
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.INTEGER, ValueType.INTEGER }, new boolean[] { false, false, false,
							true, true }, new String[] { "c_userid", "c_dashletid"});
			stat.executeUpdate(sql);
		} finally
		{
			// The statement is closed even when the DDL fails, and the SQLException still
			// propagates to doUpgrade.
			stat.close();
		}
	}

	@Override
	public String getNewVersion()
	{
		return "0.0.3";
	}

}

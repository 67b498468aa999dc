/*
 * Creates the layout tables t_dp_layout and t_dp_usr_pg_lyt, then fills t_dp_layout with nine page
 * layouts. doUpgrade runs createTables first, then prepares one insert and hands it to initLayout.
 * initLayout binds and batches each layout and executes the batch once. A SQLException prints its
 * trace and yields false, and the insert statement is closed in the finally block.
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

public class UpgradeTask_0_0_3 extends UpgradeTask
{
	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		PreparedStatement prep = null;
		try
		{
			// Creation comes first because the insert that follows targets t_dp_layout.
			createTables(conn, type);
			prep = conn.prepareStatement("insert into t_dp_layout(c_id, c_name, c_url, c_img) values(?, ?, ?, ?)");
			initLayout(prep);
		} catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			try
			{
				// prep is still null when createTables throws. The exception that close then
				// raises is caught and ignored here, as is any failure while closing.
				prep.close();
			} catch (Exception e)
			{
			}
		}
		return true;
	}
	
	private void createTables(Connection conn, DBType type)throws SQLException
	{
		Statement stat = conn.createStatement();
		try
		{
			String sql = null;

			// c_id is the primary key of t_dp_layout, so the layout ids in initLayout must be
			// distinct.
			sql = UpgradeHelper.getCreateSQL(type, "t_dp_layout", 
											new String[]{"c_id", "c_name", "c_url", "c_img"}, 
											new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING},
											new boolean[]{false, false, false, false}, new String[]{"c_id"});

			stat.executeUpdate(sql);

			// t_dp_usr_pg_lyt is keyed on c_userid and c_pageid together, which allows one row per
			// user and page pair.
			sql = UpgradeHelper.getCreateSQL(type, "t_dp_usr_pg_lyt",
											new String[]{"c_id", "c_userid", "c_pageid", "c_layoutid"}, 
											new ValueType[]{ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING},
											new boolean[]{false, false, false, false}, new String[]{"c_userid", "c_pageid"});
			stat.executeUpdate(sql);
		}
		finally
		{
			stat.close();
		}
	}
	
	/**
	 * Each layout binds an id, a display name from getProperty, an HTML template path under
	 * layout/ and a preview image under img/, then calls addBatch. Rebinding after addBatch does
	 * not alter rows already queued. The nine ids run from 001 to 009.
	 */
	private void initLayout(PreparedStatement prep) throws SQLException
	{
		prep.setString(1, "001");
		prep.setString(2, getProperty("1Column"));
		prep.setString(3, "layout/1_columns.html");
		prep.setString(4, "img/1_column.JPG");
		prep.addBatch();

		prep.setString(1, "002");
		prep.setString(2, getProperty("2Column"));
		prep.setString(3, "layout/2_columns.html");
		prep.setString(4, "img/2_column.JPG");
		prep.addBatch();
		
		prep.setString(1, "003");
		prep.setString(2, getProperty("2Column_3_7"));
		prep.setString(3, "layout/2_columns_3_7.html");
		prep.setString(4, "img/2_column_3_7.JPG");
		prep.addBatch();
		
		prep.setString(1, "004");
		prep.setString(2, getProperty("2Column_7_3"));
		prep.setString(3, "layout/2_columns_7_3.html");
		prep.setString(4, "img/2_column_7_3.JPG");
		prep.addBatch();
		
		prep.setString(1, "005");
		prep.setString(2, getProperty("3Column"));
		prep.setString(3, "layout/3_columns.html");
		prep.setString(4, "img/3_column.JPG");
		prep.addBatch();
		
		prep.setString(1, "006");
		prep.setString(2, getProperty("2Row_3_7"));
		prep.setString(3, "layout/1_2columns_3_7.html");
		prep.setString(4, "img/1_2_column_3_7.JPG");
		prep.addBatch();
		
		prep.setString(1, "007");
		prep.setString(2, getProperty("2Row_7_3"));
		prep.setString(3, "layout/1_2columns_7_3.html");
		prep.setString(4, "img/1_2_column_7_3.JPG");
		prep.addBatch();
		
		prep.setString(1, "008");
		prep.setString(2, getProperty("3Row(1_2_1)"));
		prep.setString(3, "layout/1_2_1_columns.html");
		prep.setString(4, "img/1_2_1_column.JPG");
		prep.addBatch();
		
		prep.setString(1, "009");
		prep.setString(2, getProperty("2Row2Column"));
		prep.setString(3, "layout/2_2_columns.html");
		prep.setString(4, "img/2_2_column.JPG");
		prep.addBatch();
		
		// All nine rows are sent in this single call, so a failure here reaches doUpgrade as a
		// SQLException.
		prep.executeBatch();
	}

	@Override
	public String getNewVersion()
	{
		return "0.0.4";
	}
}

/*
 * Creates the user-configuration and style tables, then seeds the style table with two rows in one
 * batch. doUpgrade calls createTables first, so the insert is prepared only after both tables
 * exist, and initStyle then fills that insert. A SQLException from either step is printed and
 * turns the result into false. The statement created in createTables is closed in its own finally
 * block, while doUpgrade closes the insert statement.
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

public class UpgradeTask_0_0_4 extends UpgradeTask

{

	@Override

	public boolean doUpgrade(Connection conn, DBType type)

	{

		PreparedStatement prep = null;

		try

		{

			createTables(conn, type);

			prep = conn.prepareStatement("insert into t_dp_style(c_id, c_name, c_url, c_img) values(?, ?, ?, ?)");

			initStyle(prep);

		} catch (SQLException e)

		{

			e.printStackTrace();

			return false;

		} finally

		{

			try

			{

				prep.close();

			} catch (Exception ex)

			{

			}

		}

		return true;

	}

	/**
	 * t_dp_user_config is keyed on user id plus key, and only c_value is nullable. t_dp_style is
	 * keyed on c_id and has no nullable column. Both CREATE statements run with no existence
	 * check.
	 */
	private void createTables(Connection conn, DBType type) throws SQLException

	{

		Statement stat = conn.createStatement();

		try

		{

			String sql = null;

			// t_dp_user_config

			sql = UpgradeHelper.getCreateSQL(type, "t_dp_user_config", new String[] { "c_user_id", "c_key", "c_value" },

			new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING }, new boolean[] { false, false, true },

			new String[] { "c_user_id", "c_key" });

			stat.executeUpdate(sql);

			// t_dp_style

			sql = UpgradeHelper.getCreateSQL(type, "t_dp_style", new String[] { "c_id", "c_name", "c_url", "c_img" },

			new ValueType[]

			{ ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING },

			new boolean[] { false, false, false, false }, new String[] { "c_id" });

			stat.executeUpdate(sql);

		} finally

		{

			stat.close();

		}

	}

	/**
	 * Queues two rows with ids "001" and "002". Their names come from getProperty, and their URL
	 * and preview paths are fixed theme folders. executeBatch sends both rows together.
	 */
	private void initStyle(PreparedStatement prep) throws SQLException

	{

		prep.setString(1, "001");

		prep.setString(2, getProperty("Default"));

		prep.setString(3, "themes/default/");

		prep.setString(4, "themes/default/preview.gif");

		prep.addBatch();

		prep.setString(1, "002");

		prep.setString(2, getProperty("Classic"));

		prep.setString(3, "themes/classic/");

		prep.setString(4, "themes/classic/preview.gif");

		prep.addBatch();

		prep.executeBatch();

	}

	@Override

	public String getNewVersion()

	{

		// Reported as the version this task moves the module to, which is 0.0.5 rather than the
		// 0.0.4 in the class name.
		return "0.0.5";

	}

}

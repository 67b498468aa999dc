/*
 * Creates the t_dp_chart table keyed on c_chartid, which moves the schema to 0.0.12.
 * UpgradeTask_0_0_14 calls doUpgrade again after dropping the table, so this create also runs
 * there. Failures print the SQL error and return false.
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

public class UpgradeTask_0_0_11 extends UpgradeTask {
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null; 
		try {
			this.createTables(conn, type);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}finally {
			// Any exception from this close is swallowed, so only createTables decides the result.
			try {
				prep.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	private void createTables(Connection conn, DBType type) throws SQLException {
		Statement stat = conn.createStatement();
		try {
			String sql = null;
			// Names and value types pair by position; the two content columns use the ASCII type.
			sql = UpgradeHelper.getCreateSQL(type, "t_dp_chart",
					new String[] { "c_chartid", "c_name", "c_desc","c_alias","c_content","c_configcont" },
					new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.STRING , ValueType.ASCII , ValueType.ASCII },
					new boolean[] { false, false, true, true, true, true, false ,true},
					new String[] { "c_chartid" });
			stat.executeUpdate(sql);
		}  finally {
			stat.close();
		}
	}
	
	@Override
	public String getNewVersion() {
		return "0.0.12";
	}

}

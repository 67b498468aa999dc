/*
 * Wraps each layout stored as a bare JSON array into an object whose "layout" holds that array and
 * whose "rowHeight" is an empty array. Rows are scanned with a plain statement and updated one at
 * a time through a prepared statement while the result set stays open. A row is left alone when
 * its content is null or empty, or when the trimmed text is not bracketed by [ and ]. Because of
 * that check, layouts already converted to objects are skipped on a rerun.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.StringUtil;

public class UpgradeTask_0_0_47 extends UpgradeTask {
	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_47.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		ResultSet rs = null;
		PreparedStatement prep = null;
		String selectSQL = "select c_id,c_layoutcontent from t_dp_layout";
		String updateSQL = "update t_dp_layout set c_layoutcontent = ? where c_id = ?";
		try {
			stat = conn.createStatement();
			rs = stat.executeQuery(selectSQL);
			prep = conn.prepareStatement(updateSQL);
			while (rs.next()) {
				String id = rs.getString(1);
				String layoutString = rs.getString(2);
				if(StringUtil.isNullOrEmpty(layoutString)) continue;
				layoutString = layoutString.trim();
				// Example: "  [{"a":1}] " trims to "[{"a":1}]" and is rewritten as an object with
				// that array under layout, while text starting with "{" fails the check.
				if(layoutString.startsWith("[") && layoutString.endsWith("]")){
					JSONArray layout = new JSONArray(layoutString);
					JSONObject newLayout = new JSONObject();
					newLayout.put("layout",layout);
					newLayout.put("rowHeight", new JSONArray());
					// The JSON text is bound with the type-aware nullSafeSet, while the id uses
					// plain setString.
					nullSafeSet(type,prep,newLayout.toString(),1);
					prep.setString(2, id);
					prep.executeUpdate();
				}
			}
		} catch (SQLException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
			}
			try {
				prep.close();
			} catch (Exception e) {
			}
		}
		return true;

	}
	
	@Override
	public String getNewVersion() {
		return "0.0.48";
	}

}

/*
 * Copies each page's display-client setting from its resource-tree extended JSON into the page
 * table's extended JSON, stored as an array under "displayClient". Pages are found by joining
 * t_restree and t_dp_page on id. The array is built from the tree value, or defaults to all three
 * clients, and it is written only when the page JSON lacks the key. Each update uses its own
 * prepared statement, which is closed right after. A SQLException stops the loop and yields false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.StringUtil;

public class UpgradeTask_0_0_41 extends UpgradeTask

{
	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_41.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type)
	{
		String sql = "SELECT t1.c_resid,t1.c_extended,t2.c_extended AS c_extended1 FROM t_restree t1,t_dp_page t2 WHERE t1.c_resid=t2.c_id";
		PreparedStatement prep = null;
		try {
			prep = conn.prepareStatement(sql);
			ResultSet rs = prep.executeQuery();
			while(rs.next())
			{
				String pageId = rs.getString("c_resid");
				String extended = rs.getString("c_extended");
				String sPageExtended = rs.getString("c_extended1");
				boolean existsDisplayClient = false;
				String displayClient = "";
				String pageExtended =  "";
				if(!StringUtil.isNullOrEmpty(extended)){
					JSONObject json = new JSONObject(extended);
					if(json.has("displayClient")){
						displayClient = (String)json.get("displayClient");
						if(!StringUtil.isNullOrEmpty(displayClient)){
							// Example: "both" becomes ["pc","ipad","iphone"], and "ipad" becomes
							// ["ipad"]. A missing or empty value leaves displayClient as "", which
							// the default below replaces.
							if(displayClient.equals("both")){
								displayClient = "[\"pc\",\"ipad\",\"iphone\"]";
							}else{
								displayClient = "[\""+displayClient+"\"]";
							}
						}
					}
				}
				if("".equals(displayClient))
					displayClient = "[\"pc\",\"ipad\",\"iphone\"]";
				
				// If the page JSON exists without the key, the array is merged into that object.
				// If it already has the key, existsDisplayClient skips the row entirely.
				if(!StringUtil.isNullOrEmpty(sPageExtended)){
					JSONObject json = new JSONObject(sPageExtended);
					if(!json.has("displayClient")){
						json.put("displayClient",new JSONArray(displayClient));
						pageExtended = json.toString();
					}else{
						existsDisplayClient = true;
					}
				}
				if(!existsDisplayClient)
				{
					// pageExtended is still "" when the page had no extended JSON, so a fresh
					// object holding only the key is written, for example
					// {"displayClient":["pc"]}.
					if("".equals(pageExtended))
						pageExtended =  "{\"displayClient\":"+displayClient+"}";
					String updateSql = "update t_dp_page set c_extended = ? where c_id = ?";
					PreparedStatement prepUpdate = null;
					prepUpdate = conn.prepareStatement(updateSql);
					try {
						prepUpdate.setString(1, pageExtended);
						prepUpdate.setString(2, pageId);
						prepUpdate.addBatch();
						prepUpdate.executeBatch();
					} finally {
						prepUpdate.close();
					}
				}
			}
			rs.close();
		} catch (SQLException e) {
			logger.error("UpgradeTask_0_0_41 upgrade failed", e);
			return false;
		} finally {
			// Closing the statement also closes its result set.
			if (prep != null) {
				try { prep.close(); } catch (SQLException e) {
				}
			}
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.42";
	}

}

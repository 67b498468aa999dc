/*
 * Copies each page's icon path from t_dp_page into the JSON text held in c_extended of the
 * t_restree node with the same id, under the key customImage. Pages with a null or empty icon path
 * are skipped. Any SQLException is logged and gives false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.net.sf.json.JSONObject;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.StringUtil;

/**
 * 
 *  指定图标
 */
public class UpgradeTask_0_0_38 extends UpgradeTask {

	private static final Logger log = Logger
			.getLogger(UpgradeTask_0_0_38.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// 查询
				PreparedStatement prep = null;
				String sql = "select c_id ,c_iconpath from t_dp_page";
				prep = conn.prepareStatement(sql);
				ResultSet rs = prep.executeQuery();
				while (rs.next()) {
					String resId = rs.getString("c_id");
					String iconpath = rs.getString("c_iconpath");
					// 查图标为空的跳过
					if (null == iconpath || "".equals(iconpath)) {
						continue;
					}else{
						PreparedStatement prepTree = null;
						prepTree = conn.prepareStatement("select c_resid, c_extended from t_restree where c_resid = ?");
						prepTree.setString(1, resId);
						ResultSet rsTreeNode = prepTree.executeQuery();
						String extended = null;
						while (rsTreeNode.next()) {
							extended = rsTreeNode.getString("c_extended");
							// 更新json
							if (StringUtil.isNullOrEmpty(extended)) {// 原为空
								// For an empty value a new one-key object is built, e.g. iconpath
								// "img/a.png" gives {"customImage":"img/a.png"}.
								extended = "{\"customImage\":\"" + iconpath + "\"}";
							} else {// 原有值json["customImage" = iconpath]
								// Existing JSON is parsed, customImage is added or replaced, and
								// other keys are kept.
								JSONObject json = new JSONObject(extended);
								json.put("customImage", iconpath);
								extended = json.toString();
							}
							// 更新
							PreparedStatement prepUpdate = null;
							// The update matches on c_resid alone, so if several tree rows share
							// the id, each pass rewrites all of them and the last computed value
							// remains.
							prepUpdate = conn.prepareStatement("update t_restree set c_extended = ? where c_resid = ?");
							prepUpdate.setString(1, extended);
							prepUpdate.setString(2, resId);
							prepUpdate.addBatch();
							prepUpdate.executeBatch();
							prepUpdate.close();
						}
						rsTreeNode.close();
						prepTree.close();
					}
				}
				rs.close();
				prep.close();
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		return true;
	}
	@Override
	public String getNewVersion() {
		return "0.0.39";
	}

}

/*
 * Copies each dashboard page's device visibility from t_dp_page.c_extended into the c_extended
 * JSON of the t_restree row with the same id. It first reads every page id and extended text into
 * a list, then for each page looks up the resource row by c_resid, merges three show flags and a
 * hasChild value into its JSON, or into a new object, and writes it back. An SQLException is
 * logged and gives false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.net.sf.json.JSONObject;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.StringUtil;

/**
 * 数字仪表盘升级。
 * 更新t_restree表中相应页面的c_extended字段
 *
 */
public class UpgradeTask_0_0_61 extends UpgradeTask  {
	private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_61.class);
	public boolean doUpgrade(Connection conn, DBType type)  {
		PreparedStatement ps = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement(); 
			// Rows are buffered into a list so this result set and statement are closed before the
			// per-page queries run on the same connection.
			rs = st.executeQuery("select c_id, c_extended from t_dp_page");
			List<String[]> pageList = new ArrayList<String[]>();
			while(rs.next()){
				String[] info = new String[2];
				info[0] = rs.getString(1);
				info[1] = rs.getString(2);
				pageList.add(info);
			}
			rs.close();
			st.close();

			for(String[] info : pageList){
				String extended = "";
				// A page with empty extended text keeps all three flags true; otherwise a flag is
				// true only if its quoted key appears anywhere in the text, e.g. {"pc":1} gives pc
				// true and pad and phone false.
				boolean isShowOnPc = true;
				boolean isShowOnPad = true;
				boolean isShowOnPhone = true;
				if (!StringUtil.isNullOrEmpty(info[1])){
					isShowOnPc = info[1].indexOf("\"pc\"")!=-1;
					isShowOnPad = info[1].indexOf("\"ipad\"")!=-1;
					isShowOnPhone = info[1].indexOf("\"iphone\"")!=-1;
				}
				ps = conn.prepareStatement("select c_extended from t_restree where c_resid=?");
				ps.setString(1, info[0]);
				rs = ps.executeQuery();
				// With no matching t_restree row, extended stays empty, a new object is built, and
				// the update below matches no rows.
				if (rs.next()){
					extended = rs.getString(1);
				}
				rs.close();
				ps.close();
				JSONObject obj = null;
				// Existing text that does not start with "{" is discarded and replaced by a fresh
				// object.
				if (!StringUtil.isNullOrEmpty(extended) && extended.startsWith("{")){
					obj = new JSONObject(extended);
				}else{
					obj = new JSONObject();
				}
				obj.put("showOnPC", isShowOnPc);
				obj.put("showOnPad", isShowOnPad);
				obj.put("showOnPhone", isShowOnPhone);
				// hasChild is stored as the string "false", not as a boolean.
				obj.put("hasChild", "false");
				extended = obj.toString();				
				ps = conn.prepareStatement("update t_restree set c_extended = ? where c_resid=?");
				ps.setString(1, extended);
				ps.setString(2, info[0]);
				ps.executeUpdate();
				ps.close();
			}
		}catch(SQLException e)
		{
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}finally{
			try{
				rs.close();
			}catch(Exception e){}
			try{
				st.close();
			}catch(Exception e){}
			try{
				ps.close();			
			}catch(Exception ex){}
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.62";
	}
}

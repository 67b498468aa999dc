/*
 * Registers three dashboard functions (set, more analysis and help) in t_funclist and grants them
 * to ADMINS. It then grants the same three to every other role in t_role. Function rows are added
 * first, then the grants for the remaining roles. Any SQLException logs and returns false.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 页面个性化设置，设置 浏览 帮助 功能的授权
 * 
 */
public class UpgradeTask_0_0_39 extends UpgradeTask {

	private static final Logger log = Logger
			.getLogger(UpgradeTask_0_0_39.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			String[][] funcs = new String[][] {
					// 页面配置
					{ "dashboard_set", getProperty("Set") },
					{ "dashboard_Moreanalysis", getProperty("Moreanalysis") },
					{ "dashboard_Help", getProperty("Help") }
			};
			addFunctions(conn, funcs);
			// 给某一权限点必须添加给所有用户，所以对默认用户也需要加
			addDefuUserFunc(conn,funcs);

		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		return true;
	}

	private void addFunctions(Connection conn, String[][] funcs)
			throws SQLException {

		PreparedStatement prep = conn
				.prepareStatement("insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_sysid, c_pfuncid) values(?,?,?,?,?,?)");

		PreparedStatement prep2 = conn
				.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");

		for (int i = 0; i < funcs.length; i++) {
			// The parent id is the text before the last underscore, so "DASHBOARD_SET",
			// "DASHBOARD_MOREANALYSIS" and "DASHBOARD_HELP" all get parent "DASHBOARD".
			String id = funcs[i][0].toUpperCase();
			prep.setString(1, id);
			prep.setString(2, funcs[i][1]);
			prep.setString(3, funcs[i][1]);
			prep.setString(4, funcs[i][1]);
			prep.setString(5, "DEFAULT_SYS");

			String pid = id;
			int index = id.lastIndexOf("_");
			if (index == -1)
				pid = null;
			else
				pid = id.substring(0, index);

			prep.setString(6, pid);
			prep.addBatch();


			prep2.setString(1, "ADMINS");
			prep2.setString(2, id);
			prep2.addBatch();
		}

		prep.executeBatch();
		prep2.executeBatch();

		prep.close();
		prep2.close();
	}
	
	/**
	 * For each role except ADMINS, inserts one grant per function as a single batch; with no other
	 * roles nothing is added.
	 */
	private void addDefuUserFunc(Connection conn,String[][] funcs) throws SQLException{
		// 除ADMINS 其余如果有默认的 也需要添加这个权限
		PreparedStatement prep = conn.prepareStatement("select c_roleid from t_role where c_roleid != 'ADMINS' ");
		ResultSet rs = prep.executeQuery();
		while(rs.next()){
			String roleId = rs.getString(1);
			// A fresh insert statement is prepared and closed for each role while the role query
			// is still open.
			PreparedStatement prep2 = conn.prepareStatement("insert into t_role_func(c_roleid, c_funcid) values(?,?)");
			// 遍历所有功能点
			for(int i = 0; i < funcs.length; i++){
				String funId = funcs[i][0].toUpperCase();
				prep2.setString(1, roleId);
				prep2.setString(2, funId);
				prep2.addBatch();
			}
			prep2.executeBatch();
			prep2.close();
		}
		rs.close();
		prep.close();
	}
	
	@Override
	public String getNewVersion() {
		return "0.0.40";
	}

}

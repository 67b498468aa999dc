/*
 * Adds the c_layoutcontent column to t_dp_layout and, for the three DB2 types, runs a table reorg
 * afterwards. Any SQLException is logged and gives false. The statement is closed in finally, and
 * errors from closing it are ignored.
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

public class UpgradeTask_0_0_35 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_0_0_35.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		try {
			stat = conn.createStatement();
			String sql = null;
	
			// On other database types no reorg runs, so this add-column statement is the only
			// change.
			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_layout", "c_layoutcontent", ValueType.ASCII, true);
			stat.executeUpdate(sql);
			if(type == DBType.DB2_V9 || type == DBType.DB2 || type == DBType.DB2_400){
				// db2表加字段后要reorg一下
				String updateSql = "CALL SYSPROC.ADMIN_CMD('reorg table t_dp_layout')";
				stat.executeUpdate(updateSql);
			}
			
		} catch (SQLException e) {
			log.error(e);
		    return false;
		}finally{
			try {
				if (stat != null)
					stat.close();
			} catch (SQLException e) {
			}
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.36";
	}

}

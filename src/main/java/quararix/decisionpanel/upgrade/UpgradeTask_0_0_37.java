/*
 * Rebuilds the c_url column of t_dp_layout as a STRING column while keeping its values. It does
 * this by copying them through a temporary c_url2: add the backup column, copy, drop c_url, re-add
 * it, copy back, then drop c_url2. Before that it runs an optional primary-key statement. On DB2
 * types a reorg follows each add or drop step. Each copy must come after the matching add and
 * before the matching drop, or the values are lost. Any SQLException logs, stops the remaining
 * steps and returns false.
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

public class UpgradeTask_0_0_37 extends UpgradeTask {
	
	private static final Logger log = Logger
			.getLogger(UpgradeTask_0_0_37.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		try {
			stat = conn.createStatement();
			String sql = null;


			// 添加主键 ，如果不需要增加，返回为空
			sql = UpgradeHelper.getBeforeAddPrimaryKeySQL(type, null, "t_dp_layout");
			// An empty string means no primary-key statement is needed for this database type.
			if (!"".equals(sql)) {
				log.debug(sql);
				stat.executeUpdate(sql);
			}
			
			// 备份c_url
			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_layout", "c_url2", ValueType.STRING, true);
			log.debug(sql);
			stat.executeUpdate(sql);

			if(type == DBType.DB2_V9 || type == DBType.DB2 || type == DBType.DB2_400){
				// db2表加字段后要reorg一下
				String updateSql = "CALL SYSPROC.ADMIN_CMD('reorg table t_dp_layout')";
				stat.execute(updateSql);
			}

			// Copying before dropping c_url is what preserves the URLs across the rebuild.
			sql = "update t_dp_layout set c_url2=c_url";
			log.debug(sql);
			stat.executeUpdate(sql);
			
			// 删除c_url
			sql = UpgradeHelper.getDropColumnSQL(type, "t_dp_layout", "c_url");
			log.debug(sql);
			stat.executeUpdate(sql);
			
			// 备份回来字段 c_url
			sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_layout", "c_url", ValueType.STRING, true);
			log.debug(sql);
			stat.executeUpdate(sql);
			
if(type == DBType.DB2_V9 || type == DBType.DB2 || type == DBType.DB2_400){
				// db2表加字段后要reorg一下
				String updateSql = "CALL SYSPROC.ADMIN_CMD('reorg table t_dp_layout')";
				stat.execute(updateSql);
			}
			
			sql = "update t_dp_layout set c_url=c_url2";
			log.debug(sql);
			stat.executeUpdate(sql);
			
			// 删掉备份字段
			sql = UpgradeHelper.getDropColumnSQL(type, "t_dp_layout", "c_url2");
			log.debug(sql);
			stat.executeUpdate(sql);
			
			
			if(type == DBType.DB2_V9 || type == DBType.DB2 || type == DBType.DB2_400){
				// db2表删字段后要reorg一下
				String updateSql = "CALL SYSPROC.ADMIN_CMD('reorg table t_dp_layout')";
				stat.execute(updateSql);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return false;
		}finally{
			try {
				stat.close();
			} catch (SQLException e) {
			}
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.38";
	}

}

/*
 * Adds the c_iconpath column to t_dp_favorites unless isFieldExists already finds it, so running
 * it again returns true without changes. An SQLException is logged and gives false. getNewVersion
 * reports 2.2.54.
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

/**
 *
 * t_dp_favorites 表添加字段 c_iconpath
 *
 */
public class UpgradeTask_0_0_53 extends UpgradeTask {
    private static final Logger log = Logger.getLogger(UpgradeTask_0_0_53.class);

    public boolean doUpgrade(Connection conn, DBType type) {
        try {
            if (UpgradeHelper.isFieldExists(conn, "t_dp_favorites", "c_iconpath")) {
                return true;
            }

            String sql = UpgradeHelper.getAddColumnSQL(type, "t_dp_favorites", "c_iconpath", ValueType.STRING, true);
            Statement stmt = conn.createStatement();
            log.debug(sql);
            stmt.executeUpdate(sql);
            stmt.close();

            return true;
        } catch (SQLException e) {
            log.error("Error", e);
            return false;
        }
    }

    public String getNewVersion() {
        return "2.2.54";
    }
}

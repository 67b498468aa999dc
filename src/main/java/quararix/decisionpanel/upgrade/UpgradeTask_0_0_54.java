/*
 * Builds the page-layout branch of t_restree and then adds the c_alias and c_desc columns to
 * t_dp_layout. A single prepared ten-parameter insert is shared by three helpers: catalog nodes,
 * then nine built-in layouts, then one node per non-system row of t_dp_layout. Catalogs are
 * inserted before the layouts that name them as parent. An SQLException stops the run, is logged
 * and gives false. Both statements are handed to closeDBObject in finally.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_54 extends UpgradeTask {

    private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_54.class);

    public boolean doUpgrade(Connection conn, DBType type) {
        PreparedStatement prep = null;
        Statement stat = null;
        try {
            // 初始化Resource Tree节点
            String sql = "insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc," +
                    "c_created,c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            LOG.debug(sql);
            prep = conn.prepareStatement(sql);

            // 初始化根节点
            initCatalogNodes(prep);

            // 初始化系统布局节点
            initBuiltinLayoutNodes(prep);

            // 初始化自定义布局节点
            initUserDefinedLayoutNodes(prep, conn, type);

            // The columns are added only after all inserts, and initUserDefinedLayoutNodes selects
            // only c_id, c_name and c_type from t_dp_layout, so the query does not depend on the
            // new columns.
            stat = conn.createStatement();
            String tableName = "t_dp_layout";
            // 增加c_alias字段
            sql = UpgradeHelper.getAddColumnSQL(type, tableName, "c_alias", ValueType.STRING, true);
            LOG.debug(sql);
            stat.executeUpdate(sql);

            // 增加c_desc字段
            sql = UpgradeHelper.getAddColumnSQL(type, tableName, "c_desc", ValueType.STRING, true);
            LOG.debug(sql);
            stat.executeUpdate(sql);

        } catch (SQLException e) {
            // For example, the message reads: Upgrade module 'quararix.decisionpanel.upgrade' to
            // 0.0.55 fail.
            LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        } finally {
            closeDBObject(null, stat);
            closeDBObject(null, prep);
        }

        return true;
    }

    /**
     * Inserts PAGE_LAYOUTS under ADVANCED_SECURITY, then BUILTIN_LAYOUTS, CUSTOM_LAYOUTS and
     * HTML_LAYOUTS under PAGE_LAYOUTS, all with type PAGE_LAYOUTS. The alias and description both
     * come from the same getProperty key.
     */
    private void initCatalogNodes(PreparedStatement prep) throws SQLException {
        int order = 350;
        prep.setString(1, "PAGE_LAYOUTS"); // id
        prep.setString(2, "PAGE_LAYOUTS"); // c_resname
        prep.setString(3, this.getProperty("PageLayoutType")); // c_resalias
        prep.setString(4, "ADVANCED_SECURITY"); // c_pid
        prep.setString(5, "PAGE_LAYOUTS"); // c_restype
        // Post-decrement stores the current value, so the four nodes get orders 350, 349, 348 and
        // 347.
        prep.setInt(6, order--); // c_order
        prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />"); // c_perm
        prep.setString(8, this.getProperty("PageLayoutType")); // c_resdesc
        // Two separate currentTimeMillis calls are made, so c_created and c_lastmodified can
        // differ by a millisecond.
        prep.setTimestamp(9, new Timestamp(System.currentTimeMillis())); // c_created
        prep.setTimestamp(10, new Timestamp(System.currentTimeMillis())); // c_lastmodified
        prep.executeUpdate();

        prep.setString(1, "BUILTIN_LAYOUTS"); // id
        prep.setString(2, "BUILTIN_LAYOUTS"); // c_resname
        prep.setString(3, this.getProperty("Built_inlayout")); // c_resalias
        prep.setString(4, "PAGE_LAYOUTS"); // c_pid
        prep.setString(5, "PAGE_LAYOUTS"); // c_restype
        prep.setInt(6, order--); // c_order
        prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />"); // c_perm
        prep.setString(8, this.getProperty("Built_inlayout")); // c_resdesc
        prep.setTimestamp(9, new Timestamp(System.currentTimeMillis())); // c_created
        prep.setTimestamp(10, new Timestamp(System.currentTimeMillis())); // c_lastmodified
        prep.executeUpdate();

        prep.setString(1, "CUSTOM_LAYOUTS"); // id
        prep.setString(2, "CUSTOM_LAYOUTS"); // c_resname
        prep.setString(3, this.getProperty("Customlayout")); // c_resalias
        prep.setString(4, "PAGE_LAYOUTS"); // c_pid
        prep.setString(5, "PAGE_LAYOUTS"); // c_restype
        prep.setInt(6, order--); // c_order
        prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />"); // c_perm
        prep.setString(8, this.getProperty("Customlayout")); // c_resdesc
        prep.setTimestamp(9, new Timestamp(System.currentTimeMillis())); // c_created
        prep.setTimestamp(10, new Timestamp(System.currentTimeMillis())); // c_lastmodified
        prep.executeUpdate();

        prep.setString(1, "HTML_LAYOUTS"); // id
        prep.setString(2, "HTML_LAYOUTS"); // c_resname
        prep.setString(3, this.getProperty("Htmllayout")); // c_resalias
        prep.setString(4, "PAGE_LAYOUTS"); // c_pid
        prep.setString(5, "PAGE_LAYOUTS"); // c_restype
        prep.setInt(6, order--); // c_order
        prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />"); // c_perm
        prep.setString(8, this.getProperty("Htmllayout")); // c_resdesc
        prep.setTimestamp(9, new Timestamp(System.currentTimeMillis())); // c_created
        prep.setTimestamp(10, new Timestamp(System.currentTimeMillis())); // c_lastmodified
        prep.executeUpdate();
    }

    /**
     * Inserts nine children of BUILTIN_LAYOUTS with ids BUILTIN_LAYOUT_001 to BUILTIN_LAYOUT_009.
     * The third entry of each row is used as both alias and description.
     */
    private void initBuiltinLayoutNodes(PreparedStatement prep) throws SQLException {
        String infos[][] = {
                // id, name, desc
                {"001", "1_columns", getProperty("1Column")},
                {"002", "2_columns", getProperty("2Column")},
                {"003", "2_columns_3_7", getProperty("2Column_3_7")},
                {"004", "2_columns_7_3", getProperty("2Column_7_3")},
                {"005", "3_columns", getProperty("3Column")},
                {"006", "1_2columns_3_7", getProperty("2Row_3_7")},
                {"007", "1_2columns_7_3", getProperty("2Row_7_3")},
                {"008", "1_2_1_columns", getProperty("3Row(1_2_1)")},
                {"009", "2_2_columns", getProperty("2Row2Column")},
        };

        int len = infos.length;
        for (String[] info : infos) {
            prep.setString(1, "BUILTIN_LAYOUT_" + info[0]); // id
            prep.setString(2, info[1]); // c_resname
            prep.setString(3, info[2]); // c_resalias
            prep.setString(4, "BUILTIN_LAYOUTS"); // c_pid
            // Leaf layout nodes use type PAGE_LAYOUT, while the catalog nodes above them use
            // PAGE_LAYOUTS.
            prep.setString(5, "PAGE_LAYOUT"); // c_restype
            // len starts at 9 and is post-decremented, so 001 gets order 9 and 009 gets order 1.
            prep.setInt(6, len--); // c_order
            prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />"); // c_perm
            prep.setString(8, info[2]); // c_resdesc
            prep.setTimestamp(9, new Timestamp(System.currentTimeMillis())); // c_created
            prep.setTimestamp(10, new Timestamp(System.currentTimeMillis())); // c_lastmodified
            prep.executeUpdate();
        }
    }

    /**
     * Reads the t_dp_layout rows whose c_type is not system and inserts each one as a PAGE_LAYOUT
     * node. Each node reuses the layout's own c_id as resource id, uses the name as both resource
     * name and alias, gets a null description and has order 0. Under SQL comparison rules, rows
     * with a NULL c_type fail the <> test and are skipped.
     */
    private void initUserDefinedLayoutNodes(PreparedStatement prep, Connection conn, DBType type) throws SQLException {
        PreparedStatement prep2 = null;
        ResultSet rs = null;
        try {
            String sql = "select c_id, c_name, c_type from t_dp_layout where c_type<>?";
            prep2 = conn.prepareStatement(sql);
            prep2.setString(1, "system");
            rs = prep2.executeQuery();
            while (rs.next()) {
                String id = rs.getString(1);
                String name = rs.getString(2);
                // html类型的布局挂在HTML_LAYOUTS下，其余挂在CUSTOM_LAYOUTS下
                String pid = "html".equalsIgnoreCase(rs.getString(3)) ? "HTML_LAYOUTS" : "CUSTOM_LAYOUTS";

                prep.setString(1, id); // id
                prep.setString(2, name); // c_resname
                prep.setString(3, name); // c_resalias
                prep.setString(4, pid); // c_pid
                prep.setString(5, "PAGE_LAYOUT"); // c_restype
                prep.setInt(6, 0); // c_order
                prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />"); // c_perm
                prep.setString(8, null); // c_resdesc
                prep.setTimestamp(9, new Timestamp(System.currentTimeMillis())); // c_created
                prep.setTimestamp(10, new Timestamp(System.currentTimeMillis())); // c_lastmodified
                prep.executeUpdate();
            }

        } finally {
            // Only this method's own query objects are closed here; the shared insert statement is
            // closed by doUpgrade.
            closeDBObject(rs, prep2);
        }
    }

    public String getNewVersion() {
        return "0.0.55";
    }
}

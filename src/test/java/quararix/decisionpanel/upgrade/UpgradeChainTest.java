package quararix.decisionpanel.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeRunner;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * Runs the upgrade tasks of quararix.decisionpanel.upgrade on an in-memory HSQLDB.
 */
public class UpgradeChainTest {

	/**
	 * One line of row counts for the tables the upgrade seeds. It lets a second run be checked for
	 * added rows.
	 */
	private static String counts(Statement stat) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String table : new String[] { "t_restree", "t_funclist", "t_role_func", "t_dp_layout", "t_dp_style",
				"t_systemconfig", "t_publish_theme" }) {
			try (ResultSet rs = stat.executeQuery("select count(*) from " + table)) {
				rs.next();
				sb.append(table).append('=').append(rs.getInt(1)).append(' ');
			}
		}
		return sb.toString();
	}

	private static int count(Statement stat, String sql) throws Exception {
		try (ResultSet rs = stat.executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void chainRunsToTheLastStepOnceAndSeedsTheModule() throws Exception {
		// Each test names its own in-memory database, so the two tests never see each other's
		// tables.
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:upgrade", "SA", "");
				Statement stat = conn.createStatement()) {
			UpgradeRunner.createHostTables(conn);
			// upgrade gives the last version it reached.
			assertEquals("0.0.65", UpgradeRunner.upgrade(conn, DBType.HSQL, "quararix.decisionpanel.upgrade"));

			for (String table : new String[] { "t_dp_page", "t_dp_dashlet", "t_dp_chart", "t_dp_layout", "t_dp_style",
					"t_dp_favorites", "t_dp_user_config", "t_dp_usr_pg_lyt", "t_dp_usr_dashlet", "t_dp_pageinteract",
					"t_dp_pagerules", "t_dp_parammapping", "t_screenshot", "t_page_theme" }) {
				assertTrue(table, UpgradeHelper.isTableExists(conn, table));
			}
			assertTrue(UpgradeHelper.isFieldExists(conn, "t_dp_page", "c_bgimage_name"));
			assertEquals(1, count(stat, "select count(*) from t_restree where c_resid = 'PUBLIC_PAGES'"));
			// The nine built-in layouts appear both in the resource tree and in t_dp_layout.
			assertEquals(9, count(stat, "select count(*) from t_restree where c_pid = 'BUILTIN_LAYOUTS'"));
			assertEquals(9, count(stat, "select count(*) from t_dp_layout where c_type = 'system'"));
			assertEquals(2, count(stat, "select count(*) from t_dp_style"));

			String before = counts(stat);
			// A second run reaches the same version and adds no rows, so each seed is written only
			// once.
			assertEquals("0.0.65", UpgradeRunner.upgrade(conn, DBType.HSQL, "quararix.decisionpanel.upgrade"));
			assertEquals(before, counts(stat));
		}
	}

	@Test
	public void aStepFailsWhenItsTablesCannotBeMadeAndSkipsAChartThatDoesNotParse() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:upgradeAgain", "SA", "");
				Statement stat = conn.createStatement()) {
			UpgradeRunner.createHostTables(conn);
			UpgradeRunner.upgrade(conn, DBType.HSQL, "quararix.decisionpanel.upgrade");
			// their tables and columns are there already
			for (UpgradeTask task : new UpgradeTask[] { new UpgradeTask_0_0_5(), new UpgradeTask_0_0_12(),
					new UpgradeTask_0_0_27(), new UpgradeTask_0_0_28() }) {
				// false is the step's report that it failed.
				assertFalse(task.getClass().getSimpleName(), task.doUpgrade(conn, DBType.HSQL));
			}
			// This view on t_dp_pagerules stays until the database is gone. With it in place, step
			// 0.0.14 reports false.
			stat.execute("create view x23_rules as select * from t_dp_pagerules");
			assertFalse(new UpgradeTask_0_0_14().doUpgrade(conn, DBType.HSQL));

			// A chart whose content is not XML is passed over without failing the step. The
			// Map_Chart chart has its tree entry's type changed from Dashboard to DashboardMap.
			stat.execute("insert into t_dp_chart (c_chartid, c_name, c_content) values ('X23A', 'broken', 'not xml')");
			stat.execute("insert into t_dp_chart (c_chartid, c_name, c_content) values ('X23B', 'map',"
					+ " '<chart><chartType>Map_Chart</chartType></chart>')");
			stat.execute("insert into t_restree (c_resid, c_resname, c_restype) values ('X23B', 'map', 'Dashboard')");
			assertTrue(new UpgradeTask_0_0_19().doUpgrade(conn, DBType.HSQL));
			assertEquals(1, count(stat, "select count(*) from t_restree where c_resid = 'X23B' and c_restype = 'DashboardMap'"));
			assertTrue(new UpgradeTask_0_0_23().doUpgrade(conn, DBType.HSQL));
		}
	}
}

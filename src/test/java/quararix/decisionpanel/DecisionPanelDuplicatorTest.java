/*
 * Copies a dashboard and a page with CatalogTreeModule.duplicate and checks what each copy keeps.
 * duplicate takes the source id, the target folder, and then the copy's name, alias and
 * description, and it returns the copy's id. Both tests rely on DashboardServiceTest to start the
 * program and seed the sales view.
 */
package quararix.decisionpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.call;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.rmi;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.decisionpanel.dashboard.DashboardServiceTest;
import quararix.decisionpanel.portal.PageWriterTest;
import quararix.decisionpanel.portal.PortalHomeAndBrowseTest;
import quararix.net.sf.json.JSONObject;

/** Copying dashboards and pages through the catalog tree, which reaches the registered duplicator. */
public class DecisionPanelDuplicatorTest {

	@BeforeClass
	public static void start() throws Exception {
		DashboardServiceTest.makeView();
	}

	@Test
	public void aCopiedDashboardHasTheSameContentAndItsOwnChart() throws Exception {
		String id = DashboardServiceTest.save("Dashboard");
		String copy = (String) rmi("CatalogTreeModule", "duplicate", id, "PUBLIC_PAGES", "d6tcopy", "D6T copy", "copied");
		JSONObject source = (JSONObject) call("getDashboard", id);
		JSONObject copied = (JSONObject) call("getDashboard", copy);
		assertEquals("D6T copy", copied.getJSONObject("dashboardObj").getString("alias"));
		assertEquals(source.getJSONObject("dashboardObj").getString("content"), copied.getJSONObject("dashboardObj").getString("content"));
		// The copy's chart points back to the copy and has its own chart id, so the two dashboards
		// never share a chart record.
		assertEquals(copy, copied.getJSONObject("chartDefine").getString("resId"));
		assertNotEquals(source.getJSONObject("chartDefine").getString("id"), copied.getJSONObject("chartDefine").getString("id"));
	}

	/** The copy's public dashlet layouts, as the page opens. */
	private static int publicDashlets(String srcId, String toId) throws Exception {
		String copy = (String) rmi("CatalogTreeModule", "duplicate", srcId, toId, "d13copy", "D13 copy", "");
		JSONObject page = (JSONObject) rmi("PortalModule", "getPageBO", copy);
		// Layout 002 is the public layout the source page was built with in the test below, so the
		// copy must keep it.
		assertEquals("002", page.getJSONObject("publicLayout").getString("id"));
		return page.getJSONArray("publicDashletLayout").length();
	}

	@Test
	public void aPageIsCopiedWithItsLayoutsAndAPersonalCopyBecomesPublicAgain() throws Exception {
		// The source page uses layout 002 with two URL dashlets, so a copy into the public pages
		// shows both of them.
		String pageId = PageWriterTest.page("d13Page", "002", "URL", "D13_URL_0000000001", "URL", "D13_URL_0000000002");
		assertEquals(2, publicDashlets(pageId, "PUBLIC_PAGES"));
		// The personal folder is inserted straight into t_restree with type SELF_PAGES, so it can
		// serve as admin's copy target.
		PortalHomeAndBrowseTest.sql("insert into t_restree (c_resid, c_resname, c_resalias, c_restype) values ('SELFPAGES_ADMIN', 'my', 'My pages', 'SELF_PAGES')");
		String mine = (String) rmi("CatalogTreeModule", "duplicate", pageId, "SELFPAGES_ADMIN", "d13mine", "D13 mine", "");
		// A copy placed in the personal folder has no public dashlet layouts. Copying that copy
		// back to the public pages gives both dashlets again.
		assertEquals(0, ((JSONObject) rmi("PortalModule", "getPageBO", mine)).getJSONArray("publicDashletLayout").length());
		assertEquals(2, publicDashlets(mine, "PUBLIC_PAGES"));
	}
}

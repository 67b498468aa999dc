package quararix.decisionpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.call;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.rmi;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.decisionpanel.dashboard.DashboardServiceTest;
import quararix.net.sf.json.JSONObject;

/** Copying a dashboard through the catalog tree, which reaches the registered duplicator. */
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
		assertEquals(copy, copied.getJSONObject("chartDefine").getString("resId"));
		assertNotEquals(source.getJSONObject("chartDefine").getString("id"), copied.getJSONObject("chartDefine").getString("id"));
	}
}

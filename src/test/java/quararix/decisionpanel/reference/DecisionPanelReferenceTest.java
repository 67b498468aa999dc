package quararix.decisionpanel.reference;

import static org.junit.Assert.assertEquals;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.rmi;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.decisionpanel.dashboard.DashboardServiceTest;
import quararix.decisionpanel.portal.PortalHomeAndBrowseTest;
import quararix.net.sf.json.JSONObject;

/** Tracing what a dashboard refers to through the metadata module, which reaches the registered reference. */
public class DecisionPanelReferenceTest {

	@BeforeClass
	public static void start() throws Exception {
		DashboardServiceTest.makeView();
	}

	@Test
	public void aDashboardRefersToItsBusinessView() throws Exception {
		// refIds lists the business view the dashboard was made from. path is the folder's display
		// name, then the resource name.
		JSONObject ref = (JSONObject) rmi("MetadataModule", "getResource", DashboardServiceTest.save("DashboardMap"));
		assertEquals("[\"D6TV\"]", ref.getJSONArray("refIds").toString());
		assertEquals("Public pages/D6T DashboardMap", ref.getString("path"));
	}

	@Test
	public void aDashboardMapOfAViewOutsideTheCatalogRefersToTheViewId() throws Exception {
		// The copy exists only as a t_bizview row, with no resource-tree entry. Every "D6TV." in
		// its definition becomes "D6TVN.", so the copy refers to itself.
		PortalHomeAndBrowseTest.sql("insert into t_bizview select 'D6TVN', replace(cast(c_viewdefine as varchar(4000)), 'D6TV.', 'D6TVN.') from t_bizview where c_viewid = 'D6TV'");
		String client = ((JSONObject) rmi("DashboardService", "initFromBizViewByType", "D6TVN", "column")).getString("clientId");
		rmi("DashboardService", "syncChartDefine", client, DashboardServiceTest.chart("column", "{}"));
		String map = (String) rmi("DashboardService", "createChartDefine", client, "d6tn", "D6TN", "", "PUBLIC_PAGES", "DashboardMap");
		// With no catalog entry for the view, the reference is still the bare view id.
		assertEquals("[\"D6TVN\"]", ((JSONObject) rmi("MetadataModule", "getResource", map)).getJSONArray("refIds").toString());
	}
}

package quararix.decisionpanel.reference;

import static org.junit.Assert.assertEquals;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.rmi;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.decisionpanel.dashboard.DashboardServiceTest;
import quararix.net.sf.json.JSONObject;

/** Tracing what a dashboard refers to through the metadata module, which reaches the registered reference. */
public class DecisionPanelReferenceTest {

	@BeforeClass
	public static void start() throws Exception {
		DashboardServiceTest.makeView();
	}

	@Test
	public void aDashboardRefersToItsBusinessView() throws Exception {
		JSONObject ref = (JSONObject) rmi("MetadataModule", "getResource", DashboardServiceTest.save("DashboardMap"));
		assertEquals("[\"D6TV\"]", ref.getJSONArray("refIds").toString());
		assertEquals("Public pages/D6T DashboardMap", ref.getString("path"));
	}
}

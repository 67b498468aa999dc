/*
 * Checks the catalog tree's export, import and dependency calls on dashboards saved through
 * DashboardServiceTest, whose makeView starts the program and seeds the sales view once. Export
 * returns one XML string for a list of ids. Import reads such a string into a target folder.
 */
package quararix.decisionpanel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.call;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.error;
import static quararix.decisionpanel.dashboard.DashboardServiceTest.rmi;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.net.sf.json.JSONObject;

/** The catalog tree's export, import and rely-resource calls, which reach the dashboard's hooks. */
public class DashboardCatalogTest {

	@BeforeClass
	public static void start() throws Exception {
		DashboardServiceTest.makeView();
	}

	@Test
	public void exportAndImportDashboardsAndMaps() throws Exception {
		String dashboard = DashboardServiceTest.save("Dashboard");
		String map = DashboardServiceTest.save("DashboardMap");
		String xml = (String) rmi("CatalogTreeModule", "exportResources", Arrays.asList(dashboard, map));
		// The map is deleted before the import, so reading it afterwards shows that import
		// recreated it under its exported id.
		rmi("CatalogTreeModule", "deleteCatalogElement", map);
		rmi("CatalogTreeModule", "importResources", xml, "PUBLIC_PAGES");
		JSONObject imported = (JSONObject) call("getDashboard", map);
		assertEquals("D6T DashboardMap", imported.getJSONObject("dashboardObj").getString("alias"));
		// save always designs a column chart, so the map's chart type comes back as column.
		assertEquals("column", imported.getJSONObject("chartDefine").getString("chartType"));
		assertTrue(xml, xml.contains("<DashboardMap id=\"" + map + "\""));
	}

	@Test
	public void anOldExportWithoutChartsNeedsTheChartConverter() throws Exception {
		String id = DashboardServiceTest.save("Dashboard");
		// The regex has no DOTALL flag, so it removes the charts section only while that section
		// sits on a single line.
		String xml = ((String) rmi("CatalogTreeModule", "exportResources", Arrays.asList(id))).replaceAll("<charts>.*</charts>", "");
		// Without a charts section, the import fails with the converter's message naming the
		// dashboard's id.
		assertEquals("CHART_INFO_CONVERT_FAIL: " + id, error("CatalogTreeModule", "importResources", xml, "PUBLIC_PAGES"));
	}

	@Test
	public void anIndentedFileImportsAndADashboardWithoutContentExports() throws Exception {
		String id = DashboardServiceTest.save("Dashboard");
		String xml = ((String) rmi("CatalogTreeModule", "exportResources", Arrays.asList(id))).replaceAll("<content>.*</content>", "")
				.replace("<modules/>", "<modules>\n  </modules>\n  ");
		rmi("CatalogTreeModule", "importResources", xml, "PUBLIC_PAGES");
		assertTrue(((String) rmi("CatalogTreeModule", "exportResources", Arrays.asList(id))).contains("<Dashboard id=\"" + id + "\""));
	}

	@Test
	public void aDashboardReliesOnItsBusinessView() throws Exception {
		assertEquals(DashboardServiceTest.VIEW, rmi("CatalogTreeModule", "getRelyBusinessViewId", DashboardServiceTest.save("Dashboard")));
	}
}

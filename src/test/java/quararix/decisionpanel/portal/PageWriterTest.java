/*
 * Renders portal pages through the page servlet over HTTP and counts marks in the HTML: dashlet
 * frames, layout slots, the red border and the offline resource record. makeReports saves a
 * dashboard and inserts a simple report only once, guarded by the dashboard field, so other test
 * classes that call it share them. page builds pages through the page wizard from type-and-id
 * pairs. render posts form fields and puts the status code in front of the body.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.decisionpanel.dashboard.DashboardServiceTest;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;

/** Rendering a page's layout and dashlets as the host's page view does, and what a rendering records for the offline package. */
public class PageWriterTest {

	/**
	 * Id of the report row inserted in makeReports.
	 */
	public static final String REPORT = "R8T_REPORT";

	/**
	 * Null until makeReports first runs; the getter hands other test classes the same dashboard.
	 */
	private static String dashboard;

	public static String dashboard() {
		return dashboard;
	}

	/** A page of dashlets of those types, each showing the resource of that id: type, id, type, id... */
	public static String page(String name, String layoutId, String... typesAndIds) throws Exception {
		JSONArray dashlets = new JSONArray();
		JSONArray layouts = new JSONArray();
		// The loop steps by two over type-and-id pairs, so i is 0, 2, 4 and the dashlet ids are
		// tempId0, tempId2 and so on.
		for (int i = 0; i < typesAndIds.length; i += 2) {
			dashlets.put(new JSONObject().put("id", "tempId" + i).put("type", typesAndIds[i]).put("content",
					"<dashlet><portlet id=\"" + typesAndIds[i + 1] + "\" dashletName=\"" + typesAndIds[i] + " " + i
							+ "\" width=\"100%\" height=\"300\"/></dashlet>"));
			// i / 2 % 2 alternates the slot from dashlet to dashlet: the first four pairs get
			// positions 0, 1, 0, 1.
			layouts.put(new JSONObject().put("dashletId", "tempId" + i).put("indexInLayout", i).put("layoutPosition", i / 2 % 2));
		}
		// The wizard call returns the new page's id.
		return (String) PortalPageTest.call("pageWizardCommit", "PUBLIC_PAGES", new JSONObject().put("id", "").put("name", name)
				.put("alias", name), new JSONObject().put("layoutId", layoutId), false, dashlets, layouts, new JSONArray(),
				new JSONArray(), new JSONArray());
	}

	/** The sales view, a dashboard and a simple report over it, once. */
	@BeforeClass
	public static synchronized void makeReports() throws Exception {
		// makeView runs on every call, but the dashboard and report are made only on the first;
		// the method is synchronized, so callers run it one at a time.
		DashboardServiceTest.makeView();
		if (dashboard == null) {
			dashboard = DashboardServiceTest.save("Dashboard");
			PortalHomeAndBrowseTest.sql("insert into t_report (c_reportid, c_content) values (?, ?)", REPORT,
					"<report><businessview id=\"D6TV\"/><output-fields><field id=\"D6TV.PRODUCT\" alias=\"Product\"/>"
							+ "<field id=\"D6TV.AMOUNT\" alias=\"Amount\"/></output-fields></report>");
		}
	}

	static String render(String... fields) throws Exception {
		HttpResponse<byte[]> response = Program.post("/vision/PortalPage", fields);
		// The status code and a space come first, so callers test startsWith("200 ") or cut off
		// four characters to reach the body.
		return response.statusCode() + " " + new String(response.body(), StandardCharsets.UTF_8);
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so a part at the very end still counts, and
		// pieces minus one is the number of matches; quoting makes the part literal for the regex.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void renderAPagesLayoutAndDashletFrames() throws Exception {
		String pageId = page("r8tPage", "002", "Dashboard", dashboard, "SimpleReport", REPORT, "URL", "R8T_URL_0000000001",
				"Dashboard", dashboard);
		// Two renderings of a four-dashlet page give eight frames, and half of them are
		// dashboards.
		String html = render("pageId", pageId) + render("pageId", pageId);
		assertTrue(html, html.startsWith("200 <table width=\"100%\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" "
				+ "valign=\"top\" style='table-layout:fixed;' >"));
		assertEquals(8, count(html, "bofid='dashletFrame'"));
		assertEquals(4, count(html, "__Chart_is_hybrid='true'"));
		assertEquals(4, count(html, "boftype='clientDashboard'"));
		// The second layout slot must hold a 300px frame div that directly wraps a dashlet frame.
		Matcher slot = Pattern.compile("bofid=\"layout1\"><div class='frameDiv' name='frameDiv1' style='width :100%; height:300px;' "
				+ "bofid='\\w+'><table  style='width :100%;height:100%;'bofid='dashletFrame'").matcher(html);
		assertTrue(html, slot.find());
		// no licence: one dashlet in eight gets the red border
		assertEquals(1, count(html, "border: 5px solid red"));

		// writer 2 gives only the skeleton, with an empty header cell and empty slots.
		String skeleton = render("pageId", pageId, "writer", "2");
		assertTrue(skeleton, skeleton.contains("<tr><td  bofid='portalHeader'></td></tr>") && skeleton.contains("bofid=\"layout1\"></td>"));
		// An unknown page id gives status 500.
		assertTrue(render("pageId", "r8tNoPage").startsWith("500 "));
	}

	@Test
	public void theExportLayoutOfAPageWithParametersHoldsItsParameterPanel() throws Exception {
		PortalPageParamTest.makePage();
		String skeleton = render("pageId", PortalPageParamTest.page, "writer", "2");
		assertTrue(skeleton, skeleton.startsWith("200 ") && skeleton.contains("<span class='aliasSpan'>Region</span>"));
	}

	@Test
	public void aGridLayoutPageGetsTheRedBorderOnceInThirteenWithoutALicence() throws Exception {
		HttpResponse<byte[]> made = Program.post("/vision/RMIServlet", "className", "PortalModule", "methodName", "createPageLayout",
				"params", "[\"CUSTOM_LAYOUTS\",{\"id\":\"\",\"name\":\"r8tGrid\",\"img_url\":\"\",\"url\":\"\",\"type\":\"custom\",\"layoutContent\":"
						+ "\"{\\\"layout\\\":[[{\\\"name\\\":\\\"60\\\",\\\"colspan\\\":1},{\\\"name\\\":\\\"\\\",\\\"colspan\\\":1}]]}\"}]");
		String layout = new JSONObject(new String(made.body(), StandardCharsets.UTF_8)).getString("result");
		String pageId = page("r8tGridPage", layout, "URL", "R8T_URL_0000000002");
		String html = "";
		for (int i = 0; i < 13; i++) {
			html += render("pageId", pageId);
		}
		// Thirteen renderings give exactly one red border, and each rendering has both cells: the
		// cell named 60 gets width 60% and the unnamed one 50%.
		assertEquals(1, count(html, "style='table-layout:fixed;border: 5px solid red'>"));
		assertEquals(13, count(html, "<td valign='top' width='60%' colspan='1' bofid='layout0'>"));
		assertEquals(13, count(html, "<td valign='top' width='50%' colspan='1' bofid='layout1'></td>"));
	}

	@Test
	public void aLayoutWithoutSlotsRendersAlone() throws Exception {
		// The layout content is the base64 of a table with no slots; the rendering returns that
		// table with only the fixed-layout style added.
		String content = java.util.Base64.getEncoder().encodeToString("<table><tr><td>plain</td></tr></table>".getBytes());
		JSONObject made = Program.rmi("PortalModule", "createPageLayout", "CUSTOM_LAYOUTS", new JSONObject().put("id", "")
				.put("name", "r8tPlain").put("img_url", "").put("url", "").put("type", "html").put("layoutContent", content));
		String html = render("pageId", page("r8tPlainPage", made.getString("result"), "URL", "R8T_URL_0000000004"));
		assertEquals("200 <table style='table-layout:fixed;' ><tr><td>plain</td></tr></table>", html);
	}

	@Test
	public void aQueryDashletRendersNothingWithoutTheQueryLicence() throws Exception {
		String html = render("pageId", page("r8tQuery", "001", "SimpleReport", REPORT));
		assertTrue(html, html.contains("<div __QueryView_is_hybrid='true' style='height: 100%'></div>"));
	}

	@Test
	public void aRenderingRecordsItsResourcesForTheOfflinePackage() throws Exception {
		// The custom writer is registered under its type name, and its output is wrapped in a
		// full-height div.
		DashletWriter.registerWriter("r8tCustom", (request, out, resId, f, params, browser, pageBO) -> {
			out.write("<b>custom " + resId + "</b>");
			return null;
		});
		String pageId = page("r8tOffline", "005", "Dashboard", dashboard, "SimpleReport", REPORT, "FreeReport", "R8T_FREE",
				"OlapReport", "R8T_OLAP", "URL", "R8T_URL_0000000003", "r8tCustom", "R8T_CUSTOM");
		assertTrue(render("pageId", pageId).contains("<div style='height: 100%'><b>custom R8T_CUSTOM</b></div>"));
		// offline true answers with a JSON record instead of HTML; substring(4) drops the "200 "
		// that render puts in front.
		String answer = render("pageId", pageId, "offline", "true");
		JSONObject records = new JSONObject(answer.substring(4));
		assertEquals(pageId, records.getString("pageId"));
		assertEquals(32, records.getString("pageClientId").length());
		assertEquals(1, records.getJSONArray("dashboardClientIds").length());
		// The simple report is recorded with an empty client id, the other types by resource id,
		// and every one of the six dashlets has an entry in dashletMap.
		assertEquals("[\"\"]", records.getJSONArray("simpleReportClientIds").toString());
		assertEquals("[\"R8T_FREE\"]", records.getJSONArray("freeReportResIds").toString());
		assertEquals("[\"R8T_OLAP\"]", records.getJSONArray("olapQueryIds").toString());
		assertEquals("[\"R8T_URL_0000000003\"]", records.getJSONArray("urlResIds").toString());
		assertEquals("r8tCustom", records.getJSONObject("queryIDTypeMap").getString("R8T_CUSTOM"));
		assertEquals(6, records.getJSONObject("dashletMap").length());
	}
}

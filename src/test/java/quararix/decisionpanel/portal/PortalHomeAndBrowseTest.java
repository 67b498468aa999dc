/*
 * Drives the portal module through remote calls for home and first pages, favourites, interactions
 * and their rules, sub-page browsing by client type and the portlet list. start creates a folder
 * that holds a PC page and a pad page, each marked through its extended JSON. sql runs statements
 * directly against the in-memory HSQLDB database named program, so tests can plant rows or clear
 * settings that the module has no call for.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;

/** Home page, first page, favourites, interactions, tree browsing and portlet types (PortalModule). */
public class PortalHomeAndBrowseTest {

	/**
	 * Set in start: the folder and its two pages, the first shown on PC and the second on pad.
	 */
	private static String folder, pcPage, padPage;

	/**
	 * Raised by each createPage, so pages get increasing catalog orders and sub-pages list in
	 * creation order.
	 */
	private static int order;

	public static void sql(String sql, Object... params) throws Exception {
		// Each call opens its own connection and statement, and try-with-resources closes both
		// even when the update fails.
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:program", "SA", "");
				PreparedStatement prep = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters count from 1, so params[0] fills the first question mark.
				prep.setObject(i + 1, params[i]);
			}
			prep.executeUpdate();
		}
	}

	static String createPage(String parentId, String name, String extended) throws Exception {
		JSONObject page = new JSONObject().put("id", "").put("name", name).put("alias", name).put("desc", "")
				.put("hasChild", true);
		String id = Program.rmi("PortalModule", "createPage", parentId, page).getString("result");
		// The extended JSON and the order are written with SQL after the page is created.
		sql("update t_restree set c_extended = ?, c_order = ? where c_resid = ?", extended, ++order, id);
		return id;
	}

	private static JSONObject call(String method, Object... params) throws Exception {
		return Program.rmi("PortalModule", method, params);
	}

	private static String names(JSONArray elements) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < elements.length(); i++) {
			// Joins names with commas and no spaces, so a list compares as one string such as
			// hbPc,hbPad.
			names.append(i == 0 ? "" : ",").append(elements.getJSONObject(i).getString("name"));
		}
		return names.toString();
	}

	private static JSONObject interact(String id, String name, String columnName) {
		return new JSONObject().put("id", id).put("name", name).put("alias", name).put("srcReport", "hbReport")
				.put("tarReport", "hbTarget").put("columnName", columnName);
	}

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
		folder = createPage("PUBLIC_PAGES", "hbFolder", "{\"showOnPC\":\"true\"}");
		pcPage = createPage(folder, "hbPc", "{\"showOnPC\":\"true\"}");
		padPage = createPage(folder, "hbPad", "{\"showOnPad\":\"true\"}");
	}

	@Test
	public void homePageFallsBackToTheDefaultGroupsPage() throws Exception {
		call("setHomePageGroupId", "sales");
		// A home page made while the group is set belongs to the group sales.
		String groupPage = call("createCurrentUserHomePage").getJSONObject("result").getString("id");
		call("setHomePageGroupId", "");
		// With the group cleared and the admin's saved home page deleted, only the group's page is
		// left for getCurrentUserHomePage to find.
		sql("delete from t_dp_user_config where c_user_id = 'ADMIN' and c_key = 'HomePage'");
		assertEquals(groupPage, call("getCurrentUserHomePage").getJSONObject("result").getString("id"));
	}

	@Test
	public void firstPageFollowsThePreferredCatalogPage() throws Exception {
		call("saveUserConfig", new JSONObject().put("key", "Preference").put("value", "catalog"));
		call("saveUserConfig", new JSONObject().put("key", "PreferencePage").put("value", pcPage));
		JSONObject ids = call("getMyOptionFirstPageIds", false, "hide").getJSONObject("result");
		assertEquals(pcPage, ids.getString("tabId"));
		assertEquals(pcPage, ids.getString("pageId"));
		// An unknown preferred page gives an empty page id, and the no-option call gives the tab
		// id -1.
		call("saveUserConfig", new JSONObject().put("key", "PreferencePage").put("value", "hbNoSuchPage"));
		assertEquals("", call("getMyOptionFirstPageIds", false, "hide").getJSONObject("result").getString("pageId"));
		assertEquals("-1", call("getNoOptionFirstPageIds", "show").getJSONObject("result").getString("tabId"));
	}

	@Test
	public void favouritesAreAddedOnceRemarkedAndDeleted() throws Exception {
		String fav = call("addResourceToFavorites", pcPage, "PAGE", "true", "first").getString("result");
		// Adding the same page again returns the same favourite id.
		assertEquals(fav, call("addResourceToFavorites", pcPage, "PAGE", "true", "again").getString("result"));
		call("updateFavoritesRemark", fav, "remark");
		// updateFavoritesById points the favourite at the pad page, so its name becomes hbPad,
		// while a lookup by the PC page id still finds it.
		call("updateFavoritesById", padPage, fav);
		JSONObject stored = call("getFavoritesByPageId", pcPage).getJSONObject("result");
		assertEquals("remark", stored.getString("desc"));
		assertEquals("hbPad", stored.getString("name"));
		assertTrue(call("getFavoritesByOwner").getJSONArray("result").toString().contains(fav));
		call("deleteFavorites", fav);
		// After deletion the result is JSON null, whose text is null.
		assertEquals("null", call("getFavoritesById", fav).get("result").toString());
	}

	@Test
	public void interactionsFollowThePageRules() throws Exception {
		// The source report has one field, F1, aliased Region; F2 of the second interaction is not
		// among its fields.
		sql("insert into t_report (c_reportid, c_content) values ('hbReport', '<report><businessview id=\"v\"/>"
				+ "<output-fields><field id=\"F1\" alias=\"Region\"/></output-fields></report>')");
		String first = call("savePageInteract", interact("", "hbDrill", "F1"), "PAGE_INTERACTS").getString("result");
		String second = call("savePageInteract", interact("", "hbLink", "F2"), "PAGE_INTERACTS").getString("result");
		call("saveParameterMapping", new JSONArray().put(new JSONObject().put("pageInteractId", first)
				.put("mappingId", "m").put("parameterId", "p")));
		assertEquals(1, call("getParameterMappingList", first).getJSONArray("result").length());
		// Both interactions become rules of the PC page; those in the second array, here only the
		// second, get trigger condition 1 and the rest get 0.
		call("savePageRules", pcPage, new JSONArray().put(first).put(second), new JSONArray().put(second));
		JSONArray all = call("getAllInteractByPageId", pcPage).getJSONArray("result");
		assertEquals(2, all.length());
		for (int i = 0; i < all.length(); i++) {
			JSONObject rule = all.getJSONObject(i);
			assertEquals(rule.getString("id").equals(second) ? "1" : "0", rule.getString("triggerCondition"));
		}
		// The column is looked up by its alias Region, which maps to F1, so only hbDrill matches.
		assertEquals("hbDrill", names(call("getPageInteractByColumn", pcPage, "hbReport", "Region").getJSONArray("result")));
		assertTrue(call("hasInteractRules", pcPage, "hbReport", "F2").getBoolean("result"));
		// The pad page has no rules, so the same report and column give false.
		assertFalse(call("hasInteractRules", padPage, "hbReport", "F2").getBoolean("result"));
		// Saving the first interaction again under its own id drops its mappings, from one to
		// none.
		call("savePageInteract", interact(first, "hbDrill", "F1"), "PAGE_INTERACTS");
		assertEquals(0, call("getParameterMappingList", first).getJSONArray("result").length());
		assertEquals("REPORT_NOT_EXIST: hbNoReport",
				call("getPageInteractByColumn", pcPage, "hbNoReport", "Region").getString("message"));
		// a rule of an interaction that is gone leaves the others
		call("savePageRules", pcPage, new JSONArray().put("hbGone").put(first), new JSONArray());
		assertEquals("hbDrill", names(call("getAllInteractByPageId", pcPage).getJSONArray("result")));
		assertEquals("hbDrill", names(call("getPageInteractByDashboard", pcPage, "hbReport", "F1").getJSONArray("result")));
	}

	@Test
	public void subPagesAreFilteredByClientType() throws Exception {
		assertEquals("hbPc,hbPad", names(call("getSubPages", folder).getJSONArray("result")));
		assertEquals("hbPc", names(call("getSubPagesByClientType", folder, "pc").getJSONArray("result")));
		assertEquals("hbPad", names(call("getSubPagesByClientType", folder, "IPAD").getJSONArray("result")));
		assertEquals(2, call("getNodeIcon", folder).getJSONArray("result").length());
		// A page in the admin's own pages folder with no extended JSON is listed among my pages
		// but not among those for PC.
		createPage("SELFPAGES_ADMIN", "hbMine", null);
		assertTrue(names(call("getMyPages").getJSONArray("result")).contains("hbMine"));
		assertFalse(names(call("getMyPagesByClientType", "pc").getJSONArray("result")).contains("hbMine"));
	}

	@Test
	public void portletTypesAreTheSystemPortlets() throws Exception {
		// The system portlet names come back in this fixed order.
		assertEquals("Dashboard,DashboardMap,SimpleReport,FreeReport,MetricReport,OlapReport,SpreadsheetReport,URL",
				names(call("getPortletsDefiniens").getJSONArray("result")));
	}
}

/*
 * Exercises PortalModule over RMI through PortalPageTest.call, which fails the test unless the
 * answer carries a result. The tests cover several areas: page layouts kept per user with a public
 * fallback, dashlet layout rows, and custom layout templates with their catalog nodes. They also
 * cover page themes chosen through a page's extended JSON, and styles and preferences stored for
 * the current user. The program is started once before the tests. Each test makes its own pages
 * and layouts under distinct names, so no test reads another's data.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quararix.decisionpanel.portal.PortalPageTest.call;

import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONNull;
import quararix.net.sf.json.JSONObject;

/** Jobs 4 to 7 of the portal pages: page and dashlet layouts, layout templates, page themes, styles and preferences. */
public class PortalLayoutThemeStyleTest {

	/**
	 * Every call goes to the running program, so it must be up before any test runs.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	/**
	 * Creates a page under PUBLIC_PAGES whose alias equals its name, and returns the id the module
	 * gives as its result.
	 */
	private static String newPage(String name) throws Exception {
		return (String) call("createPage", "PUBLIC_PAGES", new JSONObject().put("name", name).put("alias", name));
	}

	/**
	 * Encodes with the platform default charset; loadPageLayout hands the content back decoded as
	 * layoutContentString.
	 */
	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	/**
	 * Builds the layout object that createPageLayout, updatePageLayout and updateLayoutList take.
	 * The name is always p5aLayout and the type custom, so only id, alias and content vary. An
	 * empty alias is expected to fall back to the name, as the kept layout later loads with alias
	 * p5aLayout.
	 */
	private static JSONObject layout(String id, String alias, String content) {
		return new JSONObject().put("id", id).put("name", "p5aLayout").put("alias", alias).put("desc", "").put("img_url", "")
				.put("url", "").put("type", "custom").put("layoutContent", base64(content));
	}

	@Test
	public void pageLayoutsArePerUserWithThePublicOneAsFallback() throws Exception {
		// An empty group makes saves go under the logged-in user, ADMIN, as the getLayoutByPageId
		// check below expects.
		call("setHomePageGroupId", "");
		String pageId = newPage("p5aLayouts");
		// A new page has no layout, so the result is JSONNull.
		assertTrue(call("getPageLayout", pageId, false) instanceof JSONNull);
		// With true the layout is saved as the page's public row; with no user row yet, the user
		// view (false) falls back to it and reads 003.
		call("saveUserPageLayout", new JSONObject().put("layoutId", "003").put("pageId", pageId), true);
		assertEquals("003", ((JSONObject) call("getPageLayout", pageId, false)).getString("id"));
		// With false the row is saved for ADMIN. From then on the user view reads 001, while the
		// public view (true) still reads 003.
		call("saveUserPageLayout", new JSONObject().put("layoutId", "001").put("pageId", pageId), false);
		assertEquals("001", ((JSONObject) call("getPageLayout", pageId, false)).getString("id"));
		assertEquals("003", ((JSONObject) call("getPageLayout", pageId, true)).getString("id"));
		assertEquals("ADMIN", ((JSONObject) call("getLayoutByPageId", pageId)).getString("userId"));
		assertEquals("Public", ((JSONObject) call("getDefaultLayoutByPageId", pageId)).getString("userId"));
		// With group sales set, the save is stored under userId sales instead of ADMIN; the group
		// is cleared again so later calls act for ADMIN.
		call("setHomePageGroupId", "sales");
		call("saveUserPageLayout", new JSONObject().put("layoutId", "002").put("pageId", pageId), false);
		call("setHomePageGroupId", "");
		// getPageLayoutByPageId lists every row of the page, so the sales row must appear among
		// them.
		String layouts = call("getPageLayoutByPageId", pageId).toString();
		assertTrue(layouts, layouts.contains("\"layoutId\":\"002\",\"userId\":\"sales\""));

		// Two URL dashlets on the page give real dashlet ids for the layout rows.
		String first = (String) call("creatDashletInfo", "<d><portlet id='p5aL1'/></d>", "URL", pageId);
		String second = (String) call("creatDashletInfo", "<d><portlet id='p5aL2'/></d>", "URL", pageId);
		// A row with userId Public is the public dashlet layout; with no user rows, the user view
		// returns it.
		call("saveDashletLayoutInfo", new JSONArray().put(new JSONObject().put("dashletId", first).put("pageId", pageId)
				.put("userId", "Public").put("indexInLayout", 0).put("layoutPosition", 0)));
		JSONArray mine = (JSONArray) call("getDashletLayoutInfo", pageId, false);
		assertEquals("Public", mine.getJSONObject(0).getString("userId"));
		// An empty userId is stored as the current user, ADMIN. The user view then holds only this
		// row, at position 2, while the public view still returns the first dashlet.
		call("saveDashletLayoutInfo", new JSONArray().put(new JSONObject().put("dashletId", second).put("pageId", pageId)
				.put("userId", "").put("indexInLayout", 1).put("layoutPosition", 2)));
		mine = (JSONArray) call("getDashletLayoutInfo", pageId, false);
		assertEquals(1, mine.length());
		assertEquals("ADMIN", mine.getJSONObject(0).getString("userId"));
		assertEquals(2, mine.getJSONObject(0).getInt("layoutPosition"));
		assertEquals(first, ((JSONArray) call("getDashletLayoutInfo", pageId, true)).getJSONObject(0).getString("dashletId"));
	}

	@Test
	public void layoutTemplatesAreCreatedUpdatedAndReplaced() throws Exception {
		// Two custom layouts are made: the first without an alias, and the second is later left
		// out of updateLayoutList so that it gets removed.
		String kept = (String) call("createPageLayout", "CUSTOM_LAYOUTS", layout("", "", "<b>${layout0}</b>"));
		String dropped = (String) call("createPageLayout", "CUSTOM_LAYOUTS", layout("", "p5aDropped", "<i>${layout0}</i>"));
		JSONObject loaded = (JSONObject) call("loadPageLayout", kept);
		assertEquals("p5aLayout", loaded.getString("alias"));
		assertEquals("<b>${layout0}</b>", loaded.getString("layoutContentString"));
		// An update changes both the stored content and the alias on the catalog node, which is
		// read back through CatalogTreeModule.
		call("updatePageLayout", layout(kept, "p5aKept2", "<u>${layout0}</u>"));
		assertEquals("<u>${layout0}</u>", ((JSONObject) call("loadPageLayout", kept)).getString("layoutContentString"));
		assertEquals("p5aKept2", Program.rmi("CatalogTreeModule", "getCatalogElementById", kept).getJSONObject("result")
				.getString("alias"));

		// A system layout is left as it was by updatePageLayout, so its alias stays 2 columns.
		call("updatePageLayout", new JSONObject("{id:'BUILTIN_LAYOUT_002',alias:'p5aNot',type:'system'}"));
		assertEquals("2 columns", ((JSONObject) call("loadPageLayout", "BUILTIN_LAYOUT_002")).getString("alias"));
		// An empty id loads nothing.
		assertTrue(call("loadPageLayout", "") instanceof JSONNull);

		// updateLayoutList takes the whole list. A system entry gives JSONNull in the returned
		// ids, an existing custom layout keeps its id, and tempP5a is stored under a new id at
		// index 2. Custom layouts not listed, such as dropped, lose both their layout and their
		// catalog node.
		JSONArray ids = (JSONArray) call("updateLayoutList", new JSONArray().put(new JSONObject("{id:'001',type:'system'}"))
				.put(layout(kept, "p5aKept", "<s>${layout0}</s>")).put(layout("tempP5a", "p5aAdded", "<p>${layout0}</p>")));
		assertTrue(ids.get(0) instanceof JSONNull);
		assertEquals(kept, ids.getString(1));
		String all = call("getAllAccessibleLayout").toString();
		assertTrue(all, all.contains(kept) && all.contains(ids.getString(2)) && all.contains("\"002\""));
		assertFalse(all, all.contains(dropped));
		assertTrue(Program.rmi("CatalogTreeModule", "getCatalogElementById", dropped).get("result") instanceof JSONNull);
		assertEquals("<s>${layout0}</s>", ((JSONObject) call("loadPageLayout", kept)).getString("layoutContentString"));
		// After deleteTempPageLayouts no layout loads under the temp id tempP5a.
		call("deleteTempPageLayouts");
		assertTrue(call("loadPageLayout", "tempP5a") instanceof JSONNull);
	}

	@Test
	public void pageThemeFollowsThePageExtendedSetting() throws Exception {
		// Theme content is a JSON string; createPageTheme returns the theme object, including its
		// id.
		JSONObject light = (JSONObject) call("createPageTheme", "PAGE_THEMES",
				new JSONObject("{name:'p5aLight',alias:'p5aLight',content:'{\"background\":\"#FFFFFF\"}'}"));
		JSONObject pad = (JSONObject) call("createPageTheme", "PAGE_THEMES",
				new JSONObject("{name:'p5aPad',alias:'p5aPad',content:'{\"background\":\"#000000\"}'}"));
		// Only alias and content are sent along with the id, and loading the theme back shows the
		// new alias.
		call("updatePageTheme", new JSONObject("{alias:'p5aLight2',content:'{\"background\":\"#EEEEEE\"}'}")
				.put("id", light.getString("id")));
		assertEquals("p5aLight2", ((JSONObject) call("loadPageTheme", light.getString("id"))).getString("alias"));
		String all = call("getAllPageTheme").toString();
		assertTrue(all, all.contains(light.getString("id")) && all.contains(pad.getString("id")));

		String pageId = newPage("p5aThemed");
		// A page without an extended setting has no theme.
		assertTrue(call("getPageThemeByPageId", pageId) instanceof JSONNull);
		// The page's extended field is a JSON string holding the desktop theme under pageTheme and
		// the pad theme under ipadPageTheme. getPageThemeByPageId returns the pageTheme content,
		// which after the update has background #EEEEEE.
		String extended = new JSONObject().put("pageTheme", light.getString("id")).put("ipadPageTheme", pad.getString("id")).toString();
		call("updatePage", "PUBLIC_PAGES", new JSONObject().put("id", pageId).put("name", "p5aThemed").put("extended", extended));
		assertEquals("#EEEEEE", ((JSONObject) call("getPageThemeByPageId", pageId)).getString("background"));
		// One background colour becomes a gradient filter string under ie, with that colour at
		// both start and end.
		assertEquals("progid:DXImageTransform.Microsoft.Gradient(startColorStr='#003366',endColorStr='#003366',gradientType=0)",
				((JSONObject) call("getGradientBackGroundString", new JSONObject("{background:'#003366'}"))).getString("ie"));
		assertTrue(call("loadPageTheme", "p5aNoTheme") instanceof JSONNull);
	}

	@Test
	public void styleAndPreferencesAreKeptPerUser() throws Exception {
		// Two styles are expected. Saving style 002 for the user makes Classic the current style,
		// and getStyleByUserId returns the stored row holding 002.
		assertEquals(2, ((JSONArray) call("getAllStyle")).length());
		call("saveUserConfig", new JSONObject("{key:'style',value:'002'}"));
		assertEquals("Classic", ((JSONObject) call("getCurrentUserStyle")).getString("name"));
		assertEquals("002", ((JSONObject) call("getStyleByUserId")).getString("value"));

		String pageId = newPage("p5aPreferred");
		// The call stores the Preference value, stores the given page id under PreferencePage,
		// saves the third object under its own key, and returns the Preference value.
		assertEquals("catalog", call("saveUserPreference", new JSONObject("{key:'Preference',value:'catalog'}"), pageId,
				new JSONObject("{key:'ShowMyFolder',value:'false'}")));
		assertEquals(pageId, ((JSONObject) call("getUserPreference", "PreferencePage")).getString("value"));
		assertEquals("false", ((JSONObject) call("getUserPreference", "ShowMyFolder")).getString("value"));
		// With value page, the page id argument is not stored and a null third object is accepted,
		// so PreferencePage still holds the earlier page.
		call("saveUserPreference", new JSONObject("{key:'Preference',value:'page'}"), "p5aIgnored", null);
		assertEquals("page", ((JSONObject) call("getUserPreference", "Preference")).getString("value"));
		assertEquals(pageId, ((JSONObject) call("getUserPreference", "PreferencePage")).getString("value"));
		// An unknown key answers JSONNull.
		assertTrue(call("getUserPreference", "p5aNoKey") instanceof JSONNull);
	}
}

package quararix.mdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;

/** The mobile portal's navigation, favourites and preferences (MDPService). */
public class MDPServiceTest {

	/**
	 * Set once in start and shared by both tests.
	 */
	private static String folder, phonePage, padPage;

	/**
	 * Each created page gets a c_order one above the last, so lists ordered by c_order follow
	 * creation order.
	 */
	private static int order;

	/**
	 * A new JDBC connection is in auto-commit mode, so each change is seen at once by the
	 * program's own connections.
	 */
	private static void sql(String sql, Object... params) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:program", "SA", "");
				PreparedStatement prep = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC counts parameters from 1.
				prep.setObject(i + 1, params[i]);
			}
			prep.executeUpdate();
		}
	}

	private static void setting(String key, String value) throws Exception {
		// Delete, then insert, so a key set twice keeps one row holding the latest value.
		sql("delete from t_systemconfig where c_key = ?", key);
		sql("insert into t_systemconfig (c_key, c_value) values (?, ?)", key, value);
	}

	private static String createPage(String parentId, String name, String childStyle, String extended)
			throws Exception {
		JSONObject page = new JSONObject().put("id", "").put("name", name).put("alias", name).put("desc", "")
				.put("hasChild", true).put("childStyle", childStyle);
		String id = Program.rmi("PortalModule", "createPage", parentId, page).getString("result");
		// c_extended and c_order are written after creation, since createPage is given neither.
		sql("update t_restree set c_extended = ?, c_order = ? where c_resid = ?", extended, ++order, id);
		return id;
	}

	private static JSONObject call(String method, Object... params) throws Exception {
		return Program.rmi("MDPService", method, params);
	}

	/**
	 * The values of one key, joined by commas in array order. An empty array gives "".
	 */
	private static String field(JSONArray elements, String key) {
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < elements.length(); i++) {
			values.append(i == 0 ? "" : ",").append(elements.getJSONObject(i).getString(key));
		}
		return values.toString();
	}

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
		folder = createPage("PUBLIC_PAGES", "mdFolder", "useSystemValue", null);
		// The phone page shows on phones. The pad page shows on pads and not on PCs.
		phonePage = createPage(folder, "mdPhone", "", "{\"showOnPhone\":\"true\"}");
		padPage = createPage(folder, "mdPad", "", "{\"showOnPad\":\"true\",\"showOnPC\":\"false\"}");
	}

	@Test
	public void navigationFiltersByClientAndTakesTheSystemChildStyle() throws Exception {
		setting("DASHBOARD_SHOW_THE_WAY", "noMenu");
		setting("DASHBOARD_TREE_SHOW_THE_WAY", "LIST");
		// mdPad, with showOnPC false, is left out of the plain list.
		assertEquals("mdPhone", field(call("getSubPages", folder).getJSONArray("result"), "name"));
		assertEquals("mdPhone", field(call("getSubPagesByClientType", folder, "iphone").getJSONArray("result"), "name"));
		JSONArray pad = call("getSubPagesByClientType", folder, "ipad").getJSONArray("result");
		assertEquals("mdPad", field(pad, "name"));
		// With DASHBOARD_SHOW_THE_WAY at noMenu, the child style comes from
		// DASHBOARD_TREE_SHOW_THE_WAY in lower case. Other values, as dropDown below, are returned
		// as they are.
		assertEquals("list", field(pad, "childStyle"));
		assertEquals("list", call("getChildStyleByPageId", folder).getString("result"));
		setting("DASHBOARD_SHOW_THE_WAY", "dropDown");
		assertEquals("dropDown", call("getChildStyleByPageId", folder).getString("result"));
		assertEquals("PUBLIC_PAGES," + folder + "," + padPage,
				field(call("getCatalogElementPath", padPage).getJSONArray("result"), "id"));
		assertTrue(call("hasChild", folder).getBoolean("result"));
		assertEquals(false, call("hasChild", phonePage).getBoolean("result"));
		// An unknown page id gives true here and the style "tree".
		assertTrue(call("hasChild", "mdNoSuchPage").getBoolean("result"));
		assertEquals("tree", call("getChildStyleByPageId", "mdNoSuchPage").getString("result"));
	}

	@Test
	public void favouritesAndPreferencesFallBackToSystemSettings() throws Exception {
		String root = call("getMyFavoriteRootId").getString("result");
		sql("insert into t_restree (c_resid, c_resname, c_pid, c_restype, c_order) values ('mdFav1', 'b', ?, 'FAVORITE', 2)", root);
		sql("insert into t_restree (c_resid, c_resname, c_pid, c_restype, c_order) values ('mdFav2', 'a', ?, 'FAVORITE', 1)", root);
		sql("insert into t_myfavorite (c_id, c_userid, c_realresid, c_restype) values ('mdFav1', 'ADMIN', ?, 'PAGE')", phonePage);
		sql("insert into t_myfavorite (c_id, c_userid, c_realresid, c_restype) values ('mdFav2', 'ADMIN', ?, 'PAGE')", padPage);
		JSONArray favourites = call("getMyFavoriteElements").getJSONArray("result");
		// Favourites come in c_order order: mdFav2 (order 1) before mdFav1 (order 2).
		assertEquals(padPage + "," + phonePage, field(favourites, "realResId"));
		setting("mdColour", "blue");
		// A system setting's value comes back in upper case. An unknown key gives "".
		assertEquals("BLUE", call("getUserPreference", "mdColour").getJSONObject("result").getString("value"));
		assertEquals("", call("getUserPreference", "mdNoSuchKey").getJSONObject("result").getString("value"));
		Program.rmi("PortalModule", "saveUserConfig", new JSONObject().put("key", "mdColour").put("value", "red"));
		// A saved user config comes back as saved, in lower case.
		assertEquals("red", call("getUserConfig", new JSONArray().put("mdColour")).getJSONArray("result")
				.getJSONObject(0).getString("value"));
		Program.rmi("PortalModule", "saveUserConfig", new JSONObject().put("key", "Preference").put("value", "catalog"));
		Program.rmi("PortalModule", "saveUserConfig", new JSONObject().put("key", "PreferencePage").put("value", padPage));
		// Preference "catalog" makes PreferencePage the user's first page.
		assertEquals(padPage, call("getMyFirstPageId").getString("result"));
	}
}

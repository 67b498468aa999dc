/*
 * Moves portal resources out and back through the catalog tree's export and import calls and
 * checks what comes through: a page with parameters, offline values, a user layout and dashlets,
 * themes with an image, an interaction with mappings, layouts, and page display flags. rmi fails
 * the test unless the answer holds a result, and export turns resource ids into one XML document.
 * Most tests export, delete, import the XML into a catalog folder and read the resource back.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static quararix.decisionpanel.portal.PortalPageTest.call;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONNull;
import quararix.net.sf.json.JSONObject;

/** Portal resources move between systems through the catalog tree's export and import. */
public class PageExportImportTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	/**
	 * Returns the bare result, so callers cast it; an answer without a result fails the assertion,
	 * with the whole answer as its message.
	 */
	static Object rmi(String className, String method, Object... params) throws Exception {
		JSONObject answer = Program.rmi(className, method, params);
		assertTrue(answer.toString(), answer.has("result"));
		return answer.get("result");
	}

	static String export(String... ids) throws Exception {
		// The ids go as one JSON array argument, and the result is the export XML text.
		return (String) rmi("CatalogTreeModule", "exportResources", JSONArray.fromObject(ids));
	}

	@Test
	public void aPageIsExportedDeletedImportedAndOpenedAgain() throws Exception {
		String pageId = PortalPageTest.wizardPage("x10Move");
		call("updatePageParam", pageId, new JSONArray("[{id:'x10G',name:'Region',type:'PARAMGROUP',public2:true,hidden:false}]"));
		// Saved offline parameter values must appear in the export as an OfflineParams element.
		rmi("OfflineModule", "importOfflineParams", pageId, "[{\"paramId\":\"x10G\",\"value\":\"East\"}]");
		// The user's own layout 003 is stored apart from the page's public layout 002; the export
		// records 002, and after the import both come back separately.
		call("saveUserPageLayout", new JSONObject().put("layoutId", "003").put("pageId", pageId), false);
		String xml = export(pageId);
		assertTrue(xml, xml.contains("id=\"x10G\"") && xml.contains("layoutId=\"002\"") && xml.contains("<OfflineParams"));
		// split gives one piece more than there are occurrences, hence the minus one: two dashlets
		// and two dashlet layouts.
		assertEquals(2, xml.split("<dashlet ").length - 1);
		assertEquals(2, xml.split("<dashletLayout ").length - 1);

		// Clearing the offline values and deleting the page first means that whatever is read
		// afterwards can only have come from the XML.
		rmi("OfflineModule", "importOfflineParams", pageId, "[]");
		rmi("CatalogTreeModule", "deleteCatalogElement", pageId);
		assertTrue(call("getPageById", pageId) instanceof JSONNull);
		rmi("CatalogTreeModule", "importResources", xml, "PUBLIC_PAGES");

		JSONObject bo = (JSONObject) call("getPageBO", pageId);
		assertEquals("x10Move", bo.getJSONObject("pageInfo").getString("name"));
		assertTrue(bo.getJSONObject("pageInfo").getString("paramConfig").contains("x10G"));
		assertEquals(2, bo.getJSONArray("dashletInfo").length());
		assertEquals(2, bo.getJSONArray("publicDashletLayout").length());
		assertEquals("002", bo.getJSONObject("publicLayout").getString("id"));
		assertEquals("003", ((JSONObject) call("getLayoutByPageId", pageId)).getString("layoutId"));
		assertEquals("[{\"paramId\":\"x10G\",\"value\":\"East\"}]", rmi("OfflineModule", "getPageParamSetting", pageId).toString());
	}

	@Test
	public void aThemeTakesItsBackgroundImageAlong() throws Exception {
		// Base64 image text carried inside the first theme's uploadImage element.
		String image = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";
		rmi("CatalogTreeModule", "importResources", "<resources><PAGE_THEME id='x10Theme' name='x10Theme' alias='x10 Theme' "
				+ "order='1'><content>{\"page\":{\"backgroundImg\":\"x10bg.png\"}}</content><uploadImage name='x10bg.png'>"
				+ image + "</uploadImage></PAGE_THEME><PAGE_THEME id='x10Plain' name='x10Plain' alias='x10 Plain' order='2'>"
				+ "<content>{\"page\":{}}</content></PAGE_THEME></resources>", "PAGE_THEMES");
		assertEquals("x10bg.png", ((JSONObject) call("loadPageTheme", "x10Theme")).getJSONObject("content").getJSONObject("page")
				.getString("backgroundImg"));
		// Only the first theme names a background image, so the export of both holds exactly one
		// uploadImage, right before that theme's closing tag.
		String xml = export("x10Theme", "x10Plain");
		assertTrue(xml, xml.contains("<uploadImage name=\"x10bg.png\">" + image + "</uploadImage></PAGE_THEME>"));
		assertEquals(1, xml.split("<uploadImage").length - 1);
	}

	@Test
	public void anInteractionMovesWithItsParameterMappings() throws Exception {
		String id = (String) call("savePageInteract", new JSONObject("{id:'',name:'x10Drill',alias:'x10 Drill',srcReport:'x10Src',"
				+ "tarReport:'x10Tar',columnName:'F1'}"), "PAGE_INTERACTS");
		// The mapping is tied to the interaction through pageInteractId.
		call("saveParameterMapping", new JSONArray().put(new JSONObject("{mappingId:'m',parameterId:'p'}").put("pageInteractId", id)));
		String xml = export(id);
		rmi("CatalogTreeModule", "deleteCatalogElement", id);
		rmi("CatalogTreeModule", "importResources", xml, "PAGE_INTERACTS");
		assertEquals("x10Tar", ((JSONObject) call("getPageInteractById", id)).getString("tarReport"));
		assertEquals("p", ((JSONArray) call("getParameterMappingList", id)).getJSONObject(0).getString("parameterId"));
	}

	@Test
	public void customLayoutsMoveButSystemLayoutsAreLeftAlone() throws Exception {
		String layoutId = (String) call("createPageLayout", "PAGE_LAYOUTS", new JSONObject("{id:'',name:'x10Layout',alias:'x10 Layout',"
				+ "desc:'',img_url:'',url:'',type:'custom',layoutContent:'PGI+JHtsYXlvdXQwfTwvYj4='}"));
		// The built-in layout is asked for too, but it is left out of the XML.
		String xml = export(layoutId, "BUILTIN_LAYOUT_002");
		assertFalse(xml, xml.contains("BUILTIN_LAYOUT_002"));
		rmi("CatalogTreeModule", "deleteCatalogElement", layoutId);
		// The import also names the built-in layout with a new alias, yet its stored alias stays
		// unchanged, while the custom layout's content comes back.
		rmi("CatalogTreeModule", "importResources", xml.replace("</resources>", "<PAGE_LAYOUT id='BUILTIN_LAYOUT_002' "
				+ "name='2_columns' alias='x10Changed' order='8'/></resources>"), "PAGE_LAYOUTS");
		assertEquals("<b>${layout0}</b>", ((JSONObject) call("loadPageLayout", layoutId)).getString("layoutContentString"));
		assertEquals("2 columns", ((JSONObject) call("loadPageLayout", "BUILTIN_LAYOUT_002")).getString("alias"));
	}

	@Test
	public void anExtendedPageSetsThePagesDisplayFlags() throws Exception {
		String pageId = (String) call("createPage", "PUBLIC_PAGES", new JSONObject("{name:'x10Ex',alias:'x10Ex'}"));
		// A PAGEEX element carries display flags for the page named by pageId; the flags 1 and 0
		// are read back as booleans.
		rmi("CatalogTreeModule", "importResources", "<resources><PAGEEX id='" + pageId + "_ex' pageId='" + pageId
				+ "' childStyle='tile' hasChild='1' openInNewWindows='1' showFavorite='0'/></resources>", "PUBLIC_PAGES");
		JSONObject page = (JSONObject) call("getPageById", pageId);
		assertEquals("tile", page.getString("childStyle"));
		assertTrue(page.getBoolean("hasChild") && page.getBoolean("openInNewWindows"));
		assertFalse(page.getBoolean("showFavorite"));
	}
}

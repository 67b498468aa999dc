/*
 * Drives PortalModule over RMI through call, which the other portal test classes also import. The
 * tests make pages with the wizard or createPage, copy them with saveAsPageBO, update them, and
 * delete them through the catalog tree. They also open pages as a model or as a whole page with a
 * client id. Each test makes its own page under a distinct name; the program is started once
 * before them. A refused call answers with a message instead of a result, so the tests that expect
 * one use Program.rmi directly.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONNull;
import quararix.net.sf.json.JSONObject;

/** Jobs 1 to 3 of the portal pages: create, save, save-as and delete; open a page model; open and close a whole page. */
public class PortalPageTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	/**
	 * Sends the call to PortalModule and returns its result. An answer without a result fails the
	 * test, showing the answer's text. Empty answers arrive as JSONNull, which the tests check
	 * with instanceof.
	 */
	static Object call(String method, Object... params) throws Exception {
		JSONObject answer = Program.rmi("PortalModule", method, params);
		assertTrue(answer.toString(), answer.has("result"));
		return answer.get("result");
	}

	/**
	 * The portlet id doubles as dashletName, so listings and resource ids can be matched against
	 * it.
	 */
	static String dashlet(String portletId) {
		return "<dashlet><portlet id='" + portletId + "' dashletName='" + portletId + "'/></dashlet>";
	}

	/** A public page made by the wizard with two dashboard dashlets in layout 002. */
	static String wizardPage(String name) throws Exception {
		// tempId1 and tempId2 are placeholders that the layout rows point to, placing dashlet A at
		// position 0 and B at position 1 of layout 002. The boolean and the three trailing arrays
		// are passed as false and empty.
		JSONArray dashlets = new JSONArray("[{id:'tempId1',type:'Dashboard'},{id:'tempId2',type:'Dashboard'}]");
		dashlets.getJSONObject(0).put("content", dashlet(name + "A"));
		dashlets.getJSONObject(1).put("content", dashlet(name + "B"));
		JSONArray layouts = new JSONArray("[{dashletId:'tempId1',indexInLayout:0,layoutPosition:0},"
				+ "{dashletId:'tempId2',indexInLayout:0,layoutPosition:1}]");
		return (String) call("pageWizardCommit", "PUBLIC_PAGES", new JSONObject("{id:'',name:'" + name + "',alias:'" + name
				+ "'}"), new JSONObject("{layoutId:'002'}"), false, dashlets, layouts, new JSONArray(), new JSONArray(),
				new JSONArray());
	}

	@Test
	public void pageIsMadeCopiedAndDeletedThroughTheCatalogTree() throws Exception {
		String pageId = wizardPage("p5aWizard");
		JSONArray dashlets = (JSONArray) call("getDashletInPage", pageId);
		assertEquals(2, dashlets.length());
		// The wizard stored the dashlets under new ids, not the temp ones.
		assertFalse(dashlets.getJSONObject(0).getString("id").startsWith("tempId"));

		// The copy is expected to carry both dashlets, the public layout 002 and both dashlet
		// layout rows.
		String copyId = (String) call("saveAsPageBO", pageId, "PUBLIC_PAGES", new JSONObject("{name:'p5aCopy',alias:'p5aCopy'}"),
				true, new JSONArray(), new JSONArray(), new JSONArray());
		assertEquals(2, ((JSONArray) call("getDashletInPage", copyId)).length());
		assertEquals("002", ((JSONObject) call("getDefaultLayoutByPageId", copyId)).getString("layoutId"));
		assertEquals(2, ((JSONArray) call("getDashletLayoutInfo", copyId, true)).length());

		// Deleting the catalog node also removes the page row, its dashlets and its layout rows,
		// while the copy keeps its own two dashlets.
		assertTrue(Program.rmi("CatalogTreeModule", "deleteCatalogElement", pageId).has("result"));
		assertTrue(call("getPageById", pageId) instanceof JSONNull);
		assertEquals(0, ((JSONArray) call("getDashletInPage", pageId)).length());
		assertEquals(0, ((JSONArray) call("getDashletLayoutInfo", pageId, true)).length());
		assertEquals(2, ((JSONArray) call("getDashletInPage", copyId)).length());
	}

	@Test
	public void wizardUpdateKeepsListedDashletsAndReplacesTheOthers() throws Exception {
		String pageId = wizardPage("p5aUpdate");
		// One existing dashlet keeps its id but gets new content, and tempId9 is new. Any dashlet
		// not listed is removed, and the kept one's old content is replaced, so neither p5aUpdateA
		// nor p5aUpdateB remains.
		JSONObject kept = ((JSONArray) call("getDashletInPage", pageId)).getJSONObject(0);
		JSONArray dashlets = new JSONArray().put(new JSONObject().put("id", kept.getString("id")).put("type", "Dashboard")
				.put("content", dashlet("p5aKept"))).put(new JSONObject("{id:'tempId9',type:'Dashboard'}").put("content",
				dashlet("p5aNew")));
		JSONArray layouts = new JSONArray().put(new JSONObject("{dashletId:'tempId9',indexInLayout:1,layoutPosition:0}"));
		// An id in the page object makes the wizard update that page instead of creating one: the
		// layout becomes 001 and the catalog alias changes.
		call("pageWizardCommit", "PUBLIC_PAGES", new JSONObject("{name:'p5aUpdate',alias:'p5aUpdated'}").put("id", pageId),
				new JSONObject("{layoutId:'001'}"), false, dashlets, layouts, new JSONArray(), new JSONArray(), new JSONArray());

		String contents = call("getDashletInPage", pageId).toString();
		assertTrue(contents, contents.contains(kept.getString("id")) && contents.contains("p5aKept") && contents.contains("p5aNew"));
		assertFalse(contents, contents.contains("p5aUpdateA") || contents.contains("p5aUpdateB"));
		assertEquals("001", ((JSONObject) call("getDefaultLayoutByPageId", pageId)).getString("layoutId"));
		assertEquals("p5aUpdated", Program.rmi("CatalogTreeModule", "getCatalogElementById", pageId).getJSONObject("result")
				.getString("alias"));
	}

	@Test
	public void pageAndDashletEditsAreStored() throws Exception {
		String pageId = (String) call("createPage", "PUBLIC_PAGES", new JSONObject("{name:'p5aPlain',alias:'p5aPlain',desc:'d'}"));
		// updatePage writes alias and iconpath to the catalog node, where iconpath reads back as
		// customImage, and writes the background fields to the page row.
		call("updatePage", "PUBLIC_PAGES", new JSONObject("{name:'p5aPlain',alias:'p5aRenamed',desc:'e',iconpath:'img/p.gif',"
				+ "bgImageName:'bg.png',bgImage:'AAAA'}").put("id", pageId));
		JSONObject node = Program.rmi("CatalogTreeModule", "getCatalogElementById", pageId).getJSONObject("result");
		assertEquals("p5aRenamed", node.getString("alias"));
		assertEquals("img/p.gif", node.getString("customImage"));
		assertEquals("bg.png", ((JSONObject) call("getPageById", pageId)).getString("bgImageName"));
		// deleteBgImage leaves bgImage as an empty string.
		call("deleteBgImage", pageId);
		assertEquals("", ((JSONObject) call("getPageById", pageId)).getString("bgImage"));

		// The parameter config is sent as JSON but stored in paramConfig as markup with
		// attributes, which is what the contains checks match.
		call("updatePageParam", pageId, new JSONArray("[{id:'p5aG',name:'region',type:'PARAMGROUP',public2:true,hidden:false},"
				+ "{id:'p5aP',name:'region',type:'PARAM',dashletId:'R1',publicParamId:'p5aG',public2:true,hidden:true}]"));
		String config = ((JSONObject) call("getPageById", pageId)).getString("paramConfig");
		assertTrue(config, config.contains("id=\"p5aG\"") && config.contains("publicParamId=\"p5aG\""));

		// creatDashletInfo returns the new dashlet id; after deleteDashlet its content reads as
		// JSONNull.
		String dashletId = (String) call("creatDashletInfo", dashlet("p5aOne"), "URL", pageId);
		call("updateDashletInfo", dashletId, dashlet("p5aTwo"), "URL");
		assertEquals(dashlet("p5aTwo"), call("getDashletContent", dashletId));
		call("deleteDashlet", dashletId);
		assertTrue(call("getDashletContent", dashletId) instanceof JSONNull);
	}

	@Test
	public void pageModelIsOpenedForViewAndSettingsAndRemovedFromTheSession() throws Exception {
		String pageId = wizardPage("p5aModel");
		// The page model holds pageInfo, dashletInfo, a readable list of portletId:true strings,
		// the public layout and a clientId for the session.
		JSONObject bo = (JSONObject) call("getPageBO", pageId);
		assertEquals("p5aModel", bo.getJSONObject("pageInfo").getString("name"));
		assertEquals(2, bo.getJSONArray("dashletInfo").length());
		assertTrue(bo.getJSONArray("readable").toString().contains("\"p5aModelA:true\""));
		assertEquals("002", bo.getJSONObject("publicLayout").getString("id"));
		// One resource id per dashlet, taken from the portlet ids in the dashlet content.
		JSONArray resIds = (JSONArray) call("getAllResIdInPage", pageId);
		assertEquals(2, resIds.length());
		assertTrue(resIds.toString(), resIds.toString().contains("\"p5aModelA\"") && resIds.toString().contains("\"p5aModelB\""));
		assertEquals(pageId, ((JSONObject) call("getPageByName", "p5aModel")).getString("id"));
		assertEquals(pageId, ((JSONObject) call("getPageByAlias", "p5aModel")).getString("id"));
		assertEquals(2, ((JSONObject) call("getPageBOForSetting", pageId)).getJSONArray("publicDashletLayout").length());

		// removeFromSession takes a JSON array as a string, and an unknown client id is accepted
		// alongside the real one.
		call("removeFromSession", new JSONArray().put(bo.getString("clientId")).put("p5aNoClient").toString());
	}

	@Test
	public void unknownPageIsRefusedOrEmpty() throws Exception {
		// A missing page gives a RESOURCES_NOT_EXIST message for getPageBO and openEntirePage,
		// while getPageBOForSetting answers with a null pageInfo and getPageByName answers
		// JSONNull.
		JSONObject answer = Program.rmi("PortalModule", "getPageBO", "p5aMissing");
		assertEquals("RESOURCES_NOT_EXIST: p5aMissing", answer.getString("message"));
		assertEquals("RESOURCES_NOT_EXIST: p5aMissing", Program.rmi("PortalModule", "openEntirePage", "p5aMissing")
				.getString("message"));
		assertTrue(((JSONObject) call("getPageBOForSetting", "p5aMissing")).get("pageInfo") instanceof JSONNull);
		assertTrue(call("getPageByName", "p5aMissing") instanceof JSONNull);
	}

	@Test
	public void entirePageIsOpenedRunAndClosed() throws Exception {
		String pageId = wizardPage("p5aEntire");
		// The client id of an opened page is 32 characters long.
		String clientId = (String) call("openEntirePage", pageId);
		assertEquals(32, clientId.length());
		// Runs the queries of the dashlets whose type is listed.
		call("excuteAllQueryInPage", clientId, new JSONArray("['Dashboard']"));
		call("closeEntirePage", clientId);
		// A second close of the same client still answers with a result.
		call("closeEntirePage", clientId);

		String other = (String) call("openEntirePage", pageId);
		// destroyPage takes an empty first argument, the opened client id, and a JSON string of
		// calls, each written as [module, method, params].
		String invokes = new JSONArray().put(new JSONArray().put("PortalModule").put("getPageById")
				.put(new JSONArray().put(pageId))).toString();
		call("destroyPage", "", other, invokes);
	}
}

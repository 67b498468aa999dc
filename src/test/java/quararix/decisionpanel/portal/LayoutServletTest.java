/*
 * Uploads HTML layout files to the layout servlet as multipart requests and reads them back
 * through its download and through the layout module. The servlet setup of ScreenShotServletTest
 * runs first. Both upload and download are decoded as UTF-8 text.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONObject;
import quararix.util.StringUtil;

public class LayoutServletTest {

	@BeforeClass
	public static void start() throws Exception {
		ScreenShotServletTest.start();
	}

	private static String upload(String layoutId, String html) throws Exception {
		return new String(ScreenShotServletTest.multipart(false, "LayoutServlet", layoutId, "layout.html",
				html.getBytes(StandardCharsets.UTF_8)).body(), StandardCharsets.UTF_8);
	}

	private static String download(String layoutId) throws Exception {
		return new String(Program.post("/vision/LayoutServlet", "downloadType", "html", "layoutId", layoutId).body(),
				StandardCharsets.UTF_8);
	}

	@Test
	public void uploadedLayoutIsDownloadedOverwrittenAndLoaded() throws Exception {
		// The accented letter checks that the text survives UTF-8 in both directions.
		String first = "<table><tr><td>versión 1</td></tr></table>";
		assertTrue(upload("tempLsTest", first).contains(StringUtil.getLanguageValue("SuccessfullyuploadedHTMLlayoutfile")));
		assertEquals(first, download("tempLsTest"));
		JSONObject layout = new JSONObject();
		layout.put("id", "tempLsTest");
		layout.put("name", "lsTest");
		layout.put("type", "html");
		layout.put("url", "");
		layout.put("img_url", "img/user_layout.JPG");
		// createPageLayout returns the id used from here on; the second upload overwrites that
		// layout's content, which load and download then both return.
		String id = Program.rmi("PortalModule", "createPageLayout", "PAGE_LAYOUT", layout).getString("result");
		upload(id, "<div>version 2</div>");
		JSONObject loaded = Program.rmi("PortalModule", "loadPageLayout", id).getJSONObject("result");
		assertEquals("<div>version 2</div>", loaded.getString("layoutContentString"));
		assertEquals("<div>version 2</div>", download(id));
	}

	@Test
	public void unknownLayoutIdIsReportedAndNothingIsStored() throws Exception {
		assertTrue(upload("lsTestUnknown", "<div/>").contains(StringUtil.getLanguageValue("Uploadfilefailed")));
		assertTrue(download("lsTestUnknown").contains(StringUtil.getLanguageValue("Pleaseuploadthefilefirst")));
	}
}

/*
 * Starts the program and checks that the catalog's root elements come back with PUBLIC_PAGES first
 * and PAGE_INTERACTS second.
 */
package quararix.decisionpanel;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONArray;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	@Test
	public void rootElementsAreTheSeededFolders() throws Exception {
		// Program.rmi returns the raw answer, so a failed call throws at getJSONArray instead of
		// failing an assertion with a message.
		JSONArray roots = Program.rmi("PortalModule", "getRootElement").getJSONArray("result");
		assertEquals("PUBLIC_PAGES", roots.getJSONObject(0).getString("id"));
		assertEquals("PAGE_INTERACTS", roots.getJSONObject(1).getString("id"));
	}
}

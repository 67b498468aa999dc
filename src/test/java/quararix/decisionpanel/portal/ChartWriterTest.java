/*
 * Renders dashboard dashlets directly through ChartWriter and through the page servlet, and checks
 * the HTML. start builds the sales view and saves one dashboard whose id the tests share. request
 * builds a servlet request and session from dynamic proxies. write installs that request as the
 * current one and logs in the admin before rendering, so each rendering runs as that user.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.decisionpanel.dashboard.DashboardServiceTest;
import quararix.framework.Framework;
import quararix.state.StateModule;
import quararix.usermanager.UserManagerModule;

/** Rendering a dashboard dashlet, as DashletWriter does, for a request of a logged-in user. */
public class ChartWriterTest {

	/**
	 * Saved once in start and rendered by two of the tests.
	 */
	private static String id;

	@BeforeClass
	public static void start() throws Exception {
		DashboardServiceTest.makeView();
		id = DashboardServiceTest.save("Dashboard");
	}

	/** A request of its own session, in the program's web application. */
	private static HttpServletRequest request() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The session keeps its attributes in a plain map; every other session method returns
		// null.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getAttribute" -> attributes.get(args[0]);
				case "setAttribute" -> attributes.put((String) args[0], args[1]);
				case "removeAttribute" -> attributes.remove(args[0]);
				default -> null;
				});
		// Only the session, the framework's servlet context and an English locale are answered;
		// every other request method returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getSession" -> session;
				case "getServletContext" -> Framework.getInstance().getServletContext();
				case "getLocale" -> Locale.ENGLISH;
				default -> null;
				});
	}

	/** The dashlet of the dashboard, rendered for the logged-in user of a new request. */
	private static String write(String dashboardId) throws Exception {
		HttpServletRequest request = request();
		// The request is made current before the admin logs in, and ChartWriter.write then
		// receives that same request.
		StateModule.setRequest(request);
		UserManagerModule.getInstance().login("admin");
		StringWriter out = new StringWriter();
		ChartWriter.write(request, out, dashboardId, true, null, "chrome", null);
		return out.toString();
	}

	@Test
	public void renderADashboardDashlet() throws Exception {
		String html = write(id);
		assertTrue(html, html.contains("<tr style=\"display:none\"BOFID=\"trTail\">"));
		assertTrue(html, html.contains("__dpchartId="));
		assertTrue(html, html.contains("displayValue=\\\"Sales in East\\\""));
		assertTrue(html, html.contains("boftype='clientDashboard'"));
		// The regex cuts the dashboard's client id out of the HTML. replaceAllFunctions fills
		// GetParamValue('Region') with that dashboard's region, East, and CurrentUserName() with
		// admin.
		assertEquals("Sales in East by admin", ChartWriter.replaceAllFunctions("Sales in GetParamValue('Region') by CurrentUserName()",
				html.replaceAll("(?s).*\"clientId\":\"(\\w+)\".*", "$1")));
	}

	/** A dashboard saved with the region and the params element of its config. */
	private static String saved(String region, String params) throws Exception {
		// design returns a client id for a new column chart; its region and config are set on that
		// client before it is saved as a chart definition whose id is returned.
		String client = DashboardServiceTest.design("column");
		DashboardServiceTest.call("setParamValue", client, DashboardServiceTest.REGION, region, region);
		DashboardServiceTest.call("setConfigCont", client, "<config><viewDis/><header id=\"Sales in GetParamValue('Region')\"/>"
				+ "<tail id=\"\"/>" + params + "</config>");
		return (String) DashboardServiceTest.call("createChartDefine", client, "c13", "C13 " + region, "", "PUBLIC_PAGES", "Dashboard");
	}

	@Test
	public void eachDashletShowsItsSavedValueUnlessItsConfigAppliesTheDefault() throws Exception {
		String west = saved("West", "<params/>");
		String applied = saved("West", "<params><defValueParam id=\"" + DashboardServiceTest.REGION + "\"/></params>");
		// Three dashboard dashlets: west saved with West, the shared dashboard, and applied, also
		// saved with West but with a config that names the region as a default-value parameter.
		String html = PageWriterTest.render("pageId", PageWriterTest.page("c13Page", "002", "Dashboard", west, "Dashboard", id,
				"Dashboard", applied));
		// split gives one piece more than there are matches, so 2 means a single West header from
		// west; applied shows East like the shared dashboard, so East appears twice, giving 3.
		assertEquals(2, html.split("Sales in West").length);
		assertEquals(3, html.split("Sales in East").length);
	}

	@Test
	public void anUnknownDashboardIsReportedInTheDashlet() throws Exception {
		// An unknown id is not thrown out of write; the error key is written into the dashlet HTML
		// instead.
		assertTrue(write("no-such-dashboard").contains("RESOURCES_NOT_EXIST"));
	}
}

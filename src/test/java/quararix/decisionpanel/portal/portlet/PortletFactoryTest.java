package quararix.decisionpanel.portal.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardServiceTest;
import quararix.decisionpanel.portal.PageBO;
import quararix.decisionpanel.portal.PageWriterTest;
import quararix.decisionpanel.portal.PortalModule;
import quararix.framework.Framework;
import quararix.state.StateModule;
import quararix.usermanager.UserManagerModule;

/** Portlets as PortalModule creates, opens, runs and closes them, in a request of a logged-in user. */
public class PortletFactoryTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test starts with an empty
	 * session. The portal's state for the page and each portlet is read straight from this map by
	 * client id.
	 */
	private final Map<String, Object> session = new HashMap<String, Object>();

	@BeforeClass
	public static void start() throws Exception {
		PageWriterTest.makeReports();
	}

	/** A request of a session of its own, in the program's web application, and its user logged in. */
	@Before
	public void login() {
		// The proxy answers only the methods named below, and every other method gives null. For a
		// method with a primitive result, such as isNew, Proxy then throws NullPointerException.
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getAttribute" -> session.get(args[0]);
				case "setAttribute" -> session.put((String) args[0], args[1]);
				case "removeAttribute" -> session.remove(args[0]);
				case "getServletContext" -> Framework.getInstance().getServletContext();
				default -> null;
				});
		StateModule.setRequest((HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getSession" -> httpSession;
				case "getServletContext" -> Framework.getInstance().getServletContext();
				case "getLocale" -> Locale.ENGLISH;
				default -> null;
				}));
		UserManagerModule.getInstance().login("admin");
	}

	@Test
	public void aWholePageOpensRunsAndClosesItsPortlets() throws Exception {
		// Type and id come in pairs. URL has no portlet class (the factory gives null for it), so
		// the page's map ends up with three portlets, not four.
		String pageId = PageWriterTest.page("r8tPortlets", "002", "DashboardMap", PageWriterTest.dashboard(), "SimpleReport",
				PageWriterTest.REPORT, "OlapReport", "R8T_OLAP", "URL", "R8T_URL_0000000004");
		String clientId = PortalModule.getInstance().openEntirePage(pageId);
		Map<String, AbstractPortlet> portlets = ((PageBO) session.get(clientId)).getPortletMap();
		assertEquals(3, portlets.size());
		AbstractPortlet dashboard = portlets.get(PageWriterTest.dashboard());
		AbstractPortlet report = portlets.get(PageWriterTest.REPORT);
		assertTrue(dashboard instanceof DashboardPortlet && dashboard.isOpened());
		assertTrue(report instanceof SimpleReportPortlet && report.isOpened());
		// The OLAP report is kept in the map but stays closed, and it has no parameter panel.
		assertFalse(portlets.get("R8T_OLAP").isOpened());
		assertNull(portlets.get("R8T_OLAP").getParameterPanel());

		assertEquals("East", report.getParameterPanel().getParams().get(DashboardServiceTest.REGION).getValue());
		String east = report.getHtml(new HashMap<String, String>(), "Sales", 400, 300);
		assertTrue(east, east.contains("<td>Pears</td><td>20</td>") && !east.contains("Plums"));
		// A known parameter takes the new value and gives true. A name the report does not have
		// gives false and changes nothing.
		assertTrue(report.setParamValue(DashboardServiceTest.REGION, "West", "West"));
		assertFalse(report.setParamValue("r8tNoParam", "x", "x"));
		String west = report.getHtml(new HashMap<String, String>(), "Sales", 400, 300);
		assertTrue(west, west.contains("<td>Plums</td><td>5</td>") && !west.contains("Pears"));
		assertEquals(2, dashboard.getParameterPanel().getParams().size());

		PortalModule.getInstance().excuteAllQueryInPage(clientId, new String[] { "SimpleReport", "DashboardMap" });
		PortalModule.getInstance().closeEntirePage(clientId);
		// Closing removes the page's entry and each portlet's entry from the session, and clears
		// the portlet's client id.
		assertNull(session.get(clientId));
		assertNull(session.get(report.getClientId()));
		assertNull(report.getClientId());
	}

	@Test
	public void theFactoryMakesEachBuiltInTypeAndRegisteredOnes() throws Exception {
		PortletFactory factory = PortletFactory.getInstance();
		// Type names match only in this exact upper case, so "Dashboard" gives null.
		assertTrue(factory.create("DASHBOARDMAP", "x") instanceof DashboardPortlet);
		assertTrue(factory.create("FREEREPORT", "x") instanceof FreeReportPortlet);
		assertTrue(factory.create("METRICREPORT", "x") instanceof MetricReportPortlet);
		// Without a client id, the spreadsheet report and URL give null.
		assertNull(factory.create("SPREADSHEET_REPORT", "x"));
		assertNull(factory.create("URL", "x"));
		assertNull(factory.create("Dashboard", "x"));
		// With a client id, the portlet is opened as it is made.
		AbstractPortlet sheet = factory.create("SPREADSHEET_REPORT", "x", "r8tClient");
		assertTrue(sheet instanceof SpreadsheetReportPortlet && sheet.isOpened());
		assertNull(sheet.getDefaultParamValue("p"));

		// A registered type is made like a built-in one: opened with a client id, closed without
		// one.
		DecisionPanelModule.getInstance().registerPortlet("R8TCUSTOM", FreeReportPortlet.class);
		assertEquals("r8tClient", factory.create("R8TCUSTOM", "x", "r8tClient").getClientId());
		assertFalse(factory.create("R8TCUSTOM", "x").isOpened());
		AbstractPortlet metric = factory.create("METRICREPORT", "x");
		// A metric report made without a client id cannot be opened; open gives null.
		assertNull(metric.open());
		assertFalse(metric.isOpened());
	}
}

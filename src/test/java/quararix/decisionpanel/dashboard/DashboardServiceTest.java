/*
 * Drives the dashboard service end to end through remote calls. The tests design dashboards from a
 * business view; save, open, rename, overwrite and delete them; and check chart data, parameter
 * values and refusals. makeView starts the program and seeds one sales table, two parameters and a
 * view over them in the shared in-memory database. The catalog and duplicator tests also call
 * makeView and reuse design and save. Every saved dashboard comes from design, so its data starts
 * at Region East with all products.
 */
package quararix.decisionpanel.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.chart.define.ChartDefine;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;

/** The dashboard jobs through DashboardService's remote calls, on a business view over a sales table. */
public class DashboardServiceTest {

	/**
	 * These are the output parameter ids of the seeded view. Calls that set or read parameters
	 * name the parameters by these ids.
	 */
	public static final String VIEW = "D6TV";
	public static final String REGION = "OutputParameter.D6TV.Region";
	public static final String PRODUCT = "OutputParameter.D6TV.Product";
	/**
	 * This is the view config saved with each dashboard. Its header and tail call
	 * GetParamValue('Region') and CurrentUserName(). savingAnOpenedDashboardKeepsItsConfig
	 * compares the stored text with this exact string.
	 */
	static final String CONFIG = "<config><viewDis><noDisplay id=\"_trTail\"/></viewDis><header id=\"Sales in GetParamValue('Region')\"/>"
			+ "<tail id=\"By CurrentUserName()\"/><params/></config>";

	/**
	 * Guards the seeding so it runs once per JVM, however many test classes call makeView.
	 * makeView is synchronized, so two callers cannot both see the flag as false.
	 */
	private static boolean made;

	/** Starts the program and makes the sales table, its view and the view's parameters once. */
	@BeforeClass
	public static synchronized void makeView() throws Exception {
		// Program.start returns at once when already started. It is called before the check so
		// that every caller gets a running program even when the data already exists.
		Program.start();
		if (made) {
			return;
		}
		made = true;
		// This is the same url Program.start wrote into the framework's config, so these rows are
		// exactly what the service reads.
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:program", "SA", "");
				Statement stat = conn.createStatement()) {
			// The script is split on a semicolon followed by a line break, so each statement must
			// end with ';' at the end of a line, and no statement may contain that pair. Inside
			// the view XML, '' is SQL's escaped quote, so the stored sql reads coalesce({Product},
			// '%'), which matches every product while Product is unset.
			for (String sql : """
					create table D6T_SALES (REGION varchar(20), PRODUCT varchar(20), AMOUNT integer);
					insert into D6T_SALES values ('East', 'Apples', 10), ('East', 'Pears', 20), ('West', 'Apples', 7), ('West', 'Plums', 5);
					insert into t_parameter (c_paramid, c_paramname, c_paramalias, c_datatype, c_defaulttype, c_defaultvalue,
					  c_standbytype, c_standbyvalue) values ('D6TP_REGION', 'Region', 'Region', 'STRING', 'SQL',
					  'select min(REGION) from D6T_SALES', 'SQL', 'select distinct REGION from D6T_SALES order by 1');
					insert into t_parameter (c_paramid, c_paramname, c_paramalias, c_datatype, c_standbytype, c_standbyvalue,
					  c_roottype, c_rootvalue) values ('D6TP_PRODUCT', 'Product', 'Product', 'STRING', 'SQL',
					  'select PRODUCT, PRODUCT, REGION from D6T_SALES order by 1', 'SQL', 'select distinct REGION from D6T_SALES');
					insert into t_bizview values ('D6TV', '<business-view><sql>select PRODUCT, AMOUNT from D6T_SALES where REGION = {Region}
					  and PRODUCT like coalesce({Product}, ''%'')</sql><output-field id="D6TV.PRODUCT" name="PRODUCT" alias="Product"/>
					  <output-field id="D6TV.AMOUNT" name="AMOUNT" alias="Amount" orderby="desc"/>
					  <output-parameter id="OutputParameter.D6TV.Region" name="Region"><paraminfo id="D6TP_REGION"/></output-parameter>
					  <output-parameter id="OutputParameter.D6TV.Product" name="Product"><paraminfo id="D6TP_PRODUCT"/></output-parameter>
					  </business-view>');
					insert into t_restree (c_resid, c_resname, c_resalias, c_restype) values ('D6TV', 'd6tv', 'D6TV', 'BUSINESS_VIEW')
					""".split(";\n")) {
				stat.execute(sql);
			}
		}
	}

	/** The result of a remote call to the service, which must not fail. */
	public static Object rmi(String className, String method, Object... params) throws Exception {
		JSONObject answer = Program.rmi(className, method, params);
		// When the answer has no result, the test fails with the server's message. The returned
		// value is whatever JSON the result holds, so callers cast it.
		assertTrue(answer.optString("message"), answer.has("result"));
		return answer.get("result");
	}

	public static Object call(String method, Object... params) throws Exception {
		return rmi("DashboardService", method, params);
	}

	/** The message of a remote call's failure. */
	public static String error(String className, String method, Object... params) throws Exception {
		// Used on calls that are expected to fail. If the answer carries no message, getString
		// throws and the test fails.
		return Program.rmi(className, method, params).getString("message");
	}

	/**
	 * Builds a chart definition on the test side. It reaches the service as a parameter of
	 * syncChartDefine or syncAndGetOptions.
	 */
	public static ChartDefine chart(String chartType, String define) {
		ChartDefine chart = new ChartDefine();
		chart.setChartType(chartType);
		chart.setChartDefine(define);
		return chart;
	}

	/** A new dashboard client over the view with both parameters, Region East, the config and a chart. */
	public static String design(String chartType) throws Exception {
		// Each initFromBizViewByType call gives a new client, named by the returned id, which
		// every later call on that client passes.
		String client = ((JSONObject) call("initFromBizViewByType", VIEW, chartType)).getString("clientId");
		call("addNewParam", client, REGION, "Region");
		call("addNewParam", client, PRODUCT, "Product");
		// Region is set by value and then by display text, both East.
		call("setParamValue", client, REGION, "East", "East");
		call("setConfigCont", client, CONFIG);
		// Until a chart is synced the client cannot be saved, as
		// aDashboardWithoutAChartOrAnUnknownClientIsRefused shows.
		call("syncChartDefine", client, chart(chartType, "{\"title\":\"Sales\"}"));
		return client;
	}

	/** A dashboard of the type saved under the public pages; returns its id. */
	public static String save(String type) throws Exception {
		// type only names the resource kind, Dashboard or DashboardMap. The chart is always
		// column, every save shares the name d6t, and the alias is D6T plus the type, for example
		// D6T Dashboard.
		return (String) call("createChartDefine", design("column"), "d6t", "D6T " + type, "", "PUBLIC_PAGES", type);
	}

	private static JSONObject options(String client) throws Exception {
		return (JSONObject) call("getChartOptions", client);
	}

	@Test
	public void designADashboardFromABusinessView() throws Exception {
		String client = design("column");
		assertEquals(2, ((JSONArray) call("getOutputFieldList", client)).length());
		// No chart fields have been picked, so this list is empty even though the view has two
		// output fields.
		assertEquals("[]", call("getChartFieldIdList", client).toString());
		JSONObject options = options(client);
		// East has Pears 20 and Apples 10, and the view orders by AMOUNT desc, so the categories
		// are Pears, Apples and the first series is 20, 10.
		assertEquals("[\"Pears\",\"Apples\"]", options.getJSONArray("categories").toString());
		assertEquals("[20,10]", options.getJSONArray("series").getJSONObject(0).getJSONArray("data").toString());
		// Passing null and then a bar chart switches the chart type within the same call that
		// returns the options.
		assertEquals("bar", ((JSONObject) call("syncAndGetOptions", client, null, chart("bar", "{}"))).getString("chartType"));
	}

	@Test
	public void saveRenameAndDeleteADashboard() throws Exception {
		String id = save("Dashboard");
		// updateAlias changes the alias and description. The chart definition saved by design
		// stays as it was.
		call("updateAlias", id, "Renamed", "new desc");
		JSONObject opened = (JSONObject) call("getDashboard", id);
		assertEquals("Renamed", opened.getJSONObject("dashboardObj").getString("alias"));
		assertEquals("{\"title\":\"Sales\"}", opened.getJSONObject("chartDefine").getString("chartDefine"));
		call("deleteDashboard", id);
		// After deletion the id no longer resolves, and the answer is RESOURCES_NOT_EXIST followed
		// by the id.
		assertEquals("RESOURCES_NOT_EXIST: Resource ID:" + id, error("DashboardService", "getDashboard", id));
	}

	@Test
	public void openADashboardSetItsParametersAndGetItsData() throws Exception {
		String client = ((JSONObject) call("getDashboard", save("Dashboard"))).getString("clientId");
		call("setParamValue", client, REGION, "West", "West");
		// prepareData reruns the query with West, whose rows are Apples 7 and Plums 5, so the
		// categories become Apples, Plums.
		call("prepareData", client, null);
		assertEquals("[\"Apples\",\"Plums\"]", options(client).getJSONArray("categories").toString());
		assertEquals("West", call("getFunctionValue", client, "GetParamValue('Region')"));
		// Standby values are [value, display] pairs from the Region query, which selects the
		// distinct regions ordered by name.
		assertEquals("[[\"East\",\"East\"],[\"West\",\"West\"]]", call("getParamStandbyValueWS", client, REGION).toString());
		// The Product standby query's third column is REGION. Asking for the children where REGION
		// is West therefore keeps Apples and Plums, each given as value and display.
		assertEquals("[[\"Apples\",\"Apples\"],[\"Plums\",\"Plums\"]]",
				call("getParamChildValueWS", client, PRODUCT, "REGION", "West").toString());
		call("removeFromSession", client);
		// Once the client is removed from the session, its id is unknown and calls on it fail with
		// REPORT_CLIENT_ERROR.
		assertEquals("REPORT_CLIENT_ERROR", error("DashboardService", "getChartOptions", client));
	}

	@Test
	public void aDashboardKeepsItsValuesUnlessAPublicParameterSetsThem() throws Exception {
		String id = save("Dashboard");
		String client = ((JSONObject) call("getDashboard", id)).getString("clientId");
		call("setParamValue", client, REGION, "West", "West");
		// With no public parameters, the value set on the client, West, stays. Region is the first
		// parameter returned.
		assertEquals("West", ((JSONArray) call("setAndGetDefaultParamValues", client, null)).getJSONObject(0).getString("value"));
		// A public Region parameter aimed at this dashboard through reportIds, where ids end in
		// ';', sets the value back to East. privateParamIds lists no id here.
		JSONObject publicParam = new JSONObject().put("name", "Region").put("value", "East").put("displayValue", "East")
				.put("reportIds", id + ";").put("privateParamIds", ",");
		assertEquals("East", ((JSONArray) call("setAndGetDefaultParamValues", client, new Object[] { publicParam }))
				.getJSONObject(0).getString("value"));
	}

	@Test
	public void lookUpADashboardsBusinessViewAndParameters() throws Exception {
		String id = save("DashboardMap");
		assertEquals(VIEW, call("getBusinessViewId", id));
		assertEquals(VIEW, ((JSONObject) call("getBusinessViewByDashboardId", id)).getString("id"));
		// Parameters come back in the order design added them, Region then Product.
		assertEquals(PRODUCT, ((JSONArray) call("getAllParamsById", id)).getJSONObject(1).getString("id"));
	}

	@Test
	public void savingAnOpenedDashboardKeepsItsConfig() throws Exception {
		String id = save("Dashboard");
		String client = ((JSONObject) call("getDashboard", id)).getString("clientId");
		// updateDashboard writes the opened client back over the same id.
		call("updateDashboard", client, id);
		assertEquals(CONFIG, ((JSONObject) call("getDashboard", id)).getString("configCont"));
	}

	@Test
	public void overwritingADashboardReplacesItsContentAndChartButKeepsItsChartId() throws Exception {
		String id = save("Dashboard");
		String chartId = ((JSONObject) call("getDashboard", id)).getJSONObject("chartDefine").getString("id");
		// design already syncs a line chart titled Sales. The second sync replaces that definition
		// before the overwrite.
		String client = design("line");
		call("syncChartDefine", client, chart("line", "{\"title\":\"Line\"}"));
		assertEquals(true, call("overwriteChartDefine", client, id, "overwritten"));
		JSONObject chart = ((JSONObject) call("getDashboard", id)).getJSONObject("chartDefine");
		assertEquals("line", chart.getString("chartType"));
		// The dashboard's chart takes the new type but keeps its original chart id.
		assertEquals(chartId, chart.getString("id"));
	}

	@Test
	public void aDashboardWithoutAChartOrAnUnknownClientIsRefused() throws Exception {
		// No chart is ever synced on this client.
		String client = ((JSONObject) call("initFromBizViewByType", VIEW, "column")).getString("clientId");
		assertEquals("The chart has not been defined.",
				error("DashboardService", "createChartDefine", client, "d6t-nochart", "x", "", "PUBLIC_PAGES", "Dashboard"));
		// The table is read directly to show that no row was stored under the refused name.
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:program", "SA", "");
				ResultSet rows = conn.createStatement().executeQuery("select * from t_dp_chart where c_name = 'd6t-nochart'")) {
			assertFalse("a refused dashboard is not stored", rows.next());
		}
		String id = save("Dashboard");
		// Overwrite and update with the same chartless client are refused as well, and the saved
		// dashboard keeps its config.
		assertEquals("The chart has not been defined.", error("DashboardService", "overwriteChartDefine", client, id, "overwritten"));
		assertEquals("The chart has not been defined.", error("DashboardService", "updateDashboard", client, id));
		assertEquals("the dashboard is kept", CONFIG, ((JSONObject) call("getDashboard", id)).getString("configCont"));
		// An id that names no client fails the same way as a client after removeFromSession.
		assertEquals("REPORT_CLIENT_ERROR", error("DashboardService", "getOutputFieldList", "no-such-client"));
	}
}

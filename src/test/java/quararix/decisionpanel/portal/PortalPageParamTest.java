/*
 * Sets up a sales view in the program's in-memory HSQLDB, builds two dashboards over it, and
 * commits a wizard page that holds both with the public parameters configured. The tests then
 * check three things. First, what the page reports about its parameters. Second, the default and
 * standby values once the page is opened, and how City's root follows a new Region for a task.
 * Third, the empty and licence-error answers. The setup runs only once: makePage returns early
 * once page is set. The static page and dash1 fields carry the prepared ids to every test.
 */
package quararix.decisionpanel.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static quararix.decisionpanel.portal.PortalPageTest.call;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONNull;
import quararix.net.sf.json.JSONObject;

/**
 * Page parameters of a page with two dashboards over a sales view, whose public
 * parameters Region and City are stored parameters; City's tree is rooted at the chosen Region.
 */
public class PortalPageParamTest {

	/**
	 * Id of the prepared page. It stays null until makePage completes, and the early return
	 * depends on it.
	 */
	public static String page;
	/**
	 * Id of the first dashboard, used to ask for its parameter catalog.
	 */
	static String dash1;

	/**
	 * Calls to services other than PortalModule go through PageExportImportTest.rmi.
	 */
	static Object rmi(String className, String method, Object... params) throws Exception {
		return PageExportImportTest.rmi(className, method, params);
	}

	/**
	 * Starts a dashboard client on view X10TV as a column chart, binds the view's Region output
	 * parameter, syncs an empty chart define, and saves it under PUBLIC_PAGES. Every step uses the
	 * one client id, in this order. The saved dashboard's id is returned.
	 */
	private static String dashboard(String name) throws Exception {
		String client = ((JSONObject) rmi("DashboardService", "initFromBizViewByType", "X10TV", "column")).getString("clientId");
		rmi("DashboardService", "addNewParam", client, "OutputParameter.X10TV.Region", "Region");
		rmi("DashboardService", "syncChartDefine", client, new JSONObject("{chartType:'column',chartDefine:'{}'}"));
		return (String) rmi("DashboardService", "createChartDefine", client, name, name, "", "PUBLIC_PAGES", "Dashboard");
	}

	/** A page with the public parameters in its config. */
	public static String page(String name, String config) throws Exception {
		String pageId = (String) call("createPage", "PUBLIC_PAGES", new JSONObject().put("name", name).put("alias", name));
		call("updatePageParam", pageId, new JSONArray(config));
		return pageId;
	}

	/**
	 * synchronized together with the null check, so the tables and the page are made once even if
	 * the method is called again; a second create table would fail.
	 */
	@BeforeClass
	public static synchronized void makePage() throws Exception {
		Program.start();
		if (page != null) {
			return;
		}
		// Setup rows are written straight into the in-memory HSQLDB database named program, as SA
		// with an empty password.
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:program", "SA", "");
				Statement stat = conn.createStatement()) {
			// The script is split on a semicolon followed by a newline. A statement may therefore
			// span lines, but the last one carries no semicolon. The sample rows make East the
			// min(REGION) and Boston the min(CITY), the defaults the tests expect.
			for (String sql : """
					create table X10T_SALES (REGION varchar(20), CITY varchar(20), AMOUNT integer);
					insert into X10T_SALES values ('East', 'Boston', 10), ('East', 'New York', 20), ('West', 'Denver', 7), ('West', 'Seattle', 5);
					insert into t_restree (c_resid, c_resname, c_resalias, c_restype) values ('X10TDS', 'x10tds', 'X10TDS', 'DATASOURCE');
					insert into t_parameter (c_paramid, c_paramname, c_paramalias, c_datatype, c_defaulttype, c_defaultvalue, c_standbytype,
					  c_standbyvalue, c_datasourceid, c_componenttype, c_componentdefine) values ('X10TP_REGION', 'Region', 'Region', 'STRING',
					  'SQL', 'select min(REGION) from X10T_SALES', 'SQL', 'select distinct REGION from X10T_SALES order by 1', 'X10TDS', 'COMBOBOX',
					  '{"standby_value":"REGION","standby_alias":"REGION","default_value":"","default_alias":""}');
					insert into t_parameter (c_paramid, c_paramname, c_paramalias, c_datatype, c_defaulttype, c_defaultvalue, c_standbytype,
					  c_standbyvalue, c_roottype, c_rootvalue, c_datasourceid, c_componenttype, c_componentdefine) values ('X10TP_CITY', 'City',
					  'City', 'STRING', 'SQL', 'select min(CITY) from X10T_SALES', 'SQL', 'select CITY, CITY as CITYNAME, REGION from X10T_SALES
					  order by 1', 'SQL', 'select distinct REGION, REGION as REGIONNAME from X10T_SALES where REGION = ^P_X10TP_REGION^', 'X10TDS',
					  'DROPDOWNTREE', '{"root_value":"REGION","root_alias":"REGIONNAME","standby_value":"CITY","standby_alias":"CITYNAME",
					  "standby_parent":"REGION","default_value":"","default_alias":""}');
					insert into t_bizview values ('X10TV', '<business-view datasource-id="X10TDS"><sql>select CITY, AMOUNT from X10T_SALES
					  where REGION = {Region}</sql><output-field id="X10TV.CITY" name="CITY" alias="City"/><output-field id="X10TV.AMOUNT"
					  name="AMOUNT" alias="Amount"/><output-parameter id="OutputParameter.X10TV.Region" name="Region"><paraminfo
					  id="X10TP_REGION"/></output-parameter></business-view>');
					insert into t_restree (c_resid, c_resname, c_resalias, c_restype) values ('X10TV', 'x10tv', 'X10TV', 'BUSINESS_VIEW')
					""".split(";\n")) {
				stat.execute(sql);
			}
		}
		// Both dashboards use the same view, so the page holds the Region output parameter once
		// per dashlet.
		dash1 = dashboard("x10tDash1");
		String dash2 = dashboard("x10tDash2");
		// tempId1 and tempId2 are placeholder ids that the layout rows point to, putting Sales 1
		// at position 0 and Sales 2 at position 1.
		JSONArray dashlets = new JSONArray().put(new JSONObject("{id:'tempId1',type:'Dashboard'}").put("content",
				"<dashlet><portlet id='" + dash1 + "' dashletName='Sales 1'/></dashlet>")).put(new JSONObject(
				"{id:'tempId2',type:'Dashboard'}").put("content", "<dashlet><portlet id='" + dash2 + "' dashletName='Sales 2'/></dashlet>"));
		String pageId = (String) call("pageWizardCommit", "PUBLIC_PAGES", new JSONObject("{id:'',name:'x10tParams',alias:'x10tParams'}"),
				new JSONObject("{layoutId:'002'}"), false, dashlets, new JSONArray("[{dashletId:'tempId1',indexInLayout:0,"
						+ "layoutPosition:0},{dashletId:'tempId2',indexInLayout:0,layoutPosition:1}]"), new JSONArray(),
				new JSONArray(), new JSONArray());
		// Ties a dashlet's Region parameter to the public X10TP_REGION through publicParamId; the
		// string is left open so that the dashboard id and closing brace can be appended.
		String region = "{id:'OutputParameter.X10TV.Region',name:'Region',type:'PARAM',publicParamId:'X10TP_REGION',public2:true,dashletId:'";
		// Four entries: two PARAMGROUP rows for the public parameters and one PARAM row per
		// dashboard, which is why getParamConfigByPageId later counts 4.
		call("updatePageParam", pageId, new JSONArray("[{id:'X10TP_REGION',name:'Region',type:'PARAMGROUP',public2:true},"
				+ "{id:'X10TP_CITY',name:'City',type:'PARAMGROUP',public2:true}," + region + dash1 + "'}," + region + dash2 + "'}]"));
		page = pageId;
	}

	@Test
	public void aPagesParametersComeFromItsDashletsAndItsConfig() throws Exception {
		// The Region output parameter of both dashlets is expected as a single entry whose id ends
		// with &OutputParameter.X10TV.Region.
		JSONArray all = (JSONArray) call("getAllParamsInPage", page);
		assertEquals(1, all.length());
		assertTrue(all.getJSONObject(0).getString("id").endsWith("&OutputParameter.X10TV.Region"));
		// The dashlet order is not fixed, so the names are compared as sets.
		JSONArray dashlets = (JSONArray) call("getDashletCataolgInfoInPage", page);
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("Sales 1", "Sales 2")), new java.util.HashSet<String>(
				java.util.Arrays.asList(dashlets.getJSONObject(0).getString("name"), dashlets.getJSONObject(1).getString("name"))));
		// The dashboard's Region parameter reports its stored parameter id in desc.
		assertEquals("X10TP_REGION", ((JSONArray) call("getParamCataolgInfoByReportId", dash1, "Dashboard")).getJSONObject(0)
				.getString("desc"));
		assertEquals(4, ((JSONArray) call("getParamConfigByPageId", page)).length());
		// City is expected second in the public list and carries the data source named in its
		// t_parameter row.
		JSONArray publicParams = (JSONArray) call("getPublicParamInPage", page);
		assertEquals("X10TP_CITY", publicParams.getJSONObject(1).getString("id"));
		assertEquals("X10TDS", publicParams.getJSONObject(1).getJSONObject("dataSource").getString("id"));
	}

	@Test
	public void anOpenedPageGivesAndSetsItsParameterValues() throws Exception {
		// openEntirePage returns the client id the value calls take. The default comes back as a
		// value and display pair, here East twice, because min(REGION) is East and both columns
		// read REGION.
		String client = (String) call("openEntirePage", page);
		assertEquals("[\"East\",\"East\"]", call("getPageParamDefaultValue", client, "X10TP_REGION").toString());
		assertEquals("East", call("getPageParamDefaultDisplayValue", client, "X10TP_REGION"));
		// Standby values list each distinct region, East and West, as a pair.
		assertEquals("[[\"East\",\"East\"],[\"West\",\"West\"]]", call("getPageParamStandbyValue", client, "X10TP_REGION").toString());

		// openPageForTask returns a client id, a parameter panel id and the public parameter list;
		// City's value is Boston, the min(CITY) over all rows.
		JSONObject task = (JSONObject) call("openPageForTask", page);
		assertEquals("Boston", task.getJSONArray("publicParamList").getJSONObject(1).getString("value"));
		// Setting Region to West makes City's root SQL select West, which the panel returns as one
		// row with West as both value and alias.
		call("setPageAndPortletParamValue", task.getString("clientId"), "X10TP_REGION", "West", "West");
		assertEquals("[[\"West\",\"West\",\"true\",\"\"]]", rmi("ParameterPanelService", "getParamRootValue",
				task.getString("parameterPanelId"), "X10TP_CITY").toString());
		call("closeEntirePage", task.getString("clientId"));
	}

	@Test
	public void missingAnswersAndTheOlapLicence() throws Exception {
		// An empty client id gives JSONNull rather than an error.
		assertTrue(call("getPageParamDefaultValue", "", "X10TP_REGION") instanceof JSONNull);
		// A page with an empty config has no parameter config.
		assertTrue(call("getParamConfigByPageId", page("x10tNoConfig", "[]")) instanceof JSONNull);
		// A config whose parameter has an APPARAM id, on a dashlet not made here, yields no public
		// parameters.
		String olap = "{id:'APPARAM.C1.Year',name:'Year',public2:true,";
		assertEquals(0, ((JSONArray) call("getPublicParamInPage", page("x10tOlapParam", "[" + olap + "type:'PARAMGROUP'},"
				+ olap + "type:'PARAM',publicParamId:'APPARAM.C1.Year',dashletId:'x10tOlap'}]"))).length());
		// Program.rmi is used directly because the answer holds a message, not a result, and call
		// would reject it.
		assertEquals("LICENSE_ERROR: Analysis", Program.rmi("PortalModule", "getParamCataolgInfoByReportId", dash1, "OlapReport")
				.getString("message"));
	}
}

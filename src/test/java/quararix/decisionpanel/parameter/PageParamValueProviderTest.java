/*
 * Exercises the parameter panel service of opened pages through remote calls and compares the JSON
 * that each value method returns. One shared panel is opened before the tests, on the page that
 * PortalPageParamTest builds. Other tests insert their own parameter rows with plain SQL, build a
 * page over them and open a panel of their own. open turns a page id into its panel id, ask puts a
 * panel id in front of the call's arguments, and values reads a shared-panel result as JSON text.
 */
package quararix.decisionpanel.parameter;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.decisionpanel.portal.PortalHomeAndBrowseTest;
import quararix.decisionpanel.portal.PortalPageParamTest;
import quararix.net.sf.json.JSONObject;

/** The parameter panel of an opened page asks PageParamValueProvider for the values of its parameters. */
public class PageParamValueProviderTest {

	/**
	 * Id of the panel opened in openPage; values reads from it, so it must be set before any test
	 * runs.
	 */
	private static String panel;

	private static String open(String pageId) throws Exception {
		// openPageForTask answers a JSON object whose result holds the id of the page's parameter
		// panel, and that id is the first argument of every panel service call.
		return Program.rmi("PortalModule", "openPageForTask", pageId).getJSONObject("result").getString("parameterPanelId");
	}

	private static JSONObject ask(String method, String panelId, Object... params) throws Exception {
		// The panel id goes first and the caller's arguments follow in order, so ask("m", "P", a,
		// b) sends [P, a, b]; with no arguments the array holds the panel id alone.
		Object[] all = new Object[params.length + 1];
		all[0] = panelId;
		System.arraycopy(params, 0, all, 1, params.length);
		return Program.rmi("ParameterPanelService", method, all);
	}

	private static String values(String method, Object... params) throws Exception {
		// get and toString give the JSON text of the result, so assertions compare whole arrays,
		// quotes included.
		return ask(method, panel, params).get("result").toString();
	}

	@BeforeClass
	public static void openPage() throws Exception {
		// The page and its region and city parameters must exist before a panel can be opened on
		// it.
		PortalPageParamTest.makePage();
		panel = open(PortalPageParamTest.page);
	}

	@Test
	public void pageParameterValuesComeFromTheirSql() throws Exception {
		assertEquals("[\"East\",\"East\"]", values("getParamDefaultValue", "X10TP_REGION"));
		assertEquals("[[\"East\",\"East\"],[\"West\",\"West\"]]", values("getParamStandbyValue", "X10TP_REGION"));
		// Tree rows carry two more fields than list rows, here "true" and an empty string; the
		// city tree's root is the region East.
		assertEquals("[[\"East\",\"East\",\"true\",\"\"]]", values("getParamRootValue", "X10TP_CITY"));
		// The REGION column with the value West picks that region's cities as children.
		assertEquals("[[\"Denver\",\"Denver\",\"true\",\"\"],[\"Seattle\",\"Seattle\",\"true\",\"\"]]",
				values("getParamChildValue", "X10TP_CITY", "REGION", "West"));
		// Only the first standby row is checked: Boston, its display text twice, and last the
		// region East.
		assertEquals("[\"Boston\",\"Boston\",\"Boston\",\"East\"]",
				ask("getParamTreeStandByValue", panel, "X10TP_CITY").getJSONArray("result").get(0).toString());
		// The keyword o matches Boston and New York but neither Denver nor Seattle.
		assertEquals("[[\"Boston\",\"Boston\"],[\"New York\",\"New York\"]]",
				values("searchTreeParamValueByKeyword", "X10TP_CITY", "REGION", "o"));
		// The city parameter is listed as related output of the region it draws on.
		assertEquals("[\"X10TP_CITY\"]", values("getRelatedOutputParameterIdList", "X10TP_REGION"));
	}

	@Test
	public void aConstantListGivesOneRowAnItem() throws Exception {
		// The standby list holds one item per line, split at the comma into value and display
		// text; the line Plums has no comma and becomes both.
		PortalHomeAndBrowseTest.sql("insert into t_parameter (c_paramid, c_paramname, c_paramalias, c_datatype, c_defaulttype,"
				+ " c_defaultvalue, c_standbytype, c_standbyvalue, c_datasourceid, c_componenttype, c_componentdefine) values"
				+ " ('X13TP_FRUIT', 'Fruit', 'Fruit', 'STRING', 'CONSTLIST', 'P,Pears', 'CONSTLIST', ?, 'X10TDS', 'DROPDOWNTREE', ?)",
				"A,Apples\nP,Pears\nPlums", "{\"standby_value\":\"value\",\"standby_alias\":\"displayValue\",\"default_value\":\"value\","
						+ "\"default_alias\":\"displayValue\",\"standby_parent\":\"\"}");
		// A page holding only the fruit parameter, opened in a panel of its own so that the shared
		// panel stays as it was.
		String fruit = open(PortalPageParamTest.page("x13tFruit", "[{id:'X13TP_FRUIT',name:'Fruit',type:'PARAMGROUP',public2:true}]"));
		assertEquals("[[\"A\",\"Apples\"],[\"P\",\"Pears\"],[\"Plums\",\"Plums\"]]",
				ask("getParamStandbyValue", fruit, "X13TP_FRUIT").get("result").toString());
		assertEquals("[\"P\",\"Pears\"]", ask("getParamDefaultValue", fruit, "X13TP_FRUIT").get("result").toString());
		// The empty string takes the place where REGION went above; the keyword Pl matches Plums
		// alone.
		assertEquals("[[\"Plums\",\"Plums\"]]", ask("searchTreeParamValueByKeyword", fruit, "X13TP_FRUIT", "", "Pl").get("result").toString());
		// a constant list has no parent column
		assertEquals("[\"A\",\"A\",\"Apples\",null]", ask("getParamTreeStandByValue", fruit, "X13TP_FRUIT").getJSONArray("result").get(0).toString());
	}

	/**
	 * The one-minute timeout ends the test if walking the cyclic parents never stops.
	 */
	@Test(timeout = 60000)
	public void treesWithARootQueryWithoutItsAliasColumnAParentCycleOrACustomPid() throws Exception {
		// One root with a child, and two nodes that form a parent cycle.
		PortalHomeAndBrowseTest.sql("create table X18T_NODE (ID varchar(10), NAME varchar(20), PID varchar(10))");
		PortalHomeAndBrowseTest.sql("insert into X18T_NODE values ('R', 'Root', null), ('C', 'Child', 'R'), ('A', 'Alpha', 'B'), ('B', 'Beta', 'A')");
		// Both tree parameters share this row shape and differ only in id, names, root query and
		// component definition.
		String insert = "insert into t_parameter (c_paramid, c_paramname, c_paramalias, c_datatype, c_defaulttype, c_defaultvalue,"
				+ " c_standbytype, c_standbyvalue, c_roottype, c_rootvalue, c_datasourceid, c_componenttype, c_componentdefine) values"
				+ " (?, ?, ?, 'STRING', 'SQL', 'select min(ID) from X18T_NODE', 'SQL', 'select ID, NAME, PID from X18T_NODE order by ID',"
				+ " 'SQL', ?, 'X10TDS', 'DROPDOWNTREE', ?)";
		// The definition is left unclosed so that the second parameter can add its custom parent
		// keys before the closing brace.
		String define = "{\"root_value\":\"ID\",\"root_alias\":\"NAME\",\"standby_value\":\"ID\",\"standby_alias\":\"NAME\","
				+ "\"standby_parent\":\"PID\",\"default_value\":\"\",\"default_alias\":\"\"";
		// This root query selects only ID, although the definition names NAME as the root alias.
		PortalHomeAndBrowseTest.sql(insert, "X18TP_NODE", "Node", "Node", "select ID from X18T_NODE where PID is null", define + "}");
		PortalHomeAndBrowseTest.sql(insert, "X18TP_CUSTOM", "Custom", "Custom", "select ID, NAME from X18T_NODE where PID is null",
				define + ",\"customPid\":\"true\",\"customPid_idName\":\"ID\"}");
		String tree = open(PortalPageParamTest.page("x18tTree", "[{id:'X18TP_NODE',name:'Node',type:'PARAMGROUP',public2:true},"
				+ "{id:'X18TP_CUSTOM',name:'Custom',type:'PARAMGROUP',public2:true}]"));
		// Without the alias column, the root's display text falls back to its value, R.
		assertEquals("[[\"R\",\"R\",\"true\",\"\"]]", ask("getParamRootValue", tree, "X18TP_NODE").get("result").toString());
		// A and B are each other's parent, so neither is under the root
		assertEquals("[[\"C\",\"Child\"]]", ask("searchTreeParamValueByKeyword", tree, "X18TP_NODE", "PID", "h").get("result").toString());
		// With customPid set, the last field of the child row is its ID, C, where the plain tree
		// gives an empty string.
		assertEquals("[[\"C\",\"Child\",\"true\",\"C\"]]", ask("getParamChildValue", tree, "X18TP_CUSTOM", "PID", "R").get("result").toString());
	}

	@Test
	public void onlyTreesHaveChildrenAndARelatedParameterMustBePublicToo() throws Exception {
		// The region is a plain list, not a tree, so asking for its children gives an error
		// message instead of a result.
		assertEquals("PARAM_TYPE_ERROR", ask("getParamChildValue", panel, "X10TP_REGION", "REGION", "West").getString("message"));
		// A page with the city but without the region that the city relates to.
		String cityOnly = open(PortalPageParamTest.page("x10tCityOnly",
				"[{id:'X10TP_CITY',name:'City',type:'PARAMGROUP',public2:true}]"));
		assertEquals("EXPR_PARAME_NULL_VALUE: Related parameter(X10TP_REGION) must also be set as a public parameter",
				ask("getParamRootValue", cityOnly, "X10TP_CITY").getString("message"));
	}
}

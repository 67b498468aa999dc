/*
 * Renders a dashboard chart into an HTML stream by copying the Dashboard.html template piece by
 * piece and inserting attributes at its BOFID markers. write loads the dashboard by id, resolves
 * functions in its header and tail titles, and builds a viewState map saying which of the
 * parameter, header and tail rows are hidden. seek then streams template text up to each marker in
 * template order, and writeViewState or the chart id is injected there. After the template it
 * appends a hidden dropdown, macro modules and a JSON copy of the dashboard; the returned client
 * id is null when no dashboard was loaded.
 */
package quararix.decisionpanel.portal;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardService;
import quararix.framework.rmi.RMIServlet;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.IFuncValueResolver;
import quararix.freequery.client.simplereport.WriterUtils;
import quararix.macro.IMacroModule;
import quararix.macro.IMacroService;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.util.CommonUtil;
import quararix.util.JSONUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class ChartWriter {

	/**
	 * Shared across all requests; getAndIncrement hands each write call its own __dpchartId value
	 * even under concurrent rendering.
	 */
	private static final AtomicInteger DP_CHART_ID = new AtomicInteger();

	/**
	 * Skips data preparation and passes no public parameters, so only the layout and the stored
	 * dashboard state are rendered.
	 */
	public static String write(HttpServletRequest req, Writer out,String queryId, String browserType,PageBO pageBO) throws IOException {
		return write(req,out,queryId,false,null,browserType,pageBO);
	}

	/**
	 * With doPrepareData true, DashboardService prepares data for the dashboard's client id using
	 * publicParam before anything else is rendered. The dashboard's configCont is rewritten before
	 * the JSON copy is sent, so the client sees the resolved titles.
	 */
	public static String write(HttpServletRequest req, Writer out,String queryId,boolean doPrepareData,List<JSONObject> publicParam,String browserType,PageBO pageBO) throws IOException {
		String template = WriterUtils.loadFile(req, "/vision/js/bof/decisionpanel/dashboard/Dashboard.html");

		int start = 0;
		int index = -1;
		Map<String,Object> dashboard = null;
		
		// A failed lookup is shown inline as a visible message textarea plus a hidden error
		// textarea. Rendering then goes on with dashboard null, so the bare template is still
		// written with every row visible.
		try {
			if (null != queryId) {
				dashboard = DashboardService.getInstance().getDashboard(queryId);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			String msg = queryId + " " + StringUtil.getLanguageValue("Error") + ":" + e.getMessage();
			out.write("<textarea boftype='msg' style='width:100%;height:100%;'>");
			out.write(msg);
			out.write("</textarea>");
			String resultStr = RMIServlet.exceptionToString("", "", e);
			out.write("<textarea boftype='error' style='display: none'>");
			out.write(resultStr);
			out.write("</textarea>");
		}
		// All three rows start visible; noDisplay entries in the dashboard config switch single
		// rows off.
		Map<String, Boolean> viewState = new HashMap<String, Boolean>();
		// DashletWriter sets this request attribute from the dashlet config; when it is absent,
		// parseBoolean(null) gives false and the toolbar stays visible.
		boolean ishidetoolbar = Boolean.parseBoolean((String)req.getAttribute("ishidetoolbar"));
		String clientId = null;
		viewState.put("_trParam", true);
		viewState.put("_trHeader", true);
		viewState.put("_trTail", true);

		if (null != dashboard) {
			clientId = (String)dashboard.get("clientId");
			// Registers the dashboard's parameter panel and client id with the page being built,
			// when a page is given.
			if (pageBO != null) {
				pageBO.addDashletParameterPanels((String) dashboard.get("paramPanelId"), queryId);
				pageBO.getDashletClients().add(clientId);
			}
			if(doPrepareData){
				DashboardService.getInstance().prepareData(clientId, publicParam);
			}
		}
		String headerTitle = null;
		String newHeaderTitle = null;
		String tailTitle = null;
		String newTailTitle = null;
		if (null != dashboard) {
			// Requires configCont to parse and to contain viewDis, header and tail elements;
			// item(0) is null when one is absent, and the calls below then throw
			// NullPointerException.
			Document doc = XmlUtility.parse((String)dashboard.get("configCont"));
			Element root = doc.getDocumentElement();
	
			Element viewDis = (Element) root.getElementsByTagName("viewDis").item(0);
			NodeList noDisplays = viewDis.getElementsByTagName("noDisplay");
			// Each noDisplay id, such as "_trHeader", is stored as false, so that row is written
			// with display:none.
			for (int i = 0; i < noDisplays.getLength(); i++) {
				Element noDisplay = (Element) noDisplays.item(i);
				String id = noDisplay.getAttribute("id");
				viewState.put(id, false);
			}
	
			// The title expression stays in the id attribute, and its resolved text goes into
			// displayValue, so the config keeps both.
			Element header = (Element) root.getElementsByTagName("header").item(0);
			headerTitle = header.getAttribute("id");
			newHeaderTitle = replaceAllFunctions(headerTitle, clientId);
			header.setAttribute("displayValue", newHeaderTitle);
	
			Element tail = (Element) root.getElementsByTagName("tail").item(0);
			tailTitle = tail.getAttribute("id");
			newTailTitle = replaceAllFunctions(tailTitle, clientId);
			tail.setAttribute("displayValue", newTailTitle);
	
			// Saved back into the map so that writeClientDashboardView serializes the config with
			// the resolved displayValue attributes.
			String newConfig = XmlUtility.save(doc);
			dashboard.put("configCont", newConfig);
		}

		// Each search starts where the previous marker was found, so the markers must appear in
		// the template in this order. The text before a marker is written first, and the inserted
		// attribute lands just before BOFID inside the same tag.
		index = seek(out, template, start, "BOFID=\"trToolbar\"");
		if (ishidetoolbar) {
			out.write("style=\"display:none\"");
		}

		start = index;
		index = seek(out, template, start, "BOFID=\"trHeader\"");
		if (-1 != index) {
			start = index;
			writeViewState(out, "_trHeader", viewState);
		}

		index = seek(out, template, start, "BOFID=\"paramDis\"");
		if (-1 != index) {
			start = index;
			writeViewState(out, "_trParam", viewState);
		}

		// The counter advances on every call, even when the template has no graph marker.
		int dpchartId = DP_CHART_ID.getAndIncrement();
		index = seek(out, template, start, "BOFID=\"graph\"");
		if (-1 != index) {
			start = index;
			out.write("__dpchartId=\"" + dpchartId + "\" ");
		}

		index = seek(out, template, start, "BOFID=\"trTail\"");
		if (-1 != index) {
			start = index;
			writeViewState(out, "_trTail", viewState);
		}
		// Copies the template from the last marker found to its end.
		out.write(template, start, template.length() - start);

		out.write("<div");
		out.write(" class=\"dropdown-div\"");
		out.write(" style=\"display: none; position: absolute\"");
		out.write(">");
		// Built from the same viewState as the rows above, so the list entries match what was just
		// written.
		writeListBox(out, "", viewState);
		out.write("</div>");

		writeModules(out, dashboard, queryId);
		
		writeClientDashboardView(out, dashboard);
		
		return clientId;
	}

	/**
	 * Writes the dashboard as JSON into a hidden textarea (boftype 'clientDashboard') for the client side,
	 * leaving out connection-related keys.
	 * @param out
	 * @param dashboard
	 * @throws IOException
	 */
	private static void writeClientDashboardView(Writer out, Map<String,Object> dashboard) throws IOException {
		if (null == dashboard){
			return;
		}

		JSONObject viewJObj = JSONObject.fromBean(dashboard);
		
		List<String> keys = new ArrayList<String>();
		keys.add("url");
		keys.add("defaultValue");
		keys.add("standByValue");
		keys.add("user");
		keys.add("validationQuery");
		
		JSONUtil.removeKey(viewJObj, keys);
		
		String jsonDashboard = viewJObj.toString();
		
		out.write("<textarea style='display:none' boftype='clientDashboard' __invoke_id='DashboardService.getDashboard'>");
		// Escapes the ampersand of entity-like text so that the browser's decoding of the textarea
		// gives back the original JSON, e.g. "&lt;" is sent as "&amp;lt;". Only lowercase named
		// and decimal numeric references match.
		jsonDashboard = jsonDashboard.replaceAll("&([a-z]+;|#[0-9]+;)", "&amp;$1");
		out.write(jsonDashboard);
		out.write("</textarea>");
		
	}

	/**
	 * For each of the two events, asks the macro service for the "meterReport" modules of this
	 * client and resource id. It writes one hidden textarea per event, with bofid set to the event
	 * name, and only when that event has modules.
	 */
	private static void writeModules(Writer out, Map<String,Object> dashboard, String resid)
			throws IOException {
		if (null == dashboard){
			return;
		}
		IMacroService macroService = DecisionPanelModule.getInstance().getMacroService();
		String[] events = new String[] {"onRender","onParamValueChanged"};
		String clientId = (String)dashboard.get("clientId");

		for(String event:events){
			List<? extends IMacroModule> modules = macroService.getMacroModules(clientId, resid, "meterReport", event);
			if (modules.size()>0){
				String __modules = JSONArray.fromCollection(modules).toString();
				out.write("<textarea style='display:none' boftype='modules' bofid='"+event+"'>");
				out.write(__modules);
				out.write("</textarea>");
			}
		}
	}

	/**
	 * ClientReportService finds the function calls in the text and asks the resolver for each
	 * value. GetParamValue is resolved from its full call text, so GetParamValue(region) reaches
	 * the service with its argument, while any other function is looked up by its name alone and
	 * its arguments are dropped. Works for a client id only as far as DashboardService knows it.
	 */
	public static String replaceAllFunctions(String header, final String clientId) {
		IFuncValueResolver resolver = new IFuncValueResolver(){

			public String resolve(String funcName, String params) {
				String funcValue = funcName + "(" + params + ")";
				if (funcName.equals("GetParamValue")) {
					funcValue = DashboardService.getInstance().getFunctionValue(clientId, funcValue);
				}else{
					funcValue = DashboardService.getInstance().getFunctionValue(clientId, funcName);
				}

				return funcValue;
			}
		};
		return ClientReportService.replaceAllFunctions(header, resolver);
	}

	/**
	 * A false state writes style="display:none" at the current template position; a true state
	 * writes nothing.
	 */
	private static void writeViewState(Writer out, String token, Map<String, Boolean> viewState) throws IOException {
		if (!QueryViewWriter.getViewStateValue(viewState, token)) {
			out.write("style=\"display:");
			out.write("none");
			out.write("\"");
		}
	}

	/**
	 * Writes template[start, index) but not the marker itself, and returns the marker index as the
	 * next start. For example, with "<tr BOFID=\"trHeader\">" and start 0, it writes "<tr " and
	 * returns 4. When the marker is missing it writes nothing and returns -1.
	 */
	private static int seek(Writer out, String template, int start, String token) throws IOException {
		int index = template.indexOf(token, start);
		if (-1 == index) {
			return -1;
		}
		out.write(template, start, index - start);
		return index;
	}

	private static void writeListBox(Writer out, String bizViewType, Map<String, Boolean> viewState) throws IOException {
		// The locale comes from the request held by the module's state module, not from the req
		// passed to write.
		Locale locale = CommonUtil.getInstance().getUserLocale(DecisionPanelModule.getInstance().getStateModule().getRequest());
		out.write("<table style=\"width: 100%;\">");
		QueryViewWriter.insertItem(out, "_trParam", StringUtil.replaceLanguage("${Displayparameters}", locale), viewState);
		QueryViewWriter.insertItem(out, "_trHeader", StringUtil.replaceLanguage("${Showtableheader}", locale), viewState);
		QueryViewWriter.insertItem(out, "_trTail", StringUtil.replaceLanguage("${Showfooter}", locale), viewState);

		out.write("</table>");
	}

}

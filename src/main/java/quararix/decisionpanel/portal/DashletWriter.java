/*
 * Renders one dashlet by streaming the Dashlet.html template and splicing in a frame style, a
 * portlet definition and a content div whose renderer is chosen by the dashlet type. Simple
 * reports and dashboards go to QueryViewWriter or ChartWriter unless a writer registered under the
 * type name replaces them. Other types are recorded in OfflineResources and rendered only by a
 * registered writer. The content path records each dashlet in OfflineResources and writes macro
 * modules for the client id the renderer returns.
 */
package quararix.decisionpanel.portal;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import quararix.catalogtree.ICatalogTreeModule;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.portal.portlet.IPortletsDefiniens;
import quararix.framework.FrameworkConfiguration;
import quararix.freequery.client.simplereport.WriterUtils;
import quararix.macro.IMacroModule;
import quararix.macro.IMacroService;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.usermanager.IUserManagerModule;
import quararix.util.StringUtil;

public class DashletWriter {

    /**
     * Counts frame renders that found neither license entry; it drives the every-eighth check
     * below.
     */
    private volatile static int dashletCount = 0;

    /**
     * Maps a dashlet type name to a writer that replaces the built-in renderer for that type.
     */
    private static Map<String, IWriter> writers = new HashMap<String, IWriter>();

    /**
     * Each splice writes html from start up to the found marker and moves start there, so the
     * markers must come in the order searched. The final write copies whatever is left. When the
     * dashletFrame marker is missing, no frame style is injected.
     */
    protected static void getDashletHtml(HttpServletRequest req, Writer out, IDashlet dashlet, String html, String queryId, String pageId, List<JSONObject> publicParam, String browserType,PageBO pageBO)
            throws IOException {
        int start = 0;
        int index = -1;
        index = html.indexOf("bofid='dashletFrame'", start);
        // Parsed up front because the content branch later reads its ishidetoolbar and autorefresh
        // values.
        DashletConfig dashletConfig = new DashletConfig(dashlet.getContent());
        if (-1 != index) {
            out.write(html, start, index - start);
            out.write(" style='width :100%;height:100%;");
            // When neither license map entry is present, every eighth dashlet rendered in this JVM
            // gets a red border and the quararix.portal system property is set to false. A
            // SecurityException leaves the property as it was.
            Integer portal =(Integer) FrameworkConfiguration.getInstance().getLicenseMap().get(1587936193);
            if(portal==null){
            	portal = (Integer) FrameworkConfiguration.getInstance().getLicenseMap().get(821233390);
            }
            if (portal==null&&++dashletCount%8==0){
            	out.write(" border: 5px solid red; ");
            	try {
                	System.setProperty("quararix.portal", "false");
                } catch (SecurityException e) {
                }
            }
            out.write("'");
            start = index;
        }
        // The portlet definition and the content div are injected only in hybrid mode; otherwise
        // the template after the frame is copied unchanged.
        if (PageWriter.__Portlet_is_hybrid()) {
            index = html.indexOf("bofid=\"dashletContent\"", start);
            String type = dashlet.getType();
            List<IPortletsDefiniens> defines = PortalModule.getInstance().getPortletsDefiniens();
            IPortletsDefiniens define = null;
            // Picks the first definition whose name equals the dashlet type; when none matches, no
            // __portletDefine attribute is written.
            for (IPortletsDefiniens def : defines) {
                if (def.getName().equals(type)) {
                    define = def;
                    break;
                }
            }
            String jsonDefine = null;
            if (null != define) {
                jsonDefine = JSONObject.fromBean(define).toString();
            }
            if (null != jsonDefine) {
                out.write(html, start, index - start);
                start = index;
                out.write("__portletDefine='" + jsonDefine + "' ");
            }

            // The new portletDiv is written just before the first "</div>" after the current
            // position, so it ends up inside that element.
            index = html.indexOf("</div>", start);
            IUserManagerModule userService = DecisionPanelModule.getInstance().getUserManagerModule();
            // Any one of the three function types is enough to grant access.
            boolean accessible = userService.isCurUserFuncTypeAccessible("CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT");
            if(!accessible){
                accessible = userService.isCurUserFuncTypeAccessible("BROWSE_FLEXIBLEREPORT");
            }
            if(!accessible){
                accessible = userService.isCurUserFuncTypeAccessible("DASHBOARD");
            }
            ICatalogTreeModule catalogService = DecisionPanelModule.getInstance().getCatalogTreeModule();
            boolean writable = catalogService.isCatalogElementAccessible(queryId, "WRITE");
            if (-1 != index) {
                out.write(html, start, index - start);
                out.write("<div style='height: 100%;width:100%' class='portletDiv'");
                out.write(" __accessible='" + accessible + "'");
                out.write(" __writable='" + writable + "'");
                out.write(">");
                String clientId = null;
                String hidden = dashletConfig.ishidetoolbar;
                // The toolbar flag reaches ChartWriter through a request attribute. An empty value
                // leaves any earlier attribute on the request unchanged.
                if(!StringUtil.isNullOrEmpty(hidden)) {
                	req.setAttribute("ishidetoolbar", hidden);
                }
                IWriter writer = writers.get(dashlet.getType());
                // Without access or __QueryView_is_hybrid, a simple report falls through to the
                // generic branch and is recorded as a non-system resource.
                if (("SimpleReport".equals(dashlet.getType()) || "WIZARD_SIMPLE_REPORT".equals(dashlet.getType())) && accessible && PageWriter.__QueryView_is_hybrid()) {
                    out.write("<div __QueryView_is_hybrid='true' style='height: 100%'>");
                    if(writer==null){
                    	// Simple reports pass the config's autorefresh flag in the argument where
                    	// dashboards always pass true to prepare data.
                    	clientId = QueryViewWriter.write(req, out, queryId, dashletConfig.autorefresh, publicParam,browserType,pageBO);
                    }else{
                    	clientId = writer.write(req, out, queryId, dashletConfig.autorefresh, publicParam,browserType,pageBO);
                    }
                    
                     OfflineResources.addSimpleReport(dashlet.getId(), clientId);
                    out.write("</div>");
                } else if ("Dashboard".equals(dashlet.getType()) || "DashboardMap".equals(dashlet.getType())) {
                    out.write("<div __Chart_is_hybrid='true' style='height: 100%'>");
                    if(writer==null){
                    	clientId = ChartWriter.write(req, out, queryId, true,publicParam,browserType,pageBO);
                    }else{
                    	clientId = writer.write(req, out, queryId,true,publicParam,browserType,pageBO);
                    }
                    OfflineResources.addDashboard(dashlet.getId(), clientId);
                    out.write("</div>");
                } else {
                    // The generic branch leaves clientId null, so writeModules below writes
                    // nothing for these types.
                    if (dashlet.getType().equals("FreeReport")) {
						OfflineResources.addFreeReport(dashlet.getId(), queryId);
					} else if (dashlet.getType().equals("OlapReport")) {
						OfflineResources.addOlapQuery(dashlet.getId(), queryId);
					} else if (dashlet.getType().equals("URL")) {
						// the resource id is the value of the first id attribute after "portlet"
						String content = dashlet.getContent();
						// For content such as <portlet width="100%" id="abc"/>, the search skips
						// past "portlet", finds " id=\"", and the +5 skips those five characters,
						// giving resId "abc".
						int startpoint = content.indexOf("portlet");
						startpoint = content.indexOf(" id=\"", startpoint + "portlet".length());
						int endpoint = content.indexOf('\"',startpoint + " id=\"".length());
						String resId = content.substring(startpoint + 5, endpoint);
						OfflineResources.addURL(dashlet.getId(), resId);
					} else {
						OfflineResources.addNonSystemRes(dashlet.getId(), queryId, dashlet.getType());
					}
					if(writer!=null){
						out.write("<div style='height: 100%'>");
						writer.write(req, out, queryId, true,publicParam,browserType,pageBO);
    					 out.write("</div>");
					}
                }
                out.write("</div>");
                // The page id is used as the macro resource id and the query id as the target
                // name.
                writeModules(out, pageId, clientId, queryId);
                start = index;
            }
        }
        out.write(html, start, html.length() - start);
    }

    /**
     * Returns at once when no renderer produced a client id. Otherwise it checks three events,
     * including onRenderTable, and writes one hidden textarea per event that has modules.
     */
    private static void writeModules(Writer out, String resourceId, String clientId, String targetName)
            throws IOException {
        if (null == clientId)
            return;
        IMacroService macroService = DecisionPanelModule.getInstance().getMacroService();
        String[] events = new String[]{"onRender", "onRenderTable", "onParamValueChanged"};

        for (String event : events) {
            List<? extends IMacroModule> modules = macroService.getMacroModules(clientId, resourceId, targetName, event);
            if (modules.size() > 0) {
                String __modules = JSONArray.fromCollection(modules).toString();
                out.write("<textarea style='display:none' boftype='modules' bofid='" + event + "'>");
                out.write(__modules);
                out.write("</textarea>");
            }
        }
    }

    /**
     * Loads the template on every call and hands it to getDashletHtml.
     */
    public static void write(HttpServletRequest req, Writer out, IDashlet dashlet, String queryId, String pageId, List<JSONObject> publicParam, String browserType,PageBO pageBO) throws IOException {
        String html = WriterUtils.loadFile(req, "/vision/js/bof/decisionpanel/Portal/Dashlet/Dashlet.html");
        getDashletHtml(req, out, dashlet, html, queryId, pageId, publicParam,browserType,pageBO);
    }

    /**
     * A later registration under the same name replaces the earlier writer.
     */
    public static void registerWriter(String name, IWriter writer) {
        writers.put(name, writer);
    }

    public static IWriter getWriter(String name) {
        return writers.get(name);
    }

}

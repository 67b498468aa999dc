package quararix.framework;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.decisionpanel.portal.OfflineResources;
import quararix.decisionpanel.portal.PageBO;
import quararix.decisionpanel.portal.PageWriter;
import quararix.decisionpanel.portal.PortalModule;
import quararix.net.sf.json.JSONObject;

/**
 * Stand-in for the host's portal page view and its offline generator, which are not rebuilt. It
 * renders a page's layout and dashlets through PageWriter: GET or POST pageId, and optionally
 * clientId, paramsByUrl, browserType and isPublic (true unless "false"); writer=2 renders through
 * writePageLayout2 instead. With offline=true, as the offline generator does, it opens the page's
 * model, records it in an OfflineResources record that the request carries, and renders that model;
 * the answer is the record as JSON instead of the page.
 */
public class PortalPageServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(PortalPageServlet.class);

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		String pageId = request.getParameter("pageId");
		boolean isPublic = !"false".equals(request.getParameter("isPublic"));
		String clientId = request.getParameter("clientId");
		OfflineResources records = null;
		StringWriter out = new StringWriter();
		try {
			if ("true".equals(request.getParameter("offline"))) {
				records = new OfflineResources();
				request.setAttribute(OfflineResources.REQUEST_KEY, records);
				PageBO pageBO = PortalModule.getInstance().getPageBOEx(pageId, false);
				OfflineResources.addPage(pageId, pageBO);
				clientId = pageBO.getClientId();
			}
			if ("2".equals(request.getParameter("writer"))) {
				PageWriter.writePageLayout2(pageId, isPublic, request, out);
			} else {
				PageWriter.writePageLayout(pageId, isPublic, request, out, clientId,
						request.getParameter("paramsByUrl"), request.getParameter("browserType"));
			}
		} catch (Exception e) {
			log.error("PortalPage " + pageId, e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getMessage()));
			return;
		}
		if (records != null) {
			JSONObject json = new JSONObject();
			json.put("pageId", records.getPageId());
			json.put("pageClientId", records.getPageClientId());
			json.put("parameterClientIds", records.getParameterClientIds());
			json.put("dashletMap", records.getDashletMap());
			json.put("dashboardClientIds", records.getDashboardClientIds());
			json.put("simpleReportClientIds", records.getSimpleReportClientIds());
			json.put("freeReportResIds", records.getFreeReportResIds());
			json.put("olapQueryIds", records.getOlapQueryIds());
			json.put("urlResIds", records.getUrlResIds());
			json.put("nonSystemResIds", records.getNonSystemResIds());
			json.put("queryIDTypeMap", records.getQueryIDTypeMap());
			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(json.toString());
			return;
		}
		response.setContentType("text/html;charset=UTF-8");
		response.getWriter().write(out.toString());
	}
}

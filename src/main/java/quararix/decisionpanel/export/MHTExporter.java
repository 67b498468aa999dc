/*
 * Exports a dashboard as an MHT archive. DashboardMHTExporter builds the composite HTML with the
 * header and tail texts from the request, using the optional width and height. That HTML is
 * wrapped in HtmlExporter's page header and tail, with the dashboard alias as title.
 * PageMHTExporter is initialised and then writes the HTML and the same resInfo map to the response
 * stream.
 */
package quararix.decisionpanel.export;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.export.page.DashboardMHTExporter;
import quararix.decisionpanel.export.page.PageMHTExporter;
import quararix.util.ExportType;
import quararix.util.StringUtil;

/**
 * 导出MHT的类
 */
public class MHTExporter extends AbstractExporter {
	private final static Logger log = Logger.getLogger(MHTExporter.class);

	@Override
	public ExportType getExportType() {
		return ExportType.MHT;
	}

	@Override
	public void export(HttpServletRequest request,
			HttpServletResponse response, DashboardBO dashboard)
			throws Exception {
		DashboardMHTExporter exporter = new DashboardMHTExporter();
		// Width and height are set only when given, so otherwise the exporter keeps its own
		// values. A non-numeric value throws NumberFormatException.
		if (!StringUtil.isNullOrEmpty(request.getParameter("width"))) {
			exporter.setWidth(Integer.parseInt(request.getParameter("width")));
		}
		if (!StringUtil.isNullOrEmpty(request.getParameter("height"))) {
			exporter.setHeight(Integer.parseInt(request.getParameter("height")));
		}
		Map<String, String> resInfo = new HashMap<String, String>();
		String html = exporter.prepareCompositeExport(resInfo, request.getParameter("clientId"),
				new HashSet<String>(), request.getParameter("headerText"), request.getParameter("tailText"));
		HtmlExporter htmlExporter = new HtmlExporter();
		html = htmlExporter.generateHTMLHeader(dashboard.getAlias()) + html + htmlExporter.generateHTMLTail();
		PageMHTExporter writer = new PageMHTExporter();
		writer.init();
		writer.write(html, resInfo, response.getOutputStream());
	}

}

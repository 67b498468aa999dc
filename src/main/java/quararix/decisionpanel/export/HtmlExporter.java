/*
 * Renders a dashboard portlet, without its skin, as a standalone HTML page and writes it to the
 * response. The size comes from "clientWidth"/"clientHeight" first, then "width"/"height", then
 * 400x300. A fixed base URL in the generated markup is replaced by the decoded "flashBasePath", or
 * by the context path, after HTML-escaping. When "hideCataName" is "true", the markup for the
 * catalog name element is rewritten to hide it.
 */
package quararix.decisionpanel.export;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.portal.portlet.DashboardPortlet;
import quararix.util.ExportType;
import quararix.util.StringUtil;

/**
 * 导出Html的类
 */
public class HtmlExporter extends AbstractExporter {
	private static final Logger log = Logger.getLogger(HtmlExporter.class);
	/**
	 * Instance-level map, so it carries over between export calls on the same exporter.
	 */
	private Map<String, String> resInfo = new HashMap<String, String>();

	@Override
	public ExportType getExportType() {
		return ExportType.HTML;
	}

	@Override
	public void export(HttpServletRequest request,
			HttpServletResponse response,DashboardBO dashboard) throws Exception {
		String clientId = request.getParameter("clientId");
		int width = 400;
		int height = 300;

		// 保存页面的弹性布局，仪表盘固定大小，图表会根据传入的宽度高度进行自适应
		String widthStr = request.getParameter("width");
		String heightStr = request.getParameter("height");

		// 保存在前端设置的宽度高度，也是仪表盘的自适应大小，图表会根据传入的宽度高度进行自适应
		String clientWidthStr = request.getParameter("clientWidth");
		String clientHeightStr = request.getParameter("clientHeight");

		// Example: clientWidth "800" and width "600" give 800. A non-numeric value throws
		// NumberFormatException out of export.
		if (!StringUtil.isNullOrEmpty(clientWidthStr)) {
			width = Integer.parseInt(clientWidthStr);
		} else if (!StringUtil.isNullOrEmpty(widthStr)) {
			width = Integer.parseInt(widthStr);
		}

		if (!StringUtil.isNullOrEmpty(clientHeightStr)) {
			height = Integer.parseInt(clientHeightStr);
		} else if (!StringUtil.isNullOrEmpty(heightStr)) {
			height = Integer.parseInt(heightStr);
		}

		String hideCataName = request.getParameter("hideCataName");

		String flashBasePath = request.getParameter("flashBasePath");

		DashboardPortlet portlet = new DashboardPortlet(null, clientId);

		portlet.setShowSkin(false);

		StringBuffer htmlContent = new StringBuffer();

		htmlContent.append(generateHTMLHeader(""));
		htmlContent.append(portlet.getHtml(resInfo, "", width, height));
		htmlContent.append(generateHTMLTail());

		String path = "";
		if (!StringUtil.isNullOrEmpty(flashBasePath)) {
			path = URLDecoder.decode(flashBasePath, "UTF-8");
		} else {
			path = request.getContextPath() + "/";
		}

		// replaceAll reads the first argument as a regex, so its dots match any character.
		// quoteReplacement keeps any "$" or "\" in the path literal.
		String html = htmlContent.toString().replaceAll(
				"http://localhost:8080/quararix/",
				Matcher.quoteReplacement(escapeHtml(path)));

		// Only the first occurrence is changed, and only when the markup matches exactly,
		// including its spacing and quotes.
		if ("true".equals(hideCataName)) {
			html = html
					.replaceFirst(
							"BOFID=\"cataName\" style=\"display:''; HEIGHT: 20px\"",
							"BOFID=\"cataName\" style=\"display:'none'; HEIGHT: 20px\"");
		}

		// The writer is flushed but not closed.
		PrintWriter writer = new PrintWriter(response.getOutputStream());
		writer.write(html);
		writer.flush();
	}

	/**
	 * The alias goes into the title as given, with no escaping.
	 */
	public String generateHTMLHeader(String alias) {
		StringBuilder buff = new StringBuilder();
		buff.append("<html>");
		buff.append("<head>");
		buff.append("<title>").append(alias).append("</title>");
		buff.append("<meta http-equiv=Content-Type content='text/html; charset=UTF-8'>");
		buff.append("<style>body,td{font-size:12px;margin: 0;}</style>");
		buff.append("</head>");
		buff.append("<body>");
		return buff.toString();
	}

	public String generateHTMLTail() {
		StringBuilder buff = new StringBuilder();
		buff.append("</body>");
		buff.append("</html>");
		return buff.toString();
	}

	/**
	 * Replaces the five characters that are special in HTML text and attributes. Example: "/a&b/"
	 * becomes "/a&amp;b/".
	 */
	private static String escapeHtml(String text) {
		StringBuilder buff = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				buff.append("&amp;");
				break;
			case '<':
				buff.append("&lt;");
				break;
			case '>':
				buff.append("&gt;");
				break;
			case '"':
				buff.append("&quot;");
				break;
			case '\'':
				buff.append("&#39;");
				break;
			default:
				buff.append(c);
			}
		}
		return buff.toString();
	}

}

package quararix.freequery.export;

import java.util.List;
import java.util.Map;
import java.util.Set;

import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.freequery.report.ReportField;
import quararix.net.sf.json.JSONObject;

/**
 * Stand-in for the host's MHT export of a simple report: the report's rows under its fields'
 * aliases, as an HTML table.
 */
public class MHTExport {

	public String prepareCompositeExport(Map<String, String> resInfo, String clientId, Set<String> hiddenParamIds,
			String pageId) {
		GridData grid = ExportHelper.rows(new JSONObject().put("clientId", clientId));
		StringBuilder html = new StringBuilder("<table class='report' border='1' cellspacing='0' cellpadding='2'><tr>");
		for (ReportField field : grid.getHeaders()) {
			html.append("<th>").append(escape(field.getAlias())).append("</th>");
		}
		html.append("</tr>");
		for (List<CellData> row : grid.getData()) {
			html.append("<tr>");
			for (CellData cell : row) {
				html.append("<td>").append(escape(ExportHelper.text(cell))).append("</td>");
			}
			html.append("</tr>");
		}
		return html.append("</table>").toString();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

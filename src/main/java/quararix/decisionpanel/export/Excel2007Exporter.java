/*
 * Writes the dashboard as an .xlsx workbook with one sheet named after it. export builds an
 * options JSON from the title, a needHiddenParamIds entry and every request parameter. When
 * fromSDK is true it also fills the SDK header and tail options. Export2007Helper then fills the
 * sheet, and the workbook is written to the response.
 */
package quararix.decisionpanel.export;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.net.sf.json.JSONObject;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFSheet;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFWorkbook;
import quararix.util.ExportType;
import quararix.util.StringUtil;

public class Excel2007Exporter extends AbstractExporter {

	@Override
	public ExportType getExportType() {
		return ExportType.EXCEL;
	}

	@Override
	public void export(HttpServletRequest request, HttpServletResponse response,
			DashboardBO dashboard) throws Exception {
		OutputStream os = response.getOutputStream();
		try{
			String title = dashboard.getAlias();
			if (StringUtil.isNullOrEmpty(title)) {
				title = StringUtil.replaceLanguage("${Newing}${Report}", null);
			}
			
			// The title is cut to 30 characters, then characters not allowed in sheet names become
			// underscores; for example, "Q1: Sales/Cost" becomes "Q1_ Sales_Cost".
			if (title != null && title.length() > 30) {
				title = title.substring(0, 30);
			}
			// sheet名不能包含特殊字符，替换为下划线
			title = title.replaceAll(":|\\\\|/|\\*|\\?|\"|<|>|\\[|\\]", "_");
			XSSFWorkbook wb = new XSSFWorkbook();
			XSSFSheet sheet = wb.createSheet(title);
					
			Set<String> needHiddenParamIds = null;
			JSONObject options = new JSONObject();
			options.put("title", title);
			options.put("needHiddenParamIds", needHiddenParamIds);
			
			Enumeration<String> enm = request.getParameterNames();
			while(enm.hasMoreElements()){
				String key = enm.nextElement();
				String value = request.getParameter(key);
				// Request parameters are added after the defaults, so a parameter named title
				// replaces the sheet title in options.
				options.put(key, value);
			}
			boolean fromSDK = Boolean.valueOf(request.getParameter("fromSDK"));
			if(fromSDK){
				fixSDKExport(dashboard,options);
			}
			new Export2007Helper(ExportType.EXCEL).exportToExcel(wb, sheet,options);
			wb.write(os);
		}
		finally{
		}
		
	}
}

/*
 * Streams a dashboard to the HTTP response as a one-sheet Excel workbook. The sheet name comes
 * from the dashboard alias, or a localized default when the alias is empty, cut to 30 characters
 * and with characters Excel rejects replaced. The title and every request parameter go into an
 * options object, which fixSDKExport adjusts when fromSDK is "true". ExportHelper then fills the
 * sheet, and the workbook is written to the response stream.
 */
package quararix.decisionpanel.export;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.net.sf.json.JSONObject;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.util.ExportType;
import quararix.util.StringUtil;

public class ExcelExporter extends AbstractExporter
{

    @Override
    public ExportType getExportType()
    {
        return ExportType.EXCEL;
    }

    @Override
    public void export(HttpServletRequest request, HttpServletResponse response, DashboardBO dashboard)
            throws Exception
    {
        OutputStream os = response.getOutputStream();
        try
        {
            String title = dashboard.getAlias();
            if (StringUtil.isNullOrEmpty(title))
                title = StringUtil.replaceLanguage("${Newing}${Report}", null);
            if (title != null && title.length() > 30)
            {// 表名截取前30个字符
                // A 45-character alias keeps its first 30 characters.
                title = title.substring(0, 30);
            }
            // Replaces each of : \ / * ? " < > [ ] with "_", so "Q1/Q2: Sales" becomes "Q1_Q2_
            // Sales".
            title = title.replaceAll(":|\\\\|/|\\*|\\?|\"|<|>|\\[|\\]", "_"); // 去除office不允许的特殊字符

            // 导出
            HSSFWorkbook wb = new HSSFWorkbook();
            HSSFSheet sheet = wb.createSheet(title);
            Set<String> needHiddenParamIds = null;

            JSONObject options = new JSONObject();
            options.put("title", title);
            options.put("needHiddenParamIds", needHiddenParamIds);
            Enumeration<String> parameterNames = request.getParameterNames();
            while (parameterNames.hasMoreElements())
            {
                String key = parameterNames.nextElement();
                String value = request.getParameter(key);
                // Request parameters are copied after the title, so a parameter named "title"
                // replaces the cleaned title in options; the sheet name is already fixed by then.
                options.put(key, value);
            }
            
            // An absent parameter gives false; only "true", ignoring case, turns on the SDK
            // adjustment.
            boolean fromSDK = Boolean.valueOf(request.getParameter("fromSDK"));
            if (fromSDK)
            {
                fixSDKExport(dashboard, options);
            }
         
            new ExportHelper(ExportType.EXCEL).exportToExcel(wb, sheet, options);

            // Written only after ExportHelper has filled the sheet; the stream is left open here.
            wb.write(os);
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

}

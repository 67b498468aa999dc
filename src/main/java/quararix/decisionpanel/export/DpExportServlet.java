/*
 * Servlet that exports the dashboard stored in the session under the request's clientId. doPost
 * checks for a logged-in user and notifies the report listeners. It then marks an ExportStatus in
 * the session and chooses an exporter from the static map by the type parameter. After setting the
 * download name and content type, it runs the export and records an operation log with the elapsed
 * time. On failure it sends a small script that alerts the parent window, with the message escaped
 * by escapeScriptString, and the finally block ends the task request and removes the ExportStatus.
 */
package quararix.decisionpanel.export;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.QuararixException;
import quararix.catalogtree.ICatalogElement;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.operationlog.OperationLog;
import quararix.decisionpanel.operationlog.OperationType;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.client.businessview.BusinessViewService;
import quararix.freequery.export.ExportStatus;
import quararix.freequery.format.sql.SqlText;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.report.IReportListener;
import quararix.oltp.FreeQueryModule;
import quararix.repository.OperationLogDetail;
import quararix.repository.OperationLogDetailType;
import quararix.state.IStateModule;
import quararix.user.IUser;
import quararix.util.CommonUtil;
import quararix.util.ExportType;
import quararix.util.HttpUtil;
import quararix.util.QuararixTaskHelper;
import quararix.util.StringUtil;

/**
 * 为仪表盘导出提供的服务器端Servlet.
 */
public class DpExportServlet extends HttpServlet{
	private static final long serialVersionUID=1L;
	private final static Logger log = Logger.getLogger(DpExportServlet.class);
	/**
	 * Keys are ExportType names, such as ExportType.PDF.toString(). The map is static, so every
	 * servlet instance shares it.
	 */
	public static Map<String,AbstractExporter> map =new HashMap<String,AbstractExporter>();
	
	static{
		map.put(ExportType.PDF.toString(), new PDFExporter());
		map.put(ExportType.MHT.toString(), new MHTExporter());
		map.put(ExportType.JPEG.toString(), new JPEGExporter());
		map.put(ExportType.PNG.toString(), new PNGExporter());
		map.put(ExportType.WORD.toString(), new WordExporter());
		map.put(ExportType.EXCEL.toString(), new ExcelExporter());
		map.put(ExportType.EXCEL2007.toString(), new Excel2007Exporter());
		map.put(ExportType.HTML.toString(), new HtmlExporter());
		map.put(ExportType.ANIMATEDGIF.toString(), new AnimatedGIFExporter());		
	}
	
	public void init(ServletConfig config) throws ServletException
    {
    }
	
	@SuppressWarnings("deprecation")
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		// The encoding has to be set before any parameter is read, or clientId and type could be
		// decoded wrongly.
		request.setCharacterEncoding("UTF-8");
		String clientId = request.getParameter("clientId");
		// The stream is taken before the try block so each error handler can write its alert
		// script to it.
		ServletOutputStream oos = response.getOutputStream();
		IStateModule stateModule = DecisionPanelModule.getInstance().getStateModule();
		Locale locale = CommonUtil.getInstance().getUserLocale(request);
		// Paired with endRequest in the finally block, so it is ended on every path.
		QuararixTaskHelper.startRequest(request);
		
		try
		{
			if (stateModule.getCurrentUser() == null) {
				throw new QuararixException(
						FreeQueryErrorCode.CLIENT_USER_NOT_LOGIN);
			}
			DashboardBO report = (DashboardBO) stateModule.getSessionAttribute(clientId);
			if (report == null) {
				throw new QuararixException(
						FreeQueryErrorCode.REPORT_CLIENT_ERROR);
			}

			List<IReportListener> listeners = FreeQueryModule.getInstance()
					.getReportListeners();
			for (IReportListener listener : listeners) {
				try {					
					IUser user = FreeQueryModule.getInstance().getStateModule().getCurrentUser();
					listener.onBeforeExport(user, report.getId(), null);					
				} catch (AbstractMethodError e) {
					// 监听器未实现该方法时忽略，不影响导出
				}
			}

			// This status exists only while the export runs; the finally block removes it.
			stateModule.setSessionAttribute("ExportStatus", new ExportStatus());

			String type = request.getParameter("type");
			AbstractExporter exporter = null;
			ExportType exportType = null;
			try {
				// The type is upper-cased, so "pdf" matches PDF. A name that is not an ExportType,
				// or one with no exporter in the map, is reported as EXPORT_TYPE_ERROR with the
				// type as detail.
				exportType = ExportType.valueOf(type.toUpperCase());				
				exporter = map.get(exportType.toString());
				if (exporter == null) {
					throw new QuararixException(
							FreeQueryErrorCode.EXPORT_TYPE_ERROR)
							.setDetail(type);
				}
			} catch (IllegalArgumentException ex) {
				throw new QuararixException(FreeQueryErrorCode.EXPORT_TYPE_ERROR)
						.setDetail(type);
			}
			// A dashboard with no alias gets a localized default name. The name is stored on the
			// report, so the export log uses it as well.
			String name = report.getAlias();
			if (StringUtil.isNullOrEmpty(name)) {
				name = StringUtil.replaceLanguage("${Newanalysis}",locale);
				report.setAlias(name);
			}
			// The file name is the alias plus the type's extension; for example, "Sales" with PDF
			// gives "Sales." followed by PDF's extension.
			HttpUtil.setContentDisposition(request, response, name + "."+ exportType.getExtension());
			response.setContentType(exportType.getContentType());
			
			// Only exporter.export is timed; the listener calls and setup above are not.
			long startTime = System.currentTimeMillis();		
			// 导出动作
			exporter.export(request, response, report);
			
			long runningTime = System.currentTimeMillis() - startTime;	
			writeExportLog(report, runningTime, exportType.toString()); 
			response.flushBuffer();
		}
		catch (QuararixException e)
		{
			log.error("Error in export", e);
			// Clearing the download header and switching to text lets the alert script be read as
			// a response rather than saved as a file.
			response.setHeader("Content-Disposition", "");
			response.setContentType("text/plain; charset=UTF-8");
			String msg = e.getMsg();
			if (msg != null) {
				msg = escapeScriptString(msg);			
			}
			oos.write((
					"<script>parent.alert('"
							+ StringUtil
									.replaceLanguage(
											"${Exportfailed}${Colon}",locale) + msg + "', '"
							+ StringUtil.replaceLanguage("${Exportfailed}",locale)
							+ "');</script>").getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			log.error("Error in export", e);
			response.setHeader("Content-Disposition", "");
			response.setContentType("text/plain; charset=UTF-8");
			String msg = e.getMessage();
			if(msg != null)
			{
				String nullParamMsg = FreeQueryErrorCode.EXPR_PARAME_NULL_VALUE.toString();
				// Any message that contains the null-parameter error code is swapped for a
				// localized explanation before it is escaped.
				if(msg.indexOf(nullParamMsg) > -1)
				{
					msg = StringUtil.replaceLanguage("${Expressionparameterisemptycannotexport}${Exclamation}",locale);
				}
				msg = escapeScriptString(msg);
			}
			oos.write((
					"<script>parent.alert('"
							+ StringUtil
							.replaceLanguage(
									"${Exportfailed}${Colon}",locale) + msg + "', '"
									+ StringUtil.replaceLanguage("${Exportfailed}",locale)
									+ "');</script>").getBytes("UTF-8"));
		}
		catch (NoClassDefFoundError e) 
		{
			// NoClassDefFoundError is an Error, not an Exception, so it needs its own handler to
			// reach the alert path.
			log.error("Error in export", e);
			response.setHeader("Content-Disposition", "");
			response.setContentType("text/plain; charset=UTF-8");
			String msg = e.getMessage();
			if(msg != null)
			{
				msg = escapeScriptString(msg);
			}			
			oos.write((
							"<script>parent.alert('"
									+ StringUtil
											.replaceLanguage(
													"${Exportfailed}${Comma}${Maynotfindtherequiredclasses}${Colon}",locale) + msg + "', '"
									+ StringUtil.replaceLanguage("${Exportfailed}",locale)
									+ "');</script>").getBytes("UTF-8"));		}
		finally 
		{
			QuararixTaskHelper.endRequest();
			stateModule.removeSessionAttribute("ExportStatus");
		}
	}
		
	/**
	 * Adds four numbered details (0 to 3): run time, client IP, data source alias (null if there
	 * is none) and the formatted SQL of the business view. The description has the form
	 * "{label:value;...}" with localized labels, for example
	 * "{ExcuteTime:120ms;Reporttype:...;Reportname:...;Path:...;Exporttype:PDF;}".
	 */
	public void writeExportLog(DashboardBO report,long runningTime,String exportType) {
		BusinessViewBO viewBO = report.getBusinessView();
		String sql = BusinessViewService.getInstance().getSQLStringByBusinessViewId(viewBO.getId());
		// 日志详细项
		List<OperationLogDetail> details = new ArrayList<OperationLogDetail>();
		// 日志显示序号
		int order = 0;
		String time = runningTime + "ms";				
		// 日志详细项：执行时间
		details.add(new OperationLogDetail(StringUtil.getLanguageValue("ExcuteTime") + ":", OperationLogDetailType.STRING, time, order++));

		String remoteAddr=DecisionPanelModule.getInstance().getStateModule().getRemoteAddr();
		// 日志详细项：ip地址		
		details.add(new OperationLogDetail("IP" + StringUtil.getLanguageValue("Address") + ":", OperationLogDetailType.STRING, remoteAddr, order++));
		
		// 日志详细项：数据源
		details.add(new OperationLogDetail(StringUtil.getLanguageValue("Datasource") + ":", OperationLogDetailType.STRING, viewBO.getDataSource() == null ? null : viewBO.getDataSource().getAlias(), order++));
		// 日志详细项：SQL内容
		details.add(new OperationLogDetail("SQL" + StringUtil.getLanguageValue("Content") + ":", OperationLogDetailType.SQL, new SqlText(sql).format(), order++));

		StringBuffer description = new StringBuffer();
		description.append("{" + StringUtil.getLanguageValue("ExcuteTime") + ":" + time + ";");
		String name = "";
		String path = "";
		ICatalogElement reportElement = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById(report.getId());
		// A dashboard listed in the catalog is logged by its alias and catalog path. Otherwise it
		// is logged as a temporary report with its business view's path.
		if (reportElement != null) {
			name = report.getAlias();
			path = StringUtil.getLanguageValue("Path") + ":" + DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(report.getId()) + ";";
		} else {
			name = StringUtil.getLanguageValue("Tempreport");
			path = StringUtil.getLanguageValue("Datasetpath") + ":" + DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(viewBO.getId()) + ";";
		}
		String reportType = StringUtil.getLanguageValue("Instrumentanalysis");
		// 日志类型
		OperationType operationType = OperationType.EXPORT_DASHBOARD;
		
		// 地图类型使用地图导出的日志类型
		String chartType = report.getChartBO().getChartDefine().getChartType();
		// A dashboard whose chart type is "map" is logged as a map export with its own operation
		// type.
		if ("map".equals(chartType)){
			reportType = StringUtil.getLanguageValue("map");
			operationType = OperationType.EXPORT_MAP;
		} 
		description.append(StringUtil.getLanguageValue("Reporttype") + ":" + reportType + ";");
		description.append(StringUtil.getLanguageValue("Reportname") + ":" + name + ";");
		description.append(path);
		description.append(StringUtil.getLanguageValue("Exporttype") + ":" + exportType + ";");
		description.append("}");
		
		OperationLog.getInstance().addOperationLog(operationType,description.toString(),details);	
	}

	static String escapeScriptString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': case '>': case '&': case '\u2028': case '\u2029':
				sb.append(String.format("\\u%04x", (int) c));
				break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public Map<String, AbstractExporter> getMap() {
		return map;
	}

	/**
	 * Replaces the static map, which changes the exporters for every instance of the servlet.
	 */
	public void setMap(Map<String, AbstractExporter> map) {
		DpExportServlet.map = map;
	}	
}

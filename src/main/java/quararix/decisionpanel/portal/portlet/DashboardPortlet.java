/*
 * Adapts a dashboard to the portlet contract used for page export. It opens and closes the
 * dashboard through the shared DashboardService, renders it as HTML for MHT pages, forwards
 * parameter values, and exports it to PDF, Word and Excel. Most calls are keyed by the inherited
 * clientId, which must come from open or the two-argument constructor before rendering, parameter
 * or export calls can reach a dashboard. PDF and Word share one private path that packs portlet
 * settings into a JSON options object for ExportHelper. writeExportLog then records each export
 * with timing, address, data source, SQL and catalog details.
 */
package quararix.decisionpanel.portal.portlet;

import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quararix.catalogtree.ICatalogElement;
import quararix.chart.define.ChartTypeEnum;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.dashboard.DashboardService;
import quararix.decisionpanel.export.ExportHelper;
import quararix.decisionpanel.export.page.DashboardMHTExporter;
import quararix.decisionpanel.export.page.PortletMHTWrapper;
import quararix.decisionpanel.operationlog.OperationLog;
import quararix.decisionpanel.operationlog.OperationType;
import quararix.freequery.client.businessview.BusinessViewService;
import quararix.freequery.format.sql.SqlText;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.net.sf.json.JSONObject;
import quararix.param.IParameterPanel;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.repository.OperationLogDetail;
import quararix.repository.OperationLogDetailType;
import quararix.util.ExportType;
import quararix.util.StringUtil;

public class DashboardPortlet extends AbstractPortlet {
	/**
	 * Used only to warn, in exportTo, about export types other than PDF and Word.
	 */
	private static final Logger log = Logger.getLogger(DashboardPortlet.class);
	/**
	 * Static singleton, so every instance of this class works against the same service and the
	 * dashboards it holds by client id.
	 */
	private static DashboardService dashboardService = DashboardService
			.getInstance();

	/**
	 * Sets only the id and the DASHBOARD type; clientId and the opened flag keep the values the
	 * superclass gives them.
	 */
	public DashboardPortlet(String portletId) {
		super();
		this.portletId = portletId;
		this.type = PortletType.DASHBOARD;
	}

	/**
	 * Binds the portlet to an already opened dashboard. A non-empty clientId is stored and the
	 * portlet is marked opened. A null or empty one leaves it as the one-argument constructor did.
	 */
	public DashboardPortlet(String portletId, String clientId) {
		this(portletId);
		if (!StringUtil.isNullOrEmpty(clientId)) {
			this.clientId = clientId;
			this.isOpened = true;
		}
	}

	@Override
	public String open(String portletId) {
		String clientId = null;
		try {
			// Opens the dashboard for export and returns its new client id. If the service throws,
			// the stack trace is printed and null is returned, so callers must check for null.
			clientId = dashboardService.openDashboard4Export(portletId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clientId;
	}

	@Override
	public void close(String clientId) {
		// Removes the dashboard held under this client id from the service's session store.
		dashboardService.removeFromSession(clientId);
	}

	@Override
	public String getHtml(Map<String, String> resInfo, String portletName,
			int portletWidth, int portletHeight) throws Exception {
		// The dashboard gets the portlet width minus PORTLET_WIDTH_MARGIN. Its height loses
		// SKIN_HEIGHT only when the skin is drawn, leaving room for the frame that wrap adds
		// below.
		int dashboardWidth = portletWidth
				- PortletMHTWrapper.PORTLET_WIDTH_MARGIN;
		int dashboardHeight = portletHeight;
		if (this.showSkin) {
			dashboardHeight -= PortletMHTWrapper.SKIN_HEIGHT;
		}
		// Non-empty browser client sizes replace the computed ones. Integer.parseInt throws
		// NumberFormatException for non-numeric text, such as a value with a unit. Because it runs
		// before the try below, that exception leaves getHtml.
		if (!StringUtil.isNullOrEmpty(this.clientWidth)) {
			dashboardWidth = Integer.parseInt(this.clientWidth);
		}
		if (!StringUtil.isNullOrEmpty(this.clientHeight)) {
			dashboardHeight = Integer.parseInt(this.clientHeight);
		}
		String dashboardHtml = "";
		// Only RuntimeException is caught here: the portlet is still rendered, showing the
		// localized export error text followed by "!", while checked exceptions propagate from
		// getHtml.
		try {
			dashboardHtml = new DashboardMHTExporter(dashboardWidth,
					dashboardHeight).prepareCompositeExport(resInfo,
					this.clientId, this.needHiddenParamIds, this.headerHtml,
					this.tailHtml);
		} catch (RuntimeException e) {
                dashboardHtml = StringUtil.getLanguageValue("Exporterror") +"!";
                e.printStackTrace();
		}
		// Wraps either the dashboard body or the error text in the portlet frame, with the skin
		// when showSkin is set.
		return new PortletMHTWrapper().wrap(resInfo, dashboardHtml, portletName,
				showSkin);
	}

	@Override
	public boolean setParamValue(String paramId, String paramValue,
			String paramDisplayValue) {
		// A portlet that is not opened has no dashboard to update, so the value is rejected with
		// false.
		if (false == this.isOpened()) {
			return false;
		}
		return dashboardService.setParamValue4Export(this.clientId, paramId,
				paramValue, paramDisplayValue);
	}

	@Override
	public String[] getDefaultParamValue(String paramId) {
		return null;
	}

	@Override
	public IParameterPanel getParameterPanel() {
		// The dashboard is looked up by clientId on each call; a portlet that is not opened gives
		// null.
		if (this.isOpened()) {
			DashboardBO dashboard = dashboardService
					.getDashBoardObject(this.clientId);
			return dashboard.getParameterPanel();
		}
		return null;
	}

	@Override
	public void exportToPdf(Document doc, PdfWriter writer) throws Exception {
		// PDF and Word exports both go through exportTo and differ only in the ExportType handed
		// to ExportHelper.
		this.exportTo(ExportType.PDF, doc, writer);
	}

	@Override
	public void exportToWord(Document doc, RtfWriter2 writer) throws Exception {
		this.exportTo(ExportType.WORD, doc, writer);
	}

	@SuppressWarnings("unused")
    private void exportTo(ExportType exportType, Document doc, DocWriter writer)
			throws Exception {
		// Other export types are logged as a warning and add nothing to the document.
		if (exportType != ExportType.PDF && exportType != ExportType.WORD) {
			log.warn("ExportType " + exportType.name()
					+ " not in support list.");
			return;
		}
		String slideText = null;
		int slideIndex = -1;

		if (StringUtil.isNullOrEmpty(this.extraConfig) == false) {
			JSONObject configObj = new JSONObject(this.extraConfig);
			if (configObj.has("dashboard")) {
				JSONObject obj = configObj.getJSONObject("dashboard");
				slideText = obj.has("slideText") ? obj.getString("slideText")
						: null;
				slideIndex = obj.has("slideIndex") ? obj.getInt("slideIndex")
						: -1;
			}
		}
		// The options carry the portlet's HTML header and tail, title, client sizes and hidden
		// parameter ids to ExportHelper, together with the client id of the open dashboard.
		JSONObject options = new JSONObject();
		options.put("clientId", this.clientId);
		options.put("headerHtml", this.headerHtml);
		options.put("tailHtml", this.tailHtml);
		options.put("title", this.portletName);
		options.put("clientWidth", this.clientWidth);
		options.put("clientHeight", this.clientHeight);
		options.put("needHiddenParamIds", this.needHiddenParamIds);

		new ExportHelper(exportType).exportToDocument(doc, options);
	}

	@Override
	public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet)
			throws Exception {

		String slideText = null;
		int slideIndex = -1;

		if (StringUtil.isNullOrEmpty(this.extraConfig) == false) {
			JSONObject configObj = new JSONObject(this.extraConfig);
			if (configObj.has("dashboard")) {
				JSONObject obj = configObj.getJSONObject("dashboard");
				slideText = obj.has("slideText") ? obj.getString("slideText")
						: null;
				if (("null").equals(slideText)) {
					slideText = null;
				}
				slideIndex = obj.has("slideIndex") ? obj.getInt("slideIndex")
						: -1;
			}
		}

		// Excel differs from the PDF and Word path by sending the plain-text headerText and
		// tailText instead of the HTML header and tail.
		JSONObject options = new JSONObject();
		options.put("clientId", this.clientId);
		options.put("headerText", this.headerText);
		options.put("tailText", this.tailText);
		options.put("title", this.portletName);
		options.put("clientWidth", this.clientWidth);
		options.put("clientHeight", this.clientHeight);
		options.put("needHiddenParamIds", this.needHiddenParamIds);
		new ExportHelper(ExportType.EXCEL).exportToExcel(wb, sheet, options);
	}

	/**
	 * Reads dashboard.slideText from extraConfig, e.g.
	 * {"dashboard":{"slideText":"2010","slideIndex":1}} gives "2010". An empty config, a missing
	 * dashboard object or a missing key gives null.
	 */
	public String getSlideText() {
		String slideText = null;

		if (StringUtil.isNullOrEmpty(this.extraConfig) == false) {
			JSONObject configObj = new JSONObject(this.extraConfig);
			if (configObj.has("dashboard")) {
				JSONObject obj = configObj.getJSONObject("dashboard");
				slideText = obj.has("slideText") ? obj.getString("slideText")
						: null;

			}
		}

		// The literal text "null" is mapped to null too, so callers see a single absent value.
		if ("null".equals(slideText)) {
			slideText = null;
		}

		return slideText;
	}

	/**
	 * Same lookup for dashboard.slideIndex: the example config yields 1, and -1 means no index is
	 * configured.
	 */
	public int getSlideIndex() {
		int slideIndex = -1;
		if (StringUtil.isNullOrEmpty(this.extraConfig) == false) {
			JSONObject configObj = new JSONObject(this.extraConfig);
			if (configObj.has("dashboard")) {
				JSONObject obj = configObj.getJSONObject("dashboard");
				slideIndex = obj.has("slideIndex") ? obj.getInt("slideIndex")
						: -1;
			}
		}
		return slideIndex;
	}

	@Override
	public void writeExportLog(long runningTime, String exportType) {
		// Requires the dashboard for clientId to be open and bound to a business view, whose id
		// supplies the SQL recorded in the log.
		DashboardBO report = dashboardService.getDashBoardObject(clientId);
		BusinessViewBO viewBO = report.getBusinessView();
		String sql = BusinessViewService.getInstance()
				.getSQLStringByBusinessViewId(viewBO.getId());

		List<OperationLogDetail> details = new ArrayList<OperationLogDetail>();
		// order numbers the details 0 to 3 in the order they are added: time, IP, data source
		// alias, formatted SQL.
		int order = 0;
		String time = runningTime + "ms";
		details.add(new OperationLogDetail(StringUtil
				.getLanguageValue("ExcuteTime") + ":",
				OperationLogDetailType.STRING, time, order++));
		String remoteAddr = DecisionPanelModule.getInstance().getStateModule()
				.getRemoteAddr();
		details.add(new OperationLogDetail("IP"
				+ StringUtil.getLanguageValue("Address") + ":",
				OperationLogDetailType.STRING, remoteAddr, order++));
		details.add(new OperationLogDetail(StringUtil
				.getLanguageValue("Datasource") + ":",
				OperationLogDetailType.STRING, viewBO.getDataSource()
						.getAlias(), order++));
		details.add(new OperationLogDetail("SQL"
				+ StringUtil.getLanguageValue("Content") + ":",
				OperationLogDetailType.SQL, new SqlText(sql).format(), order++));

		// Built as braced label:value; pairs with localized labels, e.g.
		// {ExcuteTime:120ms;Reporttype:...;Reportname:...;Path:...;Exporttype:PDF;}.
		StringBuffer description = new StringBuffer();
		description.append("{" + StringUtil.getLanguageValue("ExcuteTime")
				+ ":" + time + ";");

		String name = "";
		String path = "";

		ICatalogElement reportElement = DecisionPanelModule.getInstance()
				.getCatalogTreeModule().getCatalogElementById(report.getId());
		// A dashboard found in the catalog tree is logged by its alias and catalog path. Otherwise
		// it is named as a temporary report and the business view's path is logged instead.
		if (reportElement != null) {
			name = report.getAlias();
			path = StringUtil.getLanguageValue("Path")
					+ ":"
					+ DecisionPanelModule.getInstance().getCatalogTreeModule()
							.getCatalogElementFullPath(report.getId()) + ";";
		} else {
			name = StringUtil.getLanguageValue("Tempreport");
			path = StringUtil.getLanguageValue("Datasetpath")
					+ ":"
					+ DecisionPanelModule.getInstance().getCatalogTreeModule()
							.getCatalogElementFullPath(viewBO.getId()) + ";";
		}
		String reportType = StringUtil.getLanguageValue("Instrumentanalysis");
		OperationType operationType = OperationType.EXPORT_DASHBOARD;
		// Dashboards whose chart definition has the MAP chart type are logged as map exports. The
		// null checks keep dashboards without a chart or chart definition on the default dashboard
		// type.
		if (null != report.getChartBO()  && null != report.getChartBO().getChartDefine() 
				&& ChartTypeEnum.MAP.toString().equals(report.getChartBO().getChartDefine().getChartType())) {
			reportType = StringUtil.getLanguageValue("map");
			operationType = OperationType.EXPORT_MAP;
		}
		description.append(StringUtil.getLanguageValue("Reporttype") + ":"
				+ reportType + ";");
		description.append(StringUtil.getLanguageValue("Reportname") + ":"
				+ name + ";");
		description.append(path);
		description.append(StringUtil.getLanguageValue("Exporttype") + ":"
				+ exportType + ";");
		description.append("}");
		OperationLog.getInstance().addOperationLog(operationType,
				description.toString(), details);

	}
}

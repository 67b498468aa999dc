/*
 * Adapts a free or metric report, opened through ManageReportService, to the portlet contract used
 * for page export. The client id returned by open drives everything after that. It is published as
 * the exporters' current session id and as a request attribute, and it fetches the executed
 * report's session info for PDF, Word and Excel export. Parameter values cannot be set through
 * this portlet, and HTML rendering only shows a localized notice that this report type is not
 * supported. writeExportLog records export time, client address, each dataset with its SQL, and
 * the report's type, name and path.
 */
package quararix.decisionpanel.portal.portlet;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import quararix.catalogtree.ICatalogElement;
import quararix.complexreport.report.CellElement;
import quararix.complexreport.report.DSColumn;
import quararix.complexreport.report.ExcelExporter;
import quararix.complexreport.report.Exporter;
import quararix.complexreport.report.PDFExporter;
import quararix.complexreport.report.Report;
import quararix.complexreport.report.WordExporter;
import quararix.complexreport.web.SessionIDInfor;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.export.page.PortletMHTWrapper;
import quararix.freequery.SerializableSessionIDInfo;
import quararix.freequery.client.businessview.BusinessViewService;
import quararix.freequery.format.sql.SqlText;
import quararix.freequery.managereport.ManageReportService;
import quararix.freequery.managereport.MappingClientIdAndTabledata;
import quararix.freequery.managereport.MappingReportIdAndReportBO;
import quararix.freequery.managereport.metricreport.ManageReportBO;
import quararix.freequery.managereport.util.DesignerReportOperationType;
import quararix.managereport.OperationLog;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameterPanel;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.repository.OperationLogDetail;
import quararix.repository.OperationLogDetailType;
import quararix.util.StringUtil;

public class FreeReportPortlet extends AbstractPortlet {
    /**
     * Logs Word and Excel export failures before they are rethrown as IOException.
     */
    private static final Logger log = Logger.getLogger(FreeReportPortlet.class);

    /**
     * Sets only the id and the FREEREPORT type; clientId and the opened flag keep the values the
     * superclass gives them.
     */
    public FreeReportPortlet(String portletId) {
        super();
        this.portletId = portletId;
        this.type = PortletType.FREEREPORT;
    }

    /**
     * A non-empty clientId marks the portlet as bound to an already opened report. A null or empty
     * one leaves it unopened.
     */
    public FreeReportPortlet(String portletId, String clientId) {
        this(portletId);

        if (!StringUtil.isNullOrEmpty(clientId)) {
            this.clientId = clientId;
            this.isOpened = true;
        }
    }

    @Override
    public String open(String portletId) {
        // Returns the client id of the report session that the service opens for this portlet id.
        return ManageReportService.getInstance().openReport(portletId);
    }

    @Override
    public void close(String clientId) {
        // Removes the session info held for this client id from the report service.
        ManageReportService.getInstance().removeSessionInfo(clientId);
    }

    @Override
    public String[] getDefaultParamValue(String paramId) {
        return null;
    }

    @Override
    public boolean setParamValue(String paramId, String paramValue,
            String paramDisplayValue) {
        // Parameter values cannot be set on this portlet type; the call always reports failure.
        return false;
    }

    @Override
    public IParameterPanel getParameterPanel() {
        // The session attribute stored under clientId is either a managed report mapping or a
        // table-data mapping, and each yields its own parameter panel. Any other value, or a
        // portlet that is not opened, gives null.
        if (isOpened()) {
            Object obj = DecisionPanelModule.getInstance().getStateModule()
                    .getSessionAttribute(clientId);
            if (obj instanceof MappingReportIdAndReportBO) {
                MappingReportIdAndReportBO report = (MappingReportIdAndReportBO) obj;
                return report.getManageReportBO().getParameterPanel();
            } else if (obj instanceof MappingClientIdAndTabledata) {
                MappingClientIdAndTabledata report = (MappingClientIdAndTabledata) obj;
                return report.getTableData().getSimpleReportBO()
                        .getParameterPanel();
            }
        }
        return null;
    }

    /**
     * 导出到PDF
     * @param doc
     * @param writer
     */
    @Override
	public void exportToPdf(Document doc, PdfWriter writer) throws IOException, DocumentException {
        PDFExporter exporter = new PDFExporter(outputStream);
        // Publishes clientId both as the exporter's current session id and as a request attribute
        // before the session lookup, the same setup used by the Word and Excel exports.
        PDFExporter.currentSessionID.set(clientId);
        DecisionPanelModule.getInstance().getStateModule()
                .setRequestAttribute(SessionIDInfor.REPORT_CLINET_ID, clientId);
        SessionIDInfor sessionIDInfor = SerializableSessionIDInfo
                .getSessionIDInfo(clientId);
        // Without session info there is nothing to export, as in the Word and Excel exports.
        if (sessionIDInfor == null) {
            return;
        }
        // Starts the report on a fresh page of the shared document, so it does not continue on the
        // page of earlier content.
        doc.newPage();
        // Pages come from the executed report's page iterator and are written straight into the
        // caller's document and writer.
        exporter.exportReportForPortlet(sessionIDInfor.getExecutedReport()
                .generateReportPageIterator(), clientId, doc, writer);

    }

    @Override
    public void exportToWord(Document doc, RtfWriter2 writer) throws IOException, DocumentException {
        // Same session setup as the PDF export, done before the session info lookup.
        PDFExporter.currentSessionID.set(clientId);
        DecisionPanelModule.getInstance().getStateModule()
                .setRequestAttribute(SessionIDInfor.REPORT_CLINET_ID, clientId);
        SessionIDInfor sessionIDInfor = SerializableSessionIDInfo
                .getSessionIDInfo(clientId);
        if (sessionIDInfor == null) {
            return;
        }
        // Any exporter failure is logged with its stack trace and rethrown as IOException carrying
        // only the message, to fit the declared throws clause.
        try {
            WordExporter exporter = new WordExporter(outputStream);
            exporter.exportReportForPortlet(sessionIDInfor.getExecutedReport()
                    .generateReportPageIterator(), doc);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 导出到Excel
     * @param wb
     * @param sheet
     */
    @Override
	public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet) throws IOException {
        PDFExporter.currentSessionID.set(clientId);
        DecisionPanelModule.getInstance().getStateModule()
                .setRequestAttribute(SessionIDInfor.REPORT_CLINET_ID, clientId);
        SessionIDInfor sessionIDInfor = SerializableSessionIDInfo
                .getSessionIDInfo(clientId);
        if (sessionIDInfor == null) {
            return;
        }
        // Writes the executed report into the caller's workbook and sheet. Failures are logged and
        // rethrown as IOException, as in the Word export.
        Exporter exporter = new ExcelExporter(outputStream);
        try {
            exporter.exportReportFromPortal(
                    sessionIDInfor.getExecutedReport(), clientId, wb, sheet, 0,
                    0);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void writeExportLog(long runningTime, String exportType) {
        // A set, so a dataset read by several cells is listed once in the details.
        Set<String> bizViewIds = new HashSet<String>();
        SessionIDInfor sessionIDInfor = SerializableSessionIDInfo
                .getSessionIDInfo(clientId);
        // MHT exports are not logged, nor reports without session info, which the exports skip.
        if ("MHT".equals(exportType) || sessionIDInfor == null) {
            return;
        }
        // The report id comes from the session info unless the session attribute is a managed
        // report mapping, whose report's id then takes its place.
        String reportId = sessionIDInfor.getReportId();
        Object obj = DecisionPanelModule.getInstance().getStateModule()
                .getSessionAttribute(clientId);
        ManageReportBO reportBO = null;
        if (obj!=null && obj instanceof MappingReportIdAndReportBO) {
            MappingReportIdAndReportBO mapping = (MappingReportIdAndReportBO)obj;
            reportBO = mapping.getManageReportBO();
            reportId = reportBO.getId();
        }
        Report report = sessionIDInfor.getReport();
        // Defaults to metric-report logging. A report of type FREE switches to complex-report
        // logging and also gathers the dataset ids its cells read.
        DesignerReportOperationType type = DesignerReportOperationType.EXPORT_METRIC_REPORT;
        String reportType = StringUtil.getLanguageValue("MetricReport");
        if (StringUtil.equals(report.getReportType(), "FREE")) {
            for (int j = 0; j < report.getCellElementCount(); j++) {
                CellElement cell = report.getCellElement(j);
                Object value = cell.getValue();
                if (value instanceof DSColumn) {
                    DSColumn dsColumn = (DSColumn) value;
                    String datasourceName = dsColumn.getDSName();
                    // A cell bound to a column whose data source name starts with FreeReport:
                    // contributes the text after the length of "FreeReport:MEM.", e.g.
                    // FreeReport:MEM.view1 gives view1.
                    if (datasourceName != null
                            && datasourceName.startsWith("FreeReport:")) {
                        String bizViewId = datasourceName
                                .substring("FreeReport:MEM.".length());
                        bizViewIds.add(bizViewId);
                    }
                }
            }
            type = DesignerReportOperationType.EXPORT_COMPLEX_REPORT;
            reportType = StringUtil.getLanguageValue("Complexreport");
        }

        List<OperationLogDetail> details = new ArrayList<OperationLogDetail>();
        // Details are numbered from 0 in insertion order: time, IP, then a dataset alias and SQL
        // pair for each view found in the catalog tree.
        int order = 0;
        String time = runningTime + "ms";
        details.add(new OperationLogDetail(StringUtil
                .getLanguageValue("ExcuteTime") + ":",
                OperationLogDetailType.STRING, time, order++));
        String remoteAddr = FreeQueryModule.getInstance().getStateModule()
                .getRemoteAddr();
        details.add(new OperationLogDetail("IP"
                + StringUtil.getLanguageValue("Address") + ":",
                OperationLogDetailType.STRING, remoteAddr, order++));
        for (String bizViewId : bizViewIds) {
            ICatalogElement catalogElement = DecisionPanelModule.getInstance()
                    .getCatalogTreeModule().getCatalogElementById(bizViewId);
            // Views not found in the catalog tree are left out of the details entirely, SQL
            // included.
            if (catalogElement != null) {
                details.add(new OperationLogDetail(StringUtil
                        .getLanguageValue("Dataset") + ":",
                        OperationLogDetailType.STRING,
                        catalogElement.getAlias(), order++));
                String sql = BusinessViewService.getInstance()
                        .getSQLStringByBusinessViewId(bizViewId);
                details.add(new OperationLogDetail("SQL"
                        + StringUtil.getLanguageValue("Content") + ":",
                        OperationLogDetailType.SQL, new SqlText(sql).format(),
                        order++));
            }
        }
        // Braced label:value; pairs with localized labels, e.g.
        // {ExcuteTime:120ms;Reporttype:...;Reportname:...;Path:...;Exporttype:PDF;}.
        StringBuffer description = new StringBuffer();
        description.append("{" + StringUtil.getLanguageValue("ExcuteTime")
                + ":" + time + ";");
        description.append(StringUtil.getLanguageValue("Reporttype") + ":"
                + reportType + ";");
        ICatalogElement reportElement = FreeQueryModule.getInstance()
                .getCatalogTreeModule().getCatalogElementById(reportId);
        // Name and path appear only when the report is found in the FreeQuery catalog tree.
        // Otherwise the description goes straight from report type to export type.
        if (reportElement != null) {
            description.append(StringUtil.getLanguageValue("Reportname") + ":"
                    + reportElement.getAlias() + ";");
            String path = StringUtil.getLanguageValue("Path")
                    + ":"
                    + FreeQueryModule.getInstance().getCatalogTreeModule()
                            .getCatalogElementFullPath(reportElement.getId())
                    + ";";
            description.append(path);
        }
        description.append(StringUtil.getLanguageValue("Exporttype") + ":"
                + exportType + ";");
        description.append("}");
        OperationLog.getInstance().addOperationLog(type,
                description.toString(), details);
    }

    @Override
	public String getHtml(Map<String, String> resInfo, String portletName, int portletWidth, int portletHeight) {
        // HTML export is not supported here: the portlet frame, at the given size and with the
        // skin setting, shows only a localized notice.
        return new PortletMHTWrapper(portletWidth, portletHeight).wrap(resInfo,
                StringUtil.getLanguageValue("FreereportarenotsupportedforexportHTML"), portletName,
                this.showSkin);
    }
}

/*
 * Turns a metric report session into a portal portlet, keyed by the client id held in clientId.
 * open asks ManageReportService for an id, and close removes that id's session info. The parameter
 * and export methods look this id up in session state. Each export first writes clientId into
 * PDFExporter.currentSessionID and into a request attribute, then fetches the SessionIDInfor for
 * the id and returns quietly if there is none. writeExportLog builds a braced, semicolon-separated
 * description from localized labels and records it as an EXPORT_METRIC_REPORT operation.
 */
package quararix.decisionpanel.portal.portlet;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.catalogtree.ICatalogElement;
import quararix.complexreport.base.FRCoreContext;
import quararix.complexreport.report.ExcelExporter;
import quararix.complexreport.report.Exporter;
import quararix.complexreport.report.PDFExporter;
import quararix.complexreport.report.Report;
import quararix.complexreport.report.WordExporter;
import quararix.complexreport.web.SessionIDInfor;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.freequery.SerializableSessionIDInfo;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.managereport.ManageReportService;
import quararix.freequery.managereport.MappingClientIdAndTabledata;
import quararix.freequery.managereport.MappingReportIdAndReportBO;
import quararix.freequery.managereport.metricreport.ManageReportBO;
import quararix.freequery.managereport.util.DesignerReportOperationType;
import quararix.managereport.ManageReportModule;
import quararix.managereport.OperationLog;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameterPanel;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.repository.OperationLogDetail;
import quararix.util.StringUtil;

public class MetricReportPortlet extends AbstractPortlet {
    private final static Logger log = Logger.getLogger(MetricReportPortlet.class);

    /**
     * Sets only the id and the type, so clientId and isOpened keep whatever AbstractPortlet gives
     * them, and getParameterPanel returns null until an opened state is set.
     */
    public MetricReportPortlet(String portletId) {
        this.portletId = portletId;
        this.type = PortletType.METRICREPORT;
    }

    /**
     * A null or empty clientId leaves the portlet as the one-argument constructor built it; a
     * non-empty one also marks it opened, so the session lookups in getParameterPanel run.
     */
    public MetricReportPortlet(String portletId, String clientId) {
        this(portletId);
        if(!StringUtil.isNullOrEmpty(clientId)) {
            this.clientId = clientId;
            this.isOpened = true;
        }
    }

    @Override
    public String open(String portletId) {
        // Returns whatever id openReport yields for portletId; it is not stored in this.clientId
        // here.
        return ManageReportService.getInstance().openReport(portletId);
    }

    @Override
    public void close(String clientId) {
        // Uses the clientId argument, not this.clientId, so the caller chooses which session is
        // dropped.
        ManageReportService.getInstance().removeSessionInfo(clientId);
    }

    @Override
    public String[] getDefaultParamValue(String paramId) {
        // Metric reports supply no defaults: callers get null, not an empty array.
        return null;
    }

    @Override
    public boolean setParamValue(String paramId, String paramValue, String paramDisplayValue) {
        // The boolean from ClientReportService is passed straight through, using this portlet's
        // clientId.
        return ClientReportService.getInstance().setParamValue(clientId, paramId, paramValue, paramDisplayValue);
    }

    @Override
    public IParameterPanel getParameterPanel() {
        // The session attribute under clientId may hold either mapping type, and each reaches its
        // panel through a different BO; a null attribute or any other type ends in the final
        // return null.
        if(this.isOpened()) {
            Object obj = ManageReportModule.getInstance().getStateModule().getSessionAttribute(this.clientId);
            if(obj instanceof MappingReportIdAndReportBO) {
                MappingReportIdAndReportBO report = (MappingReportIdAndReportBO)obj;
                return report.getManageReportBO().getParameterPanel();
            }else if(obj instanceof MappingClientIdAndTabledata) {
                MappingClientIdAndTabledata report = (MappingClientIdAndTabledata)obj;
                return report.getTableData().getSimpleReportBO().getParameterPanel();
            }
        }
        return null;
    }

    @Override
    public void exportToPdf(Document doc, PdfWriter writer) throws IOException, DocumentException {
		PDFExporter exporter = new PDFExporter(this.outputStream);
		// The same two bindings of clientId are made at the start of the Word and Excel exports
		// too, before the session lookup.
		PDFExporter.currentSessionID.set(clientId);
		DecisionPanelModule.getInstance().getStateModule().setRequestAttribute(SessionIDInfor.REPORT_CLINET_ID, this.clientId);
		SessionIDInfor sessionIDInfor = SerializableSessionIDInfo.getSessionIDInfo(clientId);
		// With no session info for this client, nothing is written to doc and no error is raised,
		// so the caller gets its document unchanged.
		if (sessionIDInfor == null)
			return;
		// release() runs before toReportPageIterator(), the same order the Word export uses.
		sessionIDInfor.release();
		// Unlike the Word and Excel exports, exceptions here propagate as thrown, without extra
		// logging or wrapping.
		exporter.exportReportForPortlet(sessionIDInfor.toReportPageIterator(), this.clientId, doc, writer);
    }

	@Override
	public void exportToWord(Document doc, RtfWriter2 writer) throws IOException,
			DocumentException {
		PDFExporter.currentSessionID.set(clientId);
		DecisionPanelModule.getInstance().getStateModule().setRequestAttribute(SessionIDInfor.REPORT_CLINET_ID, this.clientId);
		SessionIDInfor sessionIDInfor = SerializableSessionIDInfo.getSessionIDInfo(clientId);
		if (sessionIDInfor == null)
			return;
		// Any exception in this block, including a DocumentException, is logged through both
		// FRCoreContext and log4j and rethrown as an IOException that carries only the message.
		try {
			WordExporter exporter = new WordExporter(outputStream);
			sessionIDInfor.release();
			exporter.exportReportForPortlet(sessionIDInfor.toReportPageIterator(), doc);
		} catch (Exception e) {
			FRCoreContext.log(e);
			log.error(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet) throws IOException {
		PDFExporter.currentSessionID.set(clientId);
		DecisionPanelModule.getInstance().getStateModule().setRequestAttribute(SessionIDInfor.REPORT_CLINET_ID, this.clientId);
		SessionIDInfor sessionIDInfor = SerializableSessionIDInfo.getSessionIDInfo(clientId);
		if (sessionIDInfor == null)
			return;
		// Excel export takes the already executed Report instead of a page iterator and does not
		// call release().
		Exporter exporter = new ExcelExporter(outputStream);
		try {
			Report currentReport = sessionIDInfor.getExecutedReport();
			exporter.exportReportFromPortal(currentReport, this.clientId, wb, sheet, 0, 0);
		} catch (Exception e) {
			FRCoreContext.log(e);
			log.error(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}		
	}

    @Override
    public void writeExportLog(long runningTime, String exportType) {
        // reportBO stays null unless the session holds a MappingReportIdAndReportBO; the log then
        // names no report.
        Object obj = ManageReportModule.getInstance().getStateModule().getSessionAttribute(this.clientId);
        ManageReportBO reportBO = null;
        if(obj!=null && obj instanceof MappingReportIdAndReportBO) {
            MappingReportIdAndReportBO mapping = (MappingReportIdAndReportBO)obj;
            reportBO = mapping.getManageReportBO();
        }

        // details stays empty, so the logged entry carries only the description string.
        List<OperationLogDetail> details = new ArrayList<OperationLogDetail>();
        String time = runningTime+"ms";
        StringBuffer description = new StringBuffer();
        // For runningTime 250 and exportType "PDF", with a report found in the catalog, the text
        // reads like
        // {ExcuteTime:250ms;Reporttype:MetricReport;Reportname:...;Path:...;Exporttype:PDF;}, with
        // each label localized.
        description.append("{"+StringUtil.getLanguageValue("ExcuteTime")+":"+time+";");
        description.append(StringUtil.getLanguageValue("Reporttype")+":"+StringUtil.getLanguageValue("MetricReport")+";");
        ICatalogElement reportElement = null;
        if(reportBO!=null) {
            reportElement = FreeQueryModule.getInstance().getCatalogTreeModule().getCatalogElementById(reportBO.getId());
            description.append(StringUtil.getLanguageValue("Reportname") + ":" + reportBO.getName() + ";");
        }
        // The path is added only when the catalog holds an element for the report's id, so a
        // report missing from the catalog logs its name without a path.
        if(reportElement!=null) {
            String path = StringUtil.getLanguageValue("Path")+":"+ FreeQueryModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(reportElement.getId())+";";
            description.append(path);
        }
        description.append(StringUtil.getLanguageValue("Exporttype")+":"+exportType+";");
        description.append("}");
        OperationLog.getInstance().addOperationLog(DesignerReportOperationType.EXPORT_METRIC_REPORT, description.toString(), details);
    }

    /**
     * Static and public, so one value is shared by every instance and any code can reassign it.
     */
    public static int rowsPerPage = 100;
}

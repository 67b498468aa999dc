/*
 * Wraps an OLAP query session as a portal portlet through the shared OlapQueryService. open opens
 * the report and stores its parameter panel in the inherited parameterPanel field, which
 * getDefaultParamValue later reads. getHtml renders the query to HTML with OlapReportMHTExporter
 * and wraps it in a frame of the given size. A maxFirstChart setting from extraConfig can ask for
 * chart-only output. The three exports run ExportHelper between MDXFormatter.newFormatter and
 * clearFormatter, and writeExportLog records timing, client address, data source and MDX as an
 * EXPORT_OLAP_REPORT entry.
 */
package quararix.decisionpanel.portal.portlet;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;
import com.tonbeller.jpivot.olap.mdxparse.MDXFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quararix.catalogtree.ICatalogElement;
import quararix.decisionpanel.export.page.PortletMHTWrapper;
import quararix.net.sf.json.JSONObject;
import quararix.olap.OlapMetadataService;
import quararix.olap.OlapQueryService;
import quararix.olap.OperationLog;
import quararix.olap.OperationType;
import quararix.olap.export.ExportHelper;
import quararix.olap.export.OlapReportMHTExporter;
import quararix.olap.query.OlapQueryBO;
import quararix.oltp.FreeQueryModule;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.repository.OperationLogDetail;
import quararix.repository.OperationLogDetailType;
import quararix.util.ExportType;
import quararix.util.StringUtil;

public class OlapReportPortlet extends AbstractPortlet {
    /**
     * Fetched once at class load; every instance calls the same service.
     */
    private static OlapQueryService olapQueryService = OlapQueryService.getInstance();
    /**
     * Caches the maxFirstChart setting; while it is null or empty, each getOlapHtmlConfig call
     * reads extraConfig again.
     */
    private String maxFirstChart = null;

    /**
     * Package-private, so code outside this package must use the public two-argument constructor
     * or PortletFactory.
     */
    OlapReportPortlet(String portletId) {
        this.portletId = portletId;
        this.type = PortletType.OLAPREPORT;
    }

    public OlapReportPortlet(String portletId,String clientId) {
        this(portletId);
        if(!StringUtil.isNullOrEmpty(clientId)) {
            this.clientId = clientId;
            this.isOpened = true;
        }
    }

    @Override
    public String open(String portletId) {
        // The new id is returned but not stored in this.clientId; only parameterPanel is set as a
        // side effect.
        String clientId = olapQueryService.openOlapReport(portletId);
        parameterPanel = olapQueryService.getParameterPanel(clientId);
        return clientId;
    }

    @Override
    public void close(String clientId) {
        olapQueryService.closeQuery(clientId);
    }


    @Override
    public boolean setParamValue(String paramId,String paramValue,String paramDisplayValue) {
        olapQueryService.setParamValueByParameterPanel(clientId, paramId, paramValue,paramDisplayValue);
        // The service call's outcome is not checked, so this always reports success.
        return true;
    }

    @Override
    public String getHtml(Map<String, String> resInfo,String portletName,int portletWidth,int portletHeight) throws Exception {
        OlapReportMHTExporter mhtExporter = new OlapReportMHTExporter();
        String html = "";
        try {
            // config may be null, which is what getOlapHtmlConfig returns unless maxFirstChart is
            // "forever".
            html = mhtExporter.prepareCompositeExport(resInfo,this.clientId, needHiddenParamIds, getOlapHtmlConfig(),this
                    .getPageId());
        }catch (RuntimeException e) {
            html = StringUtil.getLanguageValue("Exporterror")+"!";
            e.printStackTrace();
        }
        // showSkin comes from AbstractPortlet and decides the frame styling inside wrap.
        PortletMHTWrapper portletMHTWrapper = new PortletMHTWrapper( portletWidth,portletHeight);
        return portletMHTWrapper.wrap(resInfo,html, portletName,showSkin);
    }

    /**
     * Returns null for every maxFirstChart value except "forever", which yields the JSON
     * {"hideTable":true,"onlyFirstChart":true}.
     */
    private String getOlapHtmlConfig() {
        String config = null;
        if(StringUtil.isNullOrEmpty(this.maxFirstChart)) {
            this.maxFirstChart = getMaxFirstChart();
        }
        if(!StringUtil.isNullOrEmpty(this.maxFirstChart) && "forever".equals(this.maxFirstChart)) {
            JSONObject obj = new JSONObject();
            obj.put("hideTable", true);
            obj.put("onlyFirstChart", true);
            config = obj.toString();
        }
        return config;
    }

    /**
     * For example, an extraConfig of {"olapReport":{"maxFirstChart":"forever"}} yields "forever";
     * a missing olapReport object or key at either level leaves the result null.
     */
    private String getMaxFirstChart() {
        String maxFirstChart = null;
        if(!StringUtil.isNullOrEmpty(this.extraConfig)) {
            JSONObject extraCfg = new JSONObject(this.extraConfig);
            if(extraCfg.has("olapReport")) {
                JSONObject obj = extraCfg.getJSONObject("olapReport");
                if(obj.has("maxFirstChart")) {
                    maxFirstChart = obj.getString("maxFirstChart");
                }
            }
        }
        return maxFirstChart;
    }

    @Override
    public String[] getDefaultParamValue(String paramId) {
        // An unopened portlet has no session, so there are no defaults to read.
        if(!this.isOpened()) {
            return  null;
        }else {
            String[] result = null;
            // Expects parameterPanel to have been set, as open does.
            ArrayList<String> values = parameterPanel.getParamDefaultValue(paramId);
            if(values!=null) {
                // A null list from the panel gives a null result, and an empty list gives an empty
                // array.
                result = values.toArray(new String[0]);
            }
            return result;
        }
    }

    @Override
    public void exportToPdf(Document doc, PdfWriter writer) throws Exception {
        try {
            // The formatter is created before the export and cleared in finally, so it is cleared
            // even when the export throws; the Word and Excel exports follow the same pattern.
            MDXFormatter.newFormatter();
            new ExportHelper(ExportType.PDF).exportToDocument(doc, portletName, clientId, headerHtml, tailHtml, needHiddenParamIds,
                    getPageId());
        }finally {
            MDXFormatter.clearFormatter();
        }
    }

    @Override
    public void exportToWord(Document doc, RtfWriter2 writer) throws Exception {
        try {
            MDXFormatter.newFormatter();
            new ExportHelper(ExportType.WORD).exportToDocument(doc, portletName, clientId, headerHtml, tailHtml, needHiddenParamIds,
                    getPageId());
        }finally {
            MDXFormatter.clearFormatter();
        }
    }

    @Override
    public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet) throws Exception {
        try {
            MDXFormatter.newFormatter();
            // The Excel path takes no page id, unlike the PDF and Word exports.
            new ExportHelper(ExportType.EXCEL).exportToExcel(wb, portletName, clientId, headerHtml, tailHtml, needHiddenParamIds);
        }finally {
            MDXFormatter.clearFormatter();
        }
    }

    /**
     * Setting a non-empty value skips the extraConfig lookup in getOlapHtmlConfig from then on.
     */
    public void setMaxFirstChart(String maxFirstChart) {
        this.maxFirstChart = maxFirstChart;
    }

    @Override
    public void writeExportLog(long runningTime, String exportType) {
        // The query BO for clientId is used without a null check; report, its cube and the cube's
        // data source are all dereferenced below.
        OlapQueryBO report = olapQueryService.getOlapQueryBO(clientId);
        List<OperationLogDetail> details = new ArrayList<OperationLogDetail>();
        // order runs from 0 to 3 across the four details, fixing their display order.
        int order = 0;
        String time = runningTime+"ms";
        details.add(new OperationLogDetail(StringUtil.getLanguageValue("ExcuteTime")+":",OperationLogDetailType.STRING,time,order++));
        String remoteAddr = FreeQueryModule.getInstance().getStateModule().getRemoteAddr();
        details.add(new OperationLogDetail("IP"+StringUtil.getLanguageValue("Address")+":",OperationLogDetailType.STRING,remoteAddr,order++));
        details.add(new OperationLogDetail(StringUtil.getLanguageValue("Datasource")+":",OperationLogDetailType.STRING,report.getCube().getDataSource().getAlias(),order++));
        details.add(new OperationLogDetail("Mdx"+StringUtil.getLanguageValue("Content")+":",OperationLogDetailType.SQL,report.getMdx(),order++));

        StringBuffer description = new StringBuffer();
        description.append("{"+StringUtil.getLanguageValue("ExcuteTime")+":"+time+";");
        String name = "";
        String path = "";
        // When the report is not in the catalog, name and path stay empty, so the text holds
        // "Reportname:;" and no Path entry.
        ICatalogElement reportElement = OlapMetadataService.getInstance().getCatalogTreeModule().getCatalogElementById(report.getId());
        if(reportElement!=null) {
            name = report.getAlias();
            path = StringUtil.getLanguageValue("Path")+":"+OlapMetadataService.getInstance().getCatalogTreeModule().getCatalogElementFullPath(report.getId())+";";
        }
        description.append(StringUtil.getLanguageValue("Reporttype") + ":" + StringUtil.getLanguageValue("Multidimensionalanalysis") + ";");
        description.append(StringUtil.getLanguageValue("Reportname")+":"+name+";");
        description.append(path);
        description.append(StringUtil.getLanguageValue("Exporttype")+":"+exportType+";");
        description.append("}");
        OperationLog.getInstance().addOperationLog(OperationType.EXPORT_OLAP_REPORT, description.toString(), details);
    }
}

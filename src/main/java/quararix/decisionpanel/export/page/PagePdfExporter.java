/*
 * Exports a dashboard page to PDF. export() looks for an opened spreadsheet report portlet.
 * Without one, exportNoSSReport renders the page through PageExportHelper onto an iText document,
 * widened to fit the widest simple report grid. With one, exportByMerge renders the page to a temp
 * file the same way, loads it with Aspose.PDF, appends every page of each spreadsheet report's
 * attachment PDF, and saves the result to the output stream.
 */
package quararix.decisionpanel.export.page;

import com.aspose.pdf.PageCollection;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import quararix.decisionpanel.export.PageExportHelper;
import quararix.decisionpanel.portal.PageBO;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.decisionpanel.portal.portlet.PortletType;
import quararix.decisionpanel.portal.portlet.SpreadsheetReportPortlet;
import quararix.freequery.export.ExportHelper;
import quararix.freequery.report.SimpleReportBO;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.util.ExportType;

public class PagePdfExporter extends AbstractPageExporter{

	private static final Logger log = Logger.getLogger(PagePdfExporter.class);

	@Override
	public ExportType getExportType() {
		return ExportType.PDF;
	}

	/**
	 * For each simple report portlet, reads its report from the session by client id and asks
	 * ExportHelper for the grid width at the current page width, keeping the largest. Returns 0
	 * when there are no portlets or no simple reports.
	 */
	private float getMaxWidth(PageBO page, Document doc){
		float result = 0f;
		Map<String,AbstractPortlet> portlets = page.getPortletMap();
		if(portlets==null){
			return result;
		}
		String clientId="";
		ExportHelper eh = new ExportHelper(ExportType.PDF);
		for(Map.Entry<String,AbstractPortlet> entry:portlets.entrySet()){
			AbstractPortlet portlet = entry.getValue();
			clientId = portlet.getClientId();
			if(PortletType.SIMPLEREPORT.name().equals(portlet.getPortletType())){
				SimpleReportBO report = (SimpleReportBO)FreeQueryModule.getInstance().getStateModule().getSessionAttribute(clientId);
				float width = eh.getReportGridWidth(report,doc.getPageSize().getWidth());
				result=(width>result)?width:result;
			}
		}
		return result;
	}

	@Override
	public void export(HttpServletRequest request, OutputStream outputStream, PageBO page) throws Exception {
		boolean hasSSReport = false;
		Map<String,AbstractPortlet> portletMap = page.getPortletMap();
		if(portletMap!=null){
			for(AbstractPortlet portlet : portletMap.values()){
				if(isSSReportPortlet(portlet)){
					hasSSReport = true;
					break;
				}
			}
		}

		if(hasSSReport){
			exportByMerge(request, outputStream, page);
		}else{
			exportNoSSReport(request, outputStream, page);
		}

	}

	private boolean isSSReportPortlet(AbstractPortlet portlet){
		return portlet!=null&&portlet.isOpened()&&
				portlet instanceof SpreadsheetReportPortlet;
	}

	private void exportNoSSReport(HttpServletRequest request, OutputStream outputStream, PageBO page) throws Exception{

		Document doc = new Document();
		// Default page size in points. Only the width may be replaced below; the height is kept.
		doc.setPageSize(new Rectangle(595f, 843f));
		try {
			float width = getMaxWidth(page,doc);
			// For example, a widest grid of 900 gives an 900x843 page. A result of 0 keeps the
			// default.
			if(width!=0f){
				doc.setPageSize(new Rectangle(width, doc.getPageSize().getHeight()));
			 }
			PdfWriter writer = PdfWriter.getInstance(doc, outputStream);
			// Keeps images in the order they are added relative to text, instead of letting iText
			// move them.
			writer.setStrictImageSequence(true);
			doc.open();

			JSONObject options = new JSONObject();
			String pageHeaderHtml = request.getParameter("pageHeaderHtml");
			options.put("pageHeaderHtml", pageHeaderHtml);
			// The optional header HTML from the request is passed through; it is null when the
			// parameter is absent.
			PageExportHelper helper = new PageExportHelper(page, getExportType(), doc, writer, options);
			helper.setOutputStream(outputStream);
			helper.export();
			doc.close();
		} catch (DocumentException e) {
			log.error(e.getMessage(), e);
			// The original message is kept, so exportByMerge can recognise an empty document by
			// its text.
			throw new IOException(e.getMessage());
		}

	}

	private void exportByMerge(HttpServletRequest request, OutputStream outputStream, PageBO page) throws Exception{
		// Holds the first-stage PDF, which is read back as the base of the merge.
		File tmpFile = File.createTempFile("portalexportmerge", ".tmp");
		OutputStream fos = new FileOutputStream(tmpFile);
		boolean noPages = false;
		try{
			exportNoSSReport(request, fos, page);
		}catch(Exception e){
			// When the first stage failed because it wrote no pages, the merge starts from an
			// empty Aspose document instead of parsing the temp file.
			if(e.getMessage()!=null&&e.getMessage().contains("no pages"))
				noPages=true;
		}
		fos.close();
		InputStream in = new FileInputStream(tmpFile);
		com.aspose.pdf.Document doc = noPages?new com.aspose.pdf.Document():
			new com.aspose.pdf.Document(in);

		Map<String,AbstractPortlet> portletMap = page.getPortletMap();

		// portletMap is non-null here, because export() calls this only after finding a
		// spreadsheet report in it.
		for(AbstractPortlet portlet : portletMap.values()){
			if(isSSReportPortlet(portlet)){
				SpreadsheetReportPortlet ssrPortlet = (SpreadsheetReportPortlet)portlet;
				byte[] buf = ssrPortlet.getAttachmentData();
				if(buf==null){
					continue;
				}
				InputStream stream = new ByteArrayInputStream(buf);
				com.aspose.pdf.Document d = new com.aspose.pdf.Document(stream);
				PageCollection ps = d.getPages();
				// Aspose page collections are indexed from 1, hence the loop from 1 to size.
				for(int i=1;i<=ps.size();i++){
					doc.getPages().add(ps.get_Item(i));
				}
			}
		}
		// The merged document is saved before the input is closed and the temp file deleted.
		doc.save(outputStream);
		in.close();
		tmpFile.delete();
	}

}

/*
 * Exports a dashboard page to Word. Without an opened spreadsheet report portlet, exportNoSSReport
 * renders the page as RTF through iText and PageExportHelper. With one, exportByMerge writes that
 * RTF to a temp file, loads it with Aspose.Words, appends each spreadsheet report's attachment
 * document and saves the result as WordprocessingML 2003 XML.
 */
package quararix.decisionpanel.export.page;

import com.aspose.words.WordML2003SaveOptions;
import com.lowagie.text.Document;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import quararix.decisionpanel.export.PageExportHelper;
import quararix.decisionpanel.portal.PageBO;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.decisionpanel.portal.portlet.SpreadsheetReportPortlet;
import quararix.net.sf.json.JSONObject;
import quararix.util.ExportType;

public class PageWordExporter extends AbstractPageExporter {


	@Override
	public ExportType getExportType() {
		return ExportType.WORD;
	}

	@Override
	public void export(HttpServletRequest request, OutputStream outputStream,
			PageBO page) throws Exception {
		// The same check as in the PDF exporter. Only a non-null, opened SpreadsheetReportPortlet
		// sends the export down the merge path.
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

	private void exportNoSSReport(HttpServletRequest request,
			OutputStream outputStream, PageBO page) throws Exception{
		Document doc = new Document();
		// The RTF writer must be bound to the document before open(), so that content added by the
		// helper reaches the stream.
		RtfWriter2 writer = RtfWriter2.getInstance(doc, outputStream);

		doc.open();
		JSONObject options = new JSONObject();
		String pageHeaderHtml = request.getParameter("pageHeaderHtml");
		options.put("pageHeaderHtml", pageHeaderHtml);
		PageExportHelper helper = new PageExportHelper(page,getExportType(),doc,writer,options);
		helper.setOutputStream(outputStream);
		helper.export();
		doc.close();
	}

	private boolean isSSReportPortlet(AbstractPortlet portlet){
		return portlet!=null&&portlet.isOpened()&&portlet instanceof SpreadsheetReportPortlet;
	}

	private void exportByMerge(HttpServletRequest request, OutputStream outputStream, PageBO page) throws Exception{
		File tmpFile = File.createTempFile("portalexportmerge", ".tmp");
		OutputStream fos = new FileOutputStream(tmpFile);
		// The RTF is written to the temp file and the stream closed before Aspose reads the file
		// back.
		exportNoSSReport(request, fos, page);
		fos.close();
		FileInputStream fin = new FileInputStream(tmpFile);
		com.aspose.words.Document doc = new com.aspose.words.Document(fin);

		Map<String,AbstractPortlet> portletMap = page.getPortletMap();
		// portletMap is non-null here, because export() chose this path only after finding a
		// spreadsheet report in it.
		for(AbstractPortlet portlet : portletMap.values()){
			if(isSSReportPortlet(portlet)){
				SpreadsheetReportPortlet ssrPortlet = (SpreadsheetReportPortlet)portlet;
				byte[] buf = ssrPortlet.getAttachmentData();
				if(buf==null){
					continue;
				}
				InputStream stream = new ByteArrayInputStream(buf);
				com.aspose.words.Document d = new com.aspose.words.Document(stream);
				// Attachments are appended in the map's iteration order, each keeping its own
				// formatting instead of the base document's styles.
				doc.appendDocument(d, com.aspose.words.ImportFormatMode.KEEP_SOURCE_FORMATTING);
			}
		}
		// The merged result is saved as WordML 2003 XML, not RTF like the path without spreadsheet
		// reports.
		doc.save(outputStream, new WordML2003SaveOptions());
		fin.close();
		tmpFile.delete();
	}

}

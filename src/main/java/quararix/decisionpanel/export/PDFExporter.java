/*
 * Streams a dashboard as a PDF directly into the HTTP response. An iText writer is bound to the
 * response stream, and a JSON options object is built from the dashboard alias and every request
 * parameter. When `fromSDK` is set, the options are first adjusted for SDK exports. The options
 * then go to ExportHelper, which fills the document. iText document errors are logged and rethrown
 * as IOException.
 */
package quararix.decisionpanel.export;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.net.sf.json.JSONObject;
import quararix.util.ExportType;

public class PDFExporter extends AbstractExporter{
	private static final Logger log = Logger.getLogger(PDFExporter.class);
	
	public PDFExporter() {
		super();
	}

	@Override
	public ExportType getExportType() {
		return ExportType.PDF;
	}

	@Override
	public void export(HttpServletRequest request,HttpServletResponse resp, DashboardBO dashboard) throws Exception {
		OutputStream os = resp.getOutputStream();
		Document doc = new Document();
		try {
			PdfWriter writer = PdfWriter.getInstance(doc, os);
			// Keeps images in the order they are added instead of letting iText move them to fill
			// space.
			writer.setStrictImageSequence(true);
			doc.open();
			String title = dashboard.getAlias();
			Set<String> needHiddenParamIds = null;
			JSONObject options = new JSONObject();
			options.put("title", title);
			options.put("needHiddenParamIds", needHiddenParamIds);
			// copy all request parameters into the export options
			Enumeration<String> enm = request.getParameterNames();
			// Request parameters are copied after the title, so a request parameter named "title"
			// replaces the dashboard alias.
			while (enm.hasMoreElements()) {
				String key = enm.nextElement();
				String value = request.getParameter(key);
				options.put(key, value);
			}
			// Boolean.valueOf is true only for "true" in any case, so a missing or other value
			// gives false.
			boolean fromSDK = Boolean.valueOf(request.getParameter("fromSDK"));
			if (fromSDK)
				fixSDKExport(dashboard,options);

			new ExportHelper(getExportType()).exportToDocument(doc, options);
			
			// Closing finishes the PDF in the response stream and is reached only when rendering
			// did not throw.
			doc.close();
		} catch(DocumentException e) {
			log.error(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
	}
}

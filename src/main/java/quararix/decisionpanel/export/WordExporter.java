/*
 * Exports a dashboard as RTF with iText's RtfWriter2. The document is built in memory:
 * ExportHelper gets an options object holding the dashboard alias as title plus every request
 * parameter, and the bytes are copied to the response only after the document is closed.
 */
package quararix.decisionpanel.export;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.ByteArrayOutputStream;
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

public class WordExporter extends AbstractExporter {
	private static final Logger log = Logger.getLogger(WordExporter.class);

	public WordExporter() {
		super();
	}

	public ExportType getExportType() {
		return ExportType.WORD;
	}

	public void export(HttpServletRequest request, HttpServletResponse response, DashboardBO dashboard)
			throws Exception {
		OutputStream os = response.getOutputStream();
		// Buffering means a DocumentException leaves the response unwritten.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Document doc = new Document();
		try {
			@SuppressWarnings("unused")
			RtfWriter2 writer = RtfWriter2.getInstance(doc, baos);
			doc.open();
			String title = dashboard.getAlias();
			Set<String> needHiddenParamIds = null;
			JSONObject options = new JSONObject();
			options.put("title", title);
			options.put("needHiddenParamIds", needHiddenParamIds);
			// Request parameters go in after the title, so a request parameter named "title"
			// overrides the dashboard alias.
			for (Enumeration<String> enm = request.getParameterNames(); enm.hasMoreElements();) {
				String key = enm.nextElement();
				String value = request.getParameter(key);
				options.put(key, value);
			}
			// Boolean.valueOf gives true only for "true" in any letter case; a missing parameter
			// gives false.
			boolean fromSDK = Boolean.valueOf(request.getParameter("fromSDK"));
			if (fromSDK) {
				fixSDKExport(dashboard, options);
			}
			new ExportHelper(this.getExportType()).exportToDocument(doc, options);
			doc.close();
			os.write(baos.toByteArray());
		} catch (DocumentException e) {
			log.error(e.getMessage(), e);
			// Only the message is carried into the IOException; the full cause is logged just
			// above.
			throw new IOException(e.getMessage());
		} finally {
			baos.close();
		}
	}
}

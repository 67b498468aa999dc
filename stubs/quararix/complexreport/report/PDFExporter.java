package quararix.complexreport.report;

import java.io.OutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Stand-in for the host free report engine's PDF exporter. Exporting belongs to the engine, which
 * is not rebuilt.
 */
public class PDFExporter {

	/** The client id of the report that the current thread exports. */
	public static final ThreadLocal<String> currentSessionID = new ThreadLocal<String>();

	private final OutputStream out;

	public PDFExporter(OutputStream out) {
		this.out = out;
	}

	public void exportReportForPortlet(Object pages, String sessionId, Document doc, PdfWriter writer) {
		throw new UnsupportedOperationException("PDFExporter.exportReportForPortlet");
	}
}

package quararix.complexreport.report;

import java.io.OutputStream;

import com.lowagie.text.Document;

/**
 * Stand-in for the host free report engine's Word exporter. Exporting belongs to the engine, which
 * is not rebuilt.
 */
public class WordExporter {

	private final OutputStream out;

	public WordExporter(OutputStream out) {
		this.out = out;
	}

	public void exportReportForPortlet(Object pages, Document doc) {
		throw new UnsupportedOperationException("WordExporter.exportReportForPortlet");
	}
}

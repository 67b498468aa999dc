package quararix.complexreport.report;

import java.io.OutputStream;

/**
 * Stand-in for the host free report engine's Excel exporter.
 */
public class ExcelExporter extends Exporter {

	public ExcelExporter(OutputStream out) {
		super(out);
	}
}

package quararix.complexreport.report;

import java.io.OutputStream;

import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;

/**
 * Stand-in for the host free report engine's report exporter. Exporting belongs to the engine,
 * which is not rebuilt.
 */
public class Exporter {

	protected final OutputStream out;

	public Exporter(OutputStream out) {
		this.out = out;
	}

	/** Writes the report into the sheet from the given row and column. */
	public void exportReportFromPortal(Report report, String sessionId, HSSFWorkbook wb, HSSFSheet sheet, int startRow,
			int startCol) {
		throw new UnsupportedOperationException("Exporter.exportReportFromPortal");
	}
}

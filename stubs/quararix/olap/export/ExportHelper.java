package quararix.olap.export;

import java.util.Set;

import com.lowagie.text.Document;

import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.util.ExportType;

/**
 * Stand-in for the host OLAP engine's exporter of an open query. Exporting belongs to the OLAP
 * engine, which is not rebuilt.
 */
public class ExportHelper {

	private final ExportType type;

	public ExportHelper(ExportType type) {
		this.type = type;
	}

	public void exportToDocument(Document doc, String name, String clientId, String headerHtml, String tailHtml,
			Set<String> hiddenParamIds, String pageId) {
		throw new UnsupportedOperationException("ExportHelper.exportToDocument");
	}

	public void exportToExcel(HSSFWorkbook wb, String name, String clientId, String headerHtml, String tailHtml,
			Set<String> hiddenParamIds) {
		throw new UnsupportedOperationException("ExportHelper.exportToExcel");
	}
}

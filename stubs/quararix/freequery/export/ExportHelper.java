package quararix.freequery.export;

import java.util.Set;

import com.lowagie.text.Document;

import quararix.freequery.report.SimpleReportBO;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.poi301.hssf.usermodel.HSSFCellStyle;
import quararix.poi301.hssf.usermodel.HSSFDataFormat;
import quararix.poi301.hssf.usermodel.HSSFFont;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.util.ExportType;

/**
 * Stand-in for the host's export of a simple report. Exporting the report belongs to the
 * free-query engine, which is not part of this module; copying cell fonts and styles is plain work.
 */
public class ExportHelper {

	private final ExportType exportType;

	public ExportHelper(ExportType exportType) {
		this.exportType = exportType;
	}

	public void exportToDocument(Document doc, JSONObject options) {
		throw new UnsupportedOperationException("ExportHelper.exportToDocument");
	}

	public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet, JSONObject options) {
		throw new UnsupportedOperationException("ExportHelper.exportToExcel");
	}

	public float getReportGridWidth(SimpleReportBO report, float pageWidth) {
		throw new UnsupportedOperationException("ExportHelper.getReportGridWidth");
	}

	public static JSONArray setToArray(Set<String> set) {
		JSONArray result = new JSONArray();
		if (set != null) {
			for (String s : set) {
				result.put(s);
			}
		}
		return result;
	}

	public static void cloneFont(HSSFFont from, HSSFFont to) {
		to.setFontName(from.getFontName());
		to.setFontHeight(from.getFontHeight());
		to.setBoldweight(from.getBoldweight());
		to.setItalic(from.getItalic());
		to.setStrikeout(from.getStrikeout());
		to.setColor(from.getColor());
		to.setTypeOffset(from.getTypeOffset());
		to.setUnderline(from.getUnderline());
		to.setCharSet(from.getCharSet());
	}

	/**
	 * A new style of the workbook with the given style's settings, but not its font. A data format
	 * is copied only if it is built in, since other formats are numbered per workbook.
	 */
	public static HSSFCellStyle cloneStyle(HSSFWorkbook wb, HSSFCellStyle from) {
		HSSFCellStyle to = wb.createCellStyle();
		if (from.getDataFormat() < HSSFDataFormat.getNumberOfBuiltinBuiltinFormats()) {
			to.setDataFormat(from.getDataFormat());
		}
		to.setHidden(from.getHidden());
		to.setLocked(from.getLocked());
		to.setAlignment(from.getAlignment());
		to.setVerticalAlignment(from.getVerticalAlignment());
		to.setWrapText(from.getWrapText());
		to.setRotation(from.getRotation());
		to.setIndention(from.getIndention());
		to.setBorderLeft(from.getBorderLeft());
		to.setBorderRight(from.getBorderRight());
		to.setBorderTop(from.getBorderTop());
		to.setBorderBottom(from.getBorderBottom());
		to.setLeftBorderColor(from.getLeftBorderColor());
		to.setRightBorderColor(from.getRightBorderColor());
		to.setTopBorderColor(from.getTopBorderColor());
		to.setBottomBorderColor(from.getBottomBorderColor());
		to.setFillPattern(from.getFillPattern());
		to.setFillForegroundColor(from.getFillForegroundColor());
		to.setFillBackgroundColor(from.getFillBackgroundColor());
		return to;
	}
}

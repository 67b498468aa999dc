package quararix.freequery.export;

import java.util.List;
import java.util.Set;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;

import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.freequery.report.ReportField;
import quararix.freequery.report.SimpleReportBO;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.poi301.hssf.usermodel.HSSFCellStyle;
import quararix.poi301.hssf.usermodel.HSSFDataFormat;
import quararix.poi301.hssf.usermodel.HSSFFont;
import quararix.poi301.hssf.usermodel.HSSFRichTextString;
import quararix.poi301.hssf.usermodel.HSSFRow;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.util.ExportType;
import quararix.util.ValueType;

/**
 * Stand-in for the host's export of a simple report: the report's rows under its fields' aliases,
 * as a document table or sheet rows; copying cell fonts and styles is plain work.
 */
public class ExportHelper {

	private final ExportType exportType;

	public ExportHelper(ExportType exportType) {
		this.exportType = exportType;
	}

	/** The rows of the opened report of options' clientId: all of them, or the first maxRow when that is above 0. */
	static GridData rows(JSONObject options) {
		GridData grid = ClientReportService.getInstance().getReportObject(options.getString("clientId")).getGridData(0);
		int maxRow = options.optInt("maxRow");
		return maxRow > 0 && maxRow < grid.getRowsCount() ? grid.getSubGridData(0, maxRow, 0, grid.getColumnsCount()) : grid;
	}

	static String text(CellData cell) {
		return cell.isNull() ? "" : cell.getStringValue();
	}

	/** Adds the report's title, if it has one, and a table of its fields' aliases and its rows. */
	public void exportToDocument(Document doc, JSONObject options) throws DocumentException {
		GridData grid = rows(options);
		if (options.optString("title").length() > 0) {
			doc.add(new Paragraph(options.optString("title")));
		}
		Table table = new Table(Math.max(1, grid.getColumnsCount()));
		table.setWidth(100);
		for (ReportField field : grid.getHeaders()) {
			table.addCell(field.getAlias());
		}
		table.endHeaders();
		for (List<CellData> row : grid.getData()) {
			for (CellData cell : row) {
				table.addCell(text(cell));
			}
		}
		doc.add(table);
	}

	/** Writes the report's title, if it has one, its fields' aliases and its rows into the sheet, below what it holds. */
	public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet, JSONObject options) {
		GridData grid = rows(options);
		int r = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
		if (options.optString("title").length() > 0) {
			sheet.createRow(r++).createCell((short) 0).setCellValue(new HSSFRichTextString(options.optString("title")));
		}
		HSSFRow header = sheet.createRow(r++);
		for (short c = 0; c < grid.getColumnsCount(); c++) {
			header.createCell(c).setCellValue(new HSSFRichTextString(grid.getHeaders().get(c).getAlias()));
		}
		for (List<CellData> row : grid.getData()) {
			HSSFRow sheetRow = sheet.createRow(r++);
			for (short c = 0; c < row.size(); c++) {
				CellData cell = row.get(c);
				if (!cell.isNull() && (cell.getType() == ValueType.INTEGER || cell.getType() == ValueType.DOUBLE)) {
					sheetRow.createCell(c).setCellValue(((Number) cell.getValue()).doubleValue());
				} else {
					sheetRow.createCell(c).setCellValue(new HSSFRichTextString(text(cell)));
				}
			}
		}
	}

	/** The report's table takes the page's width. */
	public float getReportGridWidth(SimpleReportBO report, float pageWidth) {
		return pageWidth;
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

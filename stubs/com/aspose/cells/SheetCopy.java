package com.aspose.cells;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import quararix.poi.org.apache.poi.hssf.usermodel.HSSFSheet;
import quararix.poi.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import quararix.poi.org.apache.poi.hssf.util.HSSFColor;
import quararix.poi.org.apache.poi.ss.formula.FormulaParseException;
import quararix.poi.org.apache.poi.ss.usermodel.Cell;
import quararix.poi.org.apache.poi.ss.usermodel.CellStyle;
import quararix.poi.org.apache.poi.ss.usermodel.CellType;
import quararix.poi.org.apache.poi.ss.usermodel.ClientAnchor;
import quararix.poi.org.apache.poi.ss.usermodel.Drawing;
import quararix.poi.org.apache.poi.ss.usermodel.Font;
import quararix.poi.org.apache.poi.ss.usermodel.Picture;
import quararix.poi.org.apache.poi.ss.usermodel.PictureData;
import quararix.poi.org.apache.poi.ss.usermodel.Row;
import quararix.poi.org.apache.poi.ss.usermodel.Shape;
import quararix.poi.org.apache.poi.ss.usermodel.Sheet;
import quararix.poi.org.apache.poi.ss.usermodel.Workbook;
import quararix.poi.org.apache.poi.ss.util.CellRangeAddress;
import quararix.poi.org.apache.poi.util.Units;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFCellStyle;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFColor;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFFont;

/**
 * Part of the small replacement of the outside spreadsheet library: copies sheets between POI
 * workbooks, XLS or XLSX, with their values, styles, merged cells, sizes and pictures. Each copier
 * keeps the styles that it made, so that one source style becomes one target style.
 */
class SheetCopy {

	private final Map<Short, CellStyle> styles = new HashMap<Short, CellStyle>();
	private final Map<Short, Font> fonts = new HashMap<Short, Font>();

	/** Copies every sheet of a workbook, with its background image, into a new workbook. */
	static <T extends Workbook> T copy(Workbook from, T to) throws IOException {
		SheetCopy copy = new SheetCopy();
		// All sheets exist before any is filled, so that formulas can name the later ones.
		for (int i = 0; i < from.getNumberOfSheets(); i++) {
			to.createSheet(from.getSheetName(i));
		}
		for (int i = 0; i < from.getNumberOfSheets(); i++) {
			copy.copy(from.getSheetAt(i), to.getSheetAt(i));
			Worksheet.background(to.getSheetAt(i), Worksheet.background(from.getSheetAt(i)));
		}
		return to;
	}

	void copy(Sheet from, Sheet to) {
		to.setDefaultColumnWidth(from.getDefaultColumnWidth());
		to.setDefaultRowHeight(from.getDefaultRowHeight());
		int columns = 256;
		for (Row row : from) {
			Row target = to.createRow(row.getRowNum());
			target.setHeight(row.getHeight());
			target.setZeroHeight(row.getZeroHeight());
			columns = Math.max(columns, row.getLastCellNum());
			for (Cell cell : row) {
				Cell copy = target.createCell(cell.getColumnIndex());
				copy.setCellStyle(style(cell.getCellStyle(), from.getWorkbook(), to.getWorkbook()));
				value(cell, copy, cell.getCellTypeEnum());
			}
		}
		for (int i = 0; i < columns; i++) {
			if (from.getColumnWidth(i) != from.getDefaultColumnWidth() * 256) {
				to.setColumnWidth(i, from.getColumnWidth(i));
			}
			if (from.isColumnHidden(i)) {
				to.setColumnHidden(i, true);
			}
		}
		for (CellRangeAddress range : from.getMergedRegions()) {
			to.addMergedRegionUnsafe(range);
		}
		pictures(from, to);
	}

	private static void value(Cell from, Cell to, CellType type) {
		switch (type) {
		case STRING:
			to.setCellValue(from.getStringCellValue());
			break;
		case NUMERIC:
			to.setCellValue(from.getNumericCellValue());
			break;
		case BOOLEAN:
			to.setCellValue(from.getBooleanCellValue());
			break;
		case ERROR:
			to.setCellErrorValue(from.getErrorCellValue());
			break;
		case FORMULA:
			try {
				to.setCellFormula(from.getCellFormula());
			} catch (FormulaParseException e) {
				// A formula that the target format cannot take keeps its last result.
				value(from, to, from.getCachedFormulaResultTypeEnum());
			}
			break;
		default:
			break;
		}
	}

	private CellStyle style(CellStyle from, Workbook source, Workbook target) {
		CellStyle to = styles.get(from.getIndex());
		if (to != null) {
			return to;
		}
		to = target.createCellStyle();
		to.setAlignment(from.getAlignmentEnum());
		to.setVerticalAlignment(from.getVerticalAlignmentEnum());
		to.setWrapText(from.getWrapText());
		to.setIndention(from.getIndention());
		short rotation = from.getRotation();
		// XLSX counts a downward rotation from 91 to 180, XLS from -1 to -90.
		boolean down = from instanceof XSSFCellStyle && rotation > 90 && rotation <= 180;
		to.setRotation(down ? (short) (90 - rotation) : rotation);
		to.setLocked(from.getLocked());
		to.setHidden(from.getHidden());
		to.setBorderTop(from.getBorderTopEnum());
		to.setBorderBottom(from.getBorderBottomEnum());
		to.setBorderLeft(from.getBorderLeftEnum());
		to.setBorderRight(from.getBorderRightEnum());
		to.setFillPattern(from.getFillPatternEnum());
		to.setDataFormat(target.createDataFormat().getFormat(from.getDataFormatString()));
		to.setFont(font(source.getFontAt(from.getFontIndex()), target));
		if (from instanceof XSSFCellStyle && to instanceof XSSFCellStyle) {
			XSSFCellStyle x = (XSSFCellStyle) from;
			XSSFCellStyle y = (XSSFCellStyle) to;
			// POI fails to unset a border colour that is not there, so only the present ones are set.
			if (x.getTopBorderXSSFColor() != null) {
				y.setTopBorderColor(x.getTopBorderXSSFColor());
			}
			if (x.getBottomBorderXSSFColor() != null) {
				y.setBottomBorderColor(x.getBottomBorderXSSFColor());
			}
			if (x.getLeftBorderXSSFColor() != null) {
				y.setLeftBorderColor(x.getLeftBorderXSSFColor());
			}
			if (x.getRightBorderXSSFColor() != null) {
				y.setRightBorderColor(x.getRightBorderXSSFColor());
			}
			y.setFillForegroundColor(x.getFillForegroundXSSFColor());
			y.setFillBackgroundColor(x.getFillBackgroundXSSFColor());
		} else if (from instanceof XSSFCellStyle) {
			XSSFCellStyle x = (XSSFCellStyle) from;
			to.setTopBorderColor(index(target, x.getTopBorderXSSFColor(), from.getTopBorderColor()));
			to.setBottomBorderColor(index(target, x.getBottomBorderXSSFColor(), from.getBottomBorderColor()));
			to.setLeftBorderColor(index(target, x.getLeftBorderXSSFColor(), from.getLeftBorderColor()));
			to.setRightBorderColor(index(target, x.getRightBorderXSSFColor(), from.getRightBorderColor()));
			to.setFillForegroundColor(index(target, x.getFillForegroundXSSFColor(), from.getFillForegroundColor()));
			to.setFillBackgroundColor(index(target, x.getFillBackgroundXSSFColor(), from.getFillBackgroundColor()));
		} else {
			// XLS colours are indices of a palette that XLSX shares.
			to.setTopBorderColor(from.getTopBorderColor());
			to.setBottomBorderColor(from.getBottomBorderColor());
			to.setLeftBorderColor(from.getLeftBorderColor());
			to.setRightBorderColor(from.getRightBorderColor());
			to.setFillForegroundColor(from.getFillForegroundColor());
			to.setFillBackgroundColor(from.getFillBackgroundColor());
		}
		styles.put(from.getIndex(), to);
		return to;
	}

	private Font font(Font from, Workbook target) {
		Font to = fonts.get(from.getIndex());
		if (to != null) {
			return to;
		}
		to = target.createFont();
		to.setFontName(from.getFontName());
		to.setFontHeight(from.getFontHeight());
		to.setBold(from.getBold());
		to.setItalic(from.getItalic());
		to.setStrikeout(from.getStrikeout());
		to.setUnderline(from.getUnderline());
		to.setTypeOffset(from.getTypeOffset());
		to.setColor(from.getColor());
		if (from instanceof XSSFFont && to instanceof XSSFFont) {
			((XSSFFont) to).setColor(((XSSFFont) from).getXSSFColor());
		} else if (from instanceof XSSFFont) {
			to.setColor(index(target, ((XSSFFont) from).getXSSFColor(), from.getColor()));
		}
		fonts.put(from.getIndex(), to);
		return to;
	}

	/** The XLS palette's nearest colour to an XLSX colour given as RGB; others keep their index. */
	private static short index(Workbook target, XSSFColor color, short index) {
		if (color == null || color.isAuto() || color.isIndexed() || color.getRGB() == null) {
			return index;
		}
		byte[] rgb = color.getRGB();
		HSSFColor similar = ((HSSFWorkbook) target).getCustomPalette().findSimilarColor(rgb[0], rgb[1], rgb[2]);
		return similar == null ? index : similar.getIndex();
	}

	private static void pictures(Sheet from, Sheet to) {
		Drawing<?> drawing = from.getDrawingPatriarch();
		if (drawing == null) {
			return;
		}
		Drawing<?> target = to.createDrawingPatriarch();
		for (Shape shape : drawing) {
			if (!(shape instanceof Picture) || ((Picture) shape).getClientAnchor() == null) {
				continue;
			}
			ClientAnchor a = ((Picture) shape).getClientAnchor();
			PictureData data = ((Picture) shape).getPictureData();
			ClientAnchor anchor = target.createAnchor(
					dx(a.getDx1(), from, to, a.getCol1()), dy(a.getDy1(), from, to, a.getRow1()),
					dx(a.getDx2(), from, to, a.getCol2()), dy(a.getDy2(), from, to, a.getRow2()),
					a.getCol1(), a.getRow1(), a.getCol2(), a.getRow2());
			anchor.setAnchorType(a.getAnchorType());
			target.createPicture(anchor, to.getWorkbook().addPicture(data.getData(), data.getPictureType()));
		}
	}

	private static int dx(int value, Sheet from, Sheet to, int column) {
		return offset(value, from, to, 1024, from.getColumnWidthInPixels(column) * Units.EMU_PER_PIXEL);
	}

	private static int dy(int value, Sheet from, Sheet to, int row) {
		Row r = from.getRow(row);
		float points = r == null ? from.getDefaultRowHeightInPoints() : r.getHeightInPoints();
		return offset(value, from, to, 256, points * Units.EMU_PER_POINT);
	}

	/** An offset in a cell from one format's unit to the other's: XLS counts parts of the cell, XLSX EMUs. */
	private static int offset(int value, Sheet from, Sheet to, int parts, double emus) {
		boolean xls = from instanceof HSSFSheet;
		if (xls == (to instanceof HSSFSheet)) {
			return value;
		}
		return (int) Math.round(xls ? value * emus / parts : Math.min(parts - 1, value * parts / emus));
	}
}

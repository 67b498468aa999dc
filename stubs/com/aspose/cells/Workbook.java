package com.aspose.cells;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import quararix.poi.org.apache.poi.hssf.usermodel.HSSFWorkbook;
import quararix.poi.org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import quararix.poi.org.apache.poi.ss.usermodel.WorkbookFactory;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Small replacement of the outside spreadsheet library's workbook: the members that the module
 * calls. It hands on to POI and holds the workbook as XLSX, whichever format it was read from.
 */
public class Workbook {

	private static final int EXCEL_97_TO_2003 = 5;
	private static final int XLSX = 6;

	private final XSSFWorkbook book;
	private final WorksheetCollection worksheets;

	/** Reads an XLS or XLSX file. */
	public Workbook(InputStream in) throws IOException, InvalidFormatException {
		quararix.poi.org.apache.poi.ss.usermodel.Workbook read = WorkbookFactory.create(in);
		book = read instanceof XSSFWorkbook ? (XSSFWorkbook) read : SheetCopy.copy(read, new XSSFWorkbook());
		worksheets = new WorksheetCollection(book);
	}

	public WorksheetCollection getWorksheets() {
		return worksheets;
	}

	/** Writes the workbook as XLSX (6) or as XLS (5); the stream stays open, which POI's XLSX writer would close. */
	public void save(OutputStream out, int saveFormat) throws IOException {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		if (saveFormat == XLSX) {
			book.write(file);
		} else if (saveFormat == EXCEL_97_TO_2003) {
			SheetCopy.copy(book, new HSSFWorkbook()).write(file);
		} else {
			throw new IllegalArgumentException("Unknown save format " + saveFormat);
		}
		file.writeTo(out);
	}
}

package com.aspose.cells;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small replacement of the outside spreadsheet library's workbook: the members that the module
 * calls. Reading and writing workbook files belongs to a later issue.
 */
public class Workbook {

	private final WorksheetCollection worksheets = new WorksheetCollection();

	public Workbook(InputStream in) {
		throw new UnsupportedOperationException("Workbook.Workbook");
	}

	public WorksheetCollection getWorksheets() {
		return worksheets;
	}

	public void save(OutputStream out, int saveFormat) {
		throw new UnsupportedOperationException("Workbook.save");
	}
}

package com.aspose.cells;

/**
 * Small replacement of the outside spreadsheet library's cell area of a sheet: the members that the
 * module calls. Cell content comes with reading workbooks, in a later issue.
 */
public class Cells {

	public int getMaxRow() {
		throw new UnsupportedOperationException("Cells.getMaxRow");
	}

	public int getMaxColumn() {
		throw new UnsupportedOperationException("Cells.getMaxColumn");
	}
}

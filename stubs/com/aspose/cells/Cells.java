package com.aspose.cells;

import quararix.poi.org.apache.poi.ss.usermodel.Row;
import quararix.poi.org.apache.poi.ss.usermodel.Sheet;

/**
 * Small replacement of the outside spreadsheet library's cell area of a sheet: the members that the
 * module calls. The used range is read from the POI sheet; -1 means that the sheet has no cells.
 */
public class Cells {

	private final Sheet sheet;

	Cells(Sheet sheet) {
		this.sheet = sheet;
	}

	/** The index of the last row that holds a cell. */
	public int getMaxRow() {
		int max = -1;
		for (Row row : sheet) {
			if (row.getLastCellNum() > 0) {
				max = row.getRowNum();
			}
		}
		return max;
	}

	/** The index of the last column that holds a cell, in any row. */
	public int getMaxColumn() {
		int max = -1;
		for (Row row : sheet) {
			max = Math.max(max, row.getLastCellNum() - 1);
		}
		return max;
	}
}

package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

import quararix.poi.org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Small replacement of the outside spreadsheet library's sheet list: the members that the module calls.
 */
public class WorksheetCollection {

	private final XSSFWorkbook book;
	private final List<Worksheet> sheets = new ArrayList<Worksheet>();

	WorksheetCollection(XSSFWorkbook book) {
		this.book = book;
		for (int i = 0; i < book.getNumberOfSheets(); i++) {
			sheets.add(new Worksheet(book.getSheetAt(i)));
		}
	}

	public int getCount() {
		return sheets.size();
	}

	public Worksheet get(int index) {
		return sheets.get(index);
	}

	public void removeAt(int index) {
		book.removeSheetAt(index);
		sheets.remove(index);
	}

	/** Appends an empty sheet. */
	public void add(String name) {
		sheets.add(new Worksheet(book.createSheet(name)));
	}
}

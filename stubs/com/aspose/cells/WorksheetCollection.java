package com.aspose.cells;

import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement of the outside spreadsheet library's sheet list: the members that the module calls.
 */
public class WorksheetCollection {

	private final List<Worksheet> sheets = new ArrayList<Worksheet>();

	public int getCount() {
		return sheets.size();
	}

	public Worksheet get(int index) {
		return sheets.get(index);
	}

	public void removeAt(int index) {
		sheets.remove(index);
	}

	/** Appends an empty sheet. */
	public void add(String name) {
		sheets.add(new Worksheet(name));
	}
}

package com.aspose.cells;

/**
 * Small replacement of the outside spreadsheet library's shapes of a sheet: the members that the
 * module calls. Shapes come with reading workbooks, in a later issue.
 */
public class ShapeCollection {

	public int getCount() {
		throw new UnsupportedOperationException("ShapeCollection.getCount");
	}
}

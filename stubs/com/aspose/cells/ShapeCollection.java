package com.aspose.cells;

import quararix.poi.org.apache.poi.ss.usermodel.Drawing;
import quararix.poi.org.apache.poi.ss.usermodel.Sheet;
import quararix.poi.org.apache.poi.ss.usermodel.Shape;

/**
 * Small replacement of the outside spreadsheet library's shapes of a sheet: the members that the
 * module calls. The shapes are those of the POI sheet's drawing.
 */
public class ShapeCollection {

	private final Sheet sheet;

	ShapeCollection(Sheet sheet) {
		this.sheet = sheet;
	}

	public int getCount() {
		Drawing<?> drawing = sheet.getDrawingPatriarch();
		int count = 0;
		if (drawing != null) {
			for (Shape shape : drawing) {
				count++;
			}
		}
		return count;
	}
}

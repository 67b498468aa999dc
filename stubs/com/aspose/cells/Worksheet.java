package com.aspose.cells;

/**
 * Small replacement of the outside spreadsheet library's sheet: the members that the module calls.
 * Copying a sheet's content belongs to a later issue.
 */
public class Worksheet {

	private String name;
	private byte[] backgroundImage;
	private final Cells cells = new Cells();
	private final ShapeCollection shapes = new ShapeCollection();

	Worksheet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Cells getCells() {
		return cells;
	}

	public ShapeCollection getShapes() {
		return shapes;
	}

	public byte[] getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(byte[] backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public void copy(Worksheet source) {
		throw new UnsupportedOperationException("Worksheet.copy");
	}
}

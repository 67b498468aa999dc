package com.aspose.cells;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;

import quararix.poi.org.apache.poi.hssf.model.InternalSheet;
import quararix.poi.org.apache.poi.hssf.record.ContinueRecord;
import quararix.poi.org.apache.poi.hssf.record.Record;
import quararix.poi.org.apache.poi.hssf.record.RecordBase;
import quararix.poi.org.apache.poi.hssf.record.UnknownRecord;
import quararix.poi.org.apache.poi.hssf.usermodel.HSSFSheet;
import quararix.poi.org.apache.poi.ss.usermodel.Sheet;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFPictureData;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFRelation;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFSheet;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Small replacement of the outside spreadsheet library's sheet: the members that the module calls,
 * over a POI sheet. The background image is read and written in the file format's own place: an
 * image part named by the sheet's picture element in XLSX, BITMAP records in XLS.
 */
public class Worksheet {

	private static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
	private static final QName PICTURE = new QName(MAIN, "picture");
	private static final QName RELATION_ID =
			new QName("http://schemas.openxmlformats.org/officeDocument/2006/relationships", "id");
	/** The worksheet elements that the schema puts after the picture element. */
	private static final List<String> AFTER_PICTURE =
			Arrays.asList("oleObjects", "controls", "webPublishItems", "tableParts", "extLst");
	/** The most data that one XLS record holds. */
	private static final int RECORD_DATA = 8224;

	private final Sheet sheet;

	Worksheet(Sheet sheet) {
		this.sheet = sheet;
	}

	public String getName() {
		return sheet.getSheetName();
	}

	public void setName(String name) {
		sheet.getWorkbook().setSheetName(sheet.getWorkbook().getSheetIndex(sheet), name);
	}

	public Cells getCells() {
		return new Cells(sheet);
	}

	public ShapeCollection getShapes() {
		return new ShapeCollection(sheet);
	}

	/** The image as stored in an XLSX file, as PNG from an XLS file, or null without one. */
	public byte[] getBackgroundImage() throws IOException {
		return background(sheet);
	}

	/** Sets the background to an image that ImageIO reads, or removes it with null. */
	public void setBackgroundImage(byte[] backgroundImage) throws IOException {
		background(sheet, backgroundImage);
	}

	/** Copies the cells, sizes and pictures of a sheet, of any workbook, into this one; the name and background stay. */
	public void copy(Worksheet source) {
		new SheetCopy().copy(source.sheet, sheet);
	}

	static byte[] background(Sheet sheet) throws IOException {
		if (sheet instanceof HSSFSheet) {
			// A read file holds the BITMAP record in its page settings, so all records are taken in file order.
			List<Record> records = new ArrayList<Record>();
			records((HSSFSheet) sheet).visitContainedRecords(records::add, 0);
			int at = 0;
			while (at < records.size() && records.get(at).getSid() != UnknownRecord.BITMAP_00E9) {
				at++;
			}
			if (at == records.size()) {
				return null;
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] first = records.get(at).serialize();
			data.write(first, 4, first.length - 4);
			while (++at < records.size() && records.get(at) instanceof ContinueRecord) {
				data.write(((ContinueRecord) records.get(at)).getData());
			}
			return png(fromBitmap(data.toByteArray()));
		}
		XSSFSheet xssf = (XSSFSheet) sheet;
		XmlCursor cursor = xssf.getCTWorksheet().newCursor();
		try {
			if (!cursor.toChild(PICTURE)) {
				return null;
			}
			String id = cursor.getAttributeText(RELATION_ID);
			try (InputStream in = xssf.getRelationById(id).getPackagePart().getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			cursor.dispose();
		}
	}

	static void background(Sheet sheet, byte[] image) throws IOException {
		if (sheet instanceof HSSFSheet) {
			// Only the new XLS sheets of a workbook being saved get a background, so there is none to replace.
			if (image == null) {
				return;
			}
			byte[] data = toBitmap(read(image));
			InternalSheet internal = records((HSSFSheet) sheet);
			List<RecordBase> records = internal.getRecords();
			// The background follows the page settings; what one record cannot hold goes on in CONTINUE records.
			int at = records.indexOf(internal.getPageSettings()) + 1;
			for (int from = 0; from < data.length; from += RECORD_DATA) {
				byte[] part = Arrays.copyOfRange(data, from, Math.min(data.length, from + RECORD_DATA));
				records.add(at++, from == 0 ? new UnknownRecord(UnknownRecord.BITMAP_00E9, part)
						: new ContinueRecord(part));
			}
			return;
		}
		XSSFSheet xssf = (XSSFSheet) sheet;
		XmlCursor cursor = xssf.getCTWorksheet().newCursor();
		try {
			if (cursor.toChild(PICTURE)) {
				cursor.removeXml();
			}
			if (image == null) {
				return;
			}
			boolean jpeg = image.length > 1 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8;
			XSSFWorkbook book = xssf.getWorkbook();
			int index = book.addPicture(jpeg ? image : png(read(image)),
					jpeg ? XSSFWorkbook.PICTURE_TYPE_JPEG : XSSFWorkbook.PICTURE_TYPE_PNG);
			XSSFPictureData picture = book.getAllPictures().get(index);
			String id = xssf.addRelation(null, XSSFRelation.IMAGES, picture).getRelationship().getId();
			cursor.dispose();
			cursor = xssf.getCTWorksheet().newCursor();
			cursor.toEndToken();
			XmlCursor child = xssf.getCTWorksheet().newCursor();
			for (boolean more = child.toFirstChild(); more; more = child.toNextSibling()) {
				if (AFTER_PICTURE.contains(child.getName().getLocalPart())) {
					cursor.toCursor(child);
					break;
				}
			}
			child.dispose();
			cursor.beginElement(PICTURE);
			cursor.insertAttributeWithValue(RELATION_ID, id);
		} finally {
			cursor.dispose();
		}
	}

	/** POI keeps an XLS sheet's records, where the background lives, behind a package-private getter. */
	private static InternalSheet records(HSSFSheet sheet) {
		try {
			Method getSheet = HSSFSheet.class.getDeclaredMethod("getSheet");
			getSheet.setAccessible(true);
			return (InternalSheet) getSheet.invoke(sheet);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static BufferedImage read(byte[] image) throws IOException {
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(image));
		if (read == null) {
			throw new IOException("Not a readable image");
		}
		return read;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Reads the BITMAP record's data: format 9, environment 1, the size, a 12-byte bitmap header (size,
	 * width, height, planes, bits per pixel) and the rows bottom up as BGR, each padded to 4 bytes.
	 */
	private static BufferedImage fromBitmap(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int width = in.getShort(12) & 0xFFFF;
		int height = in.getShort(14) & 0xFFFF;
		int bytes = in.getShort(18) / 8;
		int stride = (width * bytes + 3) & ~3;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = 20 + (height - 1 - y) * stride + x * bytes;
				image.setRGB(x, y, (data[p + 2] & 0xFF) << 16 | (data[p + 1] & 0xFF) << 8 | data[p] & 0xFF);
			}
		}
		return image;
	}

	/** Writes an image as BITMAP record data, 24 bits per pixel. */
	private static byte[] toBitmap(BufferedImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int stride = (width * 3 + 3) & ~3;
		ByteBuffer out = ByteBuffer.allocate(20 + stride * height).order(ByteOrder.LITTLE_ENDIAN);
		out.putShort((short) 9).putShort((short) 1).putInt(12 + stride * height);
		out.putInt(12).putShort((short) width).putShort((short) height).putShort((short) 1).putShort((short) 24);
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				int rgb = image.getRGB(x, y);
				out.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16));
			}
			out.position(out.position() + stride - width * 3);
		}
		return out.array();
	}
}

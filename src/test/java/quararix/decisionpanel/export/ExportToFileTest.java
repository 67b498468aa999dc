/*
 * Tests of the older ExportToFile servlet, which writes files from export data that remote calls
 * stored beforehand. For a single dashboard, setExportInfo stores a chart bitmap and its texts,
 * and setExportType picks the output. For a page, ExportService collects the page name, each
 * dashlet's bitmap, the layout and the parameters under a page id. A request to ExportToFile then
 * writes the file, and it removes the collected page data. The view and the helper methods come
 * from DpExportServletTest.
 */
package quararix.decisionpanel.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONNull;
import quararix.net.sf.json.JSONObject;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.poi301.hssf.util.Region;

/** The older image export: chart bitmaps posted through the remote services, then the ExportToFile servlet. */
public class ExportToFileTest {

	@BeforeClass
	public static void start() throws Exception {
		// The guard flag in makeView keeps the table and view from being created twice when both
		// classes run.
		DpExportServletTest.makeView();
	}

	/** A 40 by 20 bitmap in the posted form: its left half red, its right half the background. */
	private static JSONObject chart(String dashletId, String headText) {
		// One bitmap row: 20 pixels of ff0000, then 20 with no colour, which are read back as the
		// bgcolor. The 20 rows are joined by semicolons with no trailing one.
		String row = "ff0000_20,_20";
		return new JSONObject().put("width", 40).put("height", 20).put("data", (row + ";").repeat(19) + row)
				.put("bgcolor", "0000ff").put("headText", headText).put("tailText", "E7T tail").put("slideText", "E7T slide")
				.put("chartId", "E7TC" + dashletId).put("chartSeq", 1).put("dashletId", dashletId);
	}

	private static byte[] get(String query) throws Exception {
		// The query travels in the URL, and no form fields are posted.
		return Program.post("/vision/ExportToFile?" + query).body();
	}

	/**
	 * The largest per-channel difference over blue, green and red. For example, 0xf00a05 against
	 * 0xff0000 gives max(5, 10, 15) = 15.
	 */
	private static int distance(int rgb, int expected) {
		int d = 0;
		for (int shift = 0; shift < 24; shift += 8) {
			d = Math.max(d, Math.abs((rgb >> shift & 0xff) - (expected >> shift & 0xff)));
		}
		return d;
	}

	@Test
	public void exportOneDashboardAsImagePdfAndWorkbook() throws Exception {
		String client = DpExportServletTest.open();
		DpExportServletTest.call("DashboardService", "setExportInfo", client, chart("", "E7T head").toString());
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(get("clientId=" + client)));
		assertEquals(40, image.getWidth());
		assertEquals("the chart below a head and a parameter line, above a slide and a tail line", 20 + 4 * 20, image.getHeight());
		// Rows 40 to 59 hold the chart, after the head and parameter lines. A distance under 60
		// lets small colour shifts in the written image pass.
		assertTrue("red on the left", distance(image.getRGB(5, 50), 0xff0000) < 60);
		assertTrue("the background on the right", distance(image.getRGB(35, 50), 0x0000ff) < 60);
		// The type is stored on the client, so the same request now returns a PDF.
		DpExportServletTest.call("DashboardService", "setExportType", client, "PDF");
		try (PDDocument pdf = Loader.loadPDF(get("clientId=" + client))) {
			String text = new PDFTextStripper().getText(pdf);
			// In this export the parameter line has no space after the colon.
			assertTrue(text, text.matches("\\s*E7T head\\s+Region:East\\s+E7T slide\\s+E7T tail\\s*"));
		}
		DpExportServletTest.call("DashboardService", "setExportType", client, "EXCEL");
		HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(get("clientId=" + client)));
		HSSFSheet sheet = workbook.getSheet("FusionChart");
		List<String> texts = new ArrayList<String>();
		// Collects each merged block's row span with the text of its first cell.
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			Region region = sheet.getMergedRegionAt(i);
			texts.add(region.getRowFrom() + "-" + region.getRowTo() + " "
					+ sheet.getRow(region.getRowFrom()).getCell((short) 0).getRichStringCellValue().getString());
		}
		// The parameter text ends in two spaces.
		assertEquals("the picture takes rows 4 to 6, the texts two rows each", "[0-1 E7T head, 2-3 Region:East  , 7-8 E7T slide, 9-10 E7T tail]",
				texts.toString());
		assertEquals(1, workbook.getAllPictures().size());
	}

	@Test
	public void exportAPagesChartsAndParametersToAWorkbook() throws Exception {
		String page = "E7TPAGE";
		// Opens a page export under the id E7TPAGE with one parameter layout row of two places.
		DpExportServletTest.call("ExportService", "beforExportPage", page,
				new JSONObject().put("pageName", "E7T page").put("pubParamLayoutRowSizeList", new JSONArray().put(2)));
		DpExportServletTest.call("ExportService", "setExportInfo", page, chart("E7TD1", "First").toString());
		DpExportServletTest.call("ExportService", "setExportInfo", page, chart("E7TD2", "Second").toString());
		// E7TD2 is placed at layout position 0 and E7TD1 at position 1, the reverse of the order
		// in which they were stored.
		DpExportServletTest.call("ExportService", "setExportPageInfo", page, "E7TLAYOUT",
				"[{\"dashletId\":\"E7TD2\",\"layoutPosition\":0,\"indexInLayout\":0},{\"dashletId\":\"E7TD1\",\"layoutPosition\":1,\"indexInLayout\":0}]",
				"[{\"name\":\"Region\",\"value\":\"East\"},{\"name\":\"Year\",\"value\":\"2024\"}]");
		DpExportServletTest.call("ExportService", "setExportSimpleReportInfo", page, "[]");
		JSONObject collected = (JSONObject) DpExportServletTest.call("ExportService", "getExportPage", page);
		assertEquals("E7T page", collected.getString("pageName"));
		assertEquals(2, collected.getJSONArray("pageBoList").length());
		HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(get("type=page&pageId=" + page)));
		HSSFSheet params = workbook.getSheetAt(0);
		// Year, the second parameter, sits in cells 2 and 3 of row 0.
		assertEquals("Year", params.getRow(0).getCell((short) 2).getRichStringCellValue().getString());
		assertEquals("2024", params.getRow(0).getCell((short) 3).getRichStringCellValue().getString());
		HSSFSheet charts = workbook.getSheetAt(1);
		// Each layout position takes two columns, so position 1 starts at cell 2.
		assertEquals("the layout's first column", "Second", charts.getRow(1).getCell((short) 0).getRichStringCellValue().getString());
		assertEquals("the layout's second column", "First", charts.getRow(1).getCell((short) 2).getRichStringCellValue().getString());
		assertEquals(2, workbook.getAllPictures().size());
		// Downloading the page removes its collected data, so a second read gives JSON null.
		assertEquals("the collected export leaves the session", JSONNull.getInstance(),
				DpExportServletTest.call("ExportService", "getExportPage", page));
	}

	@Test
	public void aPageExportCollectedInTheSessionIsRemovedFromIt() throws Exception {
		// Storing a simple-report list alone is enough to create the page's entry.
		DpExportServletTest.call("ExportService", "setExportSimpleReportInfo", "E7TPAGE2", "[\"E7TSR\"]");
		assertEquals("[\"E7TSR\"]", ((JSONObject) DpExportServletTest.call("ExportService", "getExportPage", "E7TPAGE2"))
				.getJSONArray("simpleReportList").toString());
		DpExportServletTest.call("ExportService", "removeFromSession", "E7TPAGE2");
		assertEquals(JSONNull.getInstance(), DpExportServletTest.call("ExportService", "getExportPage", "E7TPAGE2"));
	}
}

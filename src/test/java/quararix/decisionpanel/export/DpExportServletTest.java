/*
 * Tests that post forms to /vision/DpExportServlet for an opened dashboard and read each returned
 * file back with PDFBox, the Swing RTF kit, POI, ImageIO or JavaMail. makeView fills the in-memory
 * database once, guarded by the static made flag, and other test classes call it too. open builds
 * a column-chart dashboard over that view through remote DashboardService calls, saves it and
 * reopens it. export then posts the form with fixed header and tail texts. call is the shared
 * remote-call helper, and it fails the test on any answer without a result.
 */
package quararix.decisionpanel.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.decisionpanel.dashboard.DashboardServiceTest;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFPicture;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFSheet;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFWorkbook;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;

/** Exports of an opened dashboard through DpExportServlet, each file opened and read back. */
public class DpExportServletTest {

	/**
	 * Set once the sales table, view and parameter exist, because running the script a second time
	 * would try to create E7T_SALES again.
	 */
	private static boolean made;

	/** Starts the program and makes a sales table with three rows in the East, its view and its parameter once. */
	@BeforeClass
	public static synchronized void makeView() throws Exception {
		// Runs before the flag test, so every caller gets Program.start(), even when the data is
		// already there.
		Program.start();
		if (made) {
			return;
		}
		// The flag is set before any statement runs, so a setup that fails partway is not tried
		// again.
		made = true;
		try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:program", "SA", "");
				Statement stat = conn.createStatement()) {
			// The script is split on a semicolon followed by a newline, and the last statement has
			// no semicolon. A value holding that pair would be cut in two. Doubled single quotes
			// escape the quotes of the XML inside the SQL literal. For Region East the view
			// returns Pears 20, Plums 14 and Apples 10, in that order, because AMOUNT is sorted
			// descending.
			for (String sql : """
					create table E7T_SALES (REGION varchar(20), PRODUCT varchar(20), AMOUNT integer);
					insert into E7T_SALES values ('East', 'Apples', 10), ('East', 'Pears', 20), ('East', 'Plums', 14), ('West', 'Plums', 5);
					insert into t_parameter (c_paramid, c_paramname, c_paramalias, c_datatype, c_standbytype, c_standbyvalue)
					  values ('E7TP_REGION', 'Region', 'Region', 'STRING', 'SQL', 'select distinct REGION from E7T_SALES');
					insert into t_bizview values ('E7TV', '<business-view param-layout=''[[{"id":"OutputParameter.E7TV.Region"}]]''>
					  <sql>select PRODUCT, AMOUNT from E7T_SALES where REGION = {Region}</sql>
					  <output-field id="E7TV.PRODUCT" name="PRODUCT" alias="Product"/>
					  <output-field id="E7TV.AMOUNT" name="AMOUNT" alias="Amount" orderby="desc"/>
					  <output-parameter id="OutputParameter.E7TV.Region" name="Region"><paraminfo id="E7TP_REGION"/></output-parameter>
					  </business-view>');
					insert into t_restree (c_resid, c_resname, c_resalias, c_restype) values ('E7TV', 'e7tv', 'E7TV', 'BUSINESS_VIEW')
					""".split(";\n")) {
				stat.execute(sql);
			}
		}
	}

	static Object call(String className, String method, Object... params) throws Exception {
		JSONObject answer = Program.rmi(className, method, params);
		// On failure the assertion shows the server's message, not just "false".
		assertTrue(answer.optString("message"), answer.has("result"));
		return answer.get("result");
	}

	static String open() throws Exception {
		return open("E7T sales");
	}

	/** A saved column-chart dashboard over the view, Region East, opened again; returns its client id. */
	static String open(String alias) throws Exception {
		// A fresh column-chart dashboard over the view E7TV, named by its client id.
		String client = ((JSONObject) call("DashboardService", "initFromBizViewByType", "E7TV", "column")).getString("clientId");
		call("DashboardService", "addNewParam", client, "OutputParameter.E7TV.Region", "Region");
		call("DashboardService", "setParamValue", client, "OutputParameter.E7TV.Region", "East", "East");
		// The header and tail hold expressions. GetParamValue('Region') becomes East and
		// CurrentUserName() becomes admin, as the PDF test without texts shows.
		call("DashboardService", "setConfigCont", client, "<config><viewDis/><header id=\"Sales in GetParamValue('Region')\"/>"
				+ "<tail id=\"By CurrentUserName()\"/><params/></config>");
		call("DashboardService", "syncChartDefine", client, DashboardServiceTest.chart("column", "{\"title\":\"Sales\"}"));
		// Saves the dashboard under PUBLIC_PAGES and returns the saved id. Reopening that id gives
		// a new client id, and the tests export that reopened copy.
		String id = (String) call("DashboardService", "createChartDefine", client, "e7t", alias, "", "PUBLIC_PAGES", "Dashboard");
		return ((JSONObject) call("DashboardService", "getDashboard", id)).getString("clientId");
	}

	static byte[] export(String client, String type, String... fields) throws Exception {
		// The form is a flat list of names and values. The first eight slots are fixed, and the
		// extra pairs follow them. For example, "clientWidth", "240" gives a form of ten strings.
		String[] form = new String[fields.length + 8];
		System.arraycopy(new String[] { "clientId", client, "type", type, "headerText", "E7T head", "tailText", "E7T tail" },
				0, form, 0, 8);
		System.arraycopy(fields, 0, form, 8, fields.length);
		HttpResponse<byte[]> response = Program.post("/vision/DpExportServlet", form);
		// The servlet also answers errors with status 200, as an alert script, which is why the
		// last test can read its errors through this helper.
		assertEquals(200, response.statusCode());
		return response.body();
	}

	@Test
	public void exportADashboardToPdfAndWord() throws Exception {
		String client = open();
		try (PDDocument pdf = Loader.loadPDF(export(client, "PDF"))) {
			String text = new PDFTextStripper().getText(pdf);
			// The whole text is the posted header, the parameter line and the posted tail, with no
			// table data. The form's texts replace the configured ones.
			assertTrue(text, text.matches("\\s*E7T head\\s+Region: East\\s+E7T tail\\s*"));
			// A named XObject on the first page is the chart drawn as an image.
			assertTrue("the chart is an image", pdf.getPage(0).getResources().getXObjectNames().iterator().hasNext());
		}
		// ISO-8859-1 maps each byte to one char and back, so the RTF bytes pass through the String
		// unchanged.
		String rtf = new String(export(client, "WORD"), StandardCharsets.ISO_8859_1);
		javax.swing.text.Document word = new RTFEditorKit().createDefaultDocument();
		new RTFEditorKit().read(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)), word, 0);
		String text = word.getText(0, word.getLength());
		assertTrue(text, text.contains("E7T head") && text.contains("Region: East") && text.contains("E7T tail"));
		// In RTF the \pngblip control word marks an embedded PNG picture.
		assertTrue("the chart is a picture", rtf.contains("\\pngblip"));
	}

	@Test
	public void aDocumentWithoutHeaderOrTailTextTakesTheConfiguredOnes() throws Exception {
		// Posted without headerText or tailText, so the configured expressions are evaluated
		// instead.
		try (PDDocument pdf = Loader.loadPDF(Program.post("/vision/DpExportServlet", "clientId", open(), "type", "PDF").body())) {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text, text.matches("\\s*Sales in East\\s+Region: East\\s+By admin\\s*"));
		}
	}

	@Test
	public void aDashboardWhoseNameHasBracketsExportsToBothWorkbooks() throws Exception {
		String client = open("E7T [sales]");
		// Excel does not allow brackets in sheet names, and both workbook formats replace them
		// with underscores.
		assertEquals("E7T _sales_", new HSSFWorkbook(new ByteArrayInputStream(export(client, "EXCEL"))).getSheetName(0));
		assertEquals("E7T _sales_", new XSSFWorkbook(new ByteArrayInputStream(export(client, "EXCEL2007"))).getSheetName(0));
	}

	@Test
	public void exportADashboardToBothWorkbooks() throws Exception {
		String client = open();
		HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(export(client, "EXCEL")));
		HSSFSheet xls = workbook.getSheet("E7T sales");
		assertEquals("E7T head", xls.getRow(0).getCell((short) 0).getRichStringCellValue().getString());
		assertEquals("Region:", xls.getRow(2).getCell((short) 0).getRichStringCellValue().getString());
		// The parameter label and its value sit in two cells, and the value keeps a leading space.
		assertEquals(" East", xls.getRow(2).getCell((short) 1).getRichStringCellValue().getString());
		assertEquals(1, workbook.getAllPictures().size());
		// The type is given in lower case here and still gives an XLSX file, so the servlet
		// matches type names without regard to case.
		XSSFSheet xlsx = new XSSFWorkbook(new ByteArrayInputStream(export(client, "excel2007"))).getSheet("E7T sales");
		// Two merged blocks, each six columns by two rows: the header on rows 1 and 2 and the tail
		// on rows 20 and 21. So the tail text is read from row index 19.
		assertEquals("[A1:F2, A20:F21]", xlsx.getMergedRegions().stream().map(r -> r.formatAsString()).toList().toString());
		assertEquals("E7T tail", xlsx.getRow(19).getCell(0).getStringCellValue());
		XSSFPicture chart = (XSSFPicture) xlsx.getDrawingPatriarch().getShapes().get(0);
		// With no clientWidth posted, the chart picture is 300 pixels wide.
		assertEquals(300, ImageIO.read(new ByteArrayInputStream(chart.getPictureData().getData())).getWidth());
	}

	@Test
	public void exportADashboardToImages() throws Exception {
		String client = open();
		for (String type : new String[] { "JPEG", "PNG" }) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(export(client, type, "clientWidth", "240")));
			assertEquals(240, image.getWidth());
			// The height does not follow the width: the 300-pixel chart plus three text lines of
			// 20 pixels is 360.
			assertEquals("a header, a parameter and a tail line around the chart", 300 + 3 * 20, image.getHeight());
		}
		DashboardServiceTest.makeView();
		String noParamLayout = ((JSONObject) call("DashboardService", "getDashboard", DashboardServiceTest.save("Dashboard"))).getString("clientId");
		// A dashboard saved without a parameter layout still exports, and it takes the requested
		// width.
		assertEquals(240, ImageIO.read(new ByteArrayInputStream(export(noParamLayout, "JPEG", "clientWidth", "240"))).getWidth());
		// Two single-colour SVG frames, red then blue, as the frames of the animated GIF.
		call("DashboardService", "addSvgs", client, new JSONArray().put(svg("#ff0000")).put(svg("#0000ff")), true);
		ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
		// chartDataInfo gives one header per frame and the frame size, 100 by 50.
		gif.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(export(client, "ANIMATEDGIF", "chartDataInfo",
				"{\"mapAnimationHeader\":[\"First\",\"Second\"],\"width\":100,\"height\":50,\"freq\":2000}"))));
		assertEquals(2, gif.getNumImages(true));
		BufferedImage second = gif.read(1);
		assertEquals(100, second.getWidth());
		// No parameter line in a GIF frame: 20 for the frame's header, 50 for the SVG and 20 for
		// the tail makes 90.
		assertEquals("the header, the frame and the tail", 20 + 50 + 20, second.getHeight());
		// Row 45 lies 25 pixels into the frame band, which covers rows 20 to 69. So the pixel
		// comes from the blue second SVG, and the mask drops the alpha byte.
		assertEquals(0x0000ff, second.getRGB(50, 45) & 0xffffff);
	}

	@Test
	public void aDashboardWithoutAChartExportsItsTextsAsAnImage() throws Exception {
		// Not saved and not given a chart definition, so only the posted header and tail are
		// drawn: 300 by 40.
		String client = ((JSONObject) call("DashboardService", "initFromBizViewByType", "E7TV", "column")).getString("clientId");
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(export(client, "JPEG")));
		assertEquals(300, image.getWidth());
		assertEquals("a header and a tail line", 2 * 20, image.getHeight());
	}

	@Test
	public void anAnimatedGifWithoutFrameHeadersHasAFrameForEachChart() throws Exception {
		String client = open();
		call("DashboardService", "addSvgs", client, new JSONArray().put(svg("#ff0000")).put(svg("#0000ff")), true);
		// A missing header list and an empty one both leave out the frame header line, but there
		// is still one frame per SVG.
		for (String headers : new String[] { "", "\"mapAnimationHeader\":[]," }) {
			ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
			gif.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(export(client, "ANIMATEDGIF", "chartDataInfo",
					"{" + headers + "\"width\":100,\"height\":50}"))));
			assertEquals(2, gif.getNumImages(true));
			assertEquals("the frame and the tail", 50 + 20, gif.read(1).getHeight());
		}
	}

	/**
	 * A rectangle of 100 by 50 that fills the whole SVG, the same size as the GIF frames asked
	 * for.
	 */
	private static String svg(String fill) {
		return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"50\"><rect width=\"100\" height=\"50\" fill=\""
				+ fill + "\"/></svg>";
	}

	@Test
	public void exportADashboardToHtmlAndMht() throws Exception {
		String client = open();
		String html = new String(export(client, "HTML"), StandardCharsets.UTF_8);
		// The HTML shows the configured header, evaluated to "Sales in East", not the posted
		// headerText.
		assertTrue(html, html.contains("<DIV BOFID=\"vHeader\">Sales in East</DIV>") && html.contains("value='East'"));
		MimeMessage mht = new MimeMessage(null, new ByteArrayInputStream(export(client, "MHT", "width", "400")));
		MimeMultipart parts = (MimeMultipart) mht.getContent();
		assertEquals("the page, its chart and three style sheets", 5, parts.getCount());
		String page = (String) parts.getBodyPart(0).getContent();
		assertTrue(page, page.contains("<title>E7T sales</title>") && page.contains("E7T head"));
		for (int i = 1; i < parts.getCount(); i++) {
			if (parts.getBodyPart(i).isMimeType("image/png")) {
				// The Content-Location is cut after its last slash and prefixed with src=', so
				// "a/b/c.png" must appear as src='c.png in the page.
				assertTrue(page.contains(parts.getBodyPart(i).getHeader("Content-Location")[0].replaceAll(".*/", "src='")));
				assertEquals(400, ImageIO.read(parts.getBodyPart(i).getInputStream()).getWidth());
			}
		}
	}

	@Test
	public void aParameterValueIsEscapedInTheHtml() throws Exception {
		String client = open();
		call("DashboardService", "setParamValue", client, "OutputParameter.E7TV.Region", "East", "East's <b>");
		String html = new String(export(client, "HTML"), StandardCharsets.UTF_8);
		// The apostrophe becomes &#39; and the angle brackets become &lt; and &gt;, so the value
		// cannot close the attribute or open a tag.
		assertTrue(html, html.contains("value='East&#39;s &lt;b&gt;'"));
	}

	@Test
	public void anUnknownTypeOrClientIsAnsweredWithTheError() throws Exception {
		String client = open();
		assertEquals("<script>parent.alert('Export failed: EXPORT_TYPE_ERROR: XLS', 'Export failed');</script>",
				new String(export(client, "XLS"), StandardCharsets.UTF_8));
		assertEquals("<script>parent.alert('Export failed: REPORT_CLIENT_ERROR', 'Export failed');</script>",
				new String(export("no-such-client", "PDF"), StandardCharsets.UTF_8));
	}
}

/*
 * Tests of whole-page exports through PortalExportServlet. A successful export answers with a 302
 * redirect whose Location names the written file. The export helper follows it with a download
 * request and returns the file's bytes, which the tests read back as PDF, RTF, XLSX or MHT.
 * makePage builds the reports every time but builds the shared page only once, keeping its id in
 * pageId. Error cases post directly, because they get no redirect.
 */
package quararix.decisionpanel.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.Program;
import quararix.decisionpanel.portal.PageWriterTest;
import quararix.decisionpanel.portal.PortalPageParamTest;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Whole-page exports through PortalExportServlet and its download, each file opened and read back. */
public class PortalExportServletTest {

	private static String pageId;

	@BeforeClass
	public static void makePage() throws Exception {
		PageWriterTest.makeReports();
		if (pageId == null) {
			// A page on layout 002 with a dashboard, a simple report and a URL portlet.
			pageId = PageWriterTest.page("r8tExport", "002", "Dashboard", PageWriterTest.dashboard(), "SimpleReport",
					PageWriterTest.REPORT, "URL", "R8T_URL_0000000005");
		}
	}

	/** The exported file that the export's redirect leads to. */
	static byte[] export(String... fields) throws Exception {
		HttpResponse<byte[]> response = Program.post("/vision/PortalExportServlet", fields);
		// The body is the assertion message, so an error page shows up when no redirect comes.
		assertEquals(new String(response.body(), StandardCharsets.UTF_8), 302, response.statusCode());
		String location = response.headers().firstValue("Location").get();
		// Everything up to and including "&filename=" is dropped, and the rest is URL-decoded. For
		// example, "...&filename=a%20b.pdf" gives "a b.pdf".
		String file = URLDecoder.decode(location.replaceAll(".*&filename=", ""), StandardCharsets.UTF_8);
		return Program.post("/vision/PortalExportServlet", "actionType", "download", "filename", file).body();
	}

	static String text(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}

	@Test
	public void exportAWholePageAsPdfWordExcelAndMht() throws Exception {
		try (PDDocument pdf = Loader.loadPDF(export("pageId", pageId, "type", "PDF"))) {
			String text = new PDFTextStripper().getText(pdf);
			assertTrue(text, text.contains("SimpleReport 2") && text.contains("Pears") && text.contains("20"));
			assertTrue(pdf.getPage(0).getResources().getXObjectNames().iterator().hasNext());
		}
		String rtf = text(export("pageId", pageId, "type", "WORD"));
		// The chart appears in the RTF as a \pict group.
		assertTrue(rtf, rtf.startsWith("{\\rtf1") && rtf.contains("Apples") && rtf.contains("\\pict"));
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(export("pageId", pageId, "type", "EXCEL")))) {
			assertEquals(2, book.getNumberOfSheets());
			// The report's title and column headings come first, so the first data row, Pears, is
			// at row index 3 once amounts are sorted descending.
			assertEquals("Pears", book.getSheet("SimpleReport 2").getRow(3).getCell(0).getStringCellValue());
			assertEquals(1, book.getSheet("Dashboard 0").getDrawingPatriarch().getShapes().size());
		}
		MimeMultipart mht = (MimeMultipart) new MimeMessage(null, new ByteArrayInputStream(export("pageId", pageId, "type",
				"MHT", "pageWidth", "800"))).getContent();
		String html = (String) mht.getBodyPart(0).getContent();
		// pageWidth sets the width of the page table in pixels.
		assertTrue(html, html.contains("<table width=\"800px\"") && html.contains("bofid=\"dashletTitle\">SimpleReport 2</td>")
				&& html.contains("<tr><td>Pears</td><td>20</td></tr>"));
		String parts = "";
		for (int i = 1; i < mht.getCount(); i++) {
			parts += mht.getBodyPart(i).getHeader("Content-Location")[0] + " ";
		}
		assertTrue(parts, parts.contains("/vision/themes/default/css/default__top.css") && parts.contains(".png"));
	}

	@Test
	public void aDashletThatDoesNotOpenIsLeftOutOfTheMht() throws Exception {
		// The OLAP dashlet is missing from the output while the simple report beside it is still
		// written.
		String page = PageWriterTest.page("r8tExportOlap", "002", "OlapReport", "R8T_OLAP", "SimpleReport", PageWriterTest.REPORT);
		String mht = text(export("pageId", page, "type", "MHT"));
		assertTrue(mht, mht.contains("<tr><td>Pears</td><td>20</td></tr>") && !mht.contains("OlapReport 0"));
	}

	@Test
	public void aPageParameterValueIsEscapedInTheMhtAndAPageWithoutDashletsExportsToExcel() throws Exception {
		PortalPageParamTest.makePage();
		String client = Program.rmi("PortalModule", "openEntirePage", PortalPageParamTest.page).getString("result");
		// A parameter value with an apostrophe and a tag, set on an opened page that the export
		// names by clientId.
		Program.rmi("PortalModule", "setPageAndPortletParamValue", client, "X10TP_REGION", "West", "West's <b>");
		MimeMultipart mht = (MimeMultipart) new MimeMessage(null, new ByteArrayInputStream(export("clientId", client, "type",
				"MHT"))).getContent();
		String html = (String) mht.getBodyPart(0).getContent();
		assertTrue(html, html.contains("value='West&#39;s &lt;b&gt;'"));
		String empty = PortalPageParamTest.page("r8tEmptyPage", "[]");
		// A page with no dashlets still gives a workbook, with no sheets.
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(export("pageId", empty, "type", "EXCEL")))) {
			assertEquals(0, book.getNumberOfSheets());
		}
	}

	@Test
	public void anExportWithoutAPageOrWithAnUnknownTypeFails() throws Exception {
		assertTrue(text(Program.post("/vision/PortalExportServlet", "type", "PDF").body()).contains("parent.alert('Export failed"));
		// The type goes through Enum.valueOf, whose error names the missing constant.
		assertTrue(text(Program.post("/vision/PortalExportServlet", "pageId", pageId, "type", "XLS").body())
				.contains("No enum constant quararix.util.ExportType.XLS"));
		assertTrue(text(Program.post("/vision/PortalExportServlet", "clientId", "r8tNoClient", "type", "PDF").body())
				.contains("parent.alert('Export failed"));
		assertTrue(text(Program.post("/vision/PortalExportServlet", "pageId", pageId, "type", "<PDF>").body())
				.contains("ExportType.\\u003cPDF\\u003e'"));
		assertEquals(404, Program.post("/vision/PortalExportServlet", "actionType", "download", "filename", "r8tNoFile").statusCode());
	}

	@Test
	public void dashletsWhoseLongNamesBeginAlikeGetASheetEach() throws Exception {
		JSONArray dashlets = new JSONArray();
		JSONArray layouts = new JSONArray();
		String[] portlets = { "Dashboard", PageWriterTest.dashboard(), "SimpleReport", PageWriterTest.REPORT };
		// i takes 0 and 2, stepping over type and id pairs, and both dashlets go in layout
		// position 0.
		for (int i = 0; i < 4; i += 2) {
			dashlets.put(new JSONObject().put("id", "tempId" + i).put("type", portlets[i]).put("content", "<dashlet><portlet id=\""
					+ portlets[i + 1] + "\" dashletName=\"Quarterly sales of the east region " + portlets[i] + "\"/></dashlet>"));
			layouts.put(new JSONObject().put("dashletId", "tempId" + i).put("indexInLayout", i).put("layoutPosition", 0));
		}
		String page = (String) DpExportServletTest.call("PortalModule", "pageWizardCommit", "PUBLIC_PAGES", new JSONObject()
				.put("id", "").put("name", "r8tLongNames").put("alias", "r8tLongNames"), new JSONObject().put("layoutId", "002"),
				false, dashlets, layouts, new JSONArray(), new JSONArray(), new JSONArray());
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(export("pageId", page, "type", "EXCEL")))) {
			// Excel sheet names are at most 31 characters, so the first name is cut there. The
			// second would be cut to the same name, so it gets a 30-character name ending in "_0".
			assertEquals("Quarterly sales of the east reg", book.getSheetName(0));
			assertEquals("Quarterly sales of the east _0", book.getSheetName(1));
		}
	}
}

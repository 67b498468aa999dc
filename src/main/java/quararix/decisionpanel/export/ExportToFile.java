/*
 * Serves chart exports over HTTP. A request without a "type" parameter exports one chart, which is
 * looked up in session state by "clientId", as a JPEG image, a PDF or an Excel workbook, chosen by
 * the dashboard's export type. A request with a "type" parameter is passed to ExportPageToFile for
 * page export. For one chart, exportOne collects the header, tail and slide texts and builds a
 * one-line parameter summary with each alias listed once. It then hands all of these, with the
 * chart picture, to one of the three writers. Every failure is logged and none is rethrown, so a
 * failed export leaves the response with whatever was already written.
 */
package quararix.decisionpanel.export;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.QuararixException;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.report.ReportParameterBO;
import quararix.poi301.hssf.usermodel.HSSFCell;
import quararix.poi301.hssf.usermodel.HSSFClientAnchor;
import quararix.poi301.hssf.usermodel.HSSFPatriarch;
import quararix.poi301.hssf.usermodel.HSSFRichTextString;
import quararix.poi301.hssf.usermodel.HSSFRow;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.poi301.hssf.util.Region;
import quararix.util.ExportUtil;
import quararix.util.FusionChartUtil;
import quararix.util.HttpUtil;
import quararix.util.StringUtil;

public class ExportToFile extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ExportToFile.class);

	@Override
	public void init(ServletConfig config) throws ServletException {

	}

	/**
	 * Overriding service handles every HTTP method the same way. Any "type" value, even an empty
	 * string, selects page export; only a missing parameter selects single-chart export.
	 */
	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) {
		String type = request.getParameter("type");
		if (null == type) {
			exportOne(request, response);
		} else {
			ExportPageToFile exportPageToFile = new ExportPageToFile();
			exportPageToFile.exportPageToExcel(request, response);
		}
	}

	/**
	 * Returns without writing anything when "clientId" is missing. A session with no dashboard
	 * under that id throws QuararixException, which the catch below only logs. The Excel content
	 * type set first is overwritten by whichever writer runs.
	 */
	private void exportOne(HttpServletRequest request,
			HttpServletResponse response) {
		try {
			String clientId = request.getParameter("clientId");
			if (null == clientId) {
				return;
			}
			DashboardBO dbo = (DashboardBO) DecisionPanelModule.getInstance()
					.getStateModule().getSessionAttribute(clientId);
			if (dbo == null) {
				throw new QuararixException(
						FreeQueryErrorCode.REPORT_CLIENT_ERROR);
			}
			String exportType = dbo.getExportType();
			// A null export type becomes "", and "" selects image export below.
			if (exportType == null)
				exportType = "";
			response.setContentType("application/vnd.ms-excel");
			ExportBO exportBO = dbo.getExportBo();
			Map chartMap = FusionChartsOutputInfo.getPicture(exportBO);
			String headText = exportBO.getHeadText();
			String tailtext = exportBO.getTailText();
			String slideText = exportBO.getSlideText();

			List<ReportParameterBO> pboList = dbo.getParams().toList();
			String paramStr = "";
			// Only the first parameter seen for each alias is used; the display value is preferred
			// when it is non-empty. Example: A (display "East") and B (value "3") give "A:East
			// B:3  ".
			Set<String> aliases = new HashSet<String>();
			for (ReportParameterBO bo : pboList) {
				if (aliases.add(bo.getAlias())) {
					String value = (!StringUtil
							.isNullOrEmpty(bo.getDisplayValue())) ? bo
							.getDisplayValue() : bo.getValue();
					paramStr += bo.getAlias() + ":" + value;
					paramStr += "  ";
				}
			}
			// The map from getPicture is read under the keys "chart", "width" and "height"; width
			// and height are unboxed only for PDF and Excel.
			BufferedImage chart = (BufferedImage) chartMap.get("chart");

			String chartName = dbo.getAlias();
			// An export type other than IMG, "", PDF or EXCEL writes no body.
			if (exportType.equals("IMG") || exportType.equals("")) {
				exportImgFile(chart, request, response, chartName, headText,
						tailtext, slideText, paramStr);
				return;
			}
			int width = (Integer) chartMap.get("width");
			int height = (Integer) chartMap.get("height");
			ByteArrayOutputStream byteArrayOut = FusionChartsOutputInfo
					.savePicture(chart);
			if (exportType.equals("PDF")) {
				exportPdf(byteArrayOut, request, response, chartName, width,
						height, headText, tailtext, slideText, paramStr);
			} else if (exportType.equals("EXCEL")) {
				exportExcel(byteArrayOut, request, response, chartName, width,
						height, headText, tailtext, slideText, paramStr);
			}
		} catch (Exception e) {
			log.error("Error", e);
		}
	}

	/**
	 * Column and row counts come from dividing the picture size by 72 and 19, rounded up. Example:
	 * 500x300 gives 7 columns (6 rem 68) and 16 rows (15 rem 15). With header and parameter text,
	 * starRow is 4, so the picture spans rows 4 to 20. The slide text then goes at row 21 and the
	 * tail at row 23.
	 */
	private void exportExcel(ByteArrayOutputStream byteArrayOut,
			HttpServletRequest request, HttpServletResponse response,
			String chartName, int width, int height, String headText,
			String tailText, String slideText, String paramStr) {
		try {
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet("FusionChart");
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			int unitWidth = 72;
			int unitHeight = 19;
			int fixRow = ((height % unitHeight) == 0) ? 0 : 1;
			int fixCol = ((width % unitWidth) == 0) ? 0 : 1;
			int rowL = height / unitHeight + fixRow;
			int colL = width / unitWidth + fixCol;
			int starRow = 0;
			// Each text block takes two merged rows, and writeTextToExcel returns the next free
			// row.
			if (null != headText && !headText.equals("")) {
				starRow = writeTextToExcel(sheet, starRow, 0, colL, headText);
			}
			if (null != paramStr && !paramStr.equals("")) {
				starRow = writeTextToExcel(sheet, starRow, 0, colL, paramStr);
			}
			// The picture's bottom row is moved down by the rows the text blocks used.
			rowL += starRow;
			HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 255,
					255, (short) 0, starRow, (short) colL,
					rowL);

			// The bytes are registered as a JPEG picture, and the returned index ties the anchor
			// to them.
			int pictureIndex = wb.addPicture(byteArrayOut.toByteArray(),
					HSSFWorkbook.PICTURE_TYPE_JPEG);

			patriarch.createPicture(anchor, pictureIndex);
			response.setContentType("xls");
			HttpUtil.setContentDisposition(request, response, chartName
					+ ".xls");
			// Headers are committed before the body. The sheet can still be filled below, because
			// nothing reaches the stream until wb.write.
			response.flushBuffer();
			OutputStream os = response.getOutputStream();
			// rowL is raised by 2 after the slide text so the tail lands below it instead of on
			// top of it.
			if (null != slideText && !slideText.equals("")) {
				writeTextToExcel(sheet, rowL + 1, 0, colL, slideText);
				rowL += 2;
			}
			if (null != tailText && !tailText.equals("")) {
				writeTextToExcel(sheet, rowL + 1, 0, colL, tailText);
			}

			wb.write(os);
			os.close();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Sets the page 200 points larger than the chart in each dimension, so there is room for the
	 * text paragraphs. Elements are added in order: header, parameters, image scaled to width x
	 * height, slide text, tail. The PdfWriter must be attached to the response stream before
	 * doc.open().
	 */
	private void exportPdf(ByteArrayOutputStream byteArrayOut,
			HttpServletRequest request, HttpServletResponse response,
			String chartName, int width, int height, String headText,
			String tailText, String slideText, String paramStr) {
		try {
			Rectangle pageSize = new Rectangle((width + 200), (height + 200));
			Document doc = new Document(pageSize);
			try {
				response.setContentType("pdf");
				HttpUtil.setContentDisposition(request, response, chartName
						+ ".pdf");
				response.flushBuffer();
				OutputStream os = response.getOutputStream();
				PdfWriter.getInstance(doc, os);
				doc.open();

				ExportUtil instance = ExportUtil.getInstance();
				doc.add(instance.new QuararixParagraph(headText));

				instance = ExportUtil.getInstance();
				doc.add(instance.new QuararixParagraph(paramStr));
				Image jpeg = Image.getInstance(byteArrayOut.toByteArray());

				jpeg.scaleAbsolute(width, height);
				jpeg.setAlignment(Element.ALIGN_LEFT);
				doc.add(jpeg);

				instance = ExportUtil.getInstance();
				ExportUtil.QuararixParagraph slideParag = instance.new QuararixParagraph(
						slideText);

				slideParag.setAlignment(Paragraph.ALIGN_CENTER);
				// A one-cell table with white borders holds the slide text, so it is centered with
				// no visible frame.
				Table table = new Table(1);
				table.setBorderColor(Color.WHITE);
				table.setAlignment(Table.ALIGN_LEFT);
				Cell cell = new Cell(slideParag);
				cell.setBorderColor(Color.WHITE);
				cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
				table.addCell(cell);
				doc.add(table);

				instance = ExportUtil.getInstance();
				doc.add(instance.new QuararixParagraph(tailText));

				doc.close();
			} catch (BadElementException e) {
				log.error(e.getMessage(), e);
			} catch (MalformedURLException e) {
				log.error(e.getMessage(), e);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			} catch (DocumentException e) {
				log.error(e.getMessage(), e);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Stacks bands into one JPEG from top to bottom: header, parameters, chart, slide text, tail.
	 * Each text band is 20 pixels high. Example: a 600x400 chart with only header and tail text
	 * gives a 600x440 image.
	 */
	private void exportImgFile(BufferedImage chart, HttpServletRequest request,
			HttpServletResponse response, String chartName, String headText,
			String tailText, String slideText, String paramStr) {
		try {
			response.setContentType("image/jpeg");
			HttpUtil.setContentDisposition(request, response,
					chartName + ".jpeg");
			response.flushBuffer();
			OutputStream os = response.getOutputStream();
			int width = chart.getWidth();
			int height = chart.getHeight();
			int Stringheight = 20;
			int[] imageArrayHead = FusionChartUtil.getTextImageRGB(width,
					Stringheight, headText, false);
			int[] imageArrayParam = FusionChartUtil.getTextImageRGB(width,
					Stringheight, paramStr, false);
			int[] imageArraySlide = FusionChartUtil.getTextImageRGB(width,
					Stringheight, slideText, true);
			int[] imageArrayTail = FusionChartUtil.getTextImageRGB(width,
					Stringheight, tailText, false);
			int[] imageArrayChart = new int[width * height];
			imageArrayChart = chart.getRGB(0, 0, width, height, imageArrayChart,
					0, width);
			int newHeight = height;
			// A null array from getTextImageRGB means no band. The height total here and the
			// setImageRGB calls below must skip the same bands, or the image size and the drawn
			// content disagree.
			if (null != imageArrayHead) {
				newHeight += Stringheight;
			}
			if (null != imageArrayParam) {
				newHeight += Stringheight;
			}
			if (null != imageArraySlide) {
				newHeight += Stringheight;
			}
			if (null != imageArrayTail) {
				newHeight += Stringheight;
			}
			BufferedImage imageNew = new BufferedImage(width, newHeight,
					BufferedImage.TYPE_INT_RGB);
			int starHeight = 0;
			starHeight = setImageRGB(imageNew, imageArrayHead, starHeight,
					width, Stringheight);
			starHeight = setImageRGB(imageNew, imageArrayParam, starHeight,
					width, Stringheight);
			starHeight = setImageRGB(imageNew, imageArrayChart, starHeight,
					width, height);
			starHeight = setImageRGB(imageNew, imageArraySlide, starHeight,
					width, Stringheight);
			starHeight = setImageRGB(imageNew, imageArrayTail, starHeight,
					width, Stringheight);
			ImageIO.write(imageNew, "jpg", os);
			os.close();
		} catch (MalformedURLException e) {
			log.error(e.getMessage(), e);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Creates the row and merges it with the row below across columns starCol to endCol. It then
	 * stores the text in the first cell and returns starRow + 2, the next free row.
	 */
	private int writeTextToExcel(HSSFSheet sheet, int starRow, int starCol,
			int endCol, String text) {
		HSSFRow row = sheet.createRow(starRow);
		HSSFCell cell = row.createCell((short) starCol);
		Region region = new Region(starRow, (short) starCol, starRow + 1,
				(short) endCol);
		sheet.addMergedRegion(region);
		cell = sheet.getRow(starRow).getCell((short) starCol);
		HSSFRichTextString cellText = new HSSFRichTextString(text);
		cell.setCellValue(cellText);
		return (starRow + 2);
	}

	/**
	 * Copies a row-major pixel block of width x height, starting at y = starHeight. It returns the
	 * y where the next block starts, or starHeight unchanged when the array is null.
	 */
	private int setImageRGB(BufferedImage imageNew, int[] imageArray,
			int starHeight, int width, int height) {
		if (null == imageArray) {
			return starHeight;
		}
		imageNew.setRGB(0, starHeight, width, height, imageArray, 0, width);
		starHeight += height;
		return starHeight;
	}

}

/*
 * Builds one .xls workbook for a dashboard page from the ExportPageBO that ExportService keeps in
 * the session under the request's pageId, and streams it to the HTTP response. exportPageToExcel
 * fixes the order: a parameter sheet, then a dashboard sheet of chart images placed by the saved
 * dashlet layout, then one sheet per simple table, free report and metric report, and finally OLAP
 * reports reached through reflection. Pixel sizes of charts are turned into cell counts to place
 * the pictures, and titles and footnotes go into two-row merged cells through writeTextToExcel.
 * The page's session entry is removed after every export attempt.
 */
package quararix.decisionpanel.export;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import quararix.QuararixException;
import quararix.complexreport.base.FRCoreContext;
import quararix.complexreport.report.Exporter;
import quararix.complexreport.report.Report;
import quararix.complexreport.report.WorkBook;
import quararix.complexreport.util.WebUtils;
import quararix.complexreport.web.SessionIDInfor;
import quararix.decisionpanel.portal.IUserDashletLayout;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.SerializableSessionIDInfo;
import quararix.freequery.export.ExportStatus;
import quararix.freequery.managereport.metricreport.ManageReportBO;
import quararix.freequery.report.SimpleReportBO;
import quararix.managereport.ManageReportModule;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.poi301.hssf.usermodel.HSSFCell;
import quararix.poi301.hssf.usermodel.HSSFClientAnchor;
import quararix.poi301.hssf.usermodel.HSSFPatriarch;
import quararix.poi301.hssf.usermodel.HSSFRichTextString;
import quararix.poi301.hssf.usermodel.HSSFRow;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.poi301.hssf.util.Region;
import quararix.util.HttpUtil;
import quararix.util.QuararixTaskHelper;
import quararix.util.StringUtil;

/**
 * 从export中导出仪表板，组件以图片的形式导出到excel
 * 
 */
public class ExportPageToFile {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ExportPageToFile.class);

	/**
	 * 将页面中的信息导出为excel
	 * 
	 */
	public void exportPageToExcel(HttpServletRequest request,
			HttpServletResponse response) {
		// 生成Excel
		HSSFWorkbook wb = new HSSFWorkbook();
		OutputStream fileOut = null;
		// pageId is the session key under which ExportService stored this page's export data; the
		// same key is removed in the finally block.
		String pageId = request.getParameter("pageId");
		ExportPageBO exportPageBO = ExportService.getInstance().getExportPage(
				pageId);
		try {
			// With no stored page the workbook gets no sheets, but it is still written to the
			// response.
			if (null != exportPageBO) {
				// The parameter sheet is created first, so it becomes the first tab of the
				// workbook.
				if (exportPageBO.getParamList()!=null&&exportPageBO.getParamList().size() > 0) {
					HSSFSheet paramSheet = wb
							.createSheet(StringUtil.getLanguageValue("Publicparameters"));
					// 将查询条件写入Excel
					WriteParamToExcel(paramSheet, exportPageBO, 0);
				}
				HSSFSheet sheet = null;
				// lastRow stays 0 when there are no chart dashlets; the table and report writers
				// receive it but each starts its own new sheet at row 0.
				int lastRow = 0;
				if (exportPageBO.getPageBoList()!=null&&exportPageBO.getPageBoList().size() > 0) {
					sheet = wb.createSheet(StringUtil.getLanguageValue("Dashboard"));
					HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
					// 将组件写入Excel
					lastRow = WriteImageToExcel(wb, patriarch, exportPageBO,
							sheet);
				}
				// 将表格写入Excel
				WriteTableToExcel(request, wb, sheet, exportPageBO
						.getSimpleReportList(), lastRow, exportPageBO.getSimpleOtherInfo());
				// 将自由报表写入Excel
				WriteFreeReportToExcel(request, response, wb, sheet, exportPageBO
						.getFreeReportList(), lastRow);
				// 将指标分析写入Excel
				WriteMetricReportToExcel(request, response, wb, sheet, exportPageBO
						.getMetricReportList(), lastRow);
				// 将多维报表写入Excel
				if (exportPageBO.getOlapReportList() != null
						&& exportPageBO.getOlapReportList().size() > 0) {
					// The boolean result is not checked; other sheets already added to the
					// workbook are written either way.
					writeOlapReportToExcel(request, response, wb,
							exportPageBO.getOlapReportList());
				}
			}
			// reset clears headers and buffered output set earlier, before the Excel content type
			// and the FusionChart.xls attachment name are set.
			response.reset();
			response.setContentType("application/ms-excel;charset=gb2312");
			String chartName="FusionChart";
			HttpUtil.setContentDisposition(request, response,chartName+".xls");
			fileOut = response.getOutputStream();
			wb.write(fileOut);
			fileOut.close();
			response.flushBuffer();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		} finally{
			// Runs whether writing succeeded or not, so the collected chart, layout and parameter
			// data is discarded after each export request.
			ExportService.getInstance().removeFromSession(pageId);
			try {
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}

	}

	/**
	 * 将查询条件写入Excel表格中
	 * 
	 */
	private void WriteParamToExcel(HSSFSheet sheet,
			ExportPageBO exportPageBO, int starRow) {

		List<ParamBo> paramList = exportPageBO.getParamList();
		if (paramList == null || paramList.size() < 1) {
			return;
		}
		int paramIdx = 0;
		// Each entry in rowSizeList is how many parameters share one row, and each parameter takes
		// two cells: name at column col*2, value at col*2+1. For sizes [2, 1] and three
		// parameters, row 0 holds parameters 1 and 2 in columns 0 to 3 and row 1 holds parameter 3
		// in columns 0 and 1.
		List<Integer> rowSizeList = exportPageBO.getPubParamLayoutRowSizeList();
		if (rowSizeList == null) {
			return;
		}
		for (int rowSize : rowSizeList) {
			// A size below 1 neither creates a row nor consumes any parameters.
			if (rowSize < 1) {
				continue;
			}
			HSSFRow row = sheet.createRow(starRow++);
			// Parameters beyond the sum of the row sizes are not written; a null entry ends this
			// row, and since paramIdx is not advanced past it, every later row stays empty too.
			for (int col = 0; col < rowSize && paramIdx < paramList.size()
					&& paramList.get(paramIdx) != null; ++paramIdx, ++col) {
				String label = paramList.get(paramIdx).getName();
				String value = paramList.get(paramIdx).getValue();
				// 条件名称
				HSSFCell paramLabel = row.createCell((short) (col * 2),
						HSSFCell.CELL_TYPE_STRING);
				paramLabel.setCellValue(new HSSFRichTextString(label));
				// 条件值
				HSSFCell paramValue = row.createCell((short) (col * 2 + 1),
						HSSFCell.CELL_TYPE_STRING);
				paramValue.setCellValue(new HSSFRichTextString(value));
			}
		}
	}

	/**
	 * 将组件图片写入到Excel中
	 * 
	 */
	private int WriteImageToExcel(HSSFWorkbook wb, HSSFPatriarch patriarch,
			ExportPageBO exportPageBO, HSSFSheet sheet) {
		List layoutList = exportPageBO.getLayoutList();
		List pageBoChild = exportPageBO.getPageBoList();
		// noLayoutPageBo refers to the same list object as pageBoChild, so each component removed
		// after placement also leaves pageBoChild; what remains at the end had no matching layout
		// entry.
		List noLayoutPageBo = pageBoChild;
		BufferedImage chart;
		int maxRow = 0;
		int maxCol = 0;
		int lastRow = 0;
		int maxLayoutPosition = 0;
		int maxIndexInLayout = 0;
		// Cell size in pixels used to convert a component's pixel width and height into a column
		// and row count.
		int unitWidth = 72;
		int unitHeight = 19;
		for (int lay = 0; lay < layoutList.size(); lay++) {

			IUserDashletLayout layout = (IUserDashletLayout) layoutList.get(lay);
			String dashletId = layout.getDashletId();
			int layoutPosition = layout.getLayoutPosition();
			int indexInLayout = layout.getIndexInLayout();

			// Only the first component whose dashletId matches this layout entry is drawn; break
			// ends the search.
			for (int i = 0; i < pageBoChild.size(); i++) {
				ExportBO exportBo = (ExportBO) pageBoChild.get(i);
				String chartDashletId = exportBo.getDashletId();
				if (!chartDashletId.equals(dashletId)) {
					continue;
				}

				Map chartMap = FusionChartsOutputInfo.getPicture(exportBo);

				chart = (BufferedImage) chartMap.get("chart");
				// 组件的高，宽
				int height = exportBo.getHeight();
				int width = exportBo.getWidth();

				// 转化为table的行和列
				int fixRow = height % unitHeight == 0 ? 0 : 1;
				int fixCol = width % unitWidth == 0 ? 0 : 1;
				int rowL = height / unitHeight + fixRow;
				int colL = width / unitWidth + fixCol;
				// Grid spacing is the largest component size seen so far plus one, so placement
				// depends on layout order; with maxCol 7 and layoutPosition 1 starCol is 8, and
				// indexInLayout 0 gives starRow 1.
				int starCol = maxCol * layoutPosition + layoutPosition;
				int starRow = maxRow * indexInLayout + indexInLayout + 1;

				// 添加标题
				if (null != exportBo.getHeadText()
						&& !exportBo.getHeadText().equals("")) {
					// A title fills two merged rows and moves the picture down by two rows.
					starRow = writeTextToExcel(sheet, starRow, starCol, starCol
							+ colL, exportBo.getHeadText());
				}

				// The anchor runs from the top-left of cell (starCol, starRow) to the (255, 255)
				// offset in cell (starCol + colL, starRow + rowL), stretching the image over that
				// range.
				HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 255, 255,
						(short) starCol, starRow, (short) (starCol + colL),
						starRow + rowL);

				lastRow = starRow + rowL;

				// The chart is encoded by FusionChartsOutputInfo.savePicture and added to the
				// workbook as JPEG; the returned index ties it to the drawing.
				int pictureIndex = wb.addPicture(FusionChartsOutputInfo
						.savePicture(chart).toByteArray(),
						HSSFWorkbook.PICTURE_TYPE_JPEG);
				patriarch.createPicture(anchor, pictureIndex);

				if (maxRow < rowL) {
					maxRow = rowL;
				}
				if (maxCol < colL) {
					maxCol = colL;
				}

				// 添加脚注
				if (null != exportBo.getTailText()
						&& !exportBo.getTailText().equals("")) {
					// The footnote starts one row below the picture, and lastRow becomes the row
					// after its two merged rows.
					lastRow = writeTextToExcel(sheet, lastRow + 1, starCol,
							starCol + colL, exportBo.getTailText());
				}

				noLayoutPageBo.remove(exportBo);

				break;
			}
			// Holds the values of the last layout entry processed, used as the base for placing
			// components without a layout.
			maxLayoutPosition = layoutPosition;
			maxIndexInLayout = indexInLayout;

		}
		// 对未添加布局的组件进行布局输出
		if (noLayoutPageBo.size() > 0) {
			// Leftover components are stacked starting one index after the last layout entry.
			lastRow = WriteNoLayoutImageToExcel(wb, patriarch, noLayoutPageBo,
					maxLayoutPosition, maxIndexInLayout + 1, maxRow, maxCol,
					lastRow);
		}
		return lastRow;
	}

	/**
	 * 未添加布局的组件写入到excel
	 * 
	 */
	private int WriteNoLayoutImageToExcel(HSSFWorkbook wb,
			HSSFPatriarch patriarch, List pageBoChild, int maxLayoutPosition,
			int maxIndexInLayout, int layoutMaxRow, int layoutMaxCol, int layoutLastRow) {

		BufferedImage chart;
		int maxRow = layoutMaxRow;
		int maxCol = layoutMaxCol;
		// Starts at 0 rather than layoutLastRow, so the result is the bottom row of the last
		// leftover picture.
		int lastRow = 0;

		int layoutPosition = maxLayoutPosition;

		int indexInLayout = maxIndexInLayout;
		int unitWidth = 72;
		int unitHeight = 19;
		for (int i = 0; i < pageBoChild.size(); i++) {
			ExportBO exportBo = (ExportBO) pageBoChild.get(i);
			Map chartMap = FusionChartsOutputInfo.getPicture(exportBo);
			chart = (BufferedImage) chartMap.get("chart");
			// 组件的高，宽
			int height = exportBo.getHeight();
			int width = exportBo.getWidth();

			// 转化为table的行和列
			int fixRow = height % unitHeight == 0 ? 0 : 1;
			int fixCol = width % unitWidth == 0 ? 0 : 1;
			int rowL = height / unitHeight + fixRow;
			int colL = width / unitWidth + fixCol;
			// Same grid formula as for laid-out components, shifted one column right and one row
			// down; titles and footnotes are not written for these components.
			int starCol = maxCol * layoutPosition + layoutPosition + 1;
			int starRow = maxRow * indexInLayout + indexInLayout + 2;
			HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 255, 255,
					(short) starCol, starRow, (short) (starCol + colL),
					starRow + rowL);
			lastRow = starRow + rowL;
			int pictureIndex = wb.addPicture(FusionChartsOutputInfo
					.savePicture(chart).toByteArray(),
					HSSFWorkbook.PICTURE_TYPE_JPEG);
			patriarch.createPicture(anchor, pictureIndex);
			if (maxRow < rowL) {
				maxRow = rowL;
			}
			if (maxCol < colL) {
				maxCol = colL;
			}

			// Each leftover component goes one grid step lower in the same column.
			indexInLayout++;

		}
		return lastRow;
	}

	/**
	 * 将表格写入excel（一个表格放入一个sheet页）
	 * 
	 */
	private void WriteTableToExcel(HttpServletRequest request,
			HSSFWorkbook wb, HSSFSheet dashboardSheet, List clientIdList, int starRow,
			Map<String,String> headTails) {
		SimpleReportBO report = null;
		int lastCol = 0;
		// The incoming start row is replaced with 0, since each table gets its own sheet.
		starRow = 0;
		for (int i = 0; i < clientIdList.size(); i++) {
			String clientId = (String) clientIdList.get(i);
			// Each report is exported inside its own request context; endRequest in finally closes
			// it even when the export fails.
			QuararixTaskHelper.startRequest(request);
			try {
				// A missing logged-in user fails only this report: the exception is logged and the
				// loop moves on to the next clientId.
				if (FreeQueryModule.getInstance().getStateModule()
						.getCurrentUser() == null) {
					throw new QuararixException(
							FreeQueryErrorCode.CLIENT_USER_NOT_LOGIN);
				}

				// A fresh ExportStatus is stored under the ExportStatus session key while this
				// report is exported and removed again in finally.
				ExportStatus status = new ExportStatus();
				FreeQueryModule.getInstance().getStateModule()
						.setSessionAttribute("ExportStatus", status);
				report = (SimpleReportBO) FreeQueryModule.getInstance()
						.getStateModule().getSessionAttribute(clientId);
				if (report == null) {
					throw new QuararixException(
							FreeQueryErrorCode.EXPORT_REPORT_NOT_FOUND);
				}
				ExcelExport excelExport = new ExcelExport();
				String name = report.getAlias();
				if (StringUtil.isNullOrEmpty(name)) {
					name = StringUtil.getLanguageValue("FlexibleReport");
				}
				// Replaces characters Excel does not allow in sheet names with underscores, so
				// "Q1/Q2" becomes "Q1_Q2".
				name = name.replaceAll(":|\\\\|/|\\*|\\?|\"|<|>|\\[|\\]", "_");

				HSSFSheet sheet = wb.createSheet(name);
				String headTail=headTails.get(clientId);
				// headTails maps each clientId to a JSON string with header and tail keys.
				JSONObject jsonobj = JSONObject.fromString(headTail);
				String head=(String)jsonobj.get("header");
				String tail=(String)jsonobj.get("tail");
				int starCol = 0;
				int lastRow=0;
				int fromRow=0;
				//添加标题
				if (null != head && !head.equals("")) {
					// With a title, rows 0 and 1 are merged across columns 0 to 4 and the table
					// starts at row 2; otherwise it starts at row 0.
					fromRow = writeTextToExcel(sheet, 0, starCol, starCol + 4, head);
				}
				lastRow = excelExport.export(report,wb, sheet, fromRow, lastCol);
				//添加脚注
				if(null != tail && !tail.equals("")){
					// The footnote is placed three rows after the row returned by
					// ExcelExport.export.
					lastRow = writeTextToExcel(sheet, lastRow+3, starCol, starCol + 4, tail);
				}
			} catch (QuararixException e) {
				log.error("Error in export", e);
			} catch (Exception e) {
				log.error("Error in export", e);
			} catch (NoClassDefFoundError e) {
				log.error("Error in export", e);
			} finally {
				// Reports flagged for auto-close are closed and dropped from the session once
				// exported, whether or not the export succeeded.
				if (report != null && report.isAutoCloseAfterExported()) {
					report.close();
					FreeQueryModule.getInstance().getStateModule()
							.removeSessionAttribute(clientId);
				}
				QuararixTaskHelper.endRequest();
				FreeQueryModule.getInstance().getStateModule()
						.removeSessionAttribute("ExportStatus");
			}
		}
	}

	/**
	 * 将自由报表写入excel
	 * 
	 */
	private void WriteFreeReportToExcel(HttpServletRequest request,
			HttpServletResponse response, HSSFWorkbook wb, HSSFSheet dashboardSheet,
			List clientIdList, int starRow) {
		Report currentReport = null;
		int lastCol = 0;
		starRow = 0;

		for (int i = 0; i < clientIdList.size(); i++) {
			String sessionID = (String) clientIdList.get(i);
			try {

				SessionIDInfor sessionIDInfor = SerializableSessionIDInfo
						.getSessionIDInfo(sessionID);
				// Unknown session ids are skipped without adding a sheet.
				if (sessionIDInfor == null) {
					continue;
				}
				currentReport = sessionIDInfor.getReport();
				// When this flag is set, the executed report is exported instead of the one from
				// getReport.
				if (sessionIDInfor.isGenerateReportPageFromExecutedReport()) {
					currentReport = sessionIDInfor.getExecutedReport();
				}
				String name = "report";
				// Only a WorkBook supplies a sheet name, taken from its first sheet; any other
				// report uses "report".
				if (currentReport instanceof WorkBook) {
					name = ((WorkBook) currentReport).getSheetName(0);
				}
				// The exporter is built on the response stream and is handed the shared workbook
				// and the new sheet, starting at row 0 and column 0.
				Exporter exporter = new quararix.complexreport.report.ExcelExporter(
						response.getOutputStream());
				HSSFSheet sheet = wb.createSheet(name);
				try {
					exporter.exportReportFromPortal(currentReport, sessionID,
							wb, sheet, starRow, lastCol);
				} catch (Exception exp) {
					FRCoreContext.log(exp);
					WebUtils.error(request, response, exp);
				}

			} catch (QuararixException e) {
				log.error("Error in export", e);
			} catch (Exception e) {
				log.error("Error in export", e);
			} catch (NoClassDefFoundError e) {
				log.error("Error in export", e);
			}
		}
	}

	/**
	 * 将指标分析写入excel
	 * 
	 */
	private void WriteMetricReportToExcel(HttpServletRequest request,
			HttpServletResponse response, HSSFWorkbook wb, HSSFSheet dashboardSheet,
			List clientIdList, int starRow) {
		Report currentReport = null;
		int lastCol = 0;
		starRow = 0;
		for (int i = 0; i < clientIdList.size(); i++) {
			String sessionID = (String) clientIdList.get(i);
			try {

				// Metric reports are looked up in the ManageReportModule session by the same id
				// that is also passed to SerializableSessionIDInfo.
				ManageReportBO reportBO = (ManageReportBO) ManageReportModule
						.getInstance().getStateModule()
						.getSessionAttribute(sessionID);

				if (null != reportBO) {
					String name = reportBO.getAlias();
					SessionIDInfor sessionIDInfor = SerializableSessionIDInfo
							.getSessionIDInfo(sessionID);
					currentReport = sessionIDInfor.getExecutedReport();
					Exporter exporter = new quararix.complexreport.report.ExcelExporter(
							response.getOutputStream());
					name = name.replaceAll(":|\\\\|/|\\*|\\?|\"|<|>|\\[|\\]", "_");
					HSSFSheet sheet = wb.createSheet(name);
					try {
						exporter.exportReportFromPortal(currentReport,
								sessionID, wb, sheet, starRow, lastCol);
					} catch (Exception exp) {
						FRCoreContext.log(exp);
						WebUtils.error(request, response, exp);
					}
				} else {
					// A missing report ends the whole loop, so later ids in the list are not
					// exported.
					return;
				}

			} catch (QuararixException e) {
				log.error("Error in export", e);
			} catch (Exception e) {
				log.error("Error in export", e);
			} catch (NoClassDefFoundError e) {
				log.error("Error in export", e);
			}
		}
	}

	/**
	 * 将多维报表写入excel
	 * 
	 */
	public boolean writeOlapReportToExcel(HttpServletRequest request,
			HttpServletResponse response, HSSFWorkbook wb,
			List<String> clientIdList) {
		Class clz = null;
		try {
			// The OLAP service is resolved by name at runtime; if the class is absent, false is
			// returned and nothing is written.
			clz = Class.forName("quararix.olap.OlapQueryService");
		} catch (ClassNotFoundException e1) {
			return false;
		}
		Object olapQueryService = null;
		Method exportToExcelMethod = null;
		try {
			Method method = clz.getMethod("getInstance");
			// exportToExcel is looked up with parameters (Object, String) and is later called with
			// the workbook and one client id.
			exportToExcelMethod = clz.getMethod("exportToExcel",
					new Class[] { Object.class, String.class });
			
			// getInstance is static, hence the null target.
			olapQueryService = method.invoke(null);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		}

		String clientId = null;
		for (int t = 0; t < clientIdList.size(); t++) {
			clientId = clientIdList.get(t);
			Object[] args = { wb, clientId };
			try {
				// The first failing client id stops the loop and returns false; sheets added for
				// earlier ids remain in the workbook.
				exportToExcelMethod.invoke(olapQueryService, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * 将文本写入合并后的单元格（占两行），返回下一个可用的行号
	 * 
	 */
	private int writeTextToExcel(HSSFSheet sheet, int starRow, int starCol,
			int endCol, String text) {
		// All spaces are removed from the text, so "Sales Total" is written as "SalesTotal".
		text = text.replace(" ", "");
		// Reuses an existing row so cells already written on it are kept.
		HSSFRow row = sheet.getRow(starRow);
		if (row == null) {
			row = sheet.createRow(starRow);
		}
		HSSFCell cell = row.createCell((short) starCol);
		// Merges rows starRow and starRow + 1 across starCol through endCol; callers use the
		// returned starRow + 2 as their next free row.
		Region region = new Region(starRow, (short) starCol, starRow + 1,
				(short) endCol);
		sheet.addMergedRegion(region);
		cell = sheet.getRow(starRow).getCell((short) starCol);
		HSSFRichTextString cellText = new HSSFRichTextString(text);
		cell.setCellValue(cellText);
		return starRow + 2;
	}
}

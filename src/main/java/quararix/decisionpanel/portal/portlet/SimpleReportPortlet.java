/*
 * Adapts a simple report, kept in the ClientReportService session under clientId, to the portlet
 * operations: opening and closing, parameters, HTML rendering, PDF/Word/Excel export and export
 * logging. Every method after construction finds its report through clientId, so the instance must
 * be built with a client id before any method other than open runs. The PDF and Word exports pack
 * portlet fields into a JSON options object and hand it to ExportHelper. Excel export first copies
 * the first sheet of an optional report template into the target sheet, covering column widths,
 * row heights, fonts, styles, values and merged regions, and only then lets ExportHelper write the
 * report.
 */
package quararix.decisionpanel.portal.portlet;

import com.aspose.cells.Workbook;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quararix.catalogtree.ICatalogElement;
import quararix.decisionpanel.export.page.PortletMHTWrapper;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.export.ExportHelper;
import quararix.freequery.export.MHTExport;
import quararix.freequery.format.sql.SqlText;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.report.SimpleReportBO;
import quararix.freequery.systemmanager.OperationLog;
import quararix.freequery.util.OperationType;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameterPanel;
import quararix.poi301.hssf.usermodel.HSSFCell;
import quararix.poi301.hssf.usermodel.HSSFCellStyle;
import quararix.poi301.hssf.usermodel.HSSFFont;
import quararix.poi301.hssf.usermodel.HSSFRichTextString;
import quararix.poi301.hssf.usermodel.HSSFRow;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.poi301.hssf.util.Region;
import quararix.repository.OperationLogDetail;
import quararix.repository.OperationLogDetailType;
import quararix.util.ExportType;
import quararix.util.StringUtil;
import quararix.util.ZipUtil;

public class SimpleReportPortlet extends AbstractPortlet {

	public static int rowsPerPage = 100;

	public SimpleReportPortlet(String portletId) {
		this.portletId = portletId;
		this.type = PortletType.SIMPLEREPORT;
	}

	/**
	 * A non-empty clientId marks the portlet as opened, so it reuses an existing session view
	 * instead of calling open.
	 */
	public SimpleReportPortlet(String portletId, String clientId) {
		this(portletId);
		if (!StringUtil.isNullOrEmpty(clientId)) {
			this.clientId = clientId;
			this.isOpened = true;
		}
	}

	/**
	 * Returns the client id of the newly opened view without storing it in this.clientId.
	 */
	public String open(String portletId) {
		ClientReportView view = ClientReportService.getInstance().openQuery(portletId);
		return view.getClientId();
	}

	public void close(String clientId) {
		ClientReportService.getInstance().removeFromSession(clientId);
	}

	/**
	 * This portlet supplies no parameter defaults, so the result is always null.
	 */
	public String[] getDefaultParamValue(String paramId) {
		return null;
	}

	public boolean setParamValue(String paramId, String paramValue, String paramDisplayValue) {
		return ClientReportService.getInstance().setParamValue(clientId, paramId, paramValue, paramDisplayValue);
	}

	/**
	 * Returns null until a client id is set; after that it returns the panel of the session
	 * report.
	 */
	public IParameterPanel getParameterPanel() {
		if (this.isOpened()) {
			SimpleReportBO report = ClientReportService.getInstance().getReportObject(clientId);
			return report.getParameterPanel();
		} else
			return null;
	}

	/**
	 * On a RuntimeException the localized "Exporterror" text plus "!" is wrapped instead, so the
	 * portlet frame still renders with its skin.
	 */
	public String getHtml(Map<String, String> resInfo, String portletName, int portletWidth, int portletHeight) {
		String simpleReportHtml = "";
		try {
			simpleReportHtml = new MHTExport().prepareCompositeExport(resInfo, clientId, needHiddenParamIds, getPageId());
		} catch (RuntimeException e) {
			simpleReportHtml = StringUtil.getLanguageValue("Exporterror")+"!";// 导出错误
			e.printStackTrace();
		}
		return new PortletMHTWrapper(portletWidth, portletHeight).wrap(resInfo, simpleReportHtml, portletName, showSkin);
	}

	/**
	 * The options carry headerHtml, tailHtml and pageId; ExportHelper in PDF mode writes the
	 * report into doc.
	 */
	@Override
	public void exportToPdf(Document doc, PdfWriter writer) throws Exception {
		JSONObject options = new JSONObject();
		options.put("title", portletName);
		options.put("clientId", clientId);
		options.put("headerHtml", headerHtml);
		options.put("tailHtml", tailHtml);
		options.put("valueType", valueType);
		options.put("contentType", contentType);
		options.put("maxRow", maxRow);
		options.put("needHiddenParamIds", ExportHelper.setToArray(needHiddenParamIds));
		options.put("pageId", pageId);
		new ExportHelper(ExportType.PDF).exportToDocument(doc, options);
	}

	/**
	 * Matches exportToPdf key for key, differing only in ExportType.WORD, so a change to one
	 * options set should be made in both.
	 */
	@Override
	public void exportToWord(Document doc, RtfWriter2 writer) throws Exception {
		JSONObject options = new JSONObject();
		options.put("title", portletName);
		options.put("clientId", clientId);
		options.put("headerHtml", headerHtml);
		options.put("tailHtml", tailHtml);
		options.put("valueType", valueType);
		options.put("contentType", contentType);
		options.put("maxRow", maxRow);
		options.put("needHiddenParamIds", ExportHelper.setToArray(needHiddenParamIds));
		options.put("pageId", pageId);
		new ExportHelper(ExportType.WORD).exportToDocument(doc, options);
	}

	/**
	 * The options here use headerText and tailText plus chartAlign, and no pageId, unlike the PDF
	 * and Word exports.
	 */
	@Override
	public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet) throws Exception {
		String chartAlign = null;
		// chartAlign comes from extraConfig at simpleReport.chartAlign; if either key is missing
		// it stays null.
		if (!StringUtil.isNullOrEmpty(this.extraConfig)) {
			JSONObject configObj = new JSONObject(this.extraConfig);
			if (configObj.has("simpleReport")) {
				JSONObject obj = configObj.getJSONObject("simpleReport");
				chartAlign = obj.has("chartAlign") ? obj.getString("chartAlign") : null;
			}
		}

		SimpleReportBO report = ClientReportService.getInstance().getReportObject(clientId);
		
		// With no template, the sheet is left empty for ExportHelper and all the copying below is
		// skipped.
		InputStream excelTemplateStream = report.getExcelTemplate();
		HSSFWorkbook templateWorkBook = null;
		HSSFSheet templateSheet = null;
		if (excelTemplateStream != null) { 
			// The stream is marked before the header sniff so that reset rewinds it and the
			// workbook reader sees the whole file.
			excelTemplateStream.mark(0);
			String fileTypeHex =  ZipUtil.isZipField(excelTemplateStream);
			String file_excel_2007 = "504B030414";
			boolean is07 = fileTypeHex.toUpperCase().startsWith(file_excel_2007);
			excelTemplateStream.reset();
			
			// When the sniffed hex starts with the constant, Aspose loads the template and saves
			// it to memory in save format 5, and the result is reread as an HSSF workbook.
			if(is07){   
				//2007格式的模板先用aspose转存为xls，再按流读取
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				
				Workbook asposewk = new Workbook(excelTemplateStream);
				asposewk.save(out, 5);
				InputStream in = new ByteArrayInputStream(out.toByteArray());
				
				templateWorkBook = new HSSFWorkbook(in);
				out.close();
				in.close();
			}else{
				templateWorkBook = new HSSFWorkbook(excelTemplateStream);
			}
			
			// Only the first template sheet is copied, and rows and columns keep the same indices
			// in the target sheet.
			templateSheet = templateWorkBook.getSheetAt(0);
			int row = 0;
			HSSFRow templateRow = templateSheet.getRow(row);
			int lastRowNum = templateSheet.getLastRowNum();

			// Column widths are taken only over the cell range of template row 0 and applied to
			// the same column indices.
			if (templateRow != null) {
				// 设置列宽
				int len = templateRow.getLastCellNum();
				for (short i = templateRow.getFirstCellNum(); i <= len; i++) {
					short width = templateSheet.getColumnWidth(i);
					sheet.setColumnWidth(i, width);
				}
			}
			// Rows run from 0 through lastRowNum; template rows that are null are skipped, which
			// leaves those target rows uncreated.
			while (row <= lastRowNum) {
				if (templateRow != null) {
					HSSFRow sheetRow = sheet.createRow(row);
					sheetRow.setHeight(templateRow.getHeight());
					short column = templateRow.getFirstCellNum();
					HSSFCell templateCell = templateRow.getCell(column);

					// Columns run from the row's first to its last cell number; a null cell is
					// skipped, but the index still advances.
					while (column <= templateRow.getLastCellNum()) {
						if (templateCell != null) {
							HSSFCell sheetCell = sheetRow.createCell(column);
							// set font
							short fontIndex = templateCell.getCellStyle().getFontIndex();
							HSSFFont templateFont = templateWorkBook.getFontAt(fontIndex);

							// An equal font already in wb is reused, and a new font is cloned only
							// when none matches, which avoids adding one font per cell.
							HSSFFont font = wb.findFont(templateFont.getBoldweight(), templateFont.getColor(),
									templateFont.getFontHeight(), templateFont.getFontName(), templateFont.getItalic(),
									templateFont.getStrikeout(), templateFont.getTypeOffset(),
									templateFont.getUnderline());
							if (font == null) {
								font = wb.createFont();
								ExportHelper.cloneFont(templateFont, font);
							}
							// set style
							HSSFCellStyle style = ExportHelper.cloneStyle(wb, templateCell.getCellStyle());
							style.setFont(font);
							sheetCell.setCellStyle(style);
							// set value
							try {
								if (templateCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
									sheetCell.setCellValue(templateCell.getNumericCellValue());
								else if (templateCell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN)
									sheetCell.setCellValue(templateCell.getBooleanCellValue());
								else if (templateCell.getCellType() == HSSFCell.CELL_TYPE_ERROR)
									sheetCell.setCellErrorValue(templateCell.getErrorCellValue());
								else {
									HSSFRichTextString templateText = templateCell.getRichStringCellValue();
									HSSFRichTextString str = new HSSFRichTextString(templateText.getString());
									sheetCell.setCellValue(str);
								}
							} catch (Exception ex) {
							}
						}
						column++;
						templateCell = templateRow.getCell(column);
					}
				}
				row++;
				templateRow = templateSheet.getRow(row);
			}
			// 合并单元格
			int numMergedRegions = templateSheet.getNumMergedRegions();
			Region templateRegion;
			Region region;
			// Merged regions are copied with the same row and column bounds, so they line up with
			// the copied cells.
			for (int i = 0; i < numMergedRegions; i++) {
				templateRegion = templateSheet.getMergedRegionAt(i);

				 region = new Region(
						 templateRegion.getRowFrom(), 
						 templateRegion.getColumnFrom(), 
						 templateRegion.getRowTo(), 
						 templateRegion.getColumnTo());
						
				sheet.addMergedRegion(region);
			}
		}

		JSONObject options = new JSONObject();
		options.put("title", portletName);
		options.put("clientId", clientId);
		options.put("headerText", headerText);
		options.put("tailText", tailText);
		options.put("chartAlign", chartAlign);
		options.put("valueType", valueType);
		options.put("contentType", contentType);
		options.put("maxRow", maxRow);
		options.put("needHiddenParamIds", ExportHelper.setToArray(needHiddenParamIds));
		new ExportHelper(ExportType.EXCEL).exportToExcel(wb, sheet, options);
	}

	/**
	 * The four details are numbered 0 to 3 in order: running time, client IP, data source alias,
	 * and SQL formatted by SqlText.
	 */
	@Override
	public void writeExportLog(long runningTime, String exportType) {
		SimpleReportBO report = ClientReportService.getInstance().getReportObject(clientId);
		BusinessViewBO viewBO = report.getBusinessView();
		String sql = report.getStore().getExecuteSql();
		List<OperationLogDetail> details = new ArrayList<OperationLogDetail>();
		int order = 0;
		String time = runningTime + "ms";
		details.add(new OperationLogDetail(StringUtil.getLanguageValue("ExcuteTime") + ":", OperationLogDetailType.STRING, time,	
				order++));
		
		String remoteAddr = FreeQueryModule.getInstance().getStateModule().getRemoteAddr();
		details.add(new OperationLogDetail("IP"+StringUtil.getLanguageValue("Address")+":", OperationLogDetailType.STRING, remoteAddr, order++));
		
		details.add(new OperationLogDetail(StringUtil.getLanguageValue("Datasource") + ":", OperationLogDetailType.STRING,
				viewBO.getDataSource().getAlias(), order++));
		details.add(new OperationLogDetail("SQL"+StringUtil.getLanguageValue("Content")+":", OperationLogDetailType.SQL, new SqlText(sql).format(),
				order++));

		StringBuffer description = new StringBuffer();
		// With localized labels the description reads like
		// "{ExcuteTime:120ms;Reporttype:Flexibleanalysis;Reportname:Sales;Path:...;Exporttype:EXCEL;}".
		description.append("{" + StringUtil.getLanguageValue("ExcuteTime") + ":" + time + ";");
		String name = "";
		String path = "";
		ICatalogElement reportElement = FreeQueryModule.getInstance().getCatalogTreeModule()
				.getCatalogElementById(report.getId());
		// A report found in the catalog is logged with its alias and catalog path. Otherwise it
		// counts as a temporary report and is logged with its business view's dataset path.
		if (reportElement != null) {
			name = report.getAlias();
			path = StringUtil.getLanguageValue("Path") + ":" + FreeQueryModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(report.getId())
					+ ";";
		} else {
			name = StringUtil.getLanguageValue("Tempreport");
			path = StringUtil.getLanguageValue("Datasetpath") + ":"
					+ FreeQueryModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(viewBO.getId()) + ";";
		}

		description.append(StringUtil.getLanguageValue("Reporttype") + ":" + StringUtil.getLanguageValue("Flexibleanalysis") + ";");
		description.append(StringUtil.getLanguageValue("Reportname") + ":" + name + ";");
		description.append(path);
		description.append(StringUtil.getLanguageValue("Exporttype") + ":" + exportType + ";");
		description.append("}");
		OperationLog.getInstance().addOperationLog(OperationType.EXPORT_SIMPLE_REPORT, description.toString(), details);
	}
}

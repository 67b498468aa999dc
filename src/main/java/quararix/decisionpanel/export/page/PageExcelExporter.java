/*
 * Exports a page to Excel in two passes. PageExportHelper first renders the page into an HSSF
 * workbook that is written to a temporary file. That file is reopened as an Aspose Workbook, and
 * each open SpreadsheetReportPortlet's attachment workbook is appended to it sheet by sheet. Sheet
 * names stay unique across the merge through one shared set. The merged workbook is saved to the
 * caller's stream and the temporary file is removed.
 */
package quararix.decisionpanel.export.page;

import com.aspose.cells.Cells;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import quararix.decisionpanel.export.PageExportHelper;
import quararix.decisionpanel.portal.PageBO;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.decisionpanel.portal.portlet.SpreadsheetReportPortlet;
import quararix.net.sf.json.JSONObject;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.util.ExportType;

public class PageExcelExporter extends AbstractPageExporter {

	@Override
	public ExportType getExportType() {
		return ExportType.EXCEL;
	}
	
	@Override	
    public void export(HttpServletRequest request, OutputStream outputStream, PageBO page) throws Exception {

		boolean hasSSReport = false;
		Map<String,AbstractPortlet> portletMap = page.getPortletMap(); 
		if (portletMap != null) {
			for (AbstractPortlet portlet: portletMap.values()) {
				if (isSSReportPortlet(portlet)) {
					hasSSReport = true;
					break;
				}
			}
		}
		// The merge path is always taken. With no spreadsheet report portlets, it re-saves the
		// first-pass workbook through Aspose unchanged.
		exportByMerge(request, outputStream, page);
	}
	
	private boolean isSSReportPortlet(AbstractPortlet portlet) {
		// Only open spreadsheet report portlets are merged; null portlets are excluded.
		return portlet != null && portlet.isOpened() && portlet instanceof SpreadsheetReportPortlet;
	}
	
	private void exportNoSSReport(HttpServletRequest request, OutputStream outputStream, PageBO page) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		JSONObject options = new JSONObject();
		String pageHeader = request.getParameter("pageHeaderText");
		options.put("pageHeaderText", pageHeader);
		PageExportHelper helper = new PageExportHelper(page, wb, options);
		helper.setOutputStream(outputStream);
		helper.export();
		// Writes the first-pass workbook into the given stream, which here is the temporary file.
		wb.write(outputStream);
	}
	
	private void exportByMerge(HttpServletRequest request, OutputStream outputStream, PageBO page) throws Exception {

		// The first pass goes to disk so Aspose can read it back. The finally block deletes the
		// file even on failure.
		File tmpFile = File.createTempFile("portalexportmerge", ".tmp");
		OutputStream fos = new FileOutputStream(tmpFile);		
		FileInputStream fin = null;
		try {
			exportNoSSReport(request, fos, page);
			// Closed before reading so that all bytes are on disk. Closing again in finally has no
			// further effect on a FileOutputStream.
			fos.close();
		
			fin = new FileInputStream(tmpFile);
		
	        Workbook wbook = new Workbook(fin);   

	        Set<String> sheetNames = new HashSet<String>();
	        boolean needCheckEmpty = true;
        
			Map<String,AbstractPortlet> portletMap = page.getPortletMap(); 
			if (portletMap == null) {
				portletMap = Collections.emptyMap();
			}
			for (AbstractPortlet portlet: portletMap.values()) {
				if (isSSReportPortlet(portlet)) {
					SpreadsheetReportPortlet ssrPortlet = (SpreadsheetReportPortlet) portlet;
					byte[] buf = ssrPortlet.getAttachmentData();
					if (buf != null) {
						InputStream stream = new ByteArrayInputStream(buf);
	 
						Workbook wb = new Workbook(stream);
					
						WorksheetCollection targetSheets = wbook.getWorksheets();
						WorksheetCollection sourceSheets = wb.getWorksheets();
					
						if (sourceSheets.getCount() > 0) {
							// Runs once, before the first merge. Sheets with no cells and no
							// shapes are removed from the back so that removeAt indexes stay
							// valid, and the remaining names then seed sheetNames.
							if (needCheckEmpty) {
								//空白的 Sheet 页移除
								for (int i=targetSheets.getCount()-1;  i>=0;  i--) {
									Worksheet sheet = targetSheets.get(i);
									Cells cells = sheet.getCells();
									if (cells.getMaxColumn() < 0 && cells.getMaxRow() < 0 && sheet.getShapes().getCount()==0) {
										targetSheets.removeAt(i);
									}
								}
								for (int i=0; i<targetSheets.getCount(); i++) {
									String sheetName = targetSheets.get(i).getName();
									sheetNames.add(sheetName);
								}
								needCheckEmpty = false;
							}
						
							// New sheets are appended after oldCount, so source sheet i is copied
							// into target index oldCount+i.
							int oldCount = targetSheets.getCount();
							int srcCount = sourceSheets.getCount();
							Set<String> tempNames = new HashSet<String>();	//存放本次要加入的Sheet名称
							// A source with several sheets keeps its own sheet names. A
							// single-sheet source is named after the portlet instead.
							if (srcCount > 1) {
								for (int i=0; i<srcCount; i++) {
									Worksheet sourceSheet = sourceSheets.get(i);
									String sheetName = sourceSheet.getName(); 
									tempNames.add(sheetName);
								}
							
								for (int i=0; i<srcCount; i++) {
									Worksheet sourceSheet = sourceSheets.get(i);
									String sheetName = sourceSheet.getName();
								
									//sheet 重复了，重命名
									if (sheetNames.contains(sheetName)) {
										// A taken name such as "Data" becomes the first of
										// "Data_2", "Data_3" and so on that is used neither in the
										// target nor in this source.
										int c = 2;
										String sname = sheetName + "_" + c;
										while (sheetNames.contains(sname) || tempNames.contains(sname)) {
											c ++;
											sname = sheetName + "_" + c;
										}									
										sheetName = sname;
										sourceSheet.setName(sheetName);
									}
									sheetNames.add(sheetName);
									targetSheets.add(sheetName);
								}
							} else {				
								// The portlet name is cut to 31 characters, and each of : \ / * ?
								// " < > is replaced with "_".
								String tabName = portlet.getPortletName();
							
								//sheet 名字过长，截断
								if (tabName.length() > 31) {
									tabName = tabName.substring(0, 31); 
								}
								tabName = tabName.replaceAll(":|\\\\|/|\\*|\\?|\"|<|>", "_");
								tempNames.add(tabName);
							
								//sheet 重复了，重命名
								if (sheetNames.contains(tabName)) {
									int c = 2;
									String sname = tabName + "_" + c;
									while (sheetNames.contains(sname) || tempNames.contains(sname)) {
										c ++;
										sname = tabName + "_" + c;
									}
								
									if (sname.length() > 31) { //名字过长，截断后缀前的部分
										// Trims the part before the last '_' so the result is 31
										// characters. For example, a 31-character name plus "_2"
										// is 33 characters; substring(0, 31+31-33=29) plus "_2"
										// gives 31.
										sname = sname.substring(0, sname.lastIndexOf('_') + 31 - sname.length()) 
													+ sname.substring(sname.lastIndexOf('_'));
									}		
									tabName = sname;
								}
								sheetNames.add(tabName);
							
								targetSheets.add(tabName);
							}

							// Relies on each add having appended at the end. Contents and the
							// background image are copied into the new sheets in source order.
							for (int i=0; i<srcCount; i++) {
								Worksheet sourceSheet = sourceSheets.get(i);
								Worksheet targetSheet = targetSheets.get(oldCount + i);
								targetSheet.copy(sourceSheet);
								targetSheet.setBackgroundImage(sourceSheet.getBackgroundImage());
							}
						}					 
					}
				}
			}
			wbook.save(outputStream, 6);
		} finally {
			// Both streams are closed and the temporary file is deleted whether or not the merge
			// succeeded.
			fos.close();
			if (fin != null) {
				fin.close();
			}
			tmpFile.delete();
		}
		
	}
}

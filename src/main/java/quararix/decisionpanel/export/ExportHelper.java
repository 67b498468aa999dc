/*
 * Renders one dashboard chart, which it finds in the session by the "clientId" option, into either
 * an Excel sheet or a PDF-style iText Document. The chart is placed with optional header text,
 * parameter rows and tail text. The entry points exportToExcel and exportToDocument share three
 * helpers: getShowValues reads noDisplay flags from the dashboard's config XML, getParamDataList
 * builds "label:value" strings from the parameter layout, and the chart is rendered to PNG at a
 * size taken from the client or the chart definition. The dashboard's export type is set while
 * exporting and reset to null in a finally block.
 */
package quararix.decisionpanel.export;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Table;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.QuararixException;
import quararix.chart.IChartBO;
import quararix.chart.data.BaseChartData;
import quararix.chart.define.ChartDefine;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.dashboard.TPDataUtil;
import quararix.decisionpanel.dashboard.TemplateFunction;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.export.ExportStatus;
import quararix.freequery.report.ReportParamList;
import quararix.freequery.report.ReportParameterBO;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.param.IParameter;
import quararix.poi301.hssf.usermodel.HSSFCell;
import quararix.poi301.hssf.usermodel.HSSFClientAnchor;
import quararix.poi301.hssf.usermodel.HSSFPatriarch;
import quararix.poi301.hssf.usermodel.HSSFRichTextString;
import quararix.poi301.hssf.usermodel.HSSFRow;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.poi301.hssf.util.Region;
import quararix.state.IStateModule;
import quararix.util.CommonUtil;
import quararix.util.ExportType;
import quararix.util.ExportUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class ExportHelper {
	private static final Logger log = Logger.getLogger(ExportHelper.class);
	// 导出仪表盘时使用的导出类型
	private ExportType exportType;
	/**
	 * Widest parameter row count. getParamDataList writes it and exportParameters reads it to size
	 * its table, so the two must run in that order on the same instance.
	 */
	private int maxParamCols;

	/**
	 * A null export type means neither export method sets an export type on the dashboard.
	 */
	public ExportHelper(ExportType exportType) {
		this.exportType = exportType;
	}
	
	/**
	 * Layout from the top of the sheet: an optional header merged over two rows, one row per
	 * parameter line, then the chart picture, then an optional tail. Column and row counts come
	 * from the chart's pixel size.
	 */
	public void exportToExcel(HSSFWorkbook wb, HSSFSheet sheet,
			JSONObject options) throws Exception {
		String clientId = options.optString("clientId");
		String headerText = options.optString("headerText");
		String tailText = options.optString("tailText");
		String clientWidth = options.optString("clientWidth");
		String clientHeight = options.optString("clientHeight");
		Set<String> needHiddenParamIds = arrayToSet(options.optJSONArray("needHiddenParamIds"));
		IStateModule stateModule = DecisionPanelModule.getInstance().getStateModule();
		DashboardBO dashboard = (DashboardBO) stateModule.getSessionAttribute(clientId);//获取仪表盘
		try {
			
			// A missing session dashboard is an error. The finally block below still runs, but its
			// null check skips the reset.
			if (dashboard == null)
				throw new QuararixException(FreeQueryErrorCode.REPORT_CLIENT_ERROR);
				
			if (exportType != null) {
				dashboard.setExportType(exportType.name());
			}
			
			ByteArrayOutputStream baos = null;
			// These 300x300 defaults are used only when neither the client size nor a positive
			// chart-definition size is given.
			int width = 300;
			int height = 300;
			
			IChartBO chartBO = dashboard.getChartBO();
			ChartDefine cd = chartBO.getChartDefine();//获取图表定义
			if (cd == null || cd.getChartDefine() == null) {
				log.warn("missing chart.");
				return;
			} else {
				int cw = cd.getWidth();
				int ch = cd.getHeight();
				
				// A client size takes priority and is enlarged by 10 percent, so "300" becomes
				// 330. A non-numeric value makes parseInt throw NumberFormatException.
				if (!StringUtil.isNullOrEmpty(clientWidth)) {
					width = (int) (Integer.parseInt(clientWidth) * 1.1);
				}
				else if (cw > 0) {
					width = cw;
				}
				
				if (!StringUtil.isNullOrEmpty(clientHeight)) {
					height = (int) (Integer.parseInt(clientHeight) * 1.1);
				}
				else if (ch > 0) {
					height = ch;
				}
				
				BaseChartData chartData = TPDataUtil.getChartData(clientId, dashboard);
				baos = chartBO.getPng(chartData, width, height);//获取png的图表流
			}
			
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			
			//转换为excel的宽高
			int unitWidth = 72;
			int unitHeight = 19;
			// Each dimension is divided by the cell size and rounded up: width 330 gives 330/72 =
			// 4 remainder 42, so colL = 5; height 300 gives 300/19 = 15 remainder 15, so rowL =
			// 16.
			int fixRow = height % unitHeight == 0 ? 0 : 1;
			int fixCol = width % unitWidth == 0 ? 0 : 1;
			int rowL = height / unitHeight + fixRow;//excel图片的高
			int colL = width / unitWidth + fixCol;//excel图片的宽

			boolean[] showValues = getShowValues(dashboard);
			boolean showHead = showValues[0];
			boolean showTail = showValues[1];
			boolean showParam = showValues[2];
			
			int rowIndex = 0;
			
			if (showHead && !StringUtil.isNullOrEmpty(headerText)) {
				// The assignment overrides the post-increment: writeTextToExcel returns starRow +
				// 2, so with rowIndex 0 the header fills rows 0 and 1 and rowIndex becomes 2.
				rowIndex = writeTextToExcel(sheet, rowIndex++, 0, colL, headerText);
			}
			
			List<List<String>> paramDatas = getParamDataList(dashboard, needHiddenParamIds);
			if (showParam && paramDatas != null) {
				for (List<String> datas : paramDatas) {
					HSSFRow row = sheet.createRow(rowIndex++);
					
					short colIndex = 0;
					for (String data : datas) { //每个参数
						// The text is split at the first ASCII colon, and the label keeps the
						// colon. If there is no colon, splitPos is -1, the label is empty and the
						// whole string becomes the value.
						int splitPos = data.indexOf(":");//第一个ASCLL为58的索引 即找到冒号: 
						String label = data.substring(0, splitPos + 1);//参数名称
						String value = data.substring(splitPos + 1, data.length());//参数值
						
						HSSFCell labelCell = row.createCell(colIndex++, HSSFCell.CELL_TYPE_STRING);//列索引 0、2、4、6
						labelCell.setCellValue(new HSSFRichTextString(label));
						
						HSSFCell valueCell = row.createCell(colIndex++, HSSFCell.CELL_TYPE_STRING);//列索引 1、3、5、7
						valueCell.setCellValue(new HSSFRichTextString(value));
					}
				}
			}

			// 图片右下角在最后一个单元格内的横向偏移量
			int anchorDx = width % 64 * 1024 / 64;
			// 图片右下角在最后一个单元格内的纵向偏移量
			int anchorDy = height % 17 * 255 / 17;
			//rowIndex 图片插入的起始行
			HSSFClientAnchor anchor = new HSSFClientAnchor(0,0,anchorDx,anchorDy,(short)0,rowIndex,(short)colL,rowL+rowIndex);
			// The anchor built above runs from column 0 and row rowIndex to column colL and row
			// rowIndex + rowL. For a 330x300 chart its end offsets are 330 % 64 * 1024 / 64 = 160
			// and 300 % 17 * 255 / 17 = 165.
			int pictureIndex = wb.addPicture(baos.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);//读取到byte流
			patriarch.createPicture(anchor, pictureIndex);//创建图片
			
			// Moves past the picture's rows so the tail text lands below the image.
			rowIndex += rowL;//excel图片的高
			
			if (showTail && !StringUtil.isNullOrEmpty(tailText)) {
				writeTextToExcel(sheet, rowIndex++, 0, colL, tailText);//写到excel中
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on every exit, including the early return when the chart is missing, so the
			// dashboard never keeps the export type after this call.
			if (dashboard != null)
				dashboard.setExportType(null);
		}
	}

	/**
	 * Appends the header, parameter table, chart table and tail to the document in that order. An
	 * interrupted ExportStatus can cut short the parameter table and the template substitution.
	 */
	public void exportToDocument(Document doc, JSONObject options) throws Exception {
		String clientId = options.optString("clientId");
		String headerText = options.optString("headerText", null);
		String tailText = options.optString("tailText", null);
		Set<String> needHiddenParamIds = arrayToSet(options.optJSONArray("needHiddenParamIds"));
		IStateModule stateModule = DecisionPanelModule.getInstance().getStateModule();
		DashboardBO dashboard = (DashboardBO) stateModule.getSessionAttribute(clientId);
		
		if (dashboard == null)
			throw new QuararixException(FreeQueryErrorCode.REPORT_CLIENT_ERROR);
		
		// A status found in the session lets another request interrupt the export. Otherwise a
		// fresh status is used, and it is never stored in the session.
		ExportStatus status = (ExportStatus) stateModule.getSessionAttribute("ExportStatus");
		if (status == null) {
			status = new ExportStatus();
		}
		
		String configXml = dashboard.getConfigInfoEx();
		org.w3c.dom.Document configDoc = null;
		if (!StringUtil.isNullOrEmpty(configXml)) {
			configDoc = XmlUtility.parse(configXml);
		}
		
		boolean[] showValues = getShowValues(dashboard);
		boolean showHead = showValues[0];
		boolean showTail = showValues[1];
		boolean showParam = showValues[2];
		Element el = null;

		try {
			if (showHead) {
				// Header text from the options wins. Only when the option is absent is the text
				// taken from the id attribute of the first <header> config element, then converted
				// from HTML and run through the template functions.
				if (headerText == null && configDoc != null) {
					el = (Element) configDoc.getElementsByTagName("header").item(0);
					headerText = el.getAttribute("id");
					headerText = StringUtil.html2Text(headerText);
					headerText = replaceAllFunc(dashboard, status, headerText);
				}
				// Any exception while rendering the header is discarded, so the parameters and
				// chart are still written.
				try {
					ExportUtil.parseHtmlByHandler(doc, headerText);
				} catch (Exception e) {}
			}

			if (showParam) {
				exportParameters(doc, dashboard, status, needHiddenParamIds);
			}
			// The export type is set after the parameters and before the chart, so it is in effect
			// while the chart is rendered.
			if (exportType != null) {
				dashboard.setExportType(exportType.name());
			}
			
			exportChart(doc, dashboard, status, options);

			if (showTail) {
				if (tailText == null && configDoc != null) {
					el = (Element) configDoc.getElementsByTagName("tail").item(0);
					tailText = el.getAttribute("id");
					tailText = StringUtil.html2Text(tailText);
					tailText = replaceAllFunc(dashboard, status, tailText);
				}
				try {
					ExportUtil.parseHtmlByHandler(doc, tailText);
				} catch (Exception e) {}
			}
		} finally {
			if (dashboard != null)
				dashboard.setExportType(null);
		}
	}
	
	/**
	 * Null entries are skipped and duplicates collapse. A null array yields an empty, mutable set.
	 */
	public static Set<String> arrayToSet(JSONArray arr) {
		Set<String> result = new HashSet<String>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				String s = arr.optString(i, null);
				if (s != null) result.add(s);
			}
		}
		return result;
	}
	
	/**
	 * Element order follows the set's iteration order. A null set yields an empty array.
	 */
	public static JSONArray setToArray(Set<String> set) {
		JSONArray result = new JSONArray();
		if (set != null) {
			for (String s : set) {
				result.put(s);
			}
		}
		return result;
	}
	
	/**
	 * Everything is shown by default. Each <noDisplay> element whose id is _trHeader, _trTail or
	 * _trParam hides that part. Callers rely on the returned order: head, tail, param.
	 */
	private boolean[] getShowValues(DashboardBO dashboard) {
		boolean showHead = true;
		boolean showTail = true;
		boolean showParam = true;
		
		String configXml = dashboard.getConfigInfoEx();
		if (!StringUtil.isNullOrEmpty(configXml)) {
			org.w3c.dom.Document configDoc = XmlUtility.parse(configXml);
			if (configDoc != null) {
				NodeList nodeList = configDoc.getElementsByTagName("noDisplay");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element elem = (Element)nodeList.item(i);
					
					String id = elem.getAttribute("id");
					if( "_trHeader".equals(id)){
						showHead = false;
					}else if( "_trTail".equals(id)){
						showTail = false;
					}else if( "_trParam".equals(id)){
						showParam = false;
					}
				}
			}
		}
		return new boolean[]{showHead, showTail, showParam};
	}
	
	/**
	 * Builds a borderless table with maxParamCols columns, one row per parameter line. Nothing is
	 * added when there are no parameter lines.
	 */
	private void exportParameters(Document doc, DashboardBO dashboard, ExportStatus status, Set<String> needHiddenParamIds) throws IOException, DocumentException {
		List<List<String>> datas = getParamDataList(dashboard, needHiddenParamIds);
		if (datas == null || datas.size() == 0) return;
		
		int tableHAlign = Table.ALIGN_LEFT;//文本左对齐
		// This cannot divide by zero here: a non-empty list means getParamDataList has just set
		// maxParamCols to at least 1. With 4 columns each gets 25 percent.
		double normalWidth = 100.0 / maxParamCols;
		
		int totalCols = maxParamCols * 1;
		
		Table table  = new Table(totalCols);
		
		table.setAlignment(tableHAlign);
		
		float[] widths = new float[totalCols];
		for (int i = 0; i < totalCols; i++) {
			double width = normalWidth;
			widths[i] = (float)width;
		}
		int cc = maxParamCols;
		float tWidth = 0.0f;
		// Adds 50 per column until 100 is reached, so one column gives a 50 percent table and two
		// or more give 100 percent.
		while (cc-- > 0 && tWidth < 100.0f) {
			tWidth += 50.0f;
		}
		table.setWidth(tWidth);
		table.setWidths(widths);
		
		table.setOffset(1.0f);
		
		for (int row = 0; row < datas.size(); row++) {
			List<String> data = datas.get(row);
			int len = data.size();
			for (int col = 0; col < totalCols; col++) {
				// On interruption the method returns before doc.add, so a partly filled table is
				// dropped.
				if (status.isInterrupted()) return;
				// Rows shorter than the widest row are padded with empty cells, which keeps every
				// table row full.
				String text = (col < len && data.get(col) != null) ? data.get(col) : "";
				Chunk chunk = ExportUtil.getInstance().new QuararixChunk(text);
				
				Cell cell = new Cell(chunk);
				cell.setBorderColor(Color.WHITE);
				cell.setLeading(15);
				cell.setBorderColor(Color.WHITE);
				
				table.setBorderColor(Color.WHITE);//设置表格边框颜色
				table.setPadding(3);
				table.addCell(cell);
			}
		}
		
		doc.add(table);
	}
	
	/**
	 * Uses the same sizing rules as exportToExcel. Nothing is written when the chart definition is
	 * missing.
	 */
	private void exportChart(Document doc, DashboardBO dashboard, ExportStatus status, JSONObject options) throws Exception {
		String clientId = options.optString("clientId");
		String clientWidth = options.optString("clientWidth");
		String clientHeight = options.optString("clientHeight");
		int width     = 300;
		int height    = 300;
		Image image   = null;
		
		IChartBO chartBO = dashboard.getChartBO();
		ChartDefine cd = chartBO.getChartDefine();
		if (cd != null && cd.getChartDefine() != null) {
			int cw = cd.getWidth();
			int ch = cd.getHeight();
			
			if (!StringUtil.isNullOrEmpty(clientWidth)) {
				width = (int) (Integer.parseInt(clientWidth) * 1.1);
			}
			else if (cw > 0) {
				width = cw;
			}
			
			if (!StringUtil.isNullOrEmpty(clientHeight)) {
				height = (int) (Integer.parseInt(clientHeight) * 1.1);
			}
			else if (ch > 0) {
				height = ch;
			}
			BaseChartData chartData = TPDataUtil.getChartData(clientId, dashboard);
			ByteArrayOutputStream os = chartBO.getPng(chartData, width, height);
			image = streamToImage(os);
		}
		
		if (image == null) return;
		
		float docWidth = doc.getPageSize().getWidth();
		float offset = 80;
		float w = image.getWidth();
		float newWidth = ExportUtil.getRelativeWidth(w);
		// The width is capped at the page width minus an 80-point margin.
		if (newWidth > (docWidth - offset)) {
			newWidth = docWidth - offset;
		}
		float h = image.getHeight();
		float newHeight = (float)(h * newWidth * 1.0 / w);
		
		// newHeight is a float, so this adds 13: 200 becomes (13.33 + 1) * 15 - 2 = 213. Because
		// scaleToFit keeps the aspect ratio, the taller box leaves the width as the limiting side.
		newHeight = ((newHeight / 15) + 1) * 15 - 2;
		
		image.scaleToFit(newWidth, newHeight);

		Table table  = new Table(1);
		table.setWidth(100.0f);
		table.setAlignment(Table.ALIGN_LEFT);
		table.setBorderColor(Color.WHITE);
		
		Cell cell = new Cell(image);
		cell.setLeading(15);
		table.setOffset(1.0f);
		cell.setBorderColor(Color.WHITE);
		cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		
		table.addCell(cell);
		
		doc.add(table);
	}
	
	/**
	 * Merges rows starRow to starRow + 1 across columns starCol to endCol. The text goes in the
	 * top-left cell, which is the only cell created.
	 */
	private int writeTextToExcel(HSSFSheet sheet, int starRow, int starCol, int endCol, String text) {
		HSSFRow row = sheet.createRow(starRow);//创建行
		HSSFCell cell = row.createCell((short) starCol);//创建列
		
		Region region = new Region(starRow, (short) starCol,
				starRow + 1, (short) endCol);//合并两行
		sheet.addMergedRegion(region);//合并单元格
		
		cell = sheet.getRow(starRow).getCell((short) starCol);//获取到行和列
		HSSFRichTextString cellText = new HSSFRichTextString(text);
		cell.setCellValue(cellText);//设置合并后的单元格值
		
		return starRow + 2;//返回合并区域之后的下一行
	}
	
	/**
	 * 返回导出的参数值
	 * @param dashboard
	 * @param needHiddenParamIds
	 * @return
	 */
	private List<List<String>> getParamDataList(DashboardBO dashboard, Set<String> needHiddenParamIds) {
		// The returned list is never null. It is empty when there are no parameters or no layout.
		List<List<String>> datas = new ArrayList<List<String>>();
		ReportParamList paramList = dashboard.getParams();
		if (paramList == null)
			return datas;
		
		List<ReportParameterBO> params = paramList.toList();//返回list
		if (params == null || params.size() == 0)
			return datas;
		String paramLayout = dashboard.getParamLayout();
		if (StringUtil.isNullOrEmpty(paramLayout)) {
			// An empty dashboard layout falls back to the business view's layout.
			paramLayout = dashboard.getBusinessView().getParamLayout();
		}

		//只显示布局中的参数
		if(StringUtil.isNullOrEmpty(paramLayout))
			return datas;
		
		if(needHiddenParamIds == null)
			needHiddenParamIds = new HashSet<String>();
		
		//被引用且不显示的参数id加入隐藏列表
		for(ReportParameterBO param : params){
			// Adds to the caller's set, so the hidden ids it adds stay in the set after the call.
			if( null != param.getReferencedParameter() && !param.isDisplay() ){
				needHiddenParamIds.add(param.getId());
			}
		}
		
		// Reset before scanning so a previous export's width does not carry over.
		maxParamCols = 0;
		JSONArray layoutArray = JSONArray.fromString(paramLayout);
		//${Colon} 转换
		Locale locale = CommonUtil.getInstance().getUserLocale(DecisionPanelModule.getInstance().getStateModule().getRequest());
		for(int i = 0; i < layoutArray.length(); i++) {
			JSONArray rowArray = layoutArray.getJSONArray(i);//获取json第i行参数
			int cc = 0;
			List<String> data = new ArrayList<String>();
			
			for(int j = 0; j < rowArray.length(); j++) { //每一个参数
				JSONObject p = rowArray.getJSONObject(j);
				String id = p.getString("id");
				// Layout placeholders "EMPTY" and hidden ids take no cell.
				if (id.equals("EMPTY") || needHiddenParamIds.contains(id)) continue;
				IParameter oop = dashboard.getParameterPanel().getParams().get(id);//获取OOPParam的方式
				String name = oop.getAlias();//获取参数名称
				String value = oop.getDisplayValue();//获取参数的值
				// The colon comes from the user's locale, so it may not be the ASCII colon that
				// exportToExcel splits on.
				data.add(name + StringUtil.replaceLanguage("${Colon}",locale) + value);//例如：报表：值
				cc++;//本行参数个数
			}
			
			//没有参数退出本次循环
			if (cc == 0) continue;
			
			if (cc > maxParamCols) maxParamCols = cc;//记录一行中最多的参数个数
			
			datas.add(data);
		}

		return datas;
	}
	
	//字节流图片转iText图片
	private Image streamToImage(ByteArrayOutputStream baos) throws IOException {
		Image result = null;
		
		try {
			// A BadElementException is logged and rethrown as an IOException with the same
			// message.
			result = Image.getInstance(baos.toByteArray());
			result.scalePercent(100);
			result.setAlignment(Image.LEFT);
		} catch (BadElementException e) {
			log.error(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Replaces each recognised template call in the text with the result of
	 * TemplateFunction.execute. Null or empty text is returned unchanged. The method returns null
	 * if the status is interrupted partway through.
	 */
	private String replaceAllFunc(DashboardBO dashboard, ExportStatus status, String text) {
		if (StringUtil.isNullOrEmpty(text))
			return text;
		
		TemplateFunction tf = new TemplateFunction();
		tf.setCurrentReport(dashboard);
		// The lazy .*? ends a match at the first ")", so a call with nested parentheses is cut at
		// its inner closing bracket.
		final String regex = "(CurrentUserAlias|CurrentUserName|CurrentReportName|CurrentUserGroupName|CurrentUserID|CurrentTime|CurrentDate|GetParamValue|CurrentUserDefaultDepartmentName)\\(.*?\\)";
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			if (status.isInterrupted()) return null;
			String formula = matcher.group();
			String ret = tf.execute(formula);
			// quoteReplacement makes any $ or \ in the result literal, not a group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(ret));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}

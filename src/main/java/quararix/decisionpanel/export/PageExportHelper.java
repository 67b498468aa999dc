/*
 * Exports one page, either into an Excel workbook or into an iText document for PDF or Word, with
 * the constructor used choosing the target. export() dispatches on the type, and each path first
 * writes the page's public parameters and then every opened portlet once by id, timing each one
 * and writing an export log entry. getParameterLayoutList builds the parameter rows and also sets
 * maxParamCols, which the document table then reads. getPortletList hands the current outputStream
 * to each portlet, so setOutputStream must be called before export.
 */
package quararix.decisionpanel.export;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocWriter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.rtf.RtfWriter2;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import quararix.QuararixException;
import quararix.decisionpanel.DecisionPanelErrorCode;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.parameter.IOutputPageParameter;
import quararix.decisionpanel.parameter.OutputPageParameter;
import quararix.decisionpanel.portal.IDashlet;
import quararix.decisionpanel.portal.IPageParam;
import quararix.decisionpanel.portal.IUserDashletLayout;
import quararix.decisionpanel.portal.PageBO;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.decisionpanel.portal.portlet.OlapReportPortlet;
import quararix.decisionpanel.portal.portlet.SpreadsheetReportPortlet;
import quararix.freequery.FreeQueryErrorCode;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.olap.meta.OutputOlapParameter;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.poi301.hssf.usermodel.HSSFCell;
import quararix.poi301.hssf.usermodel.HSSFRichTextString;
import quararix.poi301.hssf.usermodel.HSSFRow;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.util.CommonUtil;
import quararix.util.ExportType;
import quararix.util.ExportUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class PageExportHelper {
	private static final Logger log = Logger.getLogger(PageExportHelper.class);
	private PageBO page;
	private ExportType type;
	// MS Excel 
	private HSSFWorkbook wb;
	// MS Word, PDF
	private Document doc;
	private DocWriter writer;
	/**
	 * Width in parameters of the widest layout row; valid only after getParameterLayoutList has
	 * run.
	 */
	private int maxParamCols;
	private JSONObject options;
	/**
	 * Given to each exported portlet in getPortletList; it stays null unless setOutputStream is
	 * called before export.
	 */
	private OutputStream outputStream;

	/**
	 * Excel target: doc and writer stay null, and only exportToExcel uses wb.
	 */
	public PageExportHelper(PageBO page, HSSFWorkbook wb, JSONObject options) {
		this.page = page;
		this.type = ExportType.EXCEL;
		this.wb = wb;
		this.options = options;
	}
	
	/**
	 * For PDF the writer must be a PdfWriter and for WORD an RtfWriter2, because exportToDocument
	 * casts it by type.
	 */
	public PageExportHelper(PageBO page, ExportType exportType, Document doc, DocWriter writer, JSONObject options) {
		this.page = page;
		this.type = exportType;
		this.doc = doc;
		this.writer = writer;
		this.options = options;
	}
	
	public void export() throws Exception {
		try {
			switch (type) {
				case EXCEL:
				{
					exportToExcel();
					break;
				}
				case PDF:
				case WORD:
				{
					exportToDocument();
					break;
				}
				default:
				{
					// Types other than EXCEL, PDF and WORD end here and raise an export-type error
					// carrying the type name as detail.
					String s = (null==type)?"null":type.name();
					throw new QuararixException(FreeQueryErrorCode.EXPORT_TYPE_ERROR).setDetail(s);
				}
			};
		}
		catch(DocumentException e) {
			// iText errors are logged with their stack trace, then rethrown as IOException
			// carrying only the message.
			log.error(e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
	}
	
	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
	
	private void exportToExcel() throws Exception {
		List<AbstractPortlet> portlets = getPortletList();
		if(null == portlets || 0 == portlets.size()) {
			return;
		}
		
		// Called before any portlet sheet is created, so the parameter sheet, when written, is the
		// first sheet of the workbook.
		exportPublicParamsToExcel();
		int i = 0;
		Set<String> ids = new HashSet<String>();
		for (AbstractPortlet portlet : portlets) {
			// A portlet id already exported is skipped; i counts only exported portlets, so
			// default names run Dashlet1, Dashlet2 and so on.
			if (!ids.add(portlet.getPortletId()))
				continue;
			
			i++;
			HSSFSheet sheet = null;
			// Olap and spreadsheet portlets create their own sheets
			if (!(portlet instanceof OlapReportPortlet) && !(portlet instanceof SpreadsheetReportPortlet))
			{
				String name = portlet.getPortletName();
				if (name == null || "".equals(name))
					name = "Dashlet" + i;
				
				// Characters Excel forbids in sheet names become underscores, so "Sales/Q1"
				// becomes "Sales_Q1".
				name = name.replaceAll(":|\\\\|/|\\*|\\?|\"|<|>|\\[|\\]", "_");
				// avoid duplicate sheet names; a sheet name must not exceed 31 characters
				String sheetName = name.length() > 31 ? name.substring(0, 31) : name;
				int postfix = 0;
				// Tries name, name_0 ... name_99, the name cut to 28 characters before its postfix;
				// after 100 clashes the last candidate is used even if it still clashes.
				while (wb.getSheet(sheetName) != null && postfix < 100) {
					// Example: if "Revenue" exists, the candidates are "Revenue_0", then
					// "Revenue_1". Cutting to 28 characters keeps even "_99" within the
					// 31-character limit.
					sheetName = (name.length() > 28 ? name.substring(0, 28) : name) + "_" + postfix;
					postfix ++;
				}
				
				sheet = wb.createSheet(sheetName);
			}

			long startTime = System.currentTimeMillis();
			// The sheet is null for OLAP and spreadsheet portlets, which build their own sheets.
			portlet.exportToExcel(wb, sheet);
			
			long runningTime = System.currentTimeMillis() - startTime;
			// Elapsed milliseconds are logged together with the export type name.
			portlet.writeExportLog(runningTime, type.toString());
		}
	}

	private void exportPublicParamsToExcel() {
		List<List<OutputPageParameter>> layoutList = getParameterLayoutList();
		
		String headerText = options.optString("pageHeaderText");
		// The sheet is skipped only when there are neither parameters nor header text; optString
		// gives "" for a missing key.
		if ((null==layoutList || 0 == layoutList.size()) && StringUtil.isNullOrEmpty(headerText)) {
			return;
		}

		Locale locale = FreeQueryModule.getInstance().getUserLocale();
		String sheetName = "${Publicparameters}";
		// The placeholder is replaced by the sheet title in the user's language.
		sheetName = StringUtil.replaceLanguage(sheetName, locale);
		HSSFSheet sheet = wb.createSheet(sheetName);
		int rowIndex=0;
		if (!StringUtil.isNullOrEmpty(headerText)) {
			// Each CRLF-separated header line takes its own row in column 0, and a lone "\n" does
			// not split lines.
			String[] sArray = headerText.split("\r\n");
			short column = 0;
			for (int i=0;i<sArray.length;i++) {
				HSSFRow titleRow = sheet.createRow(rowIndex++);
				HSSFCell titleCell = titleRow.createCell(column, HSSFCell.CELL_TYPE_STRING);
				titleCell.setCellValue(new HSSFRichTextString(sArray[i]));
			}
		}
		if(null != layoutList){
			for (List<OutputPageParameter> params : layoutList) {
				HSSFRow row = sheet.createRow(rowIndex++);
				short colIndex=0;
	
				// Each parameter takes three columns: alias, value and an empty separator. A null
				// slot, meaning a layout id with no visible parameter, skips the same three
				// columns so later parameters stay aligned.
				for (OutputPageParameter param : params) {
					if (param == null) {
						colIndex+=3;
						continue;
					}
					String alias = param.getAlias();
					HSSFCell cell = row.createCell(colIndex++, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(new HSSFRichTextString(alias));
					// The display value is preferred, and the raw value is used when it is empty.
					String value = param.getPdisplayValue();
					if(StringUtil.isNullOrEmpty(value))
						value = param.getPvalue();
					
					cell = row.createCell(colIndex++, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(new HSSFRichTextString(value));
					colIndex++;
				}
			}
		}	
	}
	
	private void exportToDocument() throws Exception {
		List<AbstractPortlet> portlets = getPortletList();
		if(null == portlets || 0 == portlets.size()) {
			return;
		}
			
		String headerHtml = options.optString("pageHeaderHtml");
		if (!StringUtil.isNullOrEmpty(headerHtml)) {
		}
		
		// Parameters go first; when they were written, a borderless one-cell table with a dashed
		// line separates them from the portlets.
		boolean needNewPage = exportPublicParamsToDocument();
		if(needNewPage) {
			Table table = new Table(1); // Create Table
			table.setAlignment(Table.ALIGN_LEFT);
			table.setOffset(1);
			Chunk chunk = ExportUtil.getInstance().new QuararixChunk("------------------------------------------");
			Cell cell = new Cell(chunk); // Create Cell
			cell.setBorderColor(Color.WHITE);
			cell.setLeading(6); // Set Line Spacing
			table.addCell(cell); // Add Cell to Table
			table.setBorderColor(Color.WHITE);
			doc.add(table);
		}
		
		needNewPage = false;
		Set<String> ids = new HashSet<String>();
		for (AbstractPortlet portlet : portlets) {
			if (!ids.add(portlet.getPortletId()))
				continue;
			// Every portlet is given the page id before it renders.
			portlet.setPageId(page.getPageInfo().getId());
			long startTime = System.currentTimeMillis();
			// The writer cast follows the type set in the constructor: PdfWriter for PDF,
			// RtfWriter2 for WORD.
			if(ExportType.PDF == type){
				portlet.exportToPdf(doc, (PdfWriter)writer);
			}else if(ExportType.WORD == type){
				portlet.exportToWord(doc, (RtfWriter2)writer);
			}

			long runningTime = System.currentTimeMillis() - startTime;
			portlet.writeExportLog(runningTime, type.toString());
			needNewPage = true;
		}
	}
	
	/**
	 * Writes the parameter grid as one borderless table and returns whether anything was written;
	 * false when there is no layout.
	 */
	private boolean exportPublicParamsToDocument() throws DocumentException, IOException {
		List<List<OutputPageParameter>> layoutList = getParameterLayoutList();
		if(null == layoutList || 0 == layoutList.size()) {
			return false;
		}

		int tableHAlign=Table.ALIGN_LEFT;
		// Example with maxParamCols = 2: six columns with widths 22.5, 22.5, 5, 22.5, 22.5, 5,
		// which sum to 100.
		double normalWidth = 100.0/maxParamCols * 0.45;
		double separateWidth = 100.0/maxParamCols * 0.1;
		int totalCols = maxParamCols * 3;
		Table table = new Table(totalCols); // Create Table
		table.setAlignment(tableHAlign);
		float[] widths = new float[totalCols];
		double width;
		for (int i=0; i<totalCols; ++i) {
			// Every third column (index 2, 5, and so on) is the narrow separator.
			width=(i%3==2)?separateWidth:normalWidth;
			widths[i] = (float)width;
		}

		// A single parameter per row uses half the page width, and wider layouts use the full
		// width.
		if(maxParamCols > 1)
			table.setWidth(100);
		else
			table.setWidth(50);
		
		table.setWidths(widths);
		table.setBorderColor(Color.WHITE);
		
		Locale locale = CommonUtil.getInstance().getUserLocale(DecisionPanelModule.getInstance().getStateModule().getRequest());
		String colon = StringUtil.replaceLanguage("${Colon}", locale);
		for(int row=0;row < layoutList.size();++row) {
			List<OutputPageParameter> rowList = layoutList.get(row);
			int len = rowList.size();
			// Rows shorter than maxParamCols are filled up with empty cells.
			for (int i = 0; i < maxParamCols; i++) {
				// Rows shorter than the widest row are padded, and a null entry yields three empty
				// cells.
				OutputPageParameter param = i < len ? rowList.get(i) : null;
				for (int j = 0; j < 3; ++j) {
					boolean needUnderline = false;
					String text = "";
					if (param != null) {
						// Only the alias cell (j = 0) and the value cell (j = 1) get text; j = 2
						// stays empty as the separator.
						if(j == 0) {
							text = param.getAlias() + colon;
						}
						else if (j == 1) {
							text = param.getPdisplayValue();
							if(StringUtil.isNullOrEmpty(text)) {
								text = param.getPvalue();
							}
							needUnderline = true;
						}
					}
					// The value may still be null when both the display value and the raw value
					// are missing.
					if (null == text) {
						text = "";
					}
					Chunk chunk = ExportUtil.getInstance().new QuararixChunk(text);
					if (needUnderline) {
						// Underlines the value 0.5 thick, placed 2 units below the baseline.
						chunk.setUnderline(0.5f, -2);
					}
					Cell cell = new Cell(chunk); // Create Cell
					cell.setBorderColor(Color.WHITE);
					cell.setLeading(15); // Set Line Spacing
					table.setOffset(1);
					table.addCell(cell); // Add Cell to Table
				}
			}
		}
		doc.add(table);

		return true;
	}
	
	/**
	 * Returns null when there is no page, no public parameter, or no visible one. Otherwise it
	 * returns rows of parameters in layout order, where null entries mark empty slots. As side
	 * effects it sets maxParamCols and copies current OLAP display values onto the output
	 * parameters.
	 */
	private List<List<OutputPageParameter>> getParameterLayoutList() {
		if (page == null) {
			return null;
		}
		
		// public parameters of the page
		List<? extends IOutputPageParameter> publicParamList = page.getPublicParamList();
		if(null == publicParamList || 0 == publicParamList.size()) {
			return null;
		}
		
		// parameters of hidden parameter groups are not exported
		Set<String> hiddenParamIds = new HashSet<String>();
		List<? extends IPageParam> paramList = page.getParamList();
		if(paramList != null) {
			for (IPageParam param : paramList) {
			   // Only hidden PARAMGROUP entries are collected; their ids are matched against the
			   // public parameter ids.
			   if("PARAMGROUP".equals(param.getType()) && param.getHidden()){
				   hiddenParamIds.add(param.getId());
			   }
			}
		}
		Map<String, OutputPageParameter> visibleParams = new HashMap<String, OutputPageParameter>();
		IParameterPanel pageParameterPanel = page.getParameterPanel();
		Map<String, IParameter> pageParamMap = pageParameterPanel.getParams();
		for (IOutputPageParameter iparam : publicParamList) {			
			OutputPageParameter param = (OutputPageParameter) iparam;
			
			String paramId = param.getId();
			IParameter tParam = pageParamMap.get(paramId);
			// OLAP values are copied before the hidden check, so hidden parameters are updated
			// too.
			if(tParam instanceof OutputOlapParameter) {
				String value="";
				OutputOlapParameter apParam = (OutputOlapParameter)tParam;
				value=apParam.getCurrentDisplayValue();
				if(StringUtil.isNullOrEmpty(value)){
					value=apParam.getCurrentValue();
				}
				param.setPdisplayValue(value);
			}

			if (hiddenParamIds.contains(paramId))
				continue;
			
		    visibleParams.put(paramId, param);
		}
		if(visibleParams.size() == 0) {
			return null;
		}
		
		String paramLayout = page.getPageInfo().getParamLayout();
		JSONArray jsonLayout = null;
		try {
			// Any parse failure leaves jsonLayout null, which selects the default layout below.
			jsonLayout = JSONArray.fromString(paramLayout);
		} catch (Exception e) {
			String pageAlias = page.getPageInfo().getAlias();
			log.warn("Page " + pageAlias + " doesn't exist any parameter layout information.");
		}
		
		maxParamCols=0;
		List<List<OutputPageParameter>> layoutList = new ArrayList<List<OutputPageParameter>>();
		List<OutputPageParameter> rowList=null;
		if(null==jsonLayout) { // page doesn't exist any layout information.
			// Example: five visible parameters give rows of 2, 2 and 1. The order follows HashMap
			// iteration, not the page.
			int cols = 2; // default layout
			maxParamCols = cols;
			rowList = new ArrayList<OutputPageParameter>();
			for(String paramId : visibleParams.keySet()) {
				if(rowList.size() == cols) {
					layoutList.add(rowList);
					rowList = new ArrayList<OutputPageParameter>();
				}
				rowList.add(visibleParams.get(paramId));
			}
			if(rowList.size() > 0) {
				layoutList.add(rowList);
			}
		}
		else { // layout from the page settings
			for (int i=0; i<jsonLayout.length(); ++i) {
				// Entries that are not arrays are ignored, and empty rows are dropped without
				// affecting maxParamCols.
				if(jsonLayout.get(i) instanceof JSONArray) {
					JSONArray cols = jsonLayout.getJSONArray(i);
					int len = cols.length();
					if(len == 0) {
						continue;
					} else if(len > maxParamCols) {
						maxParamCols = len;
					}

					rowList = new ArrayList<OutputPageParameter>();
					for(int j=0; j<len; ++j) {
						JSONObject cell = cols.getJSONObject(j);
						String paramId = cell.getString("id");
						// Ids of hidden or unknown parameters give null, which is later rendered
						// as a blank slot.
						OutputPageParameter param = visibleParams.get(paramId);
						rowList.add(param);
					}
					layoutList.add(rowList);
				}
			}
		}
		
		return layoutList;
	}
	
	private List<AbstractPortlet> getPortletList() {
		List<AbstractPortlet> result = new ArrayList<AbstractPortlet>();

		// The public or the private dashlet layout is chosen by the page's visibility, and a
		// missing layout aborts the export.
		List<? extends IUserDashletLayout> dashletLayoutList = page.isPublic() ? page.getPublicDashletLayout() : page.getPrivateDashletLayout();
		if(dashletLayoutList == null) {
			throw new QuararixException(DecisionPanelErrorCode.EXPORT_PAGE_LAYOUT_NOT_FOUND);
		}
		
		// key is the portlet id, value is the portlet instance
		Map<String, AbstractPortlet> portletMap = page.getPortletMap();
		// dashlets of the page, used to read the portlet content
		List<? extends IDashlet> dashlets = page.getDashletInfo();
		// Without a portlet map or dashlet info the list is empty, so both export paths write
		// nothing.
		if(null == portletMap || null == dashlets) {
			return result;
		}
		
		Set<String> handledIds = new HashSet<String>();
		
		// id -> dashlet Map
		Map<String, IDashlet> dashletMap = new HashMap<String, IDashlet>();
		for (IDashlet dashlet : dashlets) {
			String key = dashlet.getId();
			dashletMap.put(key, dashlet);
		}
		
		for (IUserDashletLayout dashletLayout: dashletLayoutList) {
			String dashletId = dashletLayout.getDashletId();
			if (!dashletMap.containsKey(dashletId)) {
				continue;
			}
			IDashlet dashlet = dashletMap.get(dashletId);
			
			// Dashlet content is XML, and its first portlet element supplies the portlet id and
			// display name.
			org.w3c.dom.Document dom = XmlUtility.parse(dashlet.getContent());
			Element el = (Element) dom.getElementsByTagName("portlet").item(0);
			String portletId = el.getAttribute("id");
			AbstractPortlet portlet = portletMap.get(portletId);
			String portletName = el.getAttribute("dashletName");
			// Only opened portlets are taken, in dashlet-layout order, each renamed from its
			// dashlet.
			if (portlet != null && portlet.isOpened()) {
				handledIds.add(portletId);
				portlet.setOutputStream(outputStream);
				portlet.setPortletName(portletName);
				result.add(portlet);
			}
		}

		Set<String> keys = portletMap.keySet();
		List<AbstractPortlet> ret = new ArrayList<AbstractPortlet>();
		for (String key : keys) {
			// add returns false for ids already taken from the layout, so those are skipped here.
			if (!handledIds.add(key))
				continue;
			
			AbstractPortlet portlet = portletMap.get(key);
			// Remaining opened portlets get the stream but keep their existing names.
			if (portlet != null && portlet.isOpened()) {
				portlet.setOutputStream(outputStream);
				ret.add(portlet);
			}
		}
		
		// Portlets with empty slot names sort first. When both slot names end in digits they
		// compare by that number, so "slot2" comes before "slot10"; otherwise plain string order
		// applies.
		Collections.sort(ret, new Comparator<AbstractPortlet>() {
			private Pattern pat = Pattern.compile("(\\d+)$");
			@Override
			public int compare(AbstractPortlet p1, AbstractPortlet p2) {
				String slot1 = p1.getLayoutSlotName();
				String slot2 = p2.getLayoutSlotName();
				if(StringUtil.isNullOrEmpty(slot1)) {
					return StringUtil.isNullOrEmpty(slot2) ? 0 : -1;
				}
				
				if(StringUtil.isNullOrEmpty(slot2)) {
					return 1;
				}
				
				Matcher mat1 = pat.matcher(slot1);
				Matcher mat2 = pat.matcher(slot2);
				if (mat1.find() && mat2.find()) {
					return Integer.parseInt(mat1.group(1)) - Integer.parseInt(mat2.group(1));
				}
				
				return slot1.compareTo(slot2);
			}
		});
		
		// Layout-ordered portlets come first, followed by the sorted remaining ones.
		result.addAll(ret);
		return result;
	}
}

/*
 * Exports one dashboard's chart, optionally framed by a header, a block of parameter rows and a
 * footer, either into an XLSX sheet or into a com.lowagie Document. Both public entry points look
 * up the DashboardBO stored in the session under the clientId option and read the section switches
 * from the dashboard's config XML through getShowValues. They then render the chart as a PNG sized
 * from the client or from the chart definition. getParamDataList turns the JSON parameter layout
 * into rows of "name:value" strings and records the widest row in maxParamCols, which
 * exportParameters reads right after calling it. On the Document path, a header or footer taken
 * from the config can hold template-function calls, which replaceAllFunc evaluates.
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
import quararix.poi.org.apache.poi.ss.util.CellRangeAddress;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFCell;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFDrawing;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFRichTextString;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFRow;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFSheet;
import quararix.poi.org.apache.poi.xssf.usermodel.XSSFWorkbook;
import quararix.state.IStateModule;
import quararix.util.CommonUtil;
import quararix.util.ExportType;
import quararix.util.ExportUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class Export2007Helper
{
	/**
	 * Messages are logged under the ExportHelper logger name, not under this class's name.
	 */
	private static final Logger log = Logger.getLogger(ExportHelper.class);
	private ExportType exportType;
	/**
	 * Largest number of visible parameters in any one layout row, reset and recomputed on each
	 * getParamDataList call; exportParameters uses it as the table's column count.
	 */
	private int maxParamCols;
	
	public Export2007Helper(ExportType exportType)
	{
		this.exportType = exportType;
	}
	
	/**
	 * Throws QuararixException when no dashboard is stored under clientId. When the chart has no
	 * definition it only logs a warning, so the header and parameters are not written either.
	 * Content is written downward from row 0.
	 */
	public void exportToExcel(XSSFWorkbook wb,XSSFSheet sheet,JSONObject options) throws Exception 
	{
		String clientId = options.optString("clientId");
		String headerText = options.optString("headerText");
		String tailText = options.optString("tailText");
		String clientWidth = options.optString("clientWidth");
		String clientHeight = options.optString("clientHeight");
		Set<String> needHiddenParamIds = arrayToSet(options.optJSONArray("needHiddenParamIds"));
		
		IStateModule stateModule = DecisionPanelModule.getInstance().getStateModule();
		DashboardBO dashboard = (DashboardBO) stateModule.getSessionAttribute(clientId);
		if(dashboard == null)
			throw new QuararixException(FreeQueryErrorCode.REPORT_CLIENT_ERROR);
		
		ByteArrayOutputStream baos = null;
		int width = 300;
		int height = 300;	
		IChartBO chartBO = dashboard.getChartBO();
		ChartDefine cd = chartBO.getChartDefine();
		if(cd != null && cd.getChartDefine() != null){
			int cw = cd.getWidth();
			int ch = cd.getHeight();
			// The client width wins, scaled by 1.1 (for example "800" gives 880); otherwise a
			// positive definition width is used, else 300. A non-numeric client value makes
			// parseInt throw NumberFormatException.
			if(!StringUtil.isNullOrEmpty(clientWidth))
				width = (int)(Integer.parseInt(clientWidth)*1.1);//客户端宽度转为增加1.1倍后的宽度
			else if(cw > 0)
				width = cw;
			
			if(!StringUtil.isNullOrEmpty(clientHeight))
				height = (int)(Integer.parseInt(clientHeight)*1.1); //客户端高度转为增加1.1倍后的高度
			else if(ch > 0)
				height = ch; 
			
			BaseChartData chartData=TPDataUtil.getChartData(clientId, dashboard);
			baos = chartBO.getPng(chartData, width, height);
			
			XSSFDrawing patriarch = sheet.createDrawingPatriarch();

	        // These fixed pixel sizes per cell turn the image's pixel size into a count of grid
	        // cells.
	        int unitWidth = 72; //每一列的宽度
	        int unitHeight = 19; //每一行的高度
	        //根据图片的像素分辨率确定需要占几行几列
	        int fixRow = height%unitHeight==0 ? 0 : 1;
	        int fixCol = width%unitWidth==0 ? 0 : 1;
	        // Both are ceiling divisions: a height of 330 is 17 rows with remainder 7, so 18 rows;
	        // a width of 880 is 12 columns with remainder 16, so 13 columns.
	        int rowL = height/unitHeight + fixRow;
	        int colL = width/unitWidth + fixCol;
	        
	        boolean[] showValues = getShowValues(dashboard);
	        boolean showHead = showValues[0];
	        boolean showTail = showValues[1];
	        boolean showParam = showValues[2];
	        
	        int rowIndex = 0;
	        
	        //写入页眉
	        if (showHead && !StringUtil.isNullOrEmpty(headerText)) {
	        	// The post-increment is overwritten by the return value starRow+2, so the header
	        	// fills merged rows 0-1 and the next content starts at row 2.
	        	rowIndex = writeTextToExcel(sheet,rowIndex++,0,colL,headerText);
	        }
	        
	        //写入参数
	        List<List<String>> paramDatas = getParamDataList(dashboard,needHiddenParamIds);
	        // getParamDataList never returns null. It runs even when showParam is false, and it
	        // still resets maxParamCols.
	        if(showParam && paramDatas!=null){
	        	for(List<String> datas : paramDatas) {
		        	//参数转成字符串
		            XSSFRow row = sheet.createRow(rowIndex++);
		            int colIndex = 0;
		            for(String data : datas) {	           
		            	// Splits at the first ':' and keeps the colon on the label. Without a ':',
		            	// splitPos is -1, so the label is empty and the whole entry becomes the
		            	// value.
		            	int splitPos = data.indexOf(":");
		            	String label = data.substring(0, splitPos + 1);
		            	String value = data.substring(splitPos + 1, data.length());
		            	// Each parameter takes two adjacent cells, so a row with n parameters
		            	// fills columns 0 to 2n-1.
		            	XSSFCell labelCell = row.createCell(colIndex++, XSSFCell.CELL_TYPE_STRING);
		            	labelCell.setCellValue(new XSSFRichTextString(label));
		            	XSSFCell valueCell = row.createCell(colIndex++, XSSFCell.CELL_TYPE_STRING);
		            	valueCell.setCellValue(new XSSFRichTextString(value));
		            }
		        }
	        }
	        
	        //写入图形
	        /**
	         * int dx1, int dy1, int dx2, int dy2,
	         ( dx1 , dy1 )：第一个坐标相对于与偏移量的单元格左上角。范围是0
	        -> 1023对应x和0-> 255对应于y 。   
	        ( dx2 , dy2 )：第二个坐标相对于与偏移量的单元格左上角。范围是0
	        -> 1023对应x和0-> 255对应于y
	        short col1, int row1, short col2, int row2
	        ( col1 , row1 )：坐标中的所述第一个单元的
	        ( col2 , row2 )：坐标中的所述第二个单元。
	         */
	        int xx = (width%64)*1024/64;
	        // Offsets inside the end cell, scaled into 0-1023 for x and 0-255 for y. Width 880
	        // gives 880%64=48, so 48*1024/64=768; height 330 gives 330%17=7, so 7*255/17=105.
	        int yy = (height%17)*255/17;
	        // The picture spans columns 0 to colL and starts at the current rowIndex, so it sits
	        // below the header and parameter rows.
	        XSSFClientAnchor anchor = new XSSFClientAnchor(0,0,xx , yy, (short)0, rowIndex, (short)colL, rowL+rowIndex);
	        // Only reached inside the chart-definition branch, where baos has just been set by
	        // getPng.
	        int picIndex = wb.addPicture(baos.toByteArray(),
	                XSSFWorkbook.PICTURE_TYPE_PNG);
	        patriarch.createPicture(anchor, picIndex);
	        // Moves past the picture's rows so the footer starts below the image.
	        rowIndex = rowIndex + rowL;
	        
	        //写入脚注
	        if (showTail && !StringUtil.isNullOrEmpty(tailText)) {
        		// The footer is merged over two rows like the header; the next free row is not
        		// needed, so the return value is ignored.
        		writeTextToExcel(sheet,rowIndex++,0,colL,tailText);
	        }
		}
		else{
			log.warn("missing chart.");
		}
	}
	
	/**
	 * A headerText or tailText that is absent from the options stays null and is then taken from
	 * the config XML. An empty string is not null, so it is used as given.
	 */
	public void exportToDocument(Document doc,JSONObject options) throws Exception 
	{
		String clientId = options.optString("clientId");
		String headerText = options.optString("headerText", null);
		String tailText = options.optString("tailText", null);
		Set<String> needHiddenParamIds = arrayToSet(options.optJSONArray("needHiddenParamIds"));
		
		IStateModule stateModule = DecisionPanelModule.getInstance().getStateModule();
		DashboardBO dashboard = (DashboardBO) stateModule.getSessionAttribute(clientId);
		if(dashboard == null)
			throw new QuararixException(FreeQueryErrorCode.REPORT_CLIENT_ERROR);
		
		// The session's ExportStatus lets a running export be interrupted; a new one is used when
		// none is stored.
		ExportStatus status = (ExportStatus) stateModule.getSessionAttribute("ExportStatus");
		if(status == null)
			status = new ExportStatus();
		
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
			//写入页眉
			if (showHead) {
				if(headerText == null && configDoc!=null)
				{
					// Header text lives in the id attribute of the first header element. It is
					// turned from HTML into text before template functions are replaced.
					el = (Element) configDoc.getElementsByTagName("header").item(0);
					headerText = el.getAttribute("id");
					headerText = StringUtil.html2Text(headerText);
					headerText = replaceAllFunc(dashboard,status,headerText);
				}
				
				// Errors while rendering the header are swallowed, so the parameters and chart are
				// still written.
				try{
					ExportUtil.parseHtmlByHandler(doc,headerText);
				}catch(Exception e){}
			}
			
			if (showParam) {
				exportParameters(doc, dashboard, status,needHiddenParamIds);
			}
			
			// The chart is written whatever the noDisplay flags say.
			exportChart(doc, dashboard, status,options);
			
			//写入脚注
			if (showTail) {
				if(tailText == null && configDoc!=null)
				{
					el = (Element) configDoc.getElementsByTagName("tail").item(0);
					tailText = el.getAttribute("id");
					tailText = StringUtil.html2Text(tailText);
					tailText = replaceAllFunc(dashboard,status,tailText);
				}
				
				try{
					ExportUtil.parseHtmlByHandler(doc,tailText);
				}catch(Exception e){}
			}
		} finally {
		}	
	}
	
	/**
	 * A null array gives an empty set. Entries for which optString returns null are dropped, and
	 * duplicates collapse into one.
	 */
	public static Set<String> arrayToSet(JSONArray arr){
		Set<String> result = new HashSet<String>();
		if(arr != null){
			for(int i=0;i<arr.length();i++){
				String s = arr.optString(i,null);
				if(s != null)
					result.add(s);
			}
		}
		return result;
	}
	
	/**
	 * A null set gives an empty array; element order follows the set's iteration order.
	 */
	public static JSONArray setToArray(Set<String> set){
		JSONArray result = new JSONArray();
		if(set != null){
			for(String s :set)
				result.put(s);
		}
		return result;
	}
	
	/**
	 * All three flags start true. Each noDisplay element whose id is _trHeader, _trTail or
	 * _trParam turns its flag off, and other ids are ignored. Callers index the result as 0=head,
	 * 1=tail, 2=param.
	 */
	private boolean[] getShowValues(DashboardBO dashboard)
	{
		boolean showHead = true;
		boolean showTail = true;
		boolean showParam = true;
		String configXml = dashboard.getConfigInfoEx();
		if (!StringUtil.isNullOrEmpty(configXml))
		{
			org.w3c.dom.Document configDoc = XmlUtility.parse(configXml);
			if(configDoc != null){
				NodeList nodeList = configDoc.getElementsByTagName("noDisplay");
				for(int i=0;i<nodeList.getLength();i++){
					Element elem =(Element)nodeList.item(i);
					String id = elem.getAttribute("id");
					if("_trHeader".equals(id))
						showHead = false;
					else if("_trTail".equals(id))
						showTail = false;
					else if("_trParam".equals(id))
						showParam = false;
				}
			}
		}
		return new boolean[]{showHead,showTail,showParam};
	}
	
	/**
	 * Writes nothing when no layout row has a visible parameter. The table has maxParamCols
	 * columns, each given an equal share of 100, so 3 columns are 33.3 each.
	 */
	private void exportParameters(Document doc,DashboardBO dashboard,ExportStatus status,Set<String> needHiddenParamIds) throws IOException, DocumentException {
        List<List<String>> datas = getParamDataList(dashboard,needHiddenParamIds);
        if(datas == null || datas.size()==0)
        	return;
       
        int tableHAlign = Table.ALIGN_LEFT;//table向左
        double normalWidth = 100.0/maxParamCols;
        int totalCols = maxParamCols*1;
        Table table = new Table(totalCols);
        table.setAlignment(tableHAlign);
        float[] widths = new float[totalCols]; //计算合适的宽度 ； 列宽大约占一半 
        for(int i =0;i<totalCols;i++){
        	double width = normalWidth;
        	widths[i] = (float)width;
        }
        int cc = maxParamCols;
        float tWidth = 0f;
        // Adds 50 per column until 100 is reached: one column gives a 50% table, two or more give
        // 100%.
        while(cc-->0 && tWidth < 100f){
        	tWidth += (100/2f);
        }
        table.setWidth(tWidth);

        table.setWidths(widths);

        table.setOffset(1f);

        for (int row = 0; row < datas.size(); row++) {
            List<String> data = datas.get(row);
            int len = data.size();
            for (int col = 0; col < totalCols; col++) {
                // An interruption returns before doc.add, so a partly built table is dropped.
                if(status.isInterrupted())
                    return ;
                // Rows shorter than the widest row are padded with empty cells, so every row fills
                // all columns.
                String text = (col<len && data.get(col)!=null)?data.get(col):"";
                Chunk chunk = ExportUtil.getInstance().new QuararixChunk(text);          
                Cell cell = new Cell(chunk);
                cell.setBorderColor(Color.WHITE);
                cell.setLeading(15f);
                cell.setBorderColor(Color.WHITE);
                table.setBorderColor(Color.WHITE);
                table.setPadding(3f);
                table.addCell(cell);
            }
        }

        doc.add(table);
    }
	
    /**
     * Uses the same size rule as the Excel path. Nothing is added when the chart has no definition
     * or no image results.
     */
    private void exportChart(Document doc,DashboardBO dashboard,ExportStatus status,JSONObject options) throws Exception
	{
    	String clientId = options.optString("clientId");
		String clientWidth = options.optString("clientWidth");
		String clientHeight = options.optString("clientHeight");
    	
		int width = 300;
		int height = 300;
		Image image = null;
		IChartBO chartBO = dashboard.getChartBO();
		ChartDefine cd = chartBO.getChartDefine();

		if(cd != null && cd.getChartDefine() != null){
			int cw = cd.getWidth();
			int ch = cd.getHeight();
			if(!StringUtil.isNullOrEmpty(clientWidth))
				width = (int)(Integer.parseInt(clientWidth) * 1.1); //客户端宽度转为增加1.1倍后的宽度
			else if(cw > 0)
				width = cw;
			
			if(!StringUtil.isNullOrEmpty(clientHeight))
				height = (int)(Integer.parseInt(clientHeight) * 1.1);//客户端高度转为增加1.1倍后的高度
			else if(ch > 0)
				height = ch;
			
			BaseChartData chartData=TPDataUtil.getChartData(clientId, dashboard);
			ByteArrayOutputStream os = chartBO.getPng(chartData, width, height);		
			image = streamToImage(os);
		}
			
		if(image == null)
			return;
		
		float docWidth = doc.getPageSize().getWidth();
        float offset = 80;
        float w = image.getWidth();
        float newWidth = ExportUtil.getRelativeWidth(w);
        // Caps the displayed width at the page width minus an 80-point margin.
        if (newWidth > docWidth - offset)
            newWidth = docWidth - offset;
        float h = image.getHeight();
        float newHeight = (float) (h * newWidth * 1.0 / w);
        // This is float arithmetic with no rounding, so it adds 13 to the proportional height (200
        // becomes 213). scaleToFit keeps the aspect ratio, so width is the binding bound.
        newHeight = (newHeight / 15 + 1) * 15 - 2;
        image.scaleToFit(newWidth, newHeight);
        Table table = new Table(1);
        table.setWidth(100f);
        table.setAlignment(Table.ALIGN_LEFT);
        table.setBorderColor(Color.WHITE);
        Cell cell = new Cell(image);
        cell.setLeading(15f);
        table.setOffset(1f);
        cell.setBorderColor(Color.WHITE);
        cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        table.addCell(cell);
        doc.add(table);
	}
    
    /**
     * Merges rows starRow and starRow+1 across starCol to endCol and writes the text in the
     * top-left cell. It returns starRow+2, the first free row. Only the first row is created.
     */
    private int writeTextToExcel(XSSFSheet sheet,int starRow,int starCol,int endCol, String text) {
    	XSSFRow row = sheet.createRow(starRow);
            XSSFCell cell = row.createCell((short) starCol);  

        CellRangeAddress region = new CellRangeAddress(starRow, starRow + 1, (short) starCol, (short) endCol);  
        sheet.addMergedRegion(region);  
        cell = sheet.getRow(starRow).getCell((short) starCol);  
        XSSFRichTextString cellText = new XSSFRichTextString(text); 
        cell.setCellValue(cellText); 
       
        return starRow + 2;
	}
    
    
    /**
     * Takes the layout from the dashboard, falling back to its business view, and returns an empty
     * list when neither has one. It adds referenced parameters that are not displayed to the
     * caller's hidden set, so that set is changed in place.
     */
    private List<List<String>> getParamDataList(DashboardBO dashboard,Set<String> needHiddenParamIds)
    {
        List<List<String>> datas = new ArrayList<List<String>>();
    	ReportParamList paramList = dashboard.getParams(); 
    	if(paramList == null)
    		return datas;
    	List<ReportParameterBO> params = paramList.toList();
        if (params == null || params.size() == 0)
        {
            return datas ;
        }

        String paramLayout = dashboard.getParamLayout();	
        if (StringUtil.isNullOrEmpty(paramLayout)) {
        	paramLayout = dashboard.getBusinessView().getParamLayout();
        }
        if (StringUtil.isNullOrEmpty(paramLayout)) {
        	return datas;
        }
        
        if(needHiddenParamIds == null)
            needHiddenParamIds = new HashSet<String>();
        
        for (ReportParameterBO param : params) {
        	if (null != param.getReferencedParameter() && !param.isDisplay())
            {
                needHiddenParamIds.add(param.getId());
            }
		}
   
        this.maxParamCols = 0;
        JSONArray layoutArray = JSONArray.fromString(paramLayout);
        
        Locale locale = CommonUtil.getInstance().getUserLocale(DecisionPanelModule.getInstance().getStateModule().getRequest());
        
        for (int i = 0; i < layoutArray.length(); i++)
        {
            JSONArray rowArray = layoutArray.getJSONArray(i);
            int cc = 0;
        	List<String> data = new ArrayList<String>();
            for (int j = 0; j < rowArray.length(); j++)
            {
                JSONObject paramObj = rowArray.getJSONObject(j);
                String id = paramObj.getString("id");
                // EMPTY placeholders and hidden ids are skipped. A row whose parameters are all
                // skipped is left out entirely and does not count toward maxParamCols.
                if (id.equals("EMPTY") || needHiddenParamIds.contains(id))
                    continue;

                IParameter parameter = dashboard.getParameterPanel().getParams().get(id);
                String name = parameter.getAlias();
                String value = parameter.getDisplayValue();
                // The colon comes from the user's locale; the Excel path then splits each entry at
                // its first ':'.
                data.add(name + StringUtil.replaceLanguage("${Colon}",locale) + value);
                cc++;
            }
            if(cc == 0)
            	continue;
            if(cc > maxParamCols)
            	maxParamCols = cc;
            datas.add(data);
        }
        return datas;
    }
    
    /**
     * Loads the PNG bytes at 100% scale. A BadElementException is logged and rethrown as
     * IOException.
     */
    private Image streamToImage(ByteArrayOutputStream baos) throws IOException {
 	   Image result = null;
        try {
	      	result = Image.getInstance(baos.toByteArray());
			result.scalePercent(100f);
			result.setAlignment(Image.LEFT);
	        return result;
		} catch (BadElementException e) {
			log.error(e.getMessage(), e);
			throw new java.io.IOException(e.getMessage());  
		}
		
 	}
    
    /**
     * Replaces each call to a listed template function with its result, for example "by
     * CurrentUserName()" becomes the user name. The lazy match ends at the first ')', so nested
     * parentheses cut the call short. quoteReplacement makes '$' and '\' in results literal. Null
     * or empty text is returned unchanged, and an interruption returns null.
     */
    private String replaceAllFunc(DashboardBO dashboard,ExportStatus status,String text) {
        if(StringUtil.isNullOrEmpty(text))
        	return text;
        TemplateFunction tf = new TemplateFunction();
        tf.setCurrentReport(dashboard);

        String regex = "(CurrentUserAlias|CurrentUserName|CurrentReportName|CurrentUserGroupName|CurrentUserID|CurrentTime|GetParamValue|CurrentUserDefaultDepartmentName)\\(.*?\\)";
        StringBuffer sb = new StringBuffer();
        Pattern pattern = Pattern.compile(regex,Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(text);
        String formula,ret;
        while (matcher.find()) {
            if(status.isInterrupted())
                return null;
            formula = matcher.group();
            ret = tf.execute(formula);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(ret));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }
}

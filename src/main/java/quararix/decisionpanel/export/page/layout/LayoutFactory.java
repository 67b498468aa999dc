/*
 * Builds a layout for a page and gives it the caller's page width. create picks its source in this
 * order: JSON layout content, turned into an HTML table by generateLayoutTemplate; else the
 * layout's URL; else the one-column default file. File templates are read from under /vision/
 * through the current session's servlet context and cached as text by URL. Every call still gets a
 * new Layout built from that text.
 */
package quararix.decisionpanel.export.page.layout;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;

import quararix.decisionpanel.DecisionPanelErrorCode;
import quararix.decisionpanel.DecisionPanelException;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.portal.ILayout;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.util.StringUtil;

public class LayoutFactory {
	private static LayoutFactory _instance=new LayoutFactory();
	private static String DEFAULT_LAYOUT_NAME="";
	private static String DEFAULT_LAYOUT_URL="layout/1_columns.html";
	
	public static LayoutFactory getInstance(){
		return _instance;
	}
	/**
	 * Creates a layout from the layout content, or loads it from the layout URL
	 * (or the default layout file) when there is no content.
	 * @param layoutInfo
	 * @param pageWidth
	 * @return
	 */
	public  AbstractLayout create(ILayout layoutInfo,int pageWidth){
		String template = null;
		AbstractLayout layout = null;
		// Content wins over the URL: the URL is only read when the content is null or empty.
		if(layoutInfo == null || StringUtil.isNullOrEmpty(layoutInfo.getLayoutContent())){
			String layoutUrl = null;
			if(layoutInfo == null || StringUtil.isNullOrEmpty(layoutInfo.getUrl())){
				layoutUrl = DEFAULT_LAYOUT_URL;
			}else{
				layoutUrl = layoutInfo.getUrl();
			}
			// File templates come from a shared cache, but each call gets its own layout, so the page
			// width set below is this caller's alone.
			layout = loadLayoutFromFile(layoutUrl);
		}else{
			template = generateLayoutTemplate(layoutInfo.getLayoutContent());
			layout = new Layout(layoutInfo.getName(),template);
		}
		// The layout is null only when loadLayoutFromFile finds no servlet context, and create
		// then returns null too.
		if (layout != null)
		{
			layout.setPageWidth(pageWidth);
		}
		return layout;
	}
	/**
	 * Static cache of the template texts keyed by URL, with no eviction, shared by the request
	 * threads.
	 */
	private static Map<String, String> layoutFromFile = new ConcurrentHashMap<String, String>();
	public  AbstractLayout loadLayoutFromFile(String layoutUrl) {
		InputStream layoutFile = null;
		String template = null;
		String cacheKey = layoutUrl;
		template = layoutFromFile.get(cacheKey);
		if(template == null){
			ServletContext context = DecisionPanelModule.getInstance().getStateModule().getSession().getServletContext();
			if(context == null)
				return null;
			layoutFile = context.getResourceAsStream("/vision/"+layoutUrl);
			if (layoutFile != null) {
				template = ISToString(layoutFile,null);
				// A null text (what ISToString returns on a read error) or an empty text is not
				// cached and raises an error, so a later call for the same URL tries the read
				// again.
				if(!StringUtil.isNullOrEmpty(template)){
					layoutFromFile.put(cacheKey, template);
				}else{
					throw new DecisionPanelException(DecisionPanelErrorCode.LOAD_PAGE_LAYOUT_TEMPLATE_ERROR);
				}
			} else {
				throw new DecisionPanelException(DecisionPanelErrorCode.EXPORT_PAGE_LAYOUT_TEMPLATE_NOT_FOUND);
			}					
		}
		
		return new Layout(layoutUrl,template);
	}
	//---------------------------------------------------------------------tool method
	private static String ISToString(InputStream is, String coding) {
		InputStreamReader reader = null;
		StringWriter writer = new StringWriter();
		int DEFAULT_BUFFER_SIZE = 1024;
		try {
			if (coding == null || "".equals(coding.trim())) {
				reader = new InputStreamReader(is);
			} else {
				reader = new InputStreamReader(is, coding);
			}
			char[] buffer = new char[DEFAULT_BUFFER_SIZE];
			int n = 0;
			while (-1 != (n = reader.read(buffer))) {
				writer.write(buffer, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read error is printed and turned into a null text. The finally block still
			// closes the reader, and with it the stream.
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (writer != null)
			return writer.toString();
		else
			return null;
	}

	/**
	 * Turns JSON such as {"layout":[[{"colspan":1,"name":"40"}]]} into a table whose cells carry
	 * the bofid slot markers that LayoutTemplate looks for. Empty input, or input with no layout
	 * array, gives a table with one empty row and no slots.
	 */
	public static String generateLayoutTemplate(String layoutString) {
		JSONObject obj = StringUtil.isNullOrEmpty(layoutString)?new JSONObject():new JSONObject(layoutString);
		JSONArray layout = obj.optJSONArray("layout");
		if (layout == null)
			layout = new JSONArray();

		StringBuffer html = new StringBuffer();
		html.append("<table width='100%' height='100%'  border='0' cellspacing='1' cellpadding='1' valign='top' >");
		html.append("<tr>");
		// The paramPanel cell appears only when the first row has cells. It spans as many columns
		// as that row has cell entries, skipped ones included.
		if(layout.length() > 0 && ((JSONArray)layout.get(0)).length() > 0){
			html.append("<td width=100% colspan='"+((JSONArray)layout.get(0)).length()+"' align='center' bofid='paramPanel'></td>");
		}
		html.append("</tr>");
		int id = 0;
		for (int i = 0; i < layout.length(); i++) {
			JSONArray row = (JSONArray) layout.get(i);
			html.append("<tr>");
			for (int j = 0; j < row.length(); j++) {
				JSONObject col = (JSONObject) row.get(j);
				// Cells with a colspan or rowspan of 0 produce no td and take no slot number.
				if ("0".equals(col.get("colspan").toString()) || col.has("rowspan") && "0".equals(col.get("rowspan").toString())) {
					continue;
				}
				String width = (String)col.get("name");
				width = width!=null? width.replaceAll("&nbsp;","") : "";
				if("".equals(width)){
					// With no name, the width is 100 divided by the row's cell count in integer
					// arithmetic, times colspan. Three cells give 100/3 = 33 each, so 99% in all;
					// a colspan-2 cell in a two-cell row gets 100.
					int colNum = (Integer)col.get("colspan");
					width = String.valueOf(Math.round(100/row.length()*colNum));
				}
				// The width is written with a percent sign, so name 40 becomes width='40%', which
				// Layout later parses back into a 0.4 ratio.
				html.append("<td valign='top' width='")
						.append(width)
						.append("%'")
						.append(" colspan='")
						.append(col.get("colspan"));
				if (col.has("rowspan")) {
					html.append("' rowspan='").append(col.get("rowspan"));
				}
				html.append("' ").append(
						"bofid='layout" + id + "'></td>");
				// Slot ids run layout0, layout1 and so on over the kept cells in row order,
				// matching LayoutTemplate's layout prefix.
				id++;
			}
			html.append("</tr>");
		}
		html.append("</table>");
		return html.toString();
	}
	
}

/*
 * Builds a standalone HTML page from a PageBO: getHtml wraps the body from getLayout between
 * generateHTMLHeader and generateHTMLTail. getLayout reads the public or private layout, groups
 * open portlets by slot and sorts each slot by index. It appends each portlet's HTML and a
 * read-only parameter panel into the layout's slots, then inserts a header row into the compiled
 * layout. The resInfo map is shared along this path: it is passed to every portlet and to
 * generateParamHtml, which add resource keys, and the header later turns keys containing .js or
 * .css into script and link tags. The layout must therefore be built before the header.
 */
package quararix.decisionpanel.export.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import quararix.decisionpanel.export.page.layout.AbstractLayout;
import quararix.decisionpanel.export.page.layout.LayoutFactory;
import quararix.decisionpanel.parameter.IOutputPageParameter;
import quararix.decisionpanel.parameter.OutputPageParameter;
import quararix.decisionpanel.portal.ILayout;
import quararix.decisionpanel.portal.IPage;
import quararix.decisionpanel.portal.IPageParam;
import quararix.decisionpanel.portal.IUserDashletLayout;
import quararix.decisionpanel.portal.PageBO;
import quararix.decisionpanel.portal.QueryViewWriter;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.olap.meta.OutputOlapParameter;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.util.ExportType;
import quararix.util.StringUtil;

/**
 * 页面html格式导出
 *
 */
public class Page {
	/**
	 * log
	 */
	private final static Logger log = Logger.getLogger(Page.class);
	
	/**
	 * 页面业务对象
	 */
	private final PageBO pageBO;
	
	/**
	 * 页面信息
	 */
	private final IPage pageInfo;
	
	/**
	 * 页面宽度
	 */
	private int pageWidth = AbstractLayout.DEFAULT_PAGE_WIDTH;
	
	/**
	 * 构造函数
	 * @param pageBO 页面业务对象
	 */
	public Page(PageBO pageBO, int pageWidth) {
		// pageInfo is read from pageBO once here. pageWidth both sizes the layout and sets the
		// width of the outer table in the header.
		this.pageBO = pageBO;
		this.pageInfo = pageBO.getPageInfo();
		this.pageWidth = pageWidth;
	}
	
	/**
	 * html格式导出
	 * @param resInfo 用于存放导出html格式所用到的资源
	 * 
	 * @return
	 */
	public String getLayout(Map<String,String> resInfo, HttpServletRequest request) throws Exception{
		ILayout layoutInfo = null;
		List<? extends IUserDashletLayout> dashletLayoutList = null;
		// The page's public flag decides whether the public or private layout definition is used.
		if (pageBO.isPublic()) { // 公共页
			layoutInfo = pageBO.getPublicLayout();
			dashletLayoutList = pageBO.getPublicDashletLayout();
		} else { // 私有页
			layoutInfo = pageBO.getPrivateLayout();
			dashletLayoutList = pageBO.getPrivateDashletLayout();
		}
		//得到页面的布局
		AbstractLayout layout = LayoutFactory.getInstance().create(layoutInfo, pageWidth);
		//得到容器组件
		Map<String, AbstractPortlet> portletMap = pageBO.getPortletMap();
		// Collects the HTML for each slot name through layout.append until layout.compile merges
		// it into the layout markup.
		Map<String, String> layoutContent = new HashMap<String, String>();
		if (portletMap != null) {
			// Groups portlets by slot name. A null slot name is a valid HashMap key and forms a
			// group of its own.
			Map<String, List<AbstractPortlet>> slotMap = new HashMap<String, List<AbstractPortlet>>();
			//循环遍历页面所有的容器组件
			Iterator<AbstractPortlet> it = portletMap.values().iterator();
			while (it.hasNext()) {
				AbstractPortlet portlet = it.next();
				String slotName = portlet.getLayoutSlotName();
				List<AbstractPortlet> portletsInSlot = slotMap.get(slotName);
				if (portletsInSlot == null) {
					portletsInSlot = new ArrayList<AbstractPortlet>();
					slotMap.put(slotName, portletsInSlot);
				}
				portletsInSlot.add(portlet);
			}
			//根据插槽排序
			for (List<AbstractPortlet> portletsInSlot : slotMap.values()) {
				// Orders each slot ascending by index within the slot. For example, indexes 2, 0,
				// 1 become 0, 1, 2.
				Collections.sort(portletsInSlot, new Comparator<AbstractPortlet>() {
					@Override
					public int compare(AbstractPortlet o1, AbstractPortlet o2) {
						return o1.getIndexInSlot() - o2.getIndexInSlot();
					}
				});
			}
			//循环所有的容器组件，在循环每个插槽的容器组件
			for (List<AbstractPortlet> portletsInSlot : slotMap.values()) {
				for (AbstractPortlet portlet : portletsInSlot) {
					// The timer starts before sizing and rendering, so the logged running time
					// covers the portlet's getHtml call.
					long startTime = System.currentTimeMillis();
					String slotName = portlet.getLayoutSlotName();
					if(portlet != null){
						//容器组件打开状态
						if(portlet.isOpened() ){
							// Width is derived from the slot width and the portlet's width string.
							// Height comes from the portlet's own height string.
							int width = getContentWidth(layout, slotName, portlet.getWidth());		//容器组件宽
							int height = getContentHeight(layout, portlet.getHeight()); 			//容器组件高
							// A portlet with an empty slot name is not rendered, yet it still gets
							// an export log entry below.
							if (!StringUtil.isNullOrEmpty(slotName)) {
								portlet.setPageId(pageInfo.getId());
								//插槽追加容器
								layout.append(layoutContent, slotName, portlet.getHtml(resInfo,portlet.getTitle(), width, height));
							}
							long runningTime = System.currentTimeMillis()-startTime;
							portlet.writeExportLog(runningTime,ExportType.MHT.toString());
						}
					}
				}
			}
		}
		// The parameter panel goes into the "paramPanel" slot after all portlets. It is an empty
		// string when there are no visible parameters.
		layout.append(layoutContent, "paramPanel", generateParamHtml(resInfo));
		String layoutString = layout.compile(layoutContent);
		
		// The header HTML comes from the request's pageHeaderHtml parameter first. If that is
		// empty, it comes from the headerHTML property of the page's extended JSON. Otherwise the
		// header cell stays empty.
		String pageTitle = request.getParameter("pageHeaderHtml");
		String headerString = "";
		if(!StringUtil.isNullOrEmpty(pageTitle)){
			headerString = pageTitle;
		}else{
			String extended = pageBO.getPageInfo().getExtended();
			if(!StringUtil.isNullOrEmpty(extended)) {
				JSONObject jObj = JSONObject.fromString(extended);
				if(jObj.has("headerHTML")) headerString = jObj.optString("headerHTML");
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<tr>");
		sb.append("<td  bofid='portalHeader'>");
		sb.append(headerString);
		sb.append("</td>");
		sb.append("</tr>");
		// This is the position just past the first '>' of the compiled layout, so the header row
		// follows its first tag. If there is no '>', indexOf gives -1 and the row is put at
		// position 0.
		int tableTagIndex = layoutString.indexOf(">")+1;
		layoutString = layoutString.substring(0, tableTagIndex)+sb.toString()+layoutString.substring(tableTagIndex);
		return layoutString;
	}
	
	/**
	 * html格式导出
	 * @param resInfo 用于存放导出html格式所用到的资源
	 * 
	 * @return
	 */
	public String getHtml(Map<String,String> resInfo, HttpServletRequest request) throws Exception{
		// The layout is built first so that resInfo already holds every resource key when the
		// header writes its script and link tags.
		String layout = this.getLayout(resInfo, request);
		StringBuilder htmlContent = new StringBuilder();
		htmlContent.append(generateHTMLHeader(this.pageInfo.getAlias(), resInfo));
		htmlContent.append(layout);
		htmlContent.append(generateHTMLTail());
		
		return htmlContent.toString();
	}
	
	/**
	 * 获取html结尾
	 * @return
	 */
	public String generateHTMLTail() {
		StringBuilder buff = new StringBuilder();
		// Closes the td, tr and table that generateHTMLHeader opens at the end of the header.
		buff.append("</td></tr></table>\n");
		buff.append("</body>\n");
		buff.append("</html>");
		return buff.toString();
	}
	
	/**
	 * 获得容器组件宽度
	 * @param layout 页面布局
	 * @param slotName 插槽名称
	 * @param width 容器组件宽
	 * @return
	 */
	public int getContentWidth(AbstractLayout layout, String slotName, String width){
		
		// A width containing "%" is a share of the slot width; any other width string gives the
		// full slot width. For example, slot 600 and "50%" give round(600*50*0.01) = 300. Text
		// before "%" that is not an integer throws NumberFormatException here.
		int slotWidth = layout.getSlotWidth(slotName);
		int ret = slotWidth;
		int pos = width.indexOf("%");
		if (pos != -1) { 
			int percent = Integer.parseInt(width.substring(0, pos));
			// Percentages outside 0..100 are treated as 100, so "150%" gives the full slot width.
			if (percent<0||percent>100) {
				percent = 100;
			}
			ret = Math.round(slotWidth*percent*0.01f);
		}
		return ret;
	}
	
	/**
	 * 获得容器组件高度
	 * @param layout 页面布局
	 * @param height 容器组件高
	 * @return
	 */
	public int getContentHeight(AbstractLayout layout, String height) {
		// "N%" is a share of DEFAULT_SLOT_HEIGHT and is not clamped, unlike width. Other values
		// are pixels with an optional "px" suffix, so "250px" gives 250. If parsing fails,
		// DEFAULT_SLOT_HEIGHT is kept, because the assignment only happens after a successful
		// parse.
		int slotHeight = AbstractLayout.DEFAULT_SLOT_HEIGHT;
		try {
			if (height.indexOf("%")!=-1) {
				int heightRatio = Integer.parseInt(height.substring(0, height.indexOf("%")));
				slotHeight = Math.round(slotHeight*heightRatio*0.01f);
			} else {
				int pos = height.indexOf("px");
				if (pos!=-1) {
					height = height.substring(0, pos);
				}
				slotHeight = Integer.parseInt(height);
			}
		} catch (NumberFormatException e) {
		}
		
		return slotHeight; 
	}
    
    /**
	 * 获取参数布局
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<List<OutputPageParameter>> getParameterLayoutList() {
		// Returns rows of parameters for the panel. It returns null when there is no page, no
		// public parameter, or every public parameter is hidden.
		PageBO page = this.pageBO;
		if(page==null){
			return null;
		}
		List<? extends IOutputPageParameter> publicParamList = page.getPublicParamList();
		if(publicParamList==null||publicParamList.size()==0){
			return null;
		}
		// Public parameters whose id matches a hidden page parameter of type PARAMGROUP are left
		// out of the panel.
		Set<String> hiddenParamIds = new HashSet<String>();
		List<? extends IPageParam> paramList = page.getParamList();
		if(paramList!=null){
			for(IPageParam param: paramList){
				if("PARAMGROUP".equals(param.getType())&&param.getHidden()){
					hiddenParamIds.add(param.getId());
				}
			}
		}
		
		Map<String, OutputPageParameter> visibleParams = new HashMap<String, OutputPageParameter>();
		for(IOutputPageParameter iparam: publicParamList){
			// Assumes every public parameter is an OutputPageParameter; any other type throws
			// ClassCastException.
			OutputPageParameter param = (OutputPageParameter) iparam;
			String paramId = param.getId();
			if(!hiddenParamIds.contains(paramId)){
				visibleParams.put(paramId, param);
			}
		}
		if(visibleParams.size()==0){
			return null;
		}
		String paramLayout = page.getPageInfo().getParamLayout();
		JSONArray jsonLayout = null;
		// If the layout text does not parse, a warning is logged and jsonLayout stays null, which
		// selects the automatic two-column layout below.
		try {
			jsonLayout = JSONArray.fromString(paramLayout);
		} catch (Exception e1) {
			String pageAlias = page.getPageInfo().getAlias();
			log.warn("Page "+pageAlias+" doesn't exist any parameter layout information.");
		}
		int maxParamCols = 0;
		List<List<OutputPageParameter>> layoutList = new ArrayList<List<OutputPageParameter>>();
		List<OutputPageParameter> rowList = null;
		// Automatic layout fills two parameters per row in HashMap key order, so five parameters
		// give rows of 2, 2 and 1.
		if(jsonLayout==null){
			maxParamCols = 2;
			rowList = new ArrayList<OutputPageParameter>();
			for(String paramId: visibleParams.keySet()){
				if(rowList.size()==maxParamCols){
					layoutList.add(rowList);
					rowList = new ArrayList<OutputPageParameter>();
				}
				rowList.add(visibleParams.get(paramId));
			}
			if(rowList.size()>0){
				layoutList.add(rowList);
			}
		} else {
			// Each array entry is one row of cells, each with an "id". Entries that are not arrays
			// and empty rows are skipped.
			for(int i=0;i<jsonLayout.length();i++){
				if(jsonLayout.get(i) instanceof JSONArray){
					JSONArray cols = jsonLayout.getJSONArray(i);
					int len = cols.length();
					if(len==0){
						continue;
					}
					if(len>maxParamCols)
						maxParamCols = len;
					rowList = new ArrayList<OutputPageParameter>();
					for(int j=0;j<len;j++){
						JSONObject cell = cols.getJSONObject(j);
						String paramId = cell.getString("id");
						// A cell whose id is hidden or unknown adds null, so the row keeps its
						// column position. generateParamHtml skips nulls.
						OutputPageParameter param = visibleParams.get(paramId);
						rowList.add(param);
					}
					layoutList.add(rowList);
				}
			}
		}
		return layoutList;
	}
	
	/**
	 * 生成参数面板html代码
	 * 
	 * @param resInfo 需要存放用到css资源信息
	 * @return
	 */
	public String generateParamHtml(Map<String,String> resInfo) {
		// Returns "" when there is no page or no parameter rows. Otherwise it registers the two
		// stylesheets and renders one table row per layout row.
		if(pageBO==null){
			return "";
		}
		List<List<OutputPageParameter>> layoutList = getParameterLayoutList();
		if(layoutList==null||layoutList.size()==0){
			return "";
		}
		if(resInfo!=null){
			// The keys matter, not the values: generateCSSHeader links every key that contains
			// ".css".
			resInfo.put("css/base.css", "");
			resInfo.put("css/dropdowncontrol.css", "");
		}
		StringBuilder buff = new StringBuilder();
		buff.append("<table class='layoutTable' cellSpacing='0' cellPadding='0' border='0'><tbody>");
		// Rows before the first non-null parameter are dropped. Because the flag is never reset,
		// every later row is emitted, even one whose cells were all null.
		boolean isBlankRow = true;
		for(int row=0;row<layoutList.size();row++){
			List<OutputPageParameter> rowList = layoutList.get(row);
			int len = rowList.size();
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<len;i++){
				OutputPageParameter param = rowList.get(i);
				if(param!=null){
					String caption = param.getAlias();
					if(StringUtil.isNullOrEmpty(caption)){
						caption = param.getName();
					}
					// An OLAP parameter shows its current display value, falling back to its
					// current value. A page parameter shows its display value, falling back to its
					// value. Any other type, or a missing entry, shows "".
					IParameterPanel pp = pageBO.getParameterPanel();
					
					Map<String, IParameter> paramMap = pp.getParams();
					IParameter panelParam = paramMap.get(param.getId());
					String value = "";
					if(panelParam instanceof OutputOlapParameter){
						OutputOlapParameter olapParam = (OutputOlapParameter)panelParam;
						value = olapParam.getCurrentDisplayValue();
						if(StringUtil.isNullOrEmpty(value)) {
							value = olapParam.getCurrentValue();
						}
					}else if(panelParam instanceof OutputPageParameter){
						OutputPageParameter pageParam = (OutputPageParameter)panelParam;
						value = pageParam.getPdisplayValue();
						if(StringUtil.isNullOrEmpty(value)) {
							value = pageParam.getPvalue();
						}
					}
					if(isBlankRow){
						isBlankRow = false;
					}
					// Each parameter becomes a caption cell and a read-only input holding the
					// value. Both caption and value are HTML-escaped.
					sb.append("<td class=' _mt_cell'><table class='cellTable' style='width:100%'><tbody><tr>");
					sb.append("<td class='cellAlias' style='width:50%'><span class='aliasSpan'>");
					sb.append(QueryViewWriter.escapeHtml(caption));
					sb.append("</span></td>");
					sb.append("<td class='cellControl'><div class='combobox-panel' style='width:150px;'>");
					sb.append("<input class='combobox-edit' style='width:133px;' readOnly=true value='");
					sb.append(QueryViewWriter.escapeHtml(value));
					sb.append("'/></div></td>");
					sb.append("</tr></tbody></table></td>");
				}
			}
			if(!isBlankRow){
				buff.append("<tr>").append(sb).append("</tr>");
			}
		}
		buff.append("</tbody></table>");
		return buff.toString();
	}
	
	/**
	 * 生成html页头
	 * @param alias 页面别名
	 * @param resInfo 用于存放用到的css等资源
	 * @return
	 */
	public String generateHTMLHeader(String alias, Map<String,String> resInfo) {
		// Writes the document head: title from alias, script and link tags from resInfo, and fixed
		// base styles. It then opens the body and an outer table pageWidth pixels wide that
		// generateHTMLTail closes.
		StringBuilder buff = new StringBuilder();
		buff.append("<!DOCTYPE html>\n");
		buff.append("<html>\n");
		buff.append("<head>\n");
		buff.append("<meta http-equiv=Content-Type content='text/html; charset=UTF-8'>\n");
		buff.append("<meta http-equiv=X-UA-Compatible content=\"IE=edge\">\n");
		buff.append("<title>").append(alias).append("</title>\n");
		buff.append(this.generateJSHeader(resInfo));
		buff.append(this.generateCSSHeader(resInfo));
		buff.append("<style type=\"text/css\">\n");
		buff.append("\thtml,body{height:100%;margin:0;padding:0;border:0;}\n");
		buff.append("\tbody,td{font-size:12px;}\n");
		buff.append("</style>\n");
		buff.append("</head>\n");
		buff.append("<body>\n");
		buff.append("<table width=\""+pageWidth+"px\" height=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr><td valign=\"top\">");
		return buff.toString();
	}
	
	/**
	 * 生成js资源文件header头
	 * @param resInfo 资源信息
	 * @return
	 */
	public String generateJSHeader(Map<String,String> resInfo) {
		// Keys are matched by substring, so any key containing ".js" becomes a script tag. The map
		// values are ignored.
		if(resInfo==null)
			return "";
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String, String> res: resInfo.entrySet()){
			String key = res.getKey();
			if(key.indexOf(".js")!=-1){
				sb.append("<script src='"+key+"' type=\"text/javascript\"></script>\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 生成css文件header头
	 * @param resInfo 资源信息
	 * @return
	 */
	public String generateCSSHeader(Map<String,String> resInfo) {
		// Same as generateJSHeader, but each key containing ".css" becomes a stylesheet link.
		if(resInfo==null)
			return "";
		
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String, String> res: resInfo.entrySet()){
			String key = res.getKey();
			if(key.indexOf(".css")!=-1){
				sb.append("<link href='"+key+"' type=\"text/css\" rel=\"stylesheet\">\n");
			}
		}
		return sb.toString();
	}
	
}

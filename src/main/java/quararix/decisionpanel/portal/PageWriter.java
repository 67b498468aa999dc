/*
 * Builds the HTML for a portal page and streams it to a Writer, filling the page's numbered layout
 * slots with dashlet markup. The page table comes from one of three sources: a JSON grid turned
 * into table cells by generateLayout, a stored HTML string, or a template file under /vision/. A
 * header row from the page's extended JSON is placed inside the table. writePageLayout assigns
 * each dashlet to a slot and resolves public parameter values. It then writes the markup up to
 * each slot's opening tag, hands that slot's dashlets to writeSlotContent, and repeats until the
 * markup ends. processTableHeight drops fixed row and table heights when any dashlet asks for
 * automatic height.
 */
package quararix.decisionpanel.portal;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.export.page.Page;
import quararix.decisionpanel.parameter.OutputPageParameter;
import quararix.framework.FrameworkConfiguration;
import quararix.freequery.client.simplereport.PublicParameter;
import quararix.freequery.client.simplereport.WriterUtils;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.util.StringUtil;

public class PageWriter {
	private static final Logger log = Logger.getLogger(PageWriter.class);
	/**
	 * Incremented only when neither license map entry is found, because the && in generateLayout
	 * short-circuits.
	 */
	private static volatile int pageCount = 0; 
	public static boolean __Portlet_is_hybrid() {
		return true;
	}
	
	public static boolean __QueryView_is_hybrid() {
		return true;
	}
	
	public static boolean __Chart_is_hybrid() {
		return true;
	}	
	
	/**
	 * Turns the JSON grid in layoutString ("layout" holds rows of cell objects, with an optional
	 * "rowHeight" array) into nested tables, giving each kept cell bofid layout0, layout1 and so
	 * on in row-major order.
	 */
	private static String generateLayout(PageBO pageBO, String layoutString) {
		JSONObject layoutObj = new JSONObject(layoutString);
		JSONArray layout = layoutObj.getJSONArray("layout");
		
		StringBuffer html = new StringBuffer();
		html.append("<table width='100%' height='100%'  border='0' cellspacing='0' cellpadding='0' valign='top' ");
		Integer portal = (Integer)FrameworkConfiguration.getInstance().getLicenseMap().get(1587936193);		
		if(portal == null)
			portal = (Integer)FrameworkConfiguration.getInstance().getLicenseMap().get(821233390);
		// With no license entry, every thirteenth call to reach this test adds a red border and
		// sets the system property; a SecurityException from setProperty is swallowed.
		if(portal == null && ++pageCount % 13 == 0){
			html.append("style='border: 5px solid red'");
			try {
				System.setProperty("quararix.portal", "false");
			} catch (SecurityException e) {
			}			
		}
		html.append(">");
		html.append(generatePortalHeader(pageBO));
		html.append("<tr class='outer_param_panel_tr' >");
		html.append("<td>");
		html.append("<table width='100%' border='0' cellspacing='0' cellpadding='0' valign='top' >");//begin paramPanelTr
		html.append("<tr id = 'paramPanelTr'>");
		// The parameter panel cell spans as many columns as the first grid row has cells, and it
		// is written only when that row is non-empty.
		if(layout.length() > 0 && ((JSONArray)layout.get(0)).length() > 0){
			html.append("<td width=100% colspan='"+((JSONArray)layout.get(0)).length() + "' align='center' bofid='paramPanel'></td>");
		}
		html.append("</tr>");
		html.append("</table>");//end paramPanelTr
		html.append("</td>");
		html.append("</tr>");
		html.append("<tr height='100%'>");
		html.append("<td>");//begin layout_tb
		html.append("<div class='_viewdiv' id='_viewdiv_' style='width: 100%; height: 100%;'>");//begin _viewdiv
		html.append("<table width='100%' height='100%' border='0' cellspacing='1' cellpadding='1' valign='top'>");
		int id = 0;
		JSONArray rowHeight = new JSONArray();
		if(layoutObj.has("rowHeight"))
			rowHeight = layoutObj.getJSONArray("rowHeight");
		for(int i=0; i<layout.length(); i++){
			JSONArray row = layout.getJSONArray(i);
			// The division is between ints, so three rows give 100/3 = 33 and a height of "33%"; a
			// non-empty rowHeight entry for the row replaces it.
			String height = String.valueOf(Math.round(100/layout.length())) + "%";
			if(!rowHeight.isEmpty() && rowHeight.length() > i){
				String rheight = rowHeight.getString(i);
				if(!"".equals(rheight))
					height = rheight;
			}
			html.append("<tr height='").append(height).append("'>");
			for(int j=0; j<row.length(); j++){
				JSONObject col = row.getJSONObject(j);
				// Cells with colspan or rowspan "0" produce no td and use up no slot number, so
				// slot numbers stay consecutive.
				if("0".equals(col.get("colspan").toString())||(col.has("rowspan")&&"0".equals(col.get("rowspan").toString())))
					continue;
				// The cell's "name" holds its width percentage once "&nbsp;" is stripped; an empty
				// name is computed only in the first row, and later rows then get an empty width
				// attribute.
				String width = (String)col.get("name");
				width= width!=null ? width.replaceAll("&nbsp;", ""):"";
				if("".equals(width)){
					if(i==0){
						int colNum = Integer.parseInt("" + col.get("colspan"));
						// Integer division comes before the multiply: with 3 cells and colspan 2
						// this gives 33*2 = "66%", and with 4 cells and colspan 2 it gives "50%".
						width = String.valueOf(Math.round(100/row.length() * colNum)) + "%";
					}
				}
				else{
					width = width + "%";
				}
				html.append("<td valign='top' width='").append(width).append("' colspan='").append(col.get("colspan"));
				if(col.has("rowspan")){
					html.append("' rowspan='").append(col.get("rowspan"));
				}
				html.append("' bofid='layout").append(id).append("'></td>");
				id++;
			}
			html.append("</tr>");
		}
		html.append("</table>");
		html.append("</div>");//end _viewdiv
		html.append("</td>");
		html.append("</tr>");
		html.append("</table>");
		return html.toString();
	}
	
	/**
	 * Returns without output for an empty pageId; otherwise it writes the layout that Page builds
	 * for the page, and isPublic is not read.
	 */
	public static void writePageLayout2(String pageId,boolean isPublic,HttpServletRequest req,Writer out) throws Exception{
		if("".equals(pageId))
			return;
		PageBO pageBO = PortalModule.getInstance().getPageBOEx(pageId, false);
		Page page = new Page(pageBO,1024);
		String layout =page.getLayout(null,req);
		out.write(layout);
	}
	
	public static void writePageLayout(String pageId, boolean isPublic,  
			HttpServletRequest req, Writer out, String clientId,String paramsByUrl,String browserType) throws IOException{
		if("".equals(pageId))
			return;
        //1.判别页面是否已经保存到服务器   是：读取服务器的用户缓存  否：用户再次登录  否：走常规的获取布局
		StringBuffer sb = new StringBuffer();
		
		PageBO pageBO = null; 
		// A PageBO kept in the session under clientId takes precedence over the copy loaded by
		// pageId.
		if(null  != clientId && !"".equals(clientId)){
			pageBO = (PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(clientId);
		}
		if(null == pageBO){
			pageBO = PortalModule.getInstance().getPageBOEx(pageId, false);
		}
		ILayout layout = null;
		List dashletLayoutInfoList = null;
		
		if(isPublic){
			layout = pageBO.getPublicLayout();
			dashletLayoutInfoList = pageBO.getPublicDashletLayout();
		}
		
		// The public layout is kept only when isPublic is set and the page has a public dashlet
		// layout list; in every other case the private layout and list are used.
		if(null == dashletLayoutInfoList){
			layout = pageBO.getPrivateLayout();
			dashletLayoutInfoList = pageBO.getPrivateDashletLayout();
		}
		
		String layoutContentHtml = "";
		if(layout != null && layout.getLayoutContent() != null && !"".equals(layout.getLayoutContent())){
			//css布局处理方案   
			String layoutContent = layout.getLayoutContent();
			String layoutType = layout.getType();
			if(layoutType.equals("html")){
				layoutContentHtml = layout.getLayoutContentString();
			}
			else{
				layoutContentHtml = generateLayout(pageBO,layoutContent);
				//自适应高度
				layoutContentHtml = processTableHeight(pageBO,layoutContentHtml);
			}
		}
		else{
			String layoutUrl = "";
			if(layout != null && layout.getUrl() != null && !"".equals(layout.getUrl())){
				layoutUrl = layout.getUrl();
			}else{
				layoutUrl = "layout/1_columns.html";
			}
			layoutUrl = "/vision/" + layoutUrl;
			layoutContentHtml = WriterUtils.loadFile(req, layoutUrl);
			// The header row goes right after the first ">" of the template, which places it
			// inside the template's opening tag.
			int tableTagIndex = layoutContentHtml.indexOf(">") + 1;
			layoutContentHtml = layoutContentHtml.substring(0, tableTagIndex)+
								generatePortalHeader(pageBO)+
								layoutContentHtml.substring(tableTagIndex);
			layoutContentHtml = processTableHeight(pageBO,layoutContentHtml);
						
		}

		
		//设置layoutContentHtml标签样式table-layout:fixed
		StringBuffer layoutContentHtmlbf = new StringBuffer(layoutContentHtml);
		int insIndex = layoutContentHtmlbf.indexOf(">");
		int styleIndex = layoutContentHtmlbf.indexOf("style");
		if(styleIndex!=-1&&styleIndex<insIndex){
			// Adding 7 skips "style" plus "=" and the opening quote, so the rule lands at the
			// start of the existing style value; this is done only when that style appears inside
			// the first tag.
			layoutContentHtmlbf.insert(styleIndex + 7, "table-layout:fixed;");
		}else if(insIndex!=-1){
			layoutContentHtmlbf.insert(insIndex, " style='table-layout:fixed;' ");
		}
		
		sb.append(layoutContentHtmlbf);
		
		int soltCount = 0;
		// Counts consecutive slot numbers from 0 whose "layoutN" text appears anywhere in the
		// markup; counting stops at the first missing number.
		while(sb.indexOf("layout"+soltCount) != -1){
		    soltCount ++;
		}

		//每一个槽位输出的StringBuffer
		List<StringBuffer> soltBuffer = new ArrayList<StringBuffer>
													(soltCount);
		for (int i = 0; i < soltCount; i++) {
			soltBuffer.add(new StringBuffer());	
		}
		
		// assign dashlet to certain layout
		List<IDashlet>[] layoutMap = (List<IDashlet>[]) new List[soltCount];
		int dashletCount = pageBO.getDashletInfo().size();
		int layoutCount = dashletLayoutInfoList.size();
		boolean[] addedDashlets = new boolean[dashletCount];
		for (int i=0; i <layoutCount; i++) {
			IUserDashletLayout userLayout = (IUserDashletLayout) dashletLayoutInfoList.get(i);
			for (int j=0; j<dashletCount; j++) {
				IDashlet dashlet = pageBO.getDashletInfo().get(j);
				String dashletId = dashlet.getId();
				boolean found = userLayout.getDashletId().equals(dashletId);
				// a layout without numbered slots shows no dashlets
				if(found && soltCount > 0){	
					int slotIndex = userLayout.getLayoutPosition();
					// An out-of-range position goes to the last slot, so position 7 with 5 slots
					// lands in slot 4.
					if(slotIndex < 0 || slotIndex >=soltCount){
						slotIndex = soltCount - 1;
					}
					List<IDashlet> dashletList = layoutMap[slotIndex];
					if(null == dashletList){
						dashletList = new ArrayList<IDashlet>();
						layoutMap[slotIndex] = dashletList;
					}
					dashletList.add(dashlet);
					addedDashlets[j] = true;
				}
			}
		}
		// handle dashlet not in layout, real orphans
		for (int j=0; j<dashletCount; j++) {
			// Dashlets that no layout entry placed are added to the last slot, after those placed
			// there by position.
			if (!addedDashlets[j] && soltCount > 0) {
				IDashlet dashlet = pageBO.getDashletInfo().get(j);
				int slotIndex = soltCount - 1; // last position
				List<IDashlet> dashletList = layoutMap[slotIndex];
				if(null == dashletList){
					dashletList = new ArrayList<IDashlet>();
					layoutMap[slotIndex] = dashletList;
				}
				dashletList.add(dashlet);		
				addedDashlets[j] = true;
			}
		}
		
		Map<String,PublicParameter> paramMapByUrl = new HashMap<String,PublicParameter>();	
		
		// The URL parameters form a JSON array of {name, value, displayValue}; a missing key
		// becomes "", and a later entry with the same name replaces an earlier one.
		if(!StringUtil.isNullOrEmpty(paramsByUrl) && !"null".equals(paramsByUrl)){
			JSONArray ja = JSONArray.fromString(paramsByUrl);
			for(int i=0;i<ja.length();i++){
				JSONObject jo =  ja.getJSONObject(i);
				String name = "";
				String value = "";
				String displayValue = "";
				if(jo.has("name"))
					name = jo.getString("name");
				if(jo.has("value"))
					value = jo.getString("value");
				if(jo.has("displayValue"))
					displayValue = jo.getString("displayValue");
				PublicParameter pp = new PublicParameter(name,"PARAM",value,displayValue);
				paramMapByUrl.put(name, pp);
			}
		}
				
		//collect public params
		int beginIdx = 0;
		List<? extends IPageParam> pageParamConfig = pageBO.getParamList();
		
		List<OutputPageParameter> publicParam = (List<OutputPageParameter>)pageBO.getPublicParamList();
		List<JSONObject> publicParamAndReport = new ArrayList<JSONObject>();
		if(null != publicParam){
			for (OutputPageParameter pageParam : publicParam) {
				JSONObject paramInfo = new JSONObject();	
				
				String pName = pageParam.getName();	
				String pValue = pageParam.getValue();
				String pDisValue = pageParam.getDisplayValue();
				
				//优先级url->配置态
				if(paramMapByUrl.keySet().contains(pName)){
					pValue = paramMapByUrl.get(pName).realValue;
					pDisValue = paramMapByUrl.get(pName).displayValue;
				}
				paramInfo.put("name", pName);
				paramInfo.put("value", pValue);
				paramInfo.put("displayValue", pDisValue);
				String reportIds = "";
				String privateParamIds = "";
				boolean isInParamGroup=false;
				// PARAMGROUP entries switch the grouping: each one starts a group that matches
				// only if its name equals pName. Public2 parameters after a matching group and
				// before the next group are attached. Two such parameters p1 on d1 and p2 on d2
				// give reportIds "d1,d2," and privateParamIds ",p1,,p2,".
				for (IPageParam param : pageParamConfig) {
					if("PARAMGROUP".equals(param.getType())){
						isInParamGroup=pName.equals(param.getName());
						continue;
					}
					if(param.getPublic2()&&isInParamGroup == true){
						String reportId = param.getDashletId();
						reportIds = reportIds + reportId + ",";
						privateParamIds = privateParamIds + "," + param.getName() + ",";
					}
				}
				paramInfo.put("reportIds", reportIds);
				paramInfo.put("privateParamIds", privateParamIds);
				publicParamAndReport.add(paramInfo);
			}
		}
		
		sb = fixedWidth(soltCount, layoutMap, sb);
		
		req.setAttribute("pageId",pageId);
		
		// Slots are written in ascending number, and each slot's marker must come after the
		// previous slot's tag end, since substring fails when idx2+1 is less than beginIdx.
		for(int i=0; i<soltCount; i++){
			int idx1 = sb.indexOf("layout"+i);
			int idx2 = sb.indexOf(">", idx1);
			out.write(sb.substring(beginIdx, idx2+1));
			//写报表内容 同时得到该report的private parameter
			writeSlotContent(req, out, i, layoutMap, pageId, pageBO,browserType,publicParamAndReport);
			beginIdx = idx2+1;
		}
		out.write(sb.substring(beginIdx, sb.length()));
		
	}	
	
	/**
	 * Scans the slots until it finds a dashlet whose configured width has no "%".
	 */
	private static StringBuffer fixedWidth(int soltCount,List<IDashlet>[] layoutMap,StringBuffer sb){
		boolean fixedWidth = false;
		for(int i=0; i<soltCount; i++){
			List<IDashlet> dashletList = layoutMap[i];
			if(null == dashletList){
				continue;
			}
			for (IDashlet dashlet : dashletList) {
				DashletConfig dashletConfig = new DashletConfig(dashlet.getContent());
				if(dashletConfig.width.indexOf("%") == -1){
					fixedWidth = true;
					break;
				}
			}
			if(fixedWidth){
				break;
			}
		}
		if(fixedWidth){
			int idx1 = sb.indexOf("_viewdiv_");
			idx1 = sb.indexOf(">",idx1);
			idx1 = sb.indexOf("height=\"100%\"", idx1);
		}
		return sb;
	}
	
	/**
	 * 根据组件设置自适应高度
	 * @param pageBO
	 * @param layoutContent
	 * @return
	 */
	public static String processTableHeight(PageBO pageBO,String inLayoutContent){
		String layoutContent = inLayoutContent;
		boolean replaceHeight = false;
		List<? extends IDashlet> dashlets = pageBO.getDashletInfo();
		for (IDashlet dashlet : dashlets) {
			DashletConfig dashletConfig = new DashletConfig(dashlet.getContent());
			if(dashletConfig.isAutoHeight){
				replaceHeight = true;
				break;
			}
		}
		if(replaceHeight){
			int divStartIndex = layoutContent.indexOf("<div");
			int divEndIndex = layoutContent.indexOf("</div>");
			layoutContent = layoutContent.substring(0 , divStartIndex)+
					layoutContent.substring(divStartIndex,divEndIndex).replaceAll("<tr height=(\\S)*>","<tr>").replaceAll("height=\"100%\"", "").replaceAll("height='100%'", "")+
					layoutContent.substring(divEndIndex);
		}
		return layoutContent;
	}
	
	/**
	 * 写出门户头部参数信息
	 * @param pageBO
	 * @return
	 */
	private static String generatePortalHeader(PageBO pageBO) {
		StringBuffer sb = new StringBuffer();
		// The header HTML comes from the "headerHTML" key of the page's extended JSON.
		String extended = pageBO.getPageInfo().getExtended();
		String headerString = "";
		if(!StringUtil.isNullOrEmpty(extended)){
			JSONObject jObj = JSONObject.fromString(extended);
			if(jObj.has("headerHTML")){
				headerString = jObj.optString("headerHTML");
			}
		}
		// An empty header, or one that is only "<P>&nbsp;</P>", adds no row at all.
		if(StringUtil.isNullOrEmpty(headerString)
				|| "<P>&nbsp;</P>".equals(headerString)){
			return "";
		}else{
			sb.append("<tr>");
			sb.append("<td  bofid='portalHeader'>");
			sb.append(headerString);
			sb.append("</td>");
			sb.append("</tr>");
			return sb.toString();
		}
		
	}

	/**
	 * Writes each dashlet in the slot inside a frameDiv sized from its config, in the order the
	 * dashlets were assigned; a slot with no list writes nothing.
	 */
	protected static void writeSlotContent(HttpServletRequest req,Writer out, int slotIndex, List<IDashlet>[] layoutMap, String pageId, PageBO pageBO, String browserType, List<JSONObject> publicParam) throws IOException{
		List<IDashlet> dashletList = layoutMap[slotIndex];
		if(null == dashletList){
			return;
		}
		// A size ending in a digit is a bare number and gets "px"; values such as "50%" pass
		// through unchanged.
		Pattern pat = Pattern.compile("\\d$");
		for (IDashlet dashlet : dashletList) {
			String queryId = null;
			Matcher matcher = QUERY_ID.matcher(dashlet.getContent());
			if(matcher.find())
				queryId = matcher.group(1);
			DashletConfig dashletConfig = new DashletConfig(dashlet.getContent());
			String width = dashletConfig.width;
			String height = dashletConfig.height;
			if(pat.matcher(width).find()){
				if(dashletConfig.heightOption.equals("chart")){
					// Chart dashlets get 2 extra pixels of width, so "300" becomes "302px".
					width = String.valueOf(Integer.parseInt(width)+2);
				}
				width = width + "px";
			}				
			if(pat.matcher(height).find())
				height = height + "px";
			out.append("<div class='frameDiv' name='frameDiv1' style='width :" +width+"; height:"+height+";' bofid='"+dashlet.getId() + "'>");
			DashletWriter.write(req, out, dashlet, queryId, pageId, publicParam, browserType, pageBO);
			out.append("</div>");
		}
	}
	
	/**
	 * Captures the value of the first id="..." attribute preceded by whitespace in the dashlet
	 * content, and that value is passed on as the query id.
	 */
	protected static Pattern QUERY_ID = Pattern.compile("\\s+id=\"([^\"]+)\"");
}

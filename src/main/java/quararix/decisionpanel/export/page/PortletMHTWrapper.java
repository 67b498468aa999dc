/*
 * Wraps one dashlet's HTML in a table for MHT export. With a skin, the frame comes from
 * Dashlet.html, edited to take the title and to hide the minimize and maximize buttons; without
 * one, a built-in frame is used. Positive constructor sizes give fixed pixel sizes and turn on
 * scrolling; otherwise the content is sized at 100%. wrap() collects the placeholder values,
 * Template fills them in, and the theme stylesheet is added to the caller's resource map so the
 * exporter packs it into the archive.
 */
package quararix.decisionpanel.export.page;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import quararix.GbkJsp;
import quararix.decisionpanel.export.page.layout.Template;
import quararix.decisionpanel.portal.IStyle;
import quararix.decisionpanel.portal.PortalModule;
import quararix.framework.Framework;

/**
 * 这个类是导出MHT的时候,将每个dashlet组装起票头的表格
 * 
 * 
 */
public class PortletMHTWrapper {
	
	/**
	 * portlet的宽度缩减值
	 */
	public static int PORTLET_WIDTH_MARGIN = 10;
	
	/**
	 * 默认的dashlet高度缩减值
	 */
	public static int DEFAULT_DASHLET_HEIGHT_MARGIN = 10;
	
	/**
	 * 皮肤高度
	 */
	public static int SKIN_HEIGHT = 33;
	
	/**
	 * These sizes reach the output only when givenFixedSize is set.
	 */
	private int width = 300;
	private int height = 300;
	private boolean givenFixedSize = false;
	//自动显示滚动条
	private boolean needAutoOverflow = false;
	
	public PortletMHTWrapper() {
	}
	
	
	/**
	 * Both sizes must be positive. Otherwise the wrapper keeps 100% sizing and no auto overflow.
	 */
	public PortletMHTWrapper(int width, int height) {
		if(width > 0 && height > 0){
			this.width = width;
			this.height = height;
			givenFixedSize = true;
			needAutoOverflow = true;
		}
	}
	

	
	/**
	 * 将portlet的html包装成带皮肤的表格
	 */
	public String wrap(Map<String,String> fileSourceInfo,String portletHTML,String dashletTitle){
		return wrap(fileSourceInfo,portletHTML,dashletTitle,true);
	}
	
	public String wrap(Map<String,String> fileSourceInfo,String portletHTML,String dashletTitle,boolean showSkin){
		String styleUrl = "";
		try {
			IStyle style = PortalModule.getInstance().getCurrentUserStyle();
			styleUrl = style.getUrl();
		} catch (Exception e) {
			// Used when the current user's style cannot be looked up.
			styleUrl = "themes/default/";
		}
		
		
		// The empty value makes the exporter place this stylesheet at its default location.
		fileSourceInfo.put(styleUrl + "css/default__top.css", "");
		Map<String,String> content = new HashMap<String,String>();
		if(showSkin){
			content.put("${title}", dashletTitle);
		}
			
		
		//给出的宽度很确定，所以指定宽度
		if(givenFixedSize){
			// For example, 400x300 with a skin gives a width of 390 and a height of 267 (300 minus
			// SKIN_HEIGHT 33).
			content.put("${width}", String.valueOf(width - PORTLET_WIDTH_MARGIN));
			int tHeight = height;
			if(showSkin){
				tHeight = height - SKIN_HEIGHT;
			}
			content.put("${height}", String.valueOf(tHeight));
		}else{
			content.put("${width}", "100%");
			content.put("${height}", "100%");
		}
		
		
		// Can also be turned on through the setter without fixed sizes.
		if(needAutoOverflow){
			content.put("${overflow_style}", "overflow:auto");
		}
		content.put("${portlet}", portletHTML);
		
		if(showSkin){
			//有皮肤的情况
			try {
				String html = this.loadFile("/vision/js/bof/decisionpanel/Portal/Dashlet/Dashlet.html");
				StringBuffer sb = new StringBuffer(html);
				
				if(sb.indexOf("dashletTitle") != -1){
					// Puts ${title} right after the closing ">" of the tag that contains
					// dashletTitle.
					int i = sb.indexOf(">", sb.indexOf("dashletTitle")) + 1;
					sb.insert(i, "${title}");
				}
				
				if(sb.indexOf("bofid='min'") != -1){
					// The offset of 7 skips "style" plus the equals sign and the opening quote, so
					// display:none; is put at the start of the existing style value.
					int i = sb.indexOf("style", sb.indexOf("bofid='min'")) + 7;
					sb.insert(i, "display:none;");
				}
				
				
				if(sb.indexOf("bofid='max'") != -1){
					int i = sb.indexOf("style", sb.indexOf("bofid='max'")) + 7;
					sb.insert(i, "display:none;");
				}
				
				String table = "bofid=\"dashletTable\"";
				
				int tableStyleIndex = sb.indexOf("style", sb.indexOf(table)) +"style".length();
				
				int tableStyleStart = sb.indexOf("\"", tableStyleIndex) + 1;
				
				// The end quote is searched for from past the opening quote, and the whole old
				// style value is replaced.
				int tableStyleEnd = sb.indexOf("\"", tableStyleIndex+3);
				
				sb.replace(tableStyleStart, tableStyleEnd, "height:100%;");
				
				
				String cont = "bofid=\"dashletContent\"";
				int contentStyleIndex = sb.indexOf("style", sb.indexOf(cont)) +"style".length();
				
				int contentStyleStart = sb.indexOf("\"", contentStyleIndex) + 1;
				
				int contentStyleEnd = sb.indexOf("\"", contentStyleIndex+3);
				
				sb.replace(contentStyleStart, contentStyleEnd, "width:${width};height:${height};${overflow_style};");
				
				// The content div goes right after the ">" that ends the dashletContent tag.
				int i = sb.indexOf(">", sb.indexOf(cont));
				
				String div = "\n\t\t\t<div class=\"_contentDiv\" style=\"WIDTH: 100%; HEIGHT: 100%\" BOFID=\"_contentDiv\" VALIGN=\"top\">${portlet}</div>";
				
				sb.insert(i+1,div);
				
				// The template is built from the edited text on every call, because the edits are
				// applied to freshly loaded markup each time.
				Template template = new Template(sb.toString());
				return template.compile(content);
			} catch (IOException e) {
				e.printStackTrace();
				// Any IOException while loading or editing the skin gives the dashlet without its
				// skin.
				return noSkinTemplate.compile(content);
			}
		}else{
			return noSkinTemplate.compile(content);
		}
	}
	
	/**
	 * 装载文件并返回字符串
	 */
	public String loadFile(String fileName) throws IOException {
		ByteArrayOutputStream out = null;
		InputStream stream = null;
		// The resource locator is tried first, then the web application's servlet context.
		if (GbkJsp.resourceLocator != null) {
			stream = GbkJsp.resourceLocator.getResourceAsStream(fileName);
		}
		if (stream == null) {
			// 去默认的web中获取
			ServletContext context = Framework.getInstance()
					.getServletContext();
			stream = context.getResourceAsStream(fileName);
		}
		if (stream != null) {
		    try{
			out = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int readed;
			while ((readed = stream.read(buff)) > 0)
				out.write(buff, 0, readed);

			// The bytes are decoded with the platform default charset.
			return out.toString();
		    }finally{
		    	try{
		    		out.close();
		    	}catch (Exception e) {}
		    	
		    	try{
		    		stream.close();
		    	}catch (Exception e) {}
		    }
		}
		// A missing file is an IOException, so wrap() falls back to the dashlet without its skin.
		throw new FileNotFoundException(fileName);
	}
	
	/**
	 * Uses the same placeholders as the skinned frame, but has no ${title}.
	 */
	private static String NO_SKIN_HTML_TEMPLATE = "\n" 
		+"<table bofid=\"dashletFrame\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n"

		//Center Row
		+"<tr>\n"
		+"\t\t<td valign=\"top\" bofid=\"dashletCenterCenterTd\">\n"
		+"\t\t\t<div bofid=\"dashletContent\" valign=\"top\" style=\"width:${width};height:${height};${overflow_style};\">\n"
        +"                <div class=\"_contentDiv\" style=\"WIDTH: 100%; HEIGHT: 100%\" BOFID=\"_contentDiv\" VALIGN=\"top\">${portlet}</div>\n" 
		+"\t\t\t</div>\n"
		+"\t\t</td>\n"
		+"</tr>\n"

		//Bottom Row
		+"\t<tr height=3px bofid=\"dashletBottomSpaceTr\">\n"
		+"\t\t<td></td>\n"
		+"\t</tr>\n"
		+"</table>";

	/**
	 * Parsed once and shared by every instance.
	 */
	private static Template noSkinTemplate = new Template(NO_SKIN_HTML_TEMPLATE);


	public boolean isNeedAutoOverflow() {
		return needAutoOverflow;
	}


	public void setNeedAutoOverflow(boolean needAutoOverflow) {
		this.needAutoOverflow = needAutoOverflow;
	}
	
}

/*
 * Packs a dashboard page into one MHT archive, a MIME multipart/related message. export() resets
 * the message, reads the page width from the request and has Page render the HTML, which also
 * fills resInfo with the resources that HTML uses. write() then adds the HTML as the first part
 * and one part per resource, and serializes the message. Chart markup is turned into PNG parts by
 * getChartBodyPart, and static files are read into parts by getFileBodyPart. The message and
 * multipart are instance state that init() creates, so write() needs init() to have run first.
 */
package quararix.decisionpanel.export.page;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.imageio.ImageIO;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.export.page.layout.AbstractLayout;
import quararix.decisionpanel.portal.IDashlet;
import quararix.decisionpanel.portal.PageBO;
import quararix.extension.Extension;
import quararix.extension.ExtensionManager;
import quararix.util.ExportType;
import quararix.util.FusionChartUtil;
import quararix.util.StringUtil;

/**
 * 仪表盘导出到MHT格式文件
 *
 */
public class PageMHTExporter extends AbstractPageExporter {
	
	/**
	 * A message with no mail session, used only as a container so the multipart can be serialized
	 * with its headers.
	 */
	private MimeMessage mimeMessage = null;
	
	private MimeMultipart mimeContent = null;
	
	/**
	 * Keys are relative resource names. Values are a content location, inline SVG or canvas chart
	 * markup, or empty; write() picks the kind of part from the value.
	 */
	private Map<String,String> resInfo = new HashMap<String, String>();
	
	public void init(){

		//创建邮件对象
		mimeMessage = new MimeMessage((Session)null);
		// The "related" subtype lets the HTML's references resolve to sibling parts through their
		// Content-Location headers.
		mimeContent = new MimeMultipart("related");
		try {
			mimeMessage.setContent(mimeContent);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public ExportType getExportType() {
		return ExportType.MHT;
	}
	
	@Override
	public void export(HttpServletRequest request, OutputStream os, PageBO pageBO) throws Exception{
		
		// Creates a fresh message and multipart, so parts from an earlier export on this instance
		// are not written again.
		this.init();
		// A missing or non-numeric parameter gives AbstractLayout.DEFAULT_PAGE_WIDTH.
		int pageWidth = formatPageWidth(request.getParameter("pageWidth"));
		Page page = new Page(pageBO, pageWidth);
		String htmlContent = page.getHtml(resInfo,request);
		write(htmlContent, resInfo, os);
	}

	/** Writes the HTML as the page of an MHT file whose other parts are the resources that resInfo names. */
	public void write(String htmlContent, Map<String,String> resInfo, OutputStream os) throws Exception {
		try {
			
			MimeBodyPart part;
			part = new MimeBodyPart();
			part.addHeader("Content-Type", "text/html;charset=UTF-8");
			part.setHeader("Content-Location", "http://localhost:8080/quararix/vision/Export.html");
			part.setContent(htmlContent, "text/html;charset=UTF-8");
			// The HTML goes in first because multipart/related treats the first part as the root
			// document by default.
			this.mimeContent.addBodyPart(part);
			
			for(Map.Entry<String, String> fileSource:resInfo.entrySet()){
				String url = fileSource.getKey();
				String contentLocation = fileSource.getValue();
				MimeBodyPart filePart = null;
				try {
					if(!StringUtil.isNullOrEmpty(contentLocation)){
						try{
							// Values that look like chart markup are rasterized. If that throws,
							// the entry is handled as a plain file instead.
							if(contentLocation.startsWith("<svg") || contentLocation.contains("<canvas "))
								filePart = getChartBodyPart(url, contentLocation);
						}catch (Exception e) {
								filePart = getFileBodyPart(url, contentLocation);
						}
					}else{
						// With an empty value, getFileBodyPart uses a default location built from
						// the file name.
						filePart = getFileBodyPart(url, contentLocation);
					}
					
					// getFileBodyPart returns null for extensions that getContentType does not
					// know, and such resources are left out.
					if(filePart != null){
						this.mimeContent.addBodyPart(filePart);
					}
				} catch (MessagingException e) {
					// A MessagingException or IOException for one resource is printed and the loop
					// goes on to the next resource.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// Calls CanvasContextBuilder.clearImage by reflection, after every chart part has
				// been built. Any failure, including the class being absent, is ignored.
				Class.forName("quararix.chart.export.CanvasContextBuilder").getMethod("clearImage").invoke(null);
			}catch(Exception e){
				
			}
			
			// Writes the headers and every part added above to the caller's stream.
			mimeMessage.writeTo(os);
			
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text after the last slash, for example "a/b/TwoCol" gives "TwoCol". With no
	 * slash, lastIndexOf is -1 and the whole string comes back.
	 */
	public String getLayoutName(String layoutUrl){
		if(layoutUrl == null){
			return null;
		}
		return layoutUrl.substring(layoutUrl.lastIndexOf("/") + 1);
	}
	
	/**
	 * For example, position 2 gives "layout2".
	 */
	public String getLayoutSlotName(int layoutPosition){
		return "layout" + layoutPosition;
	}
	
	/**
	 * Returns the first dashlet whose id equals dashletId, or null when the list is null or
	 * nothing matches.
	 */
	public IDashlet findFirstDashlet(List<? extends IDashlet> dashletInfo, String dashletId){
		if(dashletInfo == null){
			return null;
		}
		
		for(IDashlet dashlet : dashletInfo){
			if(dashlet.getId().equals(dashletId)){
				return dashlet;
			}
		}
		return null;
	}

	/**
	 * Returns null before any lookup when the extension is unsupported. Otherwise it reads
	 * "/vision/" plus the name from the servlet context, then from each extension in list order
	 * until one returns a stream. If none does, it throws IllegalArgumentException.
	 */
	public MimeBodyPart getFileBodyPart(String fileName, String contentLocation) throws MessagingException, IOException{
		//创建多种邮件存储结构
		MimeBodyPart part = new MimeBodyPart();
		
		//创建内容
		String contentType = this.getContentType(fileName);
		if(StringUtil.isNullOrEmpty(contentType)){
			return null;
		}
		String defaultContentLocation = "http://localhost:8080/quararix/vision/" + fileName;
		
		part.setHeader("Content-Type", contentType);
		part.setHeader("Content-Location", StringUtil.isNullOrEmpty(contentLocation) ? defaultContentLocation : contentLocation);
		
		InputStream is = DecisionPanelModule.getInstance().getStateModule().getSession().getServletContext().getResourceAsStream("/vision/" + fileName);
		if(is == null){
			List<Extension> extensionList = ExtensionManager.getInstance().getExtensions();
			for(Extension extension : extensionList){
				if(extension != null){
					is = extension.getResourceAsUTF8Stream("/vision/" + fileName);
					if(is != null)
						break;
				}
			}
		}
		
		if(is == null){
			throw new IllegalArgumentException("Stream is null " + fileName);
		}
		
		//css文件中出现“\t”时转换为空格
		if(fileName.endsWith("css")){
			String css = IOUtils.toString(is);
			css = css.replaceAll("\t", "    ");
			is = new ByteArrayInputStream(css.getBytes());
		}
		
		// ByteArrayDataSource reads the whole stream into memory, so the part no longer depends on
		// the open stream.
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(is, contentType)));
		return part;
	}
	
	/**
	 * Matches the suffix, case-sensitively. Null, empty or unlisted names give "", which callers
	 * treat as unsupported.
	 */
	public String getContentType(String relativeUrl){
		if(StringUtil.isNullOrEmpty(relativeUrl)){
			return "";
		}
		String contentType = "";
		if(relativeUrl.endsWith(".js")){
			contentType = "text/javascript;charset=UTF-8";
		}else if(relativeUrl.endsWith(".css")){
			contentType = "text/css;charset=UTF-8";
		}else if(relativeUrl.endsWith(".gif")){
			contentType = "image/gif";
		}else if(relativeUrl.endsWith(".swf")){
			contentType = "application/x-shockwave-flash";
		}else if(relativeUrl.endsWith(".png")){
			contentType = "image/png";
		}
		return contentType;
	}
	
	/**
	 * For example, "1024" gives 1024. Both null and "abc" make parseInt throw
	 * NumberFormatException, which leaves the default width.
	 */
	public int formatPageWidth(String pageWidth) {
		int ret = AbstractLayout.DEFAULT_PAGE_WIDTH;
		try {
			ret = Integer.parseInt(pageWidth);
		} catch (NumberFormatException e) {
			//ignore
		}
		return ret;
	}
	
	public MimeBodyPart getChartBodyPart(String fileName, String chartSvg) throws MessagingException, IOException{
		MimeBodyPart part = new MimeBodyPart();
		ByteArrayOutputStream baos = null;
		BufferedImage img = null;
		// Placeholder charts carry only their size. For width="400" height="300" the localized
		// "Nodata" text is drawn at 400x300, and a missing attribute leaves -1. A non-integer
		// value such as "100%" makes parseInt throw, and write() then falls back to a file part.
		if(chartSvg.startsWith("<svg nodata=")){
			int width = -1;
			int height = -1;
			Pattern pw = Pattern.compile("\\bwidth=\"(.+?)\"");
			Pattern ph = Pattern.compile("\\bheight=\"(.+?)\"");
			Matcher m = pw.matcher(chartSvg);
			if(m.find()){
				width = Integer.parseInt(m.group(1));
			}
			m = ph.matcher(chartSvg);
			if(m.find()){
				height = Integer.parseInt(m.group(1));
			}
			img = FusionChartUtil.drawStringToImage(StringUtil.getLanguageValue("Nodata"), width, height);
		}else{
			try {
				// Tries CanvasContextBuilder.getImage(markup, false) by reflection first. Errors
				// are logged, and a null result falls back to FusionChartUtil.svgToImage.
				img = (BufferedImage)Class.forName("quararix.chart.export.CanvasContextBuilder").getMethod("getImage",String.class,boolean.class).invoke(null, chartSvg,false);
			} catch (Exception e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
			}
			
			if(img == null){
				img = FusionChartUtil.svgToImage(chartSvg);
			}
		}
		if(img != null){
			baos = new ByteArrayOutputStream();
			// The image is always encoded as PNG, but the part's content type still comes from the
			// extension of fileName.
			ImageIO.write(img, "png", baos);
		}
    	
    	byte[] buff = baos.toByteArray();
    	InputStream is = new ByteArrayInputStream(buff);
    	String contentType = getContentType(fileName);
    	String defaultContentLocation = "http://localhost:8080/quararix/vision/" + fileName;
    	
    	part.setHeader("Content-Type", contentType);
		// Always uses the default location built from fileName, because the map value here is
		// markup, not a location.
		part.setHeader("Content-Location", defaultContentLocation);
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(is, contentType)));
    	return part;
	}
	
}

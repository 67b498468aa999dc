/*
 * Builds an animated GIF from the dashboard's chart SVGs, with one frame per SVG. export reads the
 * size, background, frame headers and delay from the chartDataInfo JSON parameter. It renders each
 * SVG, or uses a blank image when data is missing, and hands the frame to addInfosToImage, which
 * stacks header lines above it and tail lines below. getShowValues reads the dashboard's extended
 * configuration XML to decide whether headers and tails are drawn. The finished frames are
 * streamed to the response.
 */
package quararix.decisionpanel.export;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.freequery.report.ReportParameterBO;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.util.CommonUtil;
import quararix.util.ExportType;
import quararix.util.FusionChartUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;
import quararix.util.animatedgif.AnimatedGifUtil;

public class AnimatedGIFExporter extends AbstractExporter {
	private static final Logger log = Logger.getLogger(JPEGExporter.class);

	@Override
	public ExportType getExportType() {
		return ExportType.ANIMATEDGIF;
	}

	@Override
	public void export(HttpServletRequest request,HttpServletResponse response, DashboardBO dashboard) throws IOException 
	{
		request.getParameter("headerText");
		String tailText = request.getParameter("tailText");
		String chartDataInfo = request.getParameter("chartDataInfo");
		int delay = 1;
		List<ReportParameterBO> params = dashboard.getParams().toList();
		String paramText = "";
		Set<String> aliases = new HashSet<String>();
		boolean[] showValues = getShowValues(dashboard);
		Locale locale = CommonUtil.getInstance().getUserLocale(request);
		// Only parameters with a referenced parameter count, and each alias is counted once. An
		// entry reads as the alias, a localized colon, then the display value (or the raw value if
		// the display value is empty), followed by two spaces.
		for (ReportParameterBO param : params) {
			if (null != param.getReferencedParameter()) {
				// 如果有多个别名一样的参数，那么只拿一个
				if (aliases.add(param.getAlias())) {
					String value = StringUtil.isNullOrEmpty(param
							.getDisplayValue()) ? param.getValue() : param
							.getDisplayValue();
					paramText += param.getAlias()
							+ StringUtil.replaceLanguage("${Colon}",locale) + value;
					paramText += "  ";
				}
			}
		}

		int width = 300;
		int height = 300;
		JSONObject json = new JSONObject(chartDataInfo);
		// data中存放的是每个图表的数据
		List<String> data = dashboard.getSvgs();
		JSONArray headers = json.has("mapAnimationHeader") ? json
				.getJSONArray("mapAnimationHeader") : null;
		String bgcolor = json.has("bgcolor") ? json.getString("bgcolor") : null;
		width = json.has("width") ? json.getInt("width") : width;
		height = json.has("height") ? json.getInt("height") : height;
		// freq is in milliseconds and is divided as an integer. For example, 2500 gives 2 and any
		// value under 1000 gives 0. Without freq the delay stays 1.
		delay = json.has("freq") ? json.getInt("freq") / 1000 : delay;
		// 每一个数据前面都会有一个headers的元素
		if (headers == null || headers.length() == 0) {
			// A single empty header keeps the headers array non-null. An empty header text means
			// addInfosToImage adds no header lines.
			headers = JSONArray.fromString("[\"\"]"); // 此处必须转换成JSONArray
		}
		int len = data.size();
		BufferedImage[] images = new BufferedImage[len];
		// Each index is filled on its own, so the reverse walk still leaves the frames in list
		// order.
		for (int i = len - 1; i >= 0; i--) {
			String svgData = data.get(i);
			if (StringUtil.isNullOrEmpty(svgData)) {
				log.warn("missing chart data.");
				// 为了防止在后续的处理中出现问题，所以这里添加一个空白的图片
				images[i] = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB);
			} else {
				// 将SVG转成image
				images[i] = FusionChartUtil.StringToImage(svgData, bgcolor,
						width, height);
			}
			// 将原始的image加上上方的标题以及下方的标题
			images[i] = addInfosToImage(images[i], paramText,
					headers.optString(i), tailText, showValues);
		}
		
		try {
			AnimatedGifUtil.generateAnimatedGif(response.getOutputStream(),images, delay);
		} finally {
			
		}
	}

	/**
	 * Makes a taller image: 20-pixel text strips for each header line, then the chart pixels, then
	 * 20-pixel strips for each tail line. For example, a 300x300 chart with header "A\r\n\r\nB"
	 * gets three strips, with the empty middle line drawn as a space, for a height of 360.
	 */
	private BufferedImage addInfosToImage(BufferedImage image, String paramText,String headerText, String tailText,boolean[] showValues) {
		final int DEFAULT_HEIGHT = 20;
		int width = image.getWidth();
		int oldHeight = image.getHeight();
		int newHeight = oldHeight;
		List<int[]> rgbs = new ArrayList<int[]>();

		boolean showHead = showValues[0];
		boolean showTail = showValues[1];
		@SuppressWarnings("unused")
		boolean showParam = showValues[2];

		if (!StringUtil.isNullOrEmpty(headerText) && showHead) 
		{
			String[] ss = headerText.split("\r\n");
			for (int i = 0; i < ss.length; i++) 
			{
				String text = "".equals(ss[i]) ? " " : ss[i];
				rgbs.add(FusionChartUtil.getTextImageRGB(width, DEFAULT_HEIGHT,text, false));
				newHeight += DEFAULT_HEIGHT;
			}
		}
		
		// The chart's pixels are read as one row-major array of width*oldHeight values.
		int[] rgbFlash = image.getRGB(0, 0, width, oldHeight,new int[width * oldHeight], 0, width);
		rgbs.add(rgbFlash);
		// This index tells the compositing loop which entry is oldHeight rows tall rather than 20.
		int rgbFlashIndex = rgbs.size() - 1;

		if (!StringUtil.isNullOrEmpty(tailText) && showTail) 
		{
			String[] ss = tailText.split("\r\n");
			for (int i = 0; i < ss.length; i++) 
			{
				String text = "".equals(ss[i]) ? " " : ss[i];
				rgbs.add(FusionChartUtil.getTextImageRGB(width, DEFAULT_HEIGHT,text, false));
				newHeight += DEFAULT_HEIGHT;
			}
		}

		BufferedImage targetImage = new BufferedImage(width, newHeight,BufferedImage.TYPE_INT_RGB);
		int startX = 0;
		int startY = 0;
		// Strips are copied from top to bottom. A null entry is skipped and does not move startY.
		for (int i = 0; i < rgbs.size(); i++) {
			int[] rgb = rgbs.get(i);
			if (rgb != null) {
				int h = i == rgbFlashIndex ? oldHeight : DEFAULT_HEIGHT;
				targetImage.setRGB(startX, startY, width, h, rgb, 0, width);
				startY += h;
			}
		}
		return targetImage;
	}

	private void test(OutputStream out) throws IOException {
		BufferedImage[] images = new BufferedImage[2];
		images[0] = ImageIO.read(new File("c:\\油量图1.jpeg"));
		images[1] = ImageIO.read(new File("c:\\油量图2.jpeg"));

		Graphics2D g2 = (Graphics2D) images[0].getGraphics();
		g2.setBackground(Color.WHITE);
		g2.dispose();

		AnimatedGifUtil.generateAnimatedGif(out, images, 1);
	}
	
	/**
	 * Returns {showHead, showTail, showParam}, all true by default. Each noDisplay element with id
	 * _trHeader, _trTail or _trParam clears the matching flag. An empty config, or one that parses
	 * to null, leaves all three true.
	 */
	private boolean[] getShowValues(DashboardBO dashboard)
	{
		boolean showHead = true, showTail = true, showParam = true;
		String configXml = dashboard.getConfigInfoEx();
		if(StringUtil.isNullOrEmpty(configXml)) 
			return new boolean[]{showHead, showTail, showParam};
		
		Document configDoc = XmlUtility.parse(configXml);
		if(configDoc != null)
		{
			NodeList nodeList = configDoc.getElementsByTagName("noDisplay");
		    for (int i = 0; i < nodeList.getLength(); i++)
		    {
		    	Element elem = (Element)nodeList.item(i);
		    	String id = elem.getAttribute("id");
		    	if("_trHeader".equals(id))
		    		showHead = false;
		    	else if("_trTail".equals(id))
		    		showTail = false;
		    	else if("_trParam".equals(id))
		    		showParam = false;
		    }
		}
	    
	    return new boolean[]{showHead, showTail, showParam};
	}
}

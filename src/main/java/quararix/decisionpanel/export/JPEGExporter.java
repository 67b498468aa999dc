/*
 * Renders a dashboard's chart to one JPEG, with text bands above and below it for the header, the
 * parameter values and the tail. export builds the parameter text from the layout JSON and sizes
 * and draws the chart. It reads the show/hide flags from the config XML, lets the SDK path rewrite
 * the header and tail, and calls exportImage. exportImage stacks the bands and hands the result to
 * writeImage, which a subclass can override to change the output format.
 */
package quararix.decisionpanel.export;

import java.awt.image.BufferedImage;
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

import quararix.chart.IChartBO;
import quararix.chart.data.BaseChartData;
import quararix.chart.define.ChartDefine;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.dashboard.TPDataUtil;
import quararix.freequery.report.ReportParameterBO;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.util.CommonUtil;
import quararix.util.ExportType;
import quararix.util.FusionChartUtil;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

/**
 * 导出图片的类
 */
public class JPEGExporter extends AbstractExporter {

	@Override
	public ExportType getExportType() {
		return ExportType.JPEG;
	}

	@Override
	public void export(HttpServletRequest request,
			HttpServletResponse response,DashboardBO dashboard) throws Exception {
		String headerText = request.getParameter("headerText");
		String tailText = request.getParameter("tailText");
		String slideText = request.getParameter("slideText");
		String clientId = request.getParameter("clientId");

		// 保存在前端设置的宽度高度，也是仪表盘的自适应大小，图表会根据传入的宽度高度进行自适应
		String clientWidth = request.getParameter("clientWidth");
		String clientHeight = request.getParameter("clientHeight");

		// 取得参数，过滤掉没有引用的参数
		List<ReportParameterBO> params = dashboard.getParams().toList();
		String paramLayout = dashboard.getBusinessView().getParamLayout();

		// A null or empty layout gives an empty array, so paramText stays "".
		JSONArray layoutArray = StringUtil.isNullOrEmpty(paramLayout) ? new JSONArray() : JSONArray.fromString(paramLayout);
		String paramText = "";
		Set<String> aliases = new HashSet<String>();

		Locale locale = CommonUtil.getInstance().getUserLocale(request);
		for (int i = 0; i < layoutArray.length(); i++) {
			if (i > 0) {
				paramText = paramText + "\r\n";
			}
			JSONArray rowArray = layoutArray.getJSONArray(i);
			for (int j = 0; j < rowArray.length(); j++) {
				JSONObject paramObj = rowArray.getJSONObject(j);

				String id = paramObj.getString("id");
				for (ReportParameterBO param : params) {
					if (id.equals(param.getId())) {
						if (null != param.getReferencedParameter()) {// 没有引用的参数不加入到参数条件中
							// The first parameter seen for each alias wins; later ones with the
							// same alias are dropped.
							if (aliases.add(param.getAlias())) {
								String value = (StringUtil.isNullOrEmpty(param
										.getDisplayValue())) ? param.getValue()
										: param.getDisplayValue();
								paramText += param.getAlias()
										+ StringUtil.replaceLanguage(
												"${Colon}", locale) + value;
								paramText += "  \r\n";
							}
						}
					}
				}

			}

		}

		BufferedImage image = null;

		// 图表不为空才加入到图片中
		IChartBO chartBO = dashboard.getChartBO();
		ChartDefine cd = chartBO.getChartDefine();

		// The chart is drawn only when a definition is present; otherwise image stays null and
		// only text bands are written. The size falls back from the client value, to the
		// definition's positive size, to 300.
		if (cd != null && cd.getChartDefine() != null) {
			int width = 300;
			int height = 300;
			int cw = cd.getWidth();
			int ch = cd.getHeight();
			if (!StringUtil.isNullOrEmpty(clientWidth)) {
				width = Integer.parseInt(clientWidth);
			} else if (cw > 0) {
				width = cw;
			} 

			if (!StringUtil.isNullOrEmpty(clientHeight)) {
				height = Integer.parseInt(clientHeight);
			} else if (ch > 0) {
				height = ch;
			}

			BaseChartData chartData = new BaseChartData();
			try {
				// If fetching the data fails, a warning is logged and the chart is drawn from an
				// empty BaseChartData.
				chartData = TPDataUtil.getChartData(clientId, dashboard);
			} catch (Exception e) {
				Logger.getLogger(getClass()).warn(e.getMessage(), e);
			}

			image = chartBO.getImage(chartData, width, height);
		}

		OutputStream os = response.getOutputStream();
		try {

			boolean[] showValues = getShowValues(dashboard);

			// Boolean.valueOf is true only for "true", ignoring case; a missing parameter gives
			// false.
			boolean fromSDK = Boolean.valueOf(request.getParameter("fromSDK"));

			if (fromSDK) {
				JSONObject options = new JSONObject();
				options.put("clientId", request.getParameter("clientId"));
				options.put("headerText", headerText);
				options.put("tailText", tailText);

				// fixSDKExport can change the header and tail texts, which are read back from
				// options afterwards.
				fixSDKExport(dashboard, options);

				headerText = options.optString("headerText");
				tailText = options.optString("tailText");
			}

			exportImage(os, image, paramText, headerText, tailText, slideText,
					showValues);
		} finally {

		}
	}

	/**
	 * Without a chart, the image is 300 wide and has no chart band. Each "\r\n"-separated header
	 * or tail line becomes a 20-pixel band, and an empty line is drawn as " " so it still takes
	 * space. Empty parameter lines are skipped. Example: a 400x300 chart, a two-line header and
	 * one parameter line give 400x360.
	 */
	private void exportImage(OutputStream os, BufferedImage image,
			String paramText, String headerText, String tailText,
			String slideText, boolean[] showValues) throws IOException {
		final int DEFAULT_HEIGHT = 20;
		int width = image == null ? 300 : image.getWidth();
		int oldHeight = image == null ? 0 : image.getHeight();
		int newHeight = oldHeight;

		List<int[]> rgbs = new ArrayList<int[]>();

		int[] rgbFlash = null;
		BufferedImage targetImage = null;

		boolean showHead = showValues[0];
		boolean showTail = showValues[1];
		boolean showParam = showValues[2];

		if (!StringUtil.isNullOrEmpty(headerText) && showHead) {
			String[] ss = headerText.split("\r\n");
			for (int i = 0; i < ss.length; i++) {
				String text = "".equals(ss[i]) ? " " : ss[i];
				rgbs.add(FusionChartUtil.getTextImageRGB(width, DEFAULT_HEIGHT,
						text, false));
				newHeight += DEFAULT_HEIGHT;
			}
		}

		if (!StringUtil.isNullOrEmpty(paramText) && showParam) {
			String[] paramsText = paramText.split("\r\n");

			for (int i = 0; i < paramsText.length; i++) {
				if (!paramsText[i].equals("")) {
					rgbs.add(FusionChartUtil.getTextImageRGB(width,
							DEFAULT_HEIGHT, paramsText[i], false));
					newHeight += DEFAULT_HEIGHT;
				}
			}
		}

		// 图表像素块，记下其位置以便按原高度绘制
		rgbFlash = image == null ? null : image.getRGB(0, 0, width, oldHeight, new int[width
				* oldHeight], 0, width);
		rgbs.add(rgbFlash);

		// Recording the chart's position lets the drawing loop give that entry the chart's height
		// instead of 20.
		int rgbFlashIndex = rgbs.size() - 1;

		if (!StringUtil.isNullOrEmpty(tailText) && showTail) {
			String[] ss = tailText.split("\r\n");
			for (int i = 0; i < ss.length; i++) {
				String text = "".equals(ss[i]) ? " " : ss[i];
				rgbs.add(FusionChartUtil.getTextImageRGB(width, DEFAULT_HEIGHT,
						text, false));
				newHeight += DEFAULT_HEIGHT;
			}

		}

		int startX = 0;
		int startY = 0;
		// Uses the chart image's pixel type, or TYPE_INT_RGB when there is no chart.
		targetImage = new BufferedImage(width, newHeight, image == null ? BufferedImage.TYPE_INT_RGB : image.getType());
		for (int i = 0; i < rgbs.size(); i++) {
			int[] rgb = rgbs.get(i);
			if (rgb != null) {
				int h = i == rgbFlashIndex ? oldHeight : DEFAULT_HEIGHT;
				targetImage.setRGB(startX, startY, width, h, rgb, 0, width);
				startY += h;
			}
		}

		writeImage(os, targetImage);
	}

	protected void writeImage(OutputStream os, BufferedImage targetImage)
			throws IOException {
		ImageIO.write(targetImage, "jpeg", os);
	}

	/**
	 * 获取画面布局配置属性，看看是否隐藏了相关内容
	 * 
	 * @param dashboard
	 * @return 返回boolean数组，0位置为showHeader,1位置为showFooter,2位置为showParam 默认为true
	 */
	private boolean[] getShowValues(DashboardBO dashboard) {
		// 默认为显示
		boolean showHead = true;
		boolean showTail = true;
		boolean showParam = true;
		String configXml = dashboard.getConfigInfoEx();
		// Each "noDisplay" element's id turns off one section. Unknown ids are ignored, and XML
		// that yields no document keeps all three shown.
		if (!StringUtil.isNullOrEmpty(configXml)) {
			Document configDoc = XmlUtility.parse(configXml);
			if (configDoc != null) {
				NodeList nodeList = configDoc
						.getElementsByTagName("noDisplay");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element elem = (Element) nodeList.item(i);
					String id = elem.getAttribute("id");
					if ("_trHeader".equals(id))
						showHead = false;
					else if ("_trTail".equals(id))
						showTail = false;
					else if ("_trParam".equals(id))
						showParam = false;
				}
			}
		}
		return new boolean[] { showHead, showTail, showParam };
	}
}

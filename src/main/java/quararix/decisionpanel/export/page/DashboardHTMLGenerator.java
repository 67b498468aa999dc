/*
 * Renders one dashboard, looked up in the session by clientId, as an HTML fragment by filling a
 * shared template with parameter, header, tail and chart sections. Construction loads the
 * DashboardBO and parses its config XML for hidden rows and header and tail ids. generate then
 * builds each section, records the CSS files and the chart image it needs in the caller's resInfo
 * map, and lowers swfHeight for each visible section. Header and tail text have function calls
 * such as CurrentUserName(...) replaced with values from DashboardService. Size and
 * hidden-parameter settings must be in place before generate, which resets swfHeight on each call.
 */
package quararix.decisionpanel.export.page;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.QuararixException;
import quararix.chart.data.BaseChartData;
import quararix.chart.define.ChartDefine;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.dashboard.DashboardService;
import quararix.decisionpanel.dashboard.TPDataUtil;
import quararix.decisionpanel.portal.QueryViewWriter;
import quararix.decisionpanel.export.page.layout.Template;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.report.ReportParameterBO;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class DashboardHTMLGenerator {
	private String clientId = null;
	private DashboardBO dashboardBO = null;
	/**
	 * Ids of parameters left out of the parameter panel; the sized constructor and the setter
	 * replace it with the caller's set.
	 */
	private Set<String> hiddenParamIdSet = new HashSet<String>();
	/**
	 * When non-empty, headerHtml and tailHtml are used as they stand instead of the config's
	 * header and tail ids.
	 */
	private String headerHtml;
	private String tailHtml;
	@SuppressWarnings("unused")
	private String slideText;
	/**
	 * width and height size the chart image and its span; swfWidth and swfHeight hold what remains
	 * after the margin and the visible sections.
	 */
	private int width = 300;
	private int height = 300;
	private int swfWidth = 300;
	private int swfHeight = 300;
	private final static int LEFT_RIGHT_MARGIN = 5;
	private final static int HEADER_HEIGHT = 20;
	private final static int TAIL_HEIGHT = 20;
	private final static int SLIDE_TEXT_HEIGHT = 20;
	private final static int PARAM_ROW_HEIGHT = 22;
	/**
	 * Ids of the child elements under viewDis in the config; generate checks it for "_trParam",
	 * "_trHeader" and "_trTail".
	 */
	private Set<String> hiddenSet = new HashSet<String>();
	private String headerId = "";
	private String tailId = "";
	/**
	 * Function names are replaced in array order by replaceAllFunc.
	 */
	private static String[] funcArray = { "CurrentUserAlias", "CurrentUserName", "CurrentReportName",
			"CurrentUserGroupName", "CurrentUserDefaultDepartmentName", "CurrentUserID", "CurrentTime",
			"GetParamValue", "CurrentUserGroupName" };
	private boolean givenSize = false;
	/**
	 * Template text whose ${...} placeholders are filled by Template.compile from the map built in
	 * generate.
	 */
	private static String HTML_TEMPLATE = "\n" + "<TABLE height=\"100%\" width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"table-layout : fixed;\">\n"
			+ "  <TR BOFID=\"contenttr\" valign=\"top\">\n" + "    <TD width=\"100%\">\n"
			+ "      <DIV class=\"_contentDiv\" VALIGN=\"top\" BOFID=\"_contentDiv\" style=\"width:100%;height:100%\">\n" + "        <TABLE border=\"0\" width=\"100%\" height=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n" + "          <TR style=\"display:'${header_display}'; HEIGHT: 20px\" BOFID=\"trHeader\" class=\"_trHeader\" valign=\"top\">\n"
			+ "            <TD>\n" + "              <!--此栏目放表头面板-->\n" + "              <DIV BOFID=\"vHeader\">${header}</DIV>\n" + "            </TD>\n" + "          </TR>\n"
			+ "          <TR style=\"display:'${param_display}'; HEIGHT: 20px\" BOFID=\"paramDis\" class=\"_trParam\" valign=\"top\">\n" + "            <TD>\n"
			+ "              <!--此栏目放参数-->\n" + "              <DIV class=\"_param\" BOFID=\"paramPanel\">${paramPanel}</DIV>\n" + "            </TD>\n"
			+ "          </TR>\n" + "          <TR style=\"display:''\" BOFID=\"graphDis\" valign=\"top\" class=\"_trGraph\">\n" + "            <TD>\n"
			+ "              <!--此栏目放图形-->\n" + "              <DIV BOFID=\"graph\">${chart}</DIV>\n" + "            </TD>\n" + "          </TR>\n"
			+ "          <TR style=\"display:'${tail_display}'; HEIGHT: 20px\" BOFID=\"trTail\" class=\"_trTail\" valign=\"top\">\n" + "            <TD>\n"
			+ "              <!--此栏目放表尾面板-->\n" + "              <DIV BOFID=\"vTail\">${tail}</DIV>\n" + "            </TD>\n" + "          </TR>\n"
			+ "          <TR BOFID=\"trFillBlank\" style=\"display:none;\" height=\"100%\"><TD></TD></TR>\n" + "        </TABLE>\n" + "      </DIV>\n" + "    </TD>\n"
			+ "  </TR>\n" + "</TABLE>";
	/**
	 * Static and shared by all instances; each generate call supplies its own placeholder map.
	 */
	private static Template template = new Template(HTML_TEMPLATE);

	/**
	 * Keeps the default 300 by 300 size and an empty hidden-parameter set.
	 */
	public DashboardHTMLGenerator(String clientId) {
		super();
		this.init(clientId);
	}

	public DashboardHTMLGenerator(String clientId, int width, int height, Set<String> hiddenParamIdSet, String headerHtml, String tailHtml) {
		super();
		// init runs before the size fields are assigned, which is fine because parseConfig does
		// not read them.
		this.init(clientId);
		// 指定图表的大小
		givenSize = true;
		this.width = width;
		this.height = height;
		this.hiddenParamIdSet = hiddenParamIdSet;
		this.headerHtml = headerHtml;
		this.tailHtml = tailHtml;
	}

	/**
	 * Throws QuararixException when no user is logged in or when the session holds nothing under
	 * clientId; then reads the config.
	 */
	public void init(String clientId) {
		this.clientId = clientId;
		if (DecisionPanelModule.getInstance().getStateModule().getCurrentUser() == null) {
			throw new QuararixException(FreeQueryErrorCode.CLIENT_USER_NOT_LOGIN);
		}
		DashboardBO simpleDashboardBO = (DashboardBO) DecisionPanelModule.getInstance().getStateModule()
				.getSessionAttribute(clientId);
		if (simpleDashboardBO == null) {
			throw new QuararixException(FreeQueryErrorCode.REPORT_CLIENT_ERROR);
		}
		this.dashboardBO = simpleDashboardBO;
		this.parseConfig();
	}

	@SuppressWarnings("unused")
	public String generate(Map<String, String> resInfo) throws Exception {
		// Resetting first keeps repeated calls from piling up deductions. For example, height 300
		// with two layout rows, a header and a tail gives 300 - 44 - 20 - 20 = 216, and width 300
		// gives swfWidth 295.
		initSwfSize();
		Map<String, String> content = new HashMap<String, String>();
		// A parameter row hidden by the config skips generateParameters entirely, so no CSS
		// entries are added and swfHeight stays as it is.
		if (hiddenSet.contains("_trParam")) {
			content.put("${param_display}", "none");
		} else {
			String param = this.generateParameters(resInfo);
			if (StringUtil.isNullOrEmpty(param)) {
				content.put("${param_display}", "none");
			} else {
				content.put("${param_display}", "");
				content.put("${paramPanel}", param);
			}
		}
		
		content.put("${catalog_display}", "none");

		if (hiddenSet.contains("_trHeader")) {
			content.put("${header_display}", "none");
		} else {
			String header = this.generateHeader();
			// An empty header hides its row and does not reduce swfHeight; the tail below works
			// the same way.
			if (StringUtil.isNullOrEmpty(header)) {
				content.put("${header_display}", "none");
			} else {
				content.put("${header_display}", "block");
				content.put("${header}", header);
				swfHeight -= HEADER_HEIGHT;
			}
		}
		if (hiddenSet.contains("_trTail")) {
			content.put("${tail_display}", "none");
		} else {
			String tail = this.generateTail();
			if (StringUtil.isNullOrEmpty(tail)) {
				content.put("${tail_display}", "none");
			} else {
				content.put("${tail_display}", "block");
				content.put("${tail}", tail);
				swfHeight -= TAIL_HEIGHT;
			}
		}

		if (StringUtil.isNullOrEmpty(slideText)) {
			content.put("${slider_display}", "none");
		} else {
			content.put("${slider_display}", "");
			content.put("${slideText}", slideText);
			swfHeight -= SLIDE_TEXT_HEIGHT;
		}

		// The chart comes last; it registers its image in resInfo as it is built.
		content.put("${chart}", this.generateChart(resInfo));

		return template.compile(content);
	}

	public void initSwfSize() {
		swfHeight = this.height;
		swfWidth = this.width - LEFT_RIGHT_MARGIN;
	}

	/**
	 * The CSS entries are added before the layout check, so they are recorded even when the panel
	 * turns out empty. The layout comes from the dashboard, or from its business view if the
	 * dashboard has none, and "[[]]" counts as empty.
	 */
	public String generateParameters(Map<String, String> resInfo) {
		if (dashboardBO == null) return "";
		resInfo.put("css/base.css", "");
		resInfo.put("css/common.css", "");
		resInfo.put("css/dropdowncontrol.css", "");
		StringBuilder buff = new StringBuilder();
		String paramLayout = dashboardBO.getParamLayout();
		if (StringUtil.isNullOrEmpty(paramLayout)) {
			paramLayout = dashboardBO.getBusinessView().getParamLayout();
		}
		
		if (StringUtil.isNullOrEmpty(paramLayout) || "[[]]".equals(paramLayout)) {
			return "";
		}
		
		// Each row is an array of cells, and each cell carries a parameter "id".
		JSONArray rows = JSONArray.fromString(paramLayout);// 存放所有参数及其布局信息
		buff.append("<table class='layoutTable' cellSpacing='0' cellPadding='0' border='0'><tbody>");
		int rowNum = rows.length();
		// Every layout row is deducted, including rows that later render nothing; for example, two
		// rows whose second cell is hidden still cost 44.
		swfHeight -= rowNum * PARAM_ROW_HEIGHT;
		for (int i = 0, ii = rows.length(); i < ii; i++) {
			boolean isBlankRow = true;
			JSONArray cols = rows.getJSONArray(i);
			StringBuffer sb = new StringBuffer();
			for (int j = 0, jj = cols.length(); j < jj; j++) {
				JSONObject cell = cols.getJSONObject(j);
				String paramId = cell.getString("id");
				// A cell is skipped when it is "EMPTY", hidden, unknown to the dashboard, not
				// displayed, or when reading its caption or value throws.
				if (("EMPTY".equals(paramId)) || (hiddenParamIdSet.contains(paramId))) {
					continue;
				}
				ReportParameterBO param = dashboardBO.getParamById(paramId);
				if ((param == null) || (!param.isDisplay())) {
					continue;
				}
				String caption = "";
				String value = "";
				try {
					// The caption falls back from alias to name, and the value from display value
					// to raw value.
					caption = param.getAlias();
					if(StringUtil.isNullOrEmpty(caption)) {
						caption = param.getName();
					}
					value = param.getDisplayValue();
					if (StringUtil.isNullOrEmpty(value)) {
						value = param.getValue();
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					continue;
				}
				if (isBlankRow) {
					isBlankRow = false;
				}
				sb.append("<td class=' _mt_cell'><table class='cellTable' style='width:100%'><tbody><tr>");
				sb.append("<td class='cellAlias' style='width:50%'><span class='aliasSpan'>");
				// Both values are escaped because the caption sits in element text and the value
				// in a single-quoted attribute.
				sb.append(QueryViewWriter.escapeHtml(caption));
				sb.append("</span></td>");
				sb.append("<td class='cellControl'><div class='combobox-panel' style='width:150px;'>");
				sb.append("<input class='combobox-edit' style='width:133px;' readOnly=true value='");
				sb.append(QueryViewWriter.escapeHtml(value));
				sb.append("'/>");
				sb.append("</div></td>");
				sb.append("</tr></tbody></table></td>");
			}
			// A row appears only if at least one of its cells rendered.
			if (!isBlankRow) {
				buff.append("<tr>").append(sb).append("</tr>");
			}
		}
		buff.append("</tbody></table>");
		return buff.toString();
	}

	public String generateHeader() {
		// Caller-supplied HTML wins; otherwise the config header id is used with its function
		// calls replaced, and an empty result hides the row.
		if (!StringUtil.isNullOrEmpty(headerHtml)) {
			return headerHtml;
		} else {
			return replaceAllFunc(headerId);
		}
	}

	public String generateTail() {
		if (!StringUtil.isNullOrEmpty(tailHtml)) {
			return tailHtml;
		} else {
			return replaceAllFunc(tailId);
		}
	}

	public String generateChart(Map<String, String> resInfo) throws Exception {
		ChartDefine cd = dashboardBO.getChartBO().getChartDefine();
		// Without a chart definition the section shows a localized message instead of an image.
		if (cd == null || StringUtil.isNullOrEmpty(cd.getChartDefine())) {
			return StringUtil.getLanguageValue("Lackofgraphicaldefinitions");
		}
		StringBuilder buff = new StringBuilder();
		// The image is keyed by the chart define id; for example, id "c1" gives key "c1.png", and
		// resInfo maps it to the SVG rendered at width by height, which the img tag refers to by
		// that name.
		String imageName = cd.getId() + ".png";
		BaseChartData tpdata = TPDataUtil.getChartData(clientId, dashboardBO);
		resInfo.put(imageName, dashboardBO.getChartBO().getSvg(tpdata, width, height));
		buff.append("<span id='");
		buff.append(cd.getId());
		buff.append("' style='display:inline-block;width:");
		buff.append(width);
		buff.append("px;height:");
		buff.append(height);
		buff.append("px;'>");
		buff.append("<img src='" + imageName + "'></img>");
		buff.append("</span>");
		return buff.toString();
	}

	/**
	 * The XML must contain viewDis, header and tail elements, and every child of viewDis is cast
	 * to Element; each child's id goes into hiddenSet.
	 */
	public void parseConfig() {
		String configXml = dashboardBO.getConfigInfoEx();
		if (StringUtil.isNullOrEmpty(configXml)) {
			return;
		}
		// 取viewDis节点
		Document doc = XmlUtility.parse(configXml);
		Element el = null;
		el = (Element) doc.getElementsByTagName("viewDis").item(0);
		NodeList nodeList = el.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element tEl = (Element) nodeList.item(i);
			hiddenSet.add(tEl.getAttribute("id"));
		}
		// 取header,tail节点
		el = (Element) doc.getElementsByTagName("header").item(0);
		headerId = el.getAttribute("id");
		el = (Element) doc.getElementsByTagName("tail").item(0);
		tailId = el.getAttribute("id");
	}

	/**
	 * Empty input returns an empty string; otherwise each name is replaced in turn on the result
	 * of the previous one.
	 */
	public String replaceAllFunc(String src) {
		String ret = src;
		if (StringUtil.isNullOrEmpty(src)) {
			return "";
		}
		for (int i = 0; i < funcArray.length; i++) {
			ret = this.replaceFunc(ret, funcArray[i]);
		}
		return ret;
	}

	public String replaceFunc(String src, String funcName) {
		// Matches the name followed by parentheses containing no ')', such as "GetParamValue(p1)";
		// the set means each distinct call is evaluated once and then replaced at every
		// occurrence.
		Pattern p = Pattern.compile(funcName + "\\([^\\)]*\\)");
		Matcher m = p.matcher(src);
		Set<String> matchSet = new HashSet<String>();
		while (m.find()) {
			matchSet.add(m.group());
		}
		String ret = src;
		for (String func : matchSet) {
			ret = StringUtil.replace(ret, func, getFunctionValue(func));
		}
		return ret;
	}

	public String getFunctionValue(String func) {
		// The whole call text, arguments included, is passed along with clientId.
		return DashboardService.getInstance().getFunctionValue(this.clientId, func);
	}

	/**
	 * Takes effect on the next generate, which recomputes swfWidth and swfHeight from these
	 * values.
	 */
	public void setSize(int width, int height) {
		this.givenSize = true;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Set<String> getHiddenParamIdSet() {
		return hiddenParamIdSet;
	}

	public void setHiddenParamIdSet(Set<String> hiddenParamIdSet) {
		// The reference is kept, so later changes the caller makes to the set affect
		// generateParameters.
		this.hiddenParamIdSet = hiddenParamIdSet;
	}

}

/*
 * Renders one flexible query report as an HTML fragment inside a portal page, by filling the query
 * view and paging-panel templates and writing the result to a Writer. writeIntern opens the report
 * through ClientReportService and reads its client config and saved layout. It then rewrites the
 * style of template tags marked with bofid and writes the report HTML into the _grid div. After
 * the template it appends the drag div, the right-click option list and hidden textareas holding
 * macro modules, the view JSON and the available fields. write wraps writeIntern, so a failure
 * becomes a visible message plus a hidden stack trace instead of an exception.
 */
package quararix.decisionpanel.portal;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.framework.rmi.RMIServlet;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.client.simplereport.PublicParameter;
import quararix.freequery.client.simplereport.WriterUtils;
import quararix.freequery.repository.IField;
import quararix.freequery.util.FunctionType;
import quararix.macro.IMacroModule;
import quararix.macro.IMacroService;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.param.IParameter;
import quararix.usermanager.IUserManagerModule;
import quararix.usermanager.UserManagerModule;
import quararix.util.CommonUtil;
import quararix.util.JSONUtil;
import quararix.util.StringUtil;

/**
 * <p/>
 * 灵活报表（查询报表）dashlet的输出类
 * PageWriter的辅助类
 * <p/>
 */
public class QueryViewWriter
{
    /**
     * Delegates to the full overload without preparing data and with no public parameter settings;
     * the client id it returns is dropped here.
     */
    public static void write(HttpServletRequest req, Writer out, String queryId, String browserType, PageBO pageBO) throws IOException
    {
        write(req, out, queryId, false, null, browserType, pageBO);
    }

    /**
     * @param req
     * @param out
     * @param queryId
     * @param doPrepareData
     * @param publicParam   公共参数的设置情况。可以为null
     * @return ClientReportView.clientId 客户端ID
     * @throws IOException
     */
    public static String write(HttpServletRequest req, Writer out, String queryId, boolean doPrepareData, List<JSONObject> publicParam, String browserType, PageBO pageBO) throws IOException
    {
        // Any exception, including one thrown after part of the template was already written, ends
        // up in the catch below rather than reaching the caller.
        try {
            return writeIntern(req, out, queryId, doPrepareData, publicParam, pageBO);
        }
        catch (Exception e) {
            // error happens
            String msg = new StringBuffer().append(queryId).append(" ").append(StringUtil.getLanguageValue("Error")).append(": ").append(e.getMessage()).toString();
            // The message goes into a visible textarea and the full exception text into a hidden
            // one tagged boftype='error'; both are escaped so their text cannot break the
            // surrounding markup.
            out.write("<textarea boftype='msg' style='width:100%;height:100%;'>");
            out.write(escapeHtml(msg));
            out.write("</textarea>");

            String resultStr = RMIServlet.exceptionToString("", "", e);
            out.write("<textarea boftype='error' style='display: none'>");
            out.write(escapeHtml(resultStr));
            out.write("</textarea>");

            // Null signals failure to callers, as distinct from the empty string writeIntern
            // returns when it skips the query.
            return null;
        }
    }

    /**
     * @param req
     * @param out
     * @param queryId
     * @param doPrepareData
     * @param publicParam   公共参数的设置情况。可以为null
     * @return ClientReportView.clientId 客户端ID
     * @throws IOException
     */
    static public String writeIntern(HttpServletRequest req, Writer out, String queryId, boolean doPrepareData, List<JSONObject> publicParam, PageBO pageBO)
            throws Exception {
        // Without the Query license, only this one query id is rendered; any other id returns an
        // empty string and writes nothing.
        if (!UserManagerModule.getInstance().hasLicense("Query") && !"I2c94ea9f25d9c4f50125d9e65b2b00d9".equals(queryId)) {
            return "";
        }
        if (null == queryId) {
            return "";
        }

        // Both templates are loaded on every call; the paging panel is merged into the view
        // template before any tag rewriting.
        String viewTemplate = WriterUtils.loadFile(req,"/vision/template/freequery/query/QueryView.template");
        String pagePaneltemplate = WriterUtils.loadFile(req,"/vision/template/freequery/query/PagePanel.template");

        // 页风格
        StringBuffer pageTemplateBuf = new StringBuffer(pagePaneltemplate);
        // The page id comes from a request attribute; it selects the page theme here and is passed
        // on when the report is opened and its data prepared.
        String pageId = (String) req.getAttribute("pageId");
        if (!StringUtil.isNullOrEmpty(pageId)) {
            JSONObject pageTheme = PortalModule.getInstance().getPageThemeByPageId(pageId);
            if (null != pageTheme && pageTheme.has("report")) {
                JSONObject reportJson = pageTheme.getJSONObject("report");
                if (reportJson.has("pagePanelFont")) {
                    // Adding 7 skips the seven characters of style=" so the next quote found is
                    // the closing one; the font style is then inserted just before it, at the end
                    // of the existing value. For style="width:10px" the result is
                    // style="width:10pxfont-size:…".
                    int insertAt = pageTemplateBuf.indexOf("style") + 7;
                    insertAt = pageTemplateBuf.indexOf("\"", insertAt);

                    JSONObject ppfJson = reportJson.getJSONObject("pagePanelFont");
                    String fontSize = "";
                    String color = "";
                    if (ppfJson.has("fontSize")) {
                        fontSize = ppfJson.getString("fontSize");
                    }
                    if (ppfJson.has("color")) {
                        color = ppfJson.getString("color");
                    }

                    // For fontSize "12px" and color "#333" this gives
                    // "font-size:12px;color:#333;"; a missing key leaves its value empty, such as
                    // "font-size:;".
                    String fontStyle = "font-size:" + fontSize + ";" + "color:" + color + ";";
                    pageTemplateBuf.insert(insertAt, fontStyle);

                    // The same insertion is repeated on the first style attribute after the
                    // _curPage marker and again after _rowCount, so three places in the panel
                    // share the font style.
                    insertAt = pageTemplateBuf.indexOf("style", pageTemplateBuf.indexOf("_curPage")) + 7;
                    insertAt = pageTemplateBuf.indexOf("\"", insertAt);
                    pageTemplateBuf.insert(insertAt, fontStyle);

                    insertAt = pageTemplateBuf.indexOf("style", pageTemplateBuf.indexOf("_rowCount")) + 7;
                    insertAt = pageTemplateBuf.indexOf("\"", insertAt);
                    pageTemplateBuf.insert(insertAt, fontStyle);
                }
            }
        }

        String pagePanelFlag = "_trNavigation";
        // Finds the first </td> after the _trNavigation marker; the paging panel is inserted one
        // character before that closing tag.
        int tdEnd = viewTemplate.indexOf("</td>", viewTemplate.indexOf(pagePanelFlag));

        StringBuffer templateBuf = new StringBuffer(viewTemplate);
        templateBuf.insert(tdEnd - 1, pageTemplateBuf.toString());
        String template = templateBuf.toString();

        // start is the output cursor into template: everything before start has already been
        // written to out.
        int start = 0;
        int index = -1;
        String bizViewType = null;
        String chartAlign = null;
        boolean graphChecked = true;

        ClientReportView view = null;
        Map<String, Boolean> viewState = null;

        // The toolbar is hidden only when the attribute is the text "true", ignoring case; a
        // missing attribute parses as false and leaves it shown.
        boolean ishidetoolbar = Boolean.parseBoolean((String) req.getAttribute("ishidetoolbar"));

        if (null != queryId) {	// query mode;
            Object[] result = null;
            
            // The result holds the ClientReportView at index 0 and the report HTML at index 1.
            result = ClientReportService.getInstance().openReportHTMLInPage(queryId, pageId);
            
            view = (ClientReportView) result[0];
            // Registers the view's parameter panel id against this query and records the client id
            // on the page, so the page knows which dashlets it holds.
            if (pageBO != null) {
                // 这里必须要用view的 参数板id
                pageBO.addDashletParameterPanels(view.getParameterPanelId(), queryId);
                pageBO.getDashletClients().add(view.getClientId());
            }
            
            String clientId = view.getClientId();
            // With doPrepareData the report data is prepared for the page; otherwise only the
            // default parameter values are set, using publicParam in both cases.
            if (doPrepareData) {
                ClientReportService.getInstance().prepareDataInPage(clientId, publicParam, pageId);
            } else {
                ClientReportService.getInstance().setAndGetDefaultParamValues(clientId, publicParam);
            }
            bizViewType = view.getReportBean().getBusinessViewType().toString();
            //获取chart的对齐方式
            String clientConfig = view.getReportBean().getClientConfig();
            // The client config must be valid JSON text; chartAlign stays null when absent, and
            // then no tmpblank div is written further down.
            JSONObject joClientConfig = new JSONObject(clientConfig);
            if (joClientConfig.has("chartAlign")) {
                chartAlign = joClientConfig.getString("chartAlign");
            }
            //获取grid Prop
            boolean tableWidthAuto = false;
            // 10 is the default left padding; _contentTd is rewritten only for other values, so a
            // paddingLeft of 20 yields padding-left:20px.
            int paddingLeft = 10;
            boolean frozenCol = false;
            int frozenRow = 0;
            if (joClientConfig.has("gridProp")) {
                JSONObject joGridProp = joClientConfig.getJSONObject("gridProp");
                if (joGridProp.has("tableWidthAuto")) {
                    tableWidthAuto = joGridProp.getBoolean("tableWidthAuto");
                }
                if (joGridProp.has("paddingLeft")) {
                    paddingLeft = joGridProp.getInt("paddingLeft");
                }
                // TODO 读取冻结的列和行。
            }

            String html = (String) result[1];

            StringBuilder sb = new StringBuilder();
            // 匹配带bofid属性的单个tag，分组1为bofid的值
            String patternString = "<[^>]+bofid=\"([^\"]*)\"[^>]*>";
            viewState = new HashMap<String, Boolean>();
            // This entry is not a template id; writeListBox reads it later to decide whether to
            // offer the sort priority option.
            viewState.put("hasValidCustomOrderRule", view.isHasValidCustomOrderRule());

            String layout = view.getReportBean().getLayout();
            // The saved layout is JSON with a viewState array of {id, checked} items; an empty
            // layout leaves only the custom order rule entry in the map.
            JSONArray viewStateArray = StringUtil.isNullOrEmpty(layout) ? null : new JSONObject(layout).getJSONArray("viewState");
            if (viewStateArray != null) {
                for (int i = 0; i < viewStateArray.length(); i++) {
                    JSONObject item = viewStateArray.getJSONObject(i);

                    String id = item.getString("id");
                    boolean checked = item.getBoolean("checked");
                    if ("_query_grid".equals(id))
                    {
                    }
                    if ("grid_showBtn".equals(id)) {

                    }
                    // The graph's checked state is kept apart because it also decides whether the
                    // tmpblank div is shown.
                    if ("_graph".equals(id)) {
                        graphChecked = checked;
                    }
                    viewState.put(id, checked);
                }
            }

            // 调整模板
            // 1. display
            Pattern pattern = Pattern.compile(patternString);
            // The loop rebuilds the template in sb: text between matches is copied unchanged and
            // each matched tag is copied after any rewrite.
            Matcher matcher = pattern.matcher(template);
            int begin = 0;
            while (matcher.find(begin)) {
                String tag = matcher.group();
                String id = matcher.group(1);
                // A tag whose bofid is a view state key is shown (display set to empty) when
                // checked and hidden with display:none otherwise, whatever its template display
                // was.
                if (viewState.keySet().contains(id)) {
                    String styleValue = WriterUtils.getAttributeValue(tag, "style");
                    if (null == styleValue) {
                        styleValue = "";
                    }
                    String displayValue = WriterUtils.getStyleValue(styleValue, "display");
                    boolean checked = viewState.get(id);
                    if (checked) {
                        displayValue = "";
                    }
                    else {
                        displayValue = "none";
                    }
                    styleValue = WriterUtils.setStyleValue(styleValue, "display", displayValue);
                    tag = WriterUtils.setAttributeValue(tag, "style", styleValue);
                }
                else if ("_trToolbar".equals(id))
                {
                    String styleValue = WriterUtils.getAttributeValue(tag, "style");
                    if (null == styleValue) {
                        styleValue = "";
                    }
                    styleValue = WriterUtils.setStyleValue(styleValue, "display", ishidetoolbar?"none":"");
                    tag = WriterUtils.setAttributeValue(tag, "style", styleValue);
                }
                else if ("_alignControlorTr".equals(id))
                {
                    String styleValue = WriterUtils.getAttributeValue(tag, "style");
                    if (null == styleValue) {
                        styleValue = "";
                    }
                    // TODO 暂且给高度
                    if (frozenCol || frozenRow > 0) {
                        styleValue = WriterUtils.setStyleValue(styleValue, "height", "100%");
                    }
                    tag = WriterUtils.setAttributeValue(tag, "style", styleValue);
                }
                else if ("_alignControlorTable".equals(id))
                {
                    String styleValue = WriterUtils.getAttributeValue(tag, "style");
                    if (null == styleValue) {
                        styleValue = "";
                    }
                    // TODO 暂时添加宽度
                    String widthValue = null;
                    // With tableWidthAuto the table is stretched to 100%; otherwise the width is
                    // set to an empty value.
                    if (tableWidthAuto) {
                        widthValue = "100%";
                    }
                    else {
                        widthValue = "";
                    }
                    styleValue = WriterUtils.setStyleValue(styleValue, "width", widthValue);
                    // TODO 暂时添加高度
                    if (frozenCol || frozenRow > 0) {
                        styleValue = WriterUtils.setStyleValue(styleValue, "height", "100%");
                    }
                    tag = WriterUtils.setAttributeValue(tag, "style", styleValue);
                }
                else if ("_contentTd".equals(id))
                {
                    String styleValue = WriterUtils.getAttributeValue(tag, "style");
                    if (null == styleValue) {
                        styleValue = "";
                    }

                    // TODO 设置左边距
                    if (paddingLeft != 10) {
                        styleValue = WriterUtils.setStyleValue(styleValue, "padding-left", paddingLeft + "px");
                        tag = WriterUtils.setAttributeValue(tag, "style", styleValue);
                    }
                }
                else if ("_contentTable".equals(id))
                {
                    String styleValue = WriterUtils.getAttributeValue(tag, "style");
                    if (null == styleValue) {
                        styleValue = "";
                    }
                    // TODO 暂时添加高度
                    if (frozenCol || frozenRow > 0) {
                        styleValue = WriterUtils.setStyleValue(styleValue, "height", "100%");
                    }
                    tag = WriterUtils.setAttributeValue(tag, "style", styleValue);
                }
                else if ("_trGrid".equals(id))
                {
                    String styleValue = WriterUtils.getAttributeValue(tag, "style");
                    if (null == styleValue) {
                        styleValue = "";
                    }
                    // TODO 暂时添加高度
                    if (frozenCol || frozenRow > 0) {
                        styleValue = WriterUtils.setStyleValue(styleValue, "height", "100%");
                         styleValue = WriterUtils.setStyleValue(styleValue, "width", "100%");
                    }
                    tag = WriterUtils.setAttributeValue(tag, "style", styleValue);
                }
                else if ("_grid".equals(id))
                {
                    String classValue = WriterUtils.getAttributeValue(tag, "class");
                    if (null == classValue) {
                        classValue = "";
                    }
                    // TODO 暂时添加冻结窗格class
                    if (frozenCol || frozenRow > 0) {
                        classValue += " left_frame_with";
                    }
                    tag = WriterUtils.setAttributeValue(tag, "class", classValue);

                    String styleValue = WriterUtils.getAttributeValue(tag, "style");
                    if (null == styleValue) {
                        styleValue = "";
                    }
                    // TODO 暂时添加高度
                    if (frozenCol || frozenRow > 0) {
                        styleValue = WriterUtils.setStyleValue(styleValue, "height", "100%");
                        styleValue = WriterUtils.setStyleValue(styleValue, "overflow", "auto");
                        styleValue = WriterUtils.setStyleValue(styleValue, "position", "relative");
                    }
                    tag = WriterUtils.setAttributeValue(tag, "style", styleValue);
                }

                // Copies the text between the previous match and this tag, then the tag; begin
                // moves past the tag so the next find starts after it.
                sb.append(template, begin, matcher.start());
                sb.append(tag);
                begin = matcher.end();
            }
            // The tail after the last bofid tag is appended, and the rebuilt text replaces
            // template for the writing steps below.
            sb.append(template, begin, template.length());
            template = sb.toString();

            // 2. 在_grid标签上写入clientId，并在其中写入报表html
            index = template.indexOf("bofid=\"_grid\"", start);
            if (-1 != index) {
                out.write(template, start, index - start);
                out.write("clientId=\"" + clientId + "\" ");
                start = index;
            }
            // The report HTML is written just before the first </div> after the _grid marker, so
            // it ends up inside the grid div; start then points at that </div>.
            index = template.indexOf("</div>", index);
            if (-1 != index) {
                out.write(template, start, index - start);
                out.write(html);
                start = index;
            }
        }

        //图形非右对齐时，在前面输出空白区域
        if (null != chartAlign && !"right".equals(chartAlign)) {
            String tagTmpblank = "<div id=\"tmpblank\">";
            if(graphChecked)
                tagTmpblank = WriterUtils.setAttributeValue(tagTmpblank, "style", "display:");
            else
                tagTmpblank = WriterUtils.setAttributeValue(tagTmpblank, "style", "display:none");
            out.write(tagTmpblank);
            out.write("<br></div>");
        }

        // Writes whatever part of the template was not yet written, from start to the end.
        out.write(template, start, template.length() - start);

        // 拖动时显示的div，避免鼠标移动到区域外移动没有效果
        out.write("<div");
        out.write(" onselectstart=\"return false;\"");
        out.write(" class=\"dragDiv\"");
        out.write(" style=\"display: none; cursor: default\"");	// TODO cursor:move似乎不好
        out.write(">");
        out.write("</div>");

        // 设置右键菜单二级菜单
        out.write("<div");
        out.write(" class=\"dropdown-div\"");
        out.write(" style=\"display: none; position: absolute\"");
        out.write(">");
        writeListBox(out, bizViewType, viewState);
        out.write("</div>");

        // The macro modules, the view JSON and the field list go out in this order as hidden
        // textareas after the template.
        writeModules(out, view);

        writeClientReportView(out, view);

        writeAvailableFieldList(out, view);

        return view.getClientId();
    }

    /**
     * 取得params中public类型的参数的ID
     */
    public static Set<String> getPublicParamIds(List<? extends IParameter> params, List<IPageParam> publicParamList)
    {
        Set<String> ret = new HashSet<String>();
        // Each param is checked against every page parameter by id; the scan stops at the first
        // match and the set drops duplicate ids.
        for (IParameter param : params) {
            for (IPageParam publicParamConfig : publicParamList) {
                if (param.getId().equals(publicParamConfig.getId())) {
                    ret.add(param.getId());
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 为每个params中设置id跟publicParamList中的参数ID相同的参数设置值
     */
    public static void setParamsValue(List<? extends IParameter> params, List<IPageParam> publicParamList)
    {
        for (IParameter param : params) {
            boolean isPublic = false;
            // A parameter counts as public when its id equals the id of any entry in
            // publicParamList; the scan stops at the first match.
            for (IPageParam publicParamConfig : publicParamList) {
                if (param.getId().equals(publicParamConfig.getId())) {
                    isPublic = true;
                    break;
                }
            }

            if (isPublic) {
                PublicParameter[] publicParams = null;

                // 查找参数
                int paramIndex = -1;
                for (int i = 0; i < publicParams.length; i++) {
                    if (publicParams[i].name.equals(param.getName())) {
                        paramIndex = i;
                        break;
                    }
                }

                if (-1 != paramIndex) {
                    if (publicParams[paramIndex].hasValue) {	// 参数已自用，设置到parameter中
                        String realValue = publicParams[paramIndex].realValue;
                        String displayValue = publicParams[paramIndex].displayValue;

                        param.setValue(realValue, displayValue);
                    }
                    else {										// 参数尚未使用，从parameter中取出来
                        String realValue = param.getValue();
                        String displayValue = param.getDisplayValue();

                        publicParams[paramIndex] = publicParams[paramIndex].setParamValue(realValue, displayValue);
                    }
                }
            }
        }
    }

    private static void writeAvailableFieldList(Writer out, ClientReportView view) throws IOException
    {
        String clientId = view.getClientId();
        String bizViewId = view.getReportBean().getBusinessViewId();
        // The fields available to this client and business view are serialized as a JSON array
        // into a hidden textarea tagged availableFieldList.
        List<IField> fields = ClientReportService.getInstance().getAvailableFieldList(clientId, bizViewId);

        String availableFieldList = JSONArray.fromCollection(fields).toString();

        out.write("<textarea style='display:none' boftype='availableFieldList'>");
        out.write(availableFieldList);
        out.write("</textarea>");
    }

    private static void writeClientReportView(Writer out, ClientReportView view) throws IOException
    {
        // The whole view is serialized as a bean, then the listed keys are removed so those large
        // or sensitive values are not written to the page.
        JSONObject viewJObj = JSONObject.fromBean(view);
        // 去除url等大字段
        List<String> keys = new ArrayList<String>();
        keys.add("url");
        keys.add("defaultValue");
        keys.add("standByValue");
        keys.add("user");
        keys.add("validationQuery");
        keys.add("table");	// columns
        JSONUtil.removeKey(viewJObj, keys);
        String clientReportView = viewJObj.toString();

        out.write("<textarea style='display:none' boftype='clientReportView'>");
        // Only entity-like text is escaped: "&lt;" becomes "&amp;lt;" so the textarea reads back
        // as the literal "&lt;", while a lone "&" or a "<" is written unchanged.
        out.write(clientReportView.replaceAll("&([a-z]+;|#[0-9]+;)", "&amp;$1"));	// 对于“&”转义，其他原样输出，让客户端转
        out.write("</textarea>");
    }

    private static void writeModules(Writer out, ClientReportView view) throws IOException
    {
        // Without a view there are no modules to look up and nothing is written.
        if (null == view) {
            return;
        }

        IMacroService macroService = DecisionPanelModule.getInstance().getMacroService();
        String[] events = {"onRender", "onRenderTable", "onParamValueChanged"};
        for (String event : events) {
            // Modules are looked up per event for this client and report id with the
            // "simpleReport" type; one hidden textarea is written per event that has any, with the
            // event name as its bofid.
            List<? extends IMacroModule> modules = macroService.getMacroModules(view.getClientId(), view.getReportBean().getId(), "simpleReport", event);
            if (modules.size() > 0) {
                String moduleJson = JSONArray.fromCollection(modules).toString();
                out.write("<textarea style='display:none' boftype='modules' bofid='" + event + "'>");
                out.write(moduleJson);
                out.write("</textarea>");
            }
        }

    }

    private static void writeListBox(Writer out, String bizViewType, Map<String, Boolean> viewState) throws IOException
    {
        // The option labels are resolved in the locale of the user on the current request.
        Locale locale = CommonUtil.getInstance().getUserLocale(DecisionPanelModule.getInstance().getStateModule().getRequest());
        out.write("<table style=\"width: 100%;\">");
        // Each row's checkbox id matches the template bofid it controls, and its checked state
        // comes from the saved view state.
        insertItem(out, "_trHeader", StringUtil.replaceLanguage("${Showtableheader}",locale), viewState);
        insertItem(out, "_trTail", StringUtil.replaceLanguage("${Showfooter}",locale), viewState);
        insertItem(out, "_trParam", StringUtil.replaceLanguage("${Displayparameters}",locale), viewState);
        insertItem(out, "_query_grid", StringUtil.replaceLanguage("${Displaytable}",locale), viewState);
        insertItem(out, "_graph", StringUtil.replaceLanguage("${Displaygraphics}",locale), viewState);
        insertItem(out, "_trNavigation", StringUtil.replaceLanguage("${Displaypagingcontroller}",locale), viewState);
        // 存在有效的自定义排序规则时，不显示排序优先级
        if(!bizViewType.equals("JAVA_BUSINESS_VIEW"))
        {
            Boolean hasValidCustomOrderRule = viewState.get("hasValidCustomOrderRule");
            if (hasValidCustomOrderRule != null) {
                if (!hasValidCustomOrderRule) {
                    insertItem(out, "_trOrderByPriority", StringUtil.replaceLanguage("${Displaysthesortpriority}",locale), viewState);
                }
            } else {
                    // TODO 暂且这么显示
                    insertItem(out, "_trOrderByPriority", StringUtil.replaceLanguage("${Displaysthesortpriority}",locale), viewState);

            }
        }
        // The table columns button option, with a separator row before it, appears only when the
        // current user may access that function.
        IUserManagerModule userManagerModule = FreeQueryModule.getInstance().getUserManagerModule();
        if(userManagerModule.isCurUserFuncTypeAccessible(FunctionType.BROWSE_FLEXIBLEREPORT_TABLECOLMBUTTON.toString()))
        {
            insertSplit(out);
            insertItem(out, "grid_showBtn", StringUtil.replaceLanguage("${Displaysthetablecolumnsbutton}",locale), viewState);
        }
        out.write("</table>");
    }

    /**
     * Writes one table row with a checkbox whose id is the view state key and a label; name is
     * written into both the itemName attribute and the span as given.
     */
    public static void insertItem(Writer out, String id, String name, Map<String, Boolean> viewState) throws IOException
    {
        out.write("<tr>");
        out.write("<td style=\"height: 26px\" nowrap>");
        out.write("<input");
        out.write(" type=\"checkbox\"");
        out.write(" id=\"" + id + "\"");
        out.write(" itemName=\"" + name + "\"");
        // With a null viewState every box is checked; otherwise a box is checked only when its id
        // maps to true.
        if (getViewStateValue(viewState, id)) {
            out.write(" checked");
        }
        out.write("/>");
        out.write("<span>&nbsp;" + name + "</span>");
        out.write("</td>");
        out.write("</tr>");
    }

    /**
     * viewState为null时默认返回true；否则从viewState未取到此id的值时返回false
     */
    public static boolean getViewStateValue(Map<String, Boolean> viewState, String id)
    {
        // A missing entry and an explicit false both give false; only a null map defaults to true.
        if (null != viewState) {
            Boolean checked = viewState.get(id);
            if (null != checked && checked) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    public static String escapeHtml(String s)
    {
        // Null is returned as null; otherwise the five characters &, <, >, " and ' are replaced,
        // so "a<b" becomes "a&lt;b".
        if (null == s) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes a table row holding a horizontal rule, used as a separator between option groups.
     */
    private static void insertSplit(Writer out) throws IOException
    {
        out.write("<tr>");
        out.write("<td><hr></td>");
        out.write("</tr>");
    }

}

/*
 * Reads portal resources from an import XML element and writes them to the portal repositories and
 * the catalog tree. importResource picks the handler from the item's type string: PAGEEX goes to
 * importPageEx, PAGE, PAGE_THEME, PAGE_LAYOUT and PAGE_INTERACT go to their own methods, and any
 * other type is ignored; accept answers true for the same set. A page import writes the page row
 * first, then its per-user layouts, custom layout, dashlets, dashlet positions, macro modules and
 * offline parameters, and only then creates or updates the catalog node and, when resource audit
 * is on, its audit status. Each record is loaded by id, then updated when found or saved when not.
 * Old-format macros are rewritten through ConversionMacroTool before the macro service imports
 * them.
 */
package quararix.decisionpanel.portal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.catalogtree.ImportResourceItem;
import quararix.catalogtree.Importer;
import quararix.catalogtree.ResourceStatus;
import quararix.chart.util.ConversionMacroTool;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.pagetheme.repository.PageTheme;
import quararix.decisionpanel.pagetheme.repository.PageThemeDAO;
import quararix.decisionpanel.portal.repository.DPDashlet;
import quararix.decisionpanel.portal.repository.DPDashletDAO;
import quararix.decisionpanel.portal.repository.Layout;
import quararix.decisionpanel.portal.repository.LayoutDAO;
import quararix.decisionpanel.portal.repository.Page;
import quararix.decisionpanel.portal.repository.PageDAO;
import quararix.decisionpanel.portal.repository.PageInteract;
import quararix.decisionpanel.portal.repository.PageInteractDAO;
import quararix.decisionpanel.portal.repository.ParameterMapping;
import quararix.decisionpanel.portal.repository.ParameterMappingDAO;
import quararix.decisionpanel.portal.repository.UserDashletLayout;
import quararix.decisionpanel.portal.repository.UserDashletLayoutDAO;
import quararix.decisionpanel.portal.repository.UserDashletLayoutPK;
import quararix.decisionpanel.portal.repository.UserPageLayout;
import quararix.decisionpanel.portal.repository.UserPageLayoutDAO;
import quararix.decisionpanel.portal.repository.UserPageLayoutPK;
import quararix.framework.rmi.RMIModule;
import quararix.freequery.config.ConfigService;
import quararix.freequery.config.ResAuditBO;
import quararix.freequery.util.SysParams;
import quararix.macro.IMacroService;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.uploadimg.UploadImageService;
import quararix.util.CatalogElementType;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;
import quararix.util.XmlUtility;

/**
 * 门户导入相关
 */
public class PageImporter extends Importer {

	/**
	 * The inherited catalogTreeModule field is what every import method below uses to create or
	 * update tree nodes.
	 */
	public PageImporter(ICatalogTreeModule catalogTreeModule) {
		super(catalogTreeModule);
	}

	/**
	 * 检查节点类型是否支持该类节点的导入
	 */
	@Override
	public boolean accept(ImportResourceItem item) {
		CatalogElementType type = null;
		try {
			
			//扩展页面类型
			if(item.getType().equals("PAGEEX")){
				return true;
			}

			// valueOf throws IllegalArgumentException for any name that is not a constant, and the
			// catch turns that into false.
			type = CatalogElementType.valueOf(item.getType());
			switch (type) {
			case PAGE:
			case PAGE_THEME:
			case PAGE_LAYOUT:
			case PAGE_INTERACT:
				return true;
			default:
				return false;
			}
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
	
	/**
	 * 导入节点
	 */
	@Override
	public void importResource(ImportResourceItem item, ICatalogElement parent) {

		CatalogElementType type = null;
		try {
			
			//扩展页面类型
			if(item.getType().equals("PAGEEX")){
				importPageEx(item, parent);
				return;
			}

			// Dispatch must match accept(): only PAGEEX, PAGE, PAGE_THEME, PAGE_LAYOUT and
			// PAGE_INTERACT do anything; other names return without importing.
			type = CatalogElementType.valueOf(item.getType());
			switch (type) {
			case PAGE:
				importPage(item, parent);
				break;
			case PAGE_THEME:
				importTheme(item, parent);
				break;
			case PAGE_LAYOUT:
				importLayout(item, parent);
				break;
			case PAGE_INTERACT:
				importInteract(item, parent);
				break;
			default:
				return;
			}
		} catch (IllegalArgumentException e) {
			return;
		}
	}
	
	/**
	 * 导入页面
	 * @param item
	 * @param parent
	 */
	private void importPage(ImportResourceItem item, ICatalogElement parent) {
		// The item id is both the lookup key and the id of a new page, so re-importing the same
		// export updates the page in place rather than duplicating it.
		String pageId = item.getId();
		IPage page = PortalModule.getInstance().getPageById(pageId);
		boolean exists = page != null;
		if (page == null) {
			page = new Page();
			page.setId(pageId);
		}
		
		Element element = item.getElement();
		page.setName(item.getName());
		page.setAlias(item.getAlias());
		page.setDesc(element.getAttribute("desc"));
		page.setIconpath(element.getAttribute("iconpath"));
		page.setExtended(element.getAttribute("pageextended")); // 扩展信息
		page.setParamLayout(element.getAttribute("paramLayout"));
		page.setChildStyle(element.getAttribute("childStyle"));
		// hasChild is true for any value but "0", including a missing attribute (getAttribute
		// gives ""), while the next two flags are true only for exactly "1"; so an element with no
		// flags yields hasChild true, openInNewWindows false and showFavorite false.
		page.setHasChild(!element.getAttribute("hasChild").equals("0"));
		page.setOpenInNewWindows(element.getAttribute("openInNewWindows").equals("1"));
		page.setShowFavorite(element.getAttribute("showFavorite").equals("1"));
		page.setBgImageName(element.getAttribute("bgImageName"));
		page.setBgImage(element.getAttribute("bgImage"));
		Element paramConfigElement = XmlUtility.getChildElementByTagName(element, "paramConfig");
		if(null != paramConfigElement){
			page.setParamConfig(XmlUtility.getTextContent(paramConfigElement));
		}
		// The page row is written before its layouts, dashlets and macros below, and before the
		// catalog node is touched.
		if (exists) {
			PortalModule.getInstance().updatePageEx(parent.getId(), page);
		} else {
			PortalModule.getInstance().createPageEx(parent.getId(), page);
		}
		
		// A SAXException from one step is printed and the later steps in this block are skipped,
		// but the catalog node, extended info and audit status below are still written.
		try {
			importPageLayout(element, pageId);
			importDashlet(element, pageId);
			importDashletLayout(element, pageId);
			//导入门户公式
			Element macroElement = XmlUtility.getChildElementByTagName(element, "macro");
			importMacro(macroElement);
			
			importOfflineParams(element,pageId);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		if (exists) {
			catalogTreeModule.updateCatalogElement(page.getId(), page.getAlias(), page.getDesc());
		} else {
			catalogTreeModule.createResourceNode(parent.getId(), page, PageDAO.ElementType);
		}

		// nodeExtended is applied to new and existing nodes alike, after the node has been created
		// or updated above.
		String nodeExtended = element.getAttribute("nodeExtended");
		catalogTreeModule.updateCatalogElementExtended(page.getId(),nodeExtended);
		
		updateResourceAuditStatus(pageId);
	}
	
	/**
	 * 更新门户节点审核状态
	 * @param id
	 */
	private void updateResourceAuditStatus(String id){
		
		// Only the exact string "true" turns auditing on; a missing value or "TRUE" leaves the
		// node status unchanged and inserts no audit row.
		String value = ConfigService.getInstance().getConfigValue(SysParams.RESOURCES_AUDIT);				 
		if("true".equals(value)){
			catalogTreeModule.updateResourceTreeNodeStatus(id, ResourceStatus.IMPORTWAITING);
		    //插入审核SQL
		    ResAuditBO.getInstance().insertAudit(id);
		}
	}

	/**
	 * Nothing is imported through this entry point for portal resources.
	 */
	@Override
	public void importByType(String type, Object[] params) {
	}

	/**
	 * 导入小方块
	 * @param element
	 * @throws SAXException
	 */
	private void importDashlet(Element element, String pageId) throws SAXException {
		// getElementsByTagName matches descendants at any depth, not only direct children of the
		// page element.
		NodeList dashletElements = element.getElementsByTagName("dashlet");
		if (null == dashletElements) {
			return;
		}
		
		// 在导入页面之前，页面的小方块
		List<DPDashlet> oldDashlets = DPDashletDAO.getInstance().findByPageId(pageId);
		
		// 本次导入的小方块id
		Set<String> newDashletIdSet = new HashSet<String>();
		
		for (int n = 0; n < dashletElements.getLength(); n++) {
			Element el = (Element) dashletElements.item(n);
			String dashletId = el.getAttribute("id");
			
			boolean exists = false;
			DPDashlet dashlet = DPDashletDAO.getInstance().load(dashletId);
			exists = dashlet != null;
			if (null == dashlet) {
				dashlet = new DPDashlet();
				dashlet.setId(dashletId);
			}
			dashlet.setType(el.getAttribute("type"));
			dashlet.setPageId(pageId);
			Element contentElement = XmlUtility.getChildElementByTagName(el, "content");
			// A dashlet with no content child is stored with null content, replacing any content
			// an existing dashlet had.
			dashlet.setContent(contentElement == null ? null : XmlUtility.getTextContent(contentElement));
			if (exists) {
				DPDashletDAO.getInstance().update(dashlet);
			} else {
				DPDashletDAO.getInstance().save(dashlet);
			}
			
			newDashletIdSet.add(dashletId);
		}
		
		// If the DAO returns null, no dashlets are deleted.
		if (oldDashlets != null) {
			for (DPDashlet dashlet : oldDashlets) {
				if (!newDashletIdSet.contains(dashlet.getId())) {
					DPDashletDAO.getInstance().deleteById(dashlet.getId());
				}
			}
		}
	}
	
	/**
	 * 导入页面布局
	 * @param element
	 * @throws SAXException
	 */
	private void importPageLayout(Element element, String pageId) throws SAXException {
		// An empty layout list returns at once, so the custom layoutInfo is then not imported
		// either. Rows are keyed by page id plus user id; existing user rows absent from the
		// import are kept.
		NodeList layoutElements = element.getElementsByTagName("layout");
		if (layoutElements.getLength() == 0) {
			return;
		}
		for (int n = 0; n < layoutElements.getLength(); n++) {
			Element layoutElement = (Element) layoutElements.item(n);
			String userId = layoutElement.getAttribute("userId");
			UserPageLayoutPK pk = new UserPageLayoutPK();
			pk.setPageId(pageId);
			pk.setUserId(userId);
		
			boolean exists = false;
			UserPageLayout layout = UserPageLayoutDAO.getInstance().getByPk(pk);
			exists = layout != null;
			if (layout == null) {
				layout = new UserPageLayout();
				layout.setUserId(userId);
				layout.setPageId(pageId);
			}
			// The row id and the layout reference are overwritten from the element even when the
			// row already existed.
			layout.setUserPageLayoutId(layoutElement.getAttribute("id"));
			layout.setLayoutId(layoutElement.getAttribute("layoutId"));
			if (exists) {
				UserPageLayoutDAO.getInstance().update(layout);
			} else {
				UserPageLayoutDAO.getInstance().save(layout);
			}
		}
		
		// The custom layout is imported once per page, after all per-user layout rows.
		importCustomoLayoutInfo(element);
	}
	
	/**
	 * 导入页面小方块布局
	 * @param element
	 * @throws SAXException
	 */
	private void importDashletLayout(Element element, String pageId) throws SAXException {
		NodeList dashletLayoutElements = element.getElementsByTagName("dashletLayout");
		if (null == dashletLayoutElements) {
			return;
		}
		for (int n = 0; n < dashletLayoutElements.getLength(); n++) {
			Element el = (Element) dashletLayoutElements.item(n);
			String userId = el.getAttribute("userId");
			String dashletId = el.getAttribute("dashletId");
			// Positions are keyed by user id plus dashlet id, and the page id is reassigned on
			// both new and existing rows.
			UserDashletLayoutPK pk = new UserDashletLayoutPK();
			pk.setUserId(userId);
			pk.setDashletId(dashletId);
			
			boolean exists = false;
			UserDashletLayout layout = UserDashletLayoutDAO.getInstance().load(pk);
			exists = layout != null;
			if (layout == null) {
				layout = new UserDashletLayout();
				layout.setDashletId(dashletId);
				layout.setUserId(userId);
			}
			
			layout.setPageId(pageId);
			// Both positions must be integers; an empty or non-numeric attribute throws
			// NumberFormatException, which skips the rest of the page's child import.
			layout.setIndexInLayout(Integer.parseInt(el.getAttribute("indexInLayout")));
			layout.setLayoutPosition(Integer.parseInt(el.getAttribute("layoutPosition")));
			
			if (exists) {
				UserDashletLayoutDAO.getInstance().update(layout);
			} else {
				UserDashletLayoutDAO.getInstance().save(layout);
			}
		}
	}

	/**
	 * 导入公式
	 * @param element 节点
	 */
	private void importMacro(Element element){
		// Nothing is imported when the page has no macro element or the decision panel has no
		// macro service.
		if(element == null)return;
		Element modulesElement = XmlUtility.getChildElementByTagName(element, "modules");
		Element guidessElement = XmlUtility.getChildElementByTagName(element, "guides");
		IMacroService macroService = DecisionPanelModule.getInstance().getMacroService();
		if(macroService == null) return;
		
		if(modulesElement!=null)
		{
			// Every child node of modules is cast to Element, and each is routed to the old-format
			// or current import path.
			NodeList children = modulesElement.getChildNodes();
			for(int i = 0 ; i<children.getLength(); i++){
				Element child = (Element)children.item(i);
				boolean isOldVersion=false;
				String covType = "";
				String newCovType="";
				String eventName = child.getAttribute("eventName");
				// Only these three event names can be treated as old format; every other module
				// goes straight to importMacroModule.
				if(eventName.equals("onClickChart") || eventName.equals("onRenderTable") || eventName.equals("onInitPopupMenu"))
				{
					String resId = child.getAttribute("targetName");
					ICatalogElement tree = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById(resId);
					if(null == tree)
					{
						//如果取不到节点说明节点信息已经错误仍然按照新版本处理即可
					}
					else
					{
						Element scriptElem = XmlUtility.getChildElementByTagName(child, "script");
						String script =scriptElem.getTextContent(); 
						String resType = tree.getType();
						//旧仪表盘公式
						if((resType.equalsIgnoreCase("DASHBOARD")||resType.equalsIgnoreCase("DASHBOARDMAP")) && eventName.equals("onClickChart"))
						{
                        	// A dashboard click module is converted with covType "DP" and has no
                        	// newCovType, so importOldMacros retargets it to one chart and imports
                        	// it once.
                        	covType = "DP";
                        	isOldVersion=true;
						}	//旧简单报表列表联动图表
						else if(resType.equalsIgnoreCase("SIMPLE_REPORT")&& eventName.equals("onRenderTable")
								&& script.indexOf("addChartLink") != -1 && script.indexOf("var chartMenuItem") != -1)
						{//简单报表新老公式都是onRenderTable，包含联动图表脚本的才按旧公式处理
							// A simple-report table module holding both chart-link markers is
							// converted once with "TP" and then copied per chart with
							// "TP_newMacro".
							covType = "TP";
                        	newCovType = "TP_newMacro";
                        	isOldVersion=true;
						}
						else if(resType.equalsIgnoreCase("OLAP_REPORT")&& eventName.equals("onInitPopupMenu"))
						{//旧分析报表菜单联动仪表板(ClientSide), 这里有可能是新版本，需要区分一下
							// A ClientSide OLAP popup module with no version keeps covType empty,
							// so its script is not rewritten and only the per-chart copies with
							// "AP_newMacro" are new.
							String moduleType = child.getAttribute("moduleType");
							String ver = child.getAttribute("version");
							if(moduleType.equals("ClientSide") && StringUtil.isNullOrEmpty(ver))
							{
								newCovType="AP_newMacro";
								isOldVersion=true;
							}
						}
					}
				}
				if(isOldVersion)
				{
					importOldMacros(child,macroService,covType,newCovType); //导入旧公式
				}
				else
				macroService.importMacroModule(child);  //导入新版公式
			}
		}
		
		//导入指南模块
		if(guidessElement!=null)
		{
			// Guide children are passed to the macro service unchanged, with no old-format check.
			NodeList children = guidessElement.getChildNodes();
			for(int i = 0 ; i< children.getLength(); i++){
				Element child = (Element)children.item(i);
				macroService.importMacroGuide(child);
			}
		}
	}
	
	/**
	 * Rewrites one old-format module in place and imports it, then, when newCovType is set,
	 * imports one extra copy per chart of the original resource. The same child element is edited
	 * and passed to importMacroModule each time.
	 */
	private void importOldMacros(Element child, IMacroService macroService,String covType,String newCovType)
	{	
		Element scriptElem = XmlUtility.getChildElementByTagName(child, "script");
		String script =scriptElem.getTextContent(); 
		// resId is read before any retargeting, so both chart lookups below use the original
		// resource id.
		String resId = child.getAttribute("targetName");
		//需要处理两个旧公式属性，一：resid为以前报表的id
		if(covType.equals("DP"))
		{
			List<String> chartIds = DecisionPanelModule.getInstance().getChartService().getChartIdList(resId);//根据仪表盘resid获取图表id列表
	        if(null != chartIds)
	        {
		        Iterator<String> chartIterator = chartIds.iterator();
	        	// Only the first chart id is used: the module is moved onto that chart and its
	        	// event renamed to pointClick.
	        	if (chartIterator.hasNext()) 
	        	{
	            	String chartId = chartIterator.next() ;
	            	child.setAttribute("targetName",chartId);  
	            	child.setAttribute("eventName","pointClick"); 
	        	}
	        }
		}
        //属性二：旧脚本强制改写为新的脚本
    	try {
    		if(covType != "")
    		{
    			// If conversion throws, the trace is printed and the module is still imported
    			// below with its unconverted script.
    			script = ConversionMacroTool.convert(script,covType);
        		scriptElem.setTextContent(script);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//导入修改后的旧公式
		macroService.importMacroModule(child);
		
         //按报表中的每个图表生成一份联动脚本并导入

        if(newCovType != "")
        {
        	// Each copy converts the script as it stands after the first conversion, gets a fresh
        	// UUID id and a name with a running suffix. With name "m" and two charts the names are
        	// "m_" plus the localized Chart label and 1, then 2. A null conversion skips the chart
        	// without advancing the counter.
        	List<String> chartIds = DecisionPanelModule.getInstance().getChartService().getChartIdList(resId);//根据仪表盘resid获取图表id列表
            int charti = 1;
            String name = child.getAttribute("name");
            if(null != chartIds){
            	for (String chartId : chartIds) {
            		try {
            			String newScript = ConversionMacroTool.convert(script, newCovType);
            			if (null == newScript) {
            				continue;
            			}
            			scriptElem.setTextContent(newScript);
            			child.setAttribute("targetName", chartId);
            			child.setAttribute("id", UUIDGenerator.generate());
            			child.setAttribute("name", name + "_" + StringUtil.getLanguageValue("Chart") + charti);
            			child.setAttribute("eventName", "pointClick");
            			child.setAttribute("moduleType", "ClientSide");
            			macroService.importMacroModule(child);
            			charti++;
					} catch (Exception e) {
						e.printStackTrace();
					}
            	}
            }
        }
	}
	
	/**
	 * Walks up from node until a PUBLIC_PAGES node or the root, creating a folder page for each
	 * catalog node that has no page record. It does nothing when the two paths differ in segment
	 * count, for example "a/b/c" against "x/y".
	 */
	@Deprecated
	protected void updatePageParentNodeInfo(ImportResourceItem item, ICatalogElement node) {

		String[] paths = item.getPath().split("/");
		String[] paths2 = item.getPath2().split("/");
		if (paths2.length != paths.length)
			return;

		while (null != node && !node.getType().equals("PUBLIC_PAGES")) {
			IPage page = PortalModule.getInstance().getPageById(node.getId());
			ICatalogElement parentNode = catalogTreeModule.getParentElement(node);
			// A node with no parent never gets a folder page, since its page must be created under
			// a parent id.
			if (null == page && null != parentNode) {
				// 页面缺失，则创建一个文件夹页面
				page = new Page();
				page.setId(node.getId());
				page.setName(node.getName());
				page.setAlias(node.getAlias());
				page.setIconpath("img/catalogtree/FOLDER.gif");
				page.setHasChild(true);

				String parentId = parentNode.getId();
				PortalModule.getInstance().createPageEx(parentId, page);
				catalogTreeModule.updateCatalogElementImage(node.getId(), "img/catalogtree/FOLDER.gif");
			}
			node = parentNode;
		}
	}
	
	/**
	 * 导入自定义布局
	 * @param element
	 * @throws SAXException
	 */
	private void importCustomoLayoutInfo(Element element) throws SAXException {
		// The custom layout is loaded by the layoutInfo id and updated or saved like the other
		// records.
		Element layoutElement = XmlUtility.getChildElementByTagName(element, "layoutInfo");
		if (null == layoutElement) {
			return;
		}
		
		String id = layoutElement.getAttribute("id");
		
		boolean exists = false;
		Layout layout = LayoutDAO.getInstance().load(id);
		
		exists = layout != null;
		if (layout == null) {
			layout = new Layout();
			layout.setId(id);
		}
		
		layout.setImg_url(layoutElement.getAttribute("imgUrl"));
		layout.setName(layoutElement.getAttribute("name"));
		layout.setUrl(layoutElement.getAttribute("url"));
		layout.setLayoutContent(layoutElement.getAttribute("id"));
		String layType = layoutElement.getAttribute("type");
		// An empty or missing type attribute falls back to "custom".
		layout.setType((null!=layType&&!layType.equals(""))?layType:"custom");
		
		Element contentElement = XmlUtility.getChildElementByTagName(layoutElement, "content");
		String content = contentElement == null ? null : XmlUtility.getTextContent(contentElement);
		//兼容以前版本
		if (!StringUtil.isNullOrEmpty(content) && content.startsWith("[")) {
			JSONArray layoutArray = new JSONArray(content);
			JSONObject newLayout = new JSONObject();
			newLayout.put("layout", layoutArray);
			newLayout.put("rowHeight", new JSONArray());
			content = newLayout.toString();
		}
		
		layout.setLayoutContent(content);

		if (exists) {
			LayoutDAO.getInstance().update(layout);
		} else {
			LayoutDAO.getInstance().save(layout);
		}
	}
	
	/**
	 * 导入主题
	 * @param item
	 * @param parent
	 */
	private void importTheme(ImportResourceItem item, ICatalogElement parent) {
		
		PageThemeDAO themeDAO = PageThemeDAO.getInstance();
		
		Element element = item.getElement();
		String themeId = item.getId();
		String name = item.getName();
		String alias = item.getAlias();
		String type = item.getType();
		String desc = element.getAttribute("desc");
		// order is parsed before anything is written, so a bad order value leaves no theme record
		// or node behind.
		int order = Integer.parseInt(element.getAttribute("order"));
		
		PageTheme pageTheme = themeDAO.load(themeId);
		boolean exists = pageTheme != null;
		if (!exists) {
			pageTheme = new PageTheme();
			pageTheme.setId(themeId);
		}
		
		pageTheme.setName(name);
		pageTheme.setAlias(alias);
		pageTheme.setDesc(desc);
		
		Element contentElem = XmlUtility.getChildElementByTagName(element, "content");
		pageTheme.setContent(contentElem == null ? null : XmlUtility.getTextContent(contentElem));
		
		// Uploaded images carried in the theme element are imported whether the theme is new or
		// existing.
		UploadImageService.getInstance().importUploadImage(element);

		// An existing theme keeps its place in the tree, with only alias and description updated;
		// order is used only when a new node is created.
		if (exists) {
			themeDAO.update(pageTheme);
			catalogTreeModule.updateCatalogElement(themeId, alias, desc);
		} else {
			themeDAO.save(pageTheme);
			catalogTreeModule.createResourceNode(parent.getId(), pageTheme, type, order);
		}
	}
	
	/**
	 * Imports an interaction under its id, with its parameter mappings in place of those it had.
	 */
	private void importInteract(ImportResourceItem item, ICatalogElement parent) {
		Element element = item.getElement();
		PageInteract interact = PageInteractDAO.getInstance().load(item.getId());
		boolean exists = interact != null;
		if (!exists) {
			interact = new PageInteract();
			interact.setId(item.getId());
		}

		interact.setName(item.getName());
		interact.setAlias(item.getAlias());
		interact.setDesc(element.getAttribute("desc"));
		interact.setSrcReport(element.getAttribute("srcReport"));
		interact.setColumnName(element.getAttribute("columnName"));
		interact.setTarReport(element.getAttribute("tarReport"));
		interact.setOpenMode(element.getAttribute("openMode"));
		interact.setTriggerValue(element.getAttribute("triggerValue"));
		interact.setOnlyHead(element.getAttribute("onlyHead"));
		interact.setSrcType(element.getAttribute("srcType"));
		interact.setTarType(element.getAttribute("tarType"));
		interact.setCondition(element.getAttribute("condition"));
		interact.setConditionHtml(element.getAttribute("conditionHtml"));

		if (exists) {
			PageInteractDAO.getInstance().update(interact);
			// Old mappings are removed only for an existing interaction, before the mappings read
			// below are saved in their place.
			ParameterMappingDAO.getInstance().deleteByInteractId(interact.getId());
			catalogTreeModule.updateCatalogElement(interact.getId(), interact.getAlias(), interact.getDesc());
		} else {
			PageInteractDAO.getInstance().save(interact);
			catalogTreeModule.createResourceNode(parent.getId(), interact, PageInteractDAO.ElementType);
		}

		List<IParameterMapping> mappings = new ArrayList<IParameterMapping>();
		// The list may be empty, and it is passed to saveParameterMapping in any case.
		NodeList mappingNodes = element.getElementsByTagName("parameterMapping");
		for (int i = 0; i < mappingNodes.getLength(); i++) {
			Element mappingElement = (Element) mappingNodes.item(i);
			ParameterMapping mapping = new ParameterMapping();
			mapping.setPageInteractId(interact.getId());
			mapping.setMappingId(mappingElement.getAttribute("mappingId"));
			mapping.setParameterId(mappingElement.getAttribute("parameterId"));
			mapping.setParamGroupType(mappingElement.getAttribute("paramGroupType"));
			mappings.add(mapping);
		}
		PortalModule.getInstance().saveParameterMapping(mappings);
	}

	/**
	 * 导入布局
	 * @param item
	 * @param parent
	 */
	private void importLayout(ImportResourceItem item, ICatalogElement parent) {
		LayoutDAO layoutDAO = LayoutDAO.getInstance();
		
		Element element = item.getElement();
		String elementId = item.getId();
		String layoutId = elementId;
		
		// Ids with this prefix are skipped before order is parsed, so a built-in layout is never
		// touched.
		if (layoutId.startsWith("BUILTIN_LAYOUT_")) { //前缀为BUILTIN_LAYOUT_的id为系统布局id，不导入
			return; 
		}
		
		String name = item.getName();
		String alias = item.getAlias();
		String type = item.getType();
		
		String desc = element.getAttribute("desc");
		// As with themes, an unparsable order aborts the import before any row is written.
		int order = Integer.parseInt(element.getAttribute("order"));
		
		Layout pageLayout = LayoutDAO.getInstance().load(layoutId);
		boolean exists = pageLayout != null;
		if(!exists){
			pageLayout = new Layout();
			pageLayout.setId(layoutId);
		}
		
		//设置属性
		pageLayout.setName(name);
		pageLayout.setAlias(alias);
		pageLayout.setDesc(desc);
		pageLayout.setType(element.getAttribute("layoutType"));
		pageLayout.setUrl(element.getAttribute("layoutHtmlUrl"));
		pageLayout.setImg_url(element.getAttribute("layoutImgUrl"));
		Element contentElem = XmlUtility.getChildElementByTagName(element, "layoutContent");
		// The layout content is read from a layoutContent child, not from a content child as in
		// importCustomoLayoutInfo.
		pageLayout.setLayoutContent(XmlUtility.getTextContent(contentElem));
		
		if (exists) {
			layoutDAO.update(pageLayout);
			catalogTreeModule.updateCatalogElement(elementId, alias, desc);
		} else {
			layoutDAO.save(pageLayout);
			catalogTreeModule.createResourceNode(parent.getId(), pageLayout, type, order);
		}
	}
	
	/**
	 * 导入扩展页面
	 * @param item
	 * @param parent
	 */
	public void importPageEx(ImportResourceItem item, ICatalogElement parent) {
		// The part of the item id before the first "_" is the lookup key, for example "p1_ext"
		// gives "p1"; an id without "_" is used whole.
		String[] ids = item.getId().split("_");
		String pageId = ids[0];
		IPage page = PortalModule.getInstance().getPageById(pageId);
		
		boolean exists = page != null;
		if (page == null) {
			page = new Page();
			page.setId(pageId);
		}
		
		Element element = item.getElement();
		// The saved id then comes from the pageId attribute, so the row that is written can differ
		// from the one looked up. Only the four display flags are copied and the parent id is
		// passed as null.
		page.setId(element.getAttribute("pageId"));  // 使用元素中保存的原始页面ID
		page.setChildStyle(element.getAttribute("childStyle"));
		page.setHasChild(!element.getAttribute("hasChild").equals("0"));
		page.setOpenInNewWindows(element.getAttribute("openInNewWindows").equals("1"));
		page.setShowFavorite(element.getAttribute("showFavorite").equals("1"));
		
		if (exists) {
			PortalModule.getInstance().updatePageEx(null, page);
		} else {
			PortalModule.getInstance().createPageEx(null, page);
		}
	}
	
    /**
     * 导入离线服务器分发的参数信息、记录日志信息
     */
	public void importOfflineParams(Element element, String id) {
		// Takes either the OfflineParams element itself or finds it under the given element. When
		// present, its value attribute and the resource id are sent as a two-item JSON array to
		// the OfflineModule service's importOfflineParams; when absent nothing is sent.
		String rootNodeName = "OfflineParams";
		Element offlineElem;
		//如果传入的参数是"OfflineParams"节点，就直接处理
		if (rootNodeName.equals(element.getNodeName())) {
			offlineElem = element;
		} else {
			offlineElem = XmlUtility.getChildElementByTagName(element,rootNodeName);
		}
		if (offlineElem != null) { 
			String offlineStr = offlineElem.getAttribute("value");
			JSONArray jsonParams = JSONArray.fromArray(new String[] {id, offlineStr});
			RMIModule.getInstance().getService("OfflineModule").execute("importOfflineParams", jsonParams);
		}
	}
	
}

/*
 * Reports, for one catalog element of a dashboard or portal-page type, the ids of the other
 * resources it points at, plus optional content text and its full catalog path, packed into a
 * RefResource. getResource switches on the element type and gathers ids from the dashboard, chart,
 * portal, page-theme and layout services, and from the macro service when one is present. Resource
 * packs for dashboards and for pages are fetched once and kept in fields across calls. A call
 * counter clears the composite module cache on every thousandth accepted call. resetObjectCache
 * drops both pack caches and the counter, so the next calls reload them.
 */
package quararix.decisionpanel.reference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import quararix.QuararixException;
import quararix.catalogtree.CatalogTreeErrorCode;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.chart.IChartService;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardService;
import quararix.decisionpanel.pagetheme.repository.PageTheme;
import quararix.decisionpanel.pagetheme.repository.PageThemeDAO;
import quararix.decisionpanel.parameter.OutputPageParameter;
import quararix.decisionpanel.portal.IPageExtResourceReference;
import quararix.decisionpanel.portal.IPageInteract;
import quararix.decisionpanel.portal.IUserPageLayout;
import quararix.decisionpanel.portal.PortalModule;
import quararix.decisionpanel.portal.repository.LayoutDAO;
import quararix.freequery.repository.BusinessView;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.macro.IMacroGuide;
import quararix.macro.IMacroService;
import quararix.macro.IResourcePack;
import quararix.metadata.IReference;
import quararix.metadata.assist.RefResource;
import quararix.oltp.FreeQueryModule;
import quararix.util.CatalogElementType;
import quararix.util.StringUtil;
import quararix.util.XmlUtility;

public class DecisionPanelReference implements IReference{

	/**
	 * Dashboard-type resource packs, loaded lazily by the first Dashboard or DashboardMap call
	 * that has a macro service; both branches share them until resetObjectCache.
	 */
	private List<? extends IResourcePack> resourcePacks = null;
	/**
	 * PAGE-type resource packs, loaded lazily by the PAGE branch and kept until resetObjectCache.
	 */
	private List<? extends IResourcePack> resourcePacks4Page = null;
	/**
	 * Counts accepted getResource calls since the last reset, and drives the periodic cache clear.
	 */
	private int count = 0;
	@Override
	public boolean accept(String type) {
		// Only these ten type names are accepted; getResource rejects any other type before doing
		// any work.
		List<String> types = Arrays.asList(
				CatalogElementType.Dashboard.name(),
				CatalogElementType.DashboardMap.name(),
				CatalogElementType.PAGE_INTERACT.name(),
				CatalogElementType.PAGE.name(),
				CatalogElementType.PAGE_THEMES.name(),
				CatalogElementType.PAGE_THEME.name(),
				CatalogElementType.PAGE_LAYOUTS.name(),
				CatalogElementType.PAGE_LAYOUT.name(),
				CatalogElementType.PUBLIC_PAGES.name(),
				CatalogElementType.SELF_PAGES.name()
			);
		return types.contains(type);
		
	}

	@Override
	public RefResource getResource(ICatalogElement catalog) {
		// Null or unaccepted elements give null rather than an empty RefResource, and they do not
		// advance the counter.
		if(catalog == null || !this.accept(catalog.getType()))
			return null; 
		count++;
		// valueOf cannot fail here, because accept passes only names of CatalogElementType
		// constants. PAGE_THEMES, PAGE_LAYOUTS, PUBLIC_PAGES and SELF_PAGES have no case below, so
		// they reach default and return an empty id list with just the path.
		CatalogElementType elementType = CatalogElementType.valueOf(catalog.getType());
		String id = catalog.getId();
		String path = FreeQueryModule.getInstance().getCatalogTreeModule().getCatalogElementFullPath(id);
		IMacroService macroService = DecisionPanelModule.getInstance().getMacroService();
		IChartService chartService = DecisionPanelModule.getInstance().getChartService();
		List<String> refIdList = new ArrayList<String>();
		String content = null;
		switch (elementType) {
			case Dashboard:
				String bizViewId = DashboardService.getInstance().getBusinessViewId(id);
				ICatalogTreeModule treeModule = FreeQueryModule.getInstance().getCatalogTreeModule();
				ICatalogElement bizViewParent = null;
				// A business view with no catalog entry is tolerated: CATALOG_ELEMENT_NOT_FOUND
				// leaves the parent null, and any other error code is rethrown.
				try{
					bizViewParent = treeModule.getParentCatalogElement(bizViewId);
				}catch(QuararixException e){
					if(e.getErrorCode() != CatalogTreeErrorCode.CATALOG_ELEMENT_NOT_FOUND)
						throw e;
				}
				// When the view sits under an OLAP_DATASET_REF_RES element, the reference goes to
				// that element's own parent instead of to the view id.
				if(bizViewParent != null && bizViewParent.getType().equals("OLAP_DATASET_REF_RES")){//多维
					refIdList.add(treeModule.getParentElement(bizViewParent).getId());
				}else
					refIdList.add(bizViewId);
				refIdList.addAll(chartService.getMapIntervalColorsIdList(id));//关联地图配色
				refIdList.addAll(chartService.getChartThemesIdList(id));//图形主题方案
				if(macroService != null){
					//宏关联仪表盘
					String resType = CatalogElementType.Dashboard.name();
					// Loaded once, then reused by later Dashboard and DashboardMap calls until
					// resetObjectCache.
					if(resourcePacks == null)
						resourcePacks = macroService.getResourcePacksByType(resType);
					if(resourcePacks != null && resourcePacks.size() > 0){
						// Packs are matched against a map of the dashboard id, the view id and the
						// datasource-id attribute from the view's definition XML; each matching
						// pack adds its id.
						BusinessView bv = (BusinessView)FreeQueryDAOFactory.getBusinessViewDAO().load(bizViewId);
						if(bv != null){
							Document doc = XmlUtility.parse(bv.getDefineXml());
							// The first child is cast to Element, so the definition XML must begin
							// with its root element and not with a comment or other node.
							Element root = (Element)doc.getFirstChild();
							String dsId = root.getAttribute("datasource-id");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("DASHBOARDID", id);
							map.put("DATASOURCEID", dsId);
							map.put("BUSINESSVIEWID", bizViewId);
							for(IResourcePack pack : resourcePacks){
								if(pack.matches(map))
									refIdList.add(pack.getId());
							}
						}
					}
					//宏关联
					List<? extends IMacroGuide> guides = macroService.getMacroGuidesByResId(id);
					if(guides != null){
						for(IMacroGuide guide : guides){
							String guideContent = guide.getContent();
							try{
								Document doc = XmlUtility.parse(guideContent);
								Element root = doc.getDocumentElement();
								String sresourceid = root.getAttribute("sresourceid");
								String tresourceid = root.getAttribute("tresourceid");
								refIdList.add(sresourceid);
								refIdList.add(tresourceid);
							}catch(Exception e){
								continue;
							}
						}
					}
				}
				break;
			case DashboardMap:
				String mapBizViewId = DashboardService.getInstance().getBusinessViewId(id);
				ICatalogTreeModule mapTreeModule = FreeQueryModule.getInstance().getCatalogTreeModule();
				ICatalogElement mapBizViewParent = null;
				// As in the Dashboard branch, a business view with no catalog entry falls back to
				// referencing the view id itself.
				try{
					mapBizViewParent = mapTreeModule.getParentCatalogElement(mapBizViewId);
				}catch(QuararixException e){
					if(e.getErrorCode() != CatalogTreeErrorCode.CATALOG_ELEMENT_NOT_FOUND)
						throw e;
				}
				if(mapBizViewParent != null && mapBizViewParent.getType().equals("OLAP_DATASET_REF_RES")){//多维
					refIdList.add(mapTreeModule.getParentElement(mapBizViewParent).getId());
				}else
					refIdList.add(mapBizViewId);
				// Unlike the Dashboard branch, chart theme ids are not collected for maps. The
				// pack and guide linking below is the same and uses the same cached Dashboard-type
				// packs.
				refIdList.addAll(chartService.getMapIntervalColorsIdList(id));//关联地图配色
				if(macroService != null){
					//宏关联仪表盘
					String resType = CatalogElementType.Dashboard.name();
					if(resourcePacks == null)
						resourcePacks = macroService.getResourcePacksByType(resType);
					if(resourcePacks != null && resourcePacks.size() > 0){
						BusinessView bv = (BusinessView)FreeQueryDAOFactory.getBusinessViewDAO().load(mapBizViewId);
						if(bv != null){
							Document doc = XmlUtility.parse(bv.getDefineXml());
							Element root = (Element)doc.getFirstChild();
							String dsId = root.getAttribute("datasource-id");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("DASHBOARDID", id);
							map.put("DATASOURCEID", dsId);
							map.put("BUSINESSVIEWID", mapBizViewId);
							for(IResourcePack pack : resourcePacks){
								if(pack.matches(map))
									refIdList.add(pack.getId());
							}
						}
					}
					//宏关联
					List<? extends IMacroGuide> guides = macroService.getMacroGuidesByResId(id);
					if(guides != null){
						for(IMacroGuide guide : guides){
							String guideContent = guide.getContent();
							try{
								Document doc = XmlUtility.parse(guideContent);
								Element root = doc.getDocumentElement();
								String sresourceid = root.getAttribute("sresourceid");
								String tresourceid = root.getAttribute("tresourceid");
								refIdList.add(sresourceid);
								refIdList.add(tresourceid);
							}catch(Exception e){
								continue;
							}
						}
					}
				}
				break;
			case PAGE_INTERACT://交互规则
				// An unknown interaction id leaves the id list empty and the content null.
				IPageInteract pi = PortalModule.getInstance().getPageInteractById(id);
				if(null != pi){
					refIdList.add(pi.getSrcReport());
					refIdList.add(pi.getTarReport());
					// The trigger condition is returned as the result's content.
					content = pi.getTriggerCondition();
				}
				break;
			case PAGE:
				List<String> resIdList = PortalModule.getInstance().getAllResIdInPage(id);
				// Every registered page extension reference may add category resources for this
				// page; a null list is skipped.
				for(IPageExtResourceReference extRef : DecisionPanelModule.getInstance().getPageExtReferenceReferences()){
					List extList = extRef.getPageExtCategoryResource(id);
					if(extList != null && extList.size() >= 0 )
						refIdList.addAll(extList);
				}		
				refIdList.addAll(resIdList);
				List<? extends IPageInteract> interactList = PortalModule.getInstance().getAllInteractByPageId(id);
				if(null != interactList){
					for(int j = 0; j<interactList.size(); j++){
						refIdList.add(interactList.get(j).getId());
					}
				}
				List<OutputPageParameter> paramList = PortalModule.getInstance().getPublicParamInPage(id);
				if(null != paramList){
					for(int j=0; j<paramList.size(); j++){
						refIdList.add(paramList.get(j).getId());
					}
				}
				//宏关联
				String resType = CatalogElementType.PAGE.name();
				// As in the dashboard branches, the macro links are skipped without a macro service.
				if(resourcePacks4Page == null && macroService != null)
					resourcePacks4Page = macroService.getResourcePacksByType(resType);
				// Page packs are matched on the page id alone, under the PAGEID key.
				if(resourcePacks4Page != null && resourcePacks4Page.size() > 0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("PAGEID", id);
					for(IResourcePack pack : resourcePacks4Page) {
						if(pack.matches(map))
							refIdList.add(pack.getId());
					}
				}
				
				//个人布局和团队布局与系统布局之间的关系
				List<? extends IUserPageLayout> userLayouts = PortalModule.getInstance().getPageLayoutByPageId(id);
				if(userLayouts != null && userLayouts.size() > 0){
					for(IUserPageLayout userLayout : userLayouts){
						String layoutId = userLayout.getLayoutId();
						if(!StringUtil.isNullOrEmpty(layoutId)){
							// A three-character layout id gets the BUILTIN_LAYOUT_ prefix, so
							// "abc" is recorded as "BUILTIN_LAYOUT_abc"; the PAGE_LAYOUT case
							// strips the prefix again.
							if(layoutId.length() == 3)
								layoutId = "BUILTIN_LAYOUT_" + layoutId;
							refIdList.add(layoutId);
						}
					}
				}
				

				//宏关联
				List<? extends IMacroGuide> guides = macroService == null ? null : macroService.getMacroGuidesByResId(id);
				// Guides are read only when a macro service exists; each one adds its source and
				// target ids as in the dashboard branches.
				if(guides != null){
					for(IMacroGuide guide : guides){
						String guideContent = guide.getContent();
						try{
							Document doc = XmlUtility.parse(guideContent);
							Element root = doc.getDocumentElement();
							String sresourceid = root.getAttribute("sresourceid");
							String tresourceid = root.getAttribute("tresourceid");
							refIdList.add(sresourceid);
							refIdList.add(tresourceid);
						}catch(Exception e){
							continue;
						}
					}
				}
				break;
			case PAGE_THEME:
				// Only the theme content is returned; no ids are collected for a theme.
				PageTheme pageTheme = PageThemeDAO.getInstance().load(id);
				if (pageTheme != null) {
					content = pageTheme.getContent();
				}
				break;
			case PAGE_LAYOUT:
				// Removes the prefix added in the PAGE branch, so "BUILTIN_LAYOUT_abc" is loaded
				// as "abc".
				if(id.startsWith("BUILTIN_LAYOUT_"))
					id = id.substring("BUILTIN_LAYOUT_".length());
				LayoutDAO.getInstance().load(id);
				break;
			default:
				break;
		}
		// Runs after this call's ids are gathered, on counts 1000, 2000 and so on since the last
		// reset.
		if(count % 1000 == 0){
			FreeQueryModule.getInstance().getCompositeModule().clearCache();
		}
		// Content stays null except for interactions and themes; the path was read from the
		// catalog tree before the switch.
		return new RefResource(refIdList, content, path);

	}
	
	@Override
	public void resetObjectCache() {
		// The next dashboard or page call then reads its packs afresh from the macro service.
		count = 0;
		resourcePacks = null;
		resourcePacks4Page = null;
	}

}

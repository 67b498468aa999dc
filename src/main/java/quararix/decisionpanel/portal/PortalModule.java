/*
 * Manages portal pages and everything attached to them: their dashlets, page and dashlet layouts,
 * per-user preferences, favorites, page interactions and rules, layouts and themes. These are
 * stored through DAOs, and pages, layouts and themes are also mirrored as catalog tree nodes. At
 * view time, getPageBOEx builds a PageBO, stores it in the session under a generated client id,
 * and resolves the page's public parameters through a parameter panel and a temporary business
 * view. openAllPortlet or fillPagePortletInfo then fills the PageBO's portlet map, and the setter
 * and getter helpers push parameter values between the page and its portlets. closeEntirePage,
 * removePageBO and destroyPage release the PageBO and cut a per-page session reference count that
 * getPageBO raises. Shared state is the static instance, the extension list, the injected
 * parameter panel service and session attributes such as "homePageGroupId", pageId+"-refrence" and
 * pageId+"_outputParam".
 */
package quararix.decisionpanel.portal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.beanutils.BeanUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import quararix.GbkJsp;
import quararix.QuararixException;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.catalogtree.PurviewType;
import quararix.config.SystemConfigService;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardService;
import quararix.decisionpanel.moduleref.IDPModule;
import quararix.decisionpanel.moduleref.ModuleType;
import quararix.decisionpanel.operationlog.OperationLog;
import quararix.decisionpanel.operationlog.OperationType;
import quararix.decisionpanel.pagetheme.repository.PageTheme;
import quararix.decisionpanel.pagetheme.repository.PageThemeDAO;
import quararix.decisionpanel.parameter.CatalogElement;
import quararix.decisionpanel.parameter.Cube;
import quararix.decisionpanel.parameter.IOutputPageParameter;
import quararix.decisionpanel.parameter.OutputPageParameter;
import quararix.decisionpanel.parameter.PageParam;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.decisionpanel.portal.portlet.IPortletBean;
import quararix.decisionpanel.portal.portlet.IPortletParamsHandler;
import quararix.decisionpanel.portal.portlet.IPortletsDefiniens;
import quararix.decisionpanel.portal.portlet.OlapReportPortlet;
import quararix.decisionpanel.portal.portlet.PortletFactory;
import quararix.decisionpanel.portal.portlet.PortletType;
import quararix.decisionpanel.portal.portlet.PortletsDefiniens;
import quararix.decisionpanel.portal.repository.DPDashlet;
import quararix.decisionpanel.portal.repository.DPDashletDAO;
import quararix.decisionpanel.portal.repository.Favorites;
import quararix.decisionpanel.portal.repository.FavoritesDAO;
import quararix.decisionpanel.portal.repository.Layout;
import quararix.decisionpanel.portal.repository.LayoutDAO;
import quararix.decisionpanel.portal.repository.Page;
import quararix.decisionpanel.portal.repository.PageDAO;
import quararix.decisionpanel.portal.repository.PageInteract;
import quararix.decisionpanel.portal.repository.PageInteractDAO;
import quararix.decisionpanel.portal.repository.PageRules;
import quararix.decisionpanel.portal.repository.PageRulesDAO;
import quararix.decisionpanel.portal.repository.ParameterMapping;
import quararix.decisionpanel.portal.repository.ParameterMappingDAO;
import quararix.decisionpanel.portal.repository.ScreenShot;
import quararix.decisionpanel.portal.repository.ScreenShotDAO;
import quararix.decisionpanel.portal.repository.StyleDAO;
import quararix.decisionpanel.portal.repository.UserDashletLayout;
import quararix.decisionpanel.portal.repository.UserDashletLayoutDAO;
import quararix.decisionpanel.portal.repository.UserDashletLayoutPK;
import quararix.decisionpanel.portal.repository.UserPageLayout;
import quararix.decisionpanel.portal.repository.UserPageLayoutDAO;
import quararix.decisionpanel.portal.repository.UserPageLayoutPK;
import quararix.decisionpanel.portal.repository.UserStyleConfig;
import quararix.decisionpanel.portal.repository.UserStyleConfigDAO;
import quararix.decisionpanel.portal.repository.UserStyleConfigPK;
import quararix.framework.Framework;
import quararix.framework.IFramework;
import quararix.framework.rmi.ClientService;
import quararix.framework.rmi.RMIModule;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.client.businessview.BusinessViewService;
import quararix.freequery.client.config.ConfigClientService;
import quararix.freequery.client.parameter.ParamService;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.managereport.ManageReportService;
import quararix.freequery.managereport.metric.Param;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.OutputParameter;
import quararix.freequery.report.ReportField;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.report.SimpleReportBO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.freequery.repository.Parameter;
import quararix.freequery.repository.ParameterDAO;
import quararix.freequery.statemanager.MetaDataRuntimeContext;
import quararix.freequery.util.SysParams;
import quararix.macro.IMacroService;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.olap.meta.OlapDAOFactory;
import quararix.olap.meta.OlapParameter;
import quararix.olap.meta.OutputOlapParameter;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.IParameterPanelService;
import quararix.repository.DAOModule;
import quararix.user.IUser;
import quararix.usermanager.UserManagerModule;
import quararix.util.CatalogElementType;
import quararix.util.CommonErrorCode;
import quararix.util.CommonUtil;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;
import quararix.util.ValueType;
import quararix.util.XmlUtility;

/**
 * Reached through getInstance, so the extension list and the parameter panel service set on that
 * object are seen by every caller of getInstance.
 */
public class PortalModule implements IPortalModule
{
	/**
	 * Protected, so instances are made only by this class (the static field) or by subclasses.
	 */
	protected PortalModule()
	{
		
	}
	
	/**
	 * Created when the class loads, so getInstance needs no lazy check or locking.
	 */
	private static PortalModule instance = new PortalModule();
	public static PortalModule getInstance()
	{
		return instance;
	}
	 
	public void init()   
	{
		
	}
	
	/**
	 * Injected through setParameterPanelService; getPageBOEx, initPageParameterValue and
	 * removeParameterPanelId call it without a null check, so it must be set before they run.
	 */
	private IParameterPanelService parameterPanelService;
	
	public void activate()
	{
		
	}
	
	/**
	 * Extensions are consulted in registration order by getSubPagesByClientType and
	 * getMyOptionFirstPageIds, and a later extension's result replaces an earlier one's.
	 */
	private List<IPortalModuleExt> allModuleExt=new ArrayList<IPortalModuleExt>();
	public void addModuleExt(IPortalModuleExt moduleExt)
	{
		allModuleExt.add(moduleExt);
	}

	/**
	 * Pseudo user id under which public page layouts and public dashlet layouts are stored;
	 * per-user lookups fall back to rows keyed by this id.
	 */
	public static final String DEFAULTUSER = "Public";
	/**
	 * System layouts are checked against the catalog tree under this prefix plus their id;
	 * loadPageLayout strips it again and updatePageLayout refuses to edit ids carrying it.
	 */
	public static final String BUILTIN_LAYOUT_ID_PREFIX = "BUILTIN_LAYOUT_";
	
	private List<IPortletsDefiniens> portletDefiniensList;
	
	/**
	 * A fresh UUID; creatDashletInfo uses it as the id of each new dashlet.
	 */
	public String getTempId()
	{
		return UUIDGenerator.generate();
	}
	
	/**
	 * Only the content is replaced; the stored type stays as it was. The dashlet must already
	 * exist, because the loaded object is used without a null check.
	 */
	public void updateDashletInfo(String dashletId,String dashletCont,String type){
		DPDashletDAO pdao = DPDashletDAO.getInstance();
		DPDashlet dashlet = pdao.load(dashletId);
		dashlet.setContent(dashletCont);
		pdao.update(dashlet);
	}
	
	public void deleteDashlet(String dashletId){
		DPDashletDAO pdao = DPDashletDAO.getInstance();
		pdao.deleteById(dashletId);
	}
	
	/**
	 * The returned value is whatever the DAO save returns, that is the generated id of the new
	 * row; pageWizardCommit and saveAsPageBO use it to map client-side ids to stored ones.
	 */
	public String creatDashletInfo(String dashletCont,String type,String pageId){
		DPDashletDAO pdao = DPDashletDAO.getInstance();
		DPDashlet dashlet = new DPDashlet();
		dashlet.setId(getTempId());
		dashlet.setContent(dashletCont);
		dashlet.setType(type);
		dashlet.setPageId(pageId);
        return (String)pdao.save(dashlet);
	}
	
	/**
	 * Looks the dashlet up by the given id and yields null when no row exists, rather than
	 * failing.
	 */
	public String getDashletContent(String portalPageId)
	{
		IDashlet dashlet = DPDashletDAO.getInstance().load(portalPageId);
		if(dashlet == null)
			return null;
		return dashlet.getContent();
	}
	
	/**
	 * Temporary layouts are purged before the read, so the list is taken after deleteTemp has run.
	 */
	public List<? extends ILayout> getAllLayout()
	{
		deleteTempPageLayouts();
		return LayoutDAO.getInstance().getAllLayout();
	}
	
	/**
	 * Filters all layouts by REF permission on the catalog tree. Example: a layout with id "L1"
	 * and type "system" is checked as "BUILTIN_LAYOUT_L1", while a custom "L2" is checked as "L2".
	 * If the DAO returns null or no tree module is available, an empty list is returned.
	 */
	public List<? extends ILayout> getAllAccessibleLayout()
	{
		deleteTempPageLayouts();
		List<Layout> result = new ArrayList<Layout>();
		List<Layout> all = LayoutDAO.getInstance().getAllLayout();
		ICatalogTreeModule catalogTreeModule = CatalogTreeModule.getInstance();
		if(all != null && catalogTreeModule != null)
		{
			for (Layout l:all)
			{
				String id = l.getId();
				if("system".equals(l.getType())){
					id = BUILTIN_LAYOUT_ID_PREFIX + id;
				}
				if (catalogTreeModule.isAccessible(id, PurviewType.REF))
				{
					result.add(l);
				}
			}
		}
		return result;
	}
	
	public List<? extends IStyle> getAllStyle()
	{
		return StyleDAO.getInstance().getAllStyle();
	}
	
	/**
	 * Reads the public layout row, keyed by page id and the "Public" user.
	 */
	public IUserPageLayout getDefaultLayoutByPageId(String pageId)
	{
		UserPageLayoutPK pk=new UserPageLayoutPK();
		pk.setPageId(pageId);
		pk.setUserId(DEFAULTUSER);
		return UserPageLayoutDAO.getInstance().getByPk(pk); 
	}
	
	/**
	 * Reads the current user's own layout row; getCurrentUser throws when the session has no user.
	 */
	public IUserPageLayout getLayoutByPageId(String pageId)
	{
		IUser user = getCurrentUser();
		UserPageLayoutPK pk=new UserPageLayoutPK();
		pk.setPageId(pageId);
		pk.setUserId(user.getId());
		return UserPageLayoutDAO.getInstance().getByPk(pk); 
	}
	
	/**
	 * The user's style choice is stored as a preference row under the fixed key "style", and its
	 * value is a style id.
	 */
	public IUserStyleConfig getStyleByUserId()
	{
		IUser user = getCurrentUser();
		UserStyleConfigPK pk=new UserStyleConfigPK();
		pk.setKey("style");
		pk.setUserId(user.getId());
		return UserStyleConfigDAO.getInstance().getByPk(pk); 
	}
	/**
	 * A blank incoming id is replaced with a new UUID. copyProperty copies the editable fields and
	 * fills in the default icon. The page is saved first and then placed under parentNodeId in the
	 * catalog tree, so the node refers to a stored page.
	 */
	public String createPage(String parentNodeId,IPage obj)
	{
		String pageId = obj.getId();
		if(pageId == null || pageId.equals(""))
			pageId = UUIDGenerator.generate();
		Page page = new Page();
		copyProperty(page, obj);
		page.setId(pageId);
		String rtn = (String)PageDAO.getInstance().save(page);
		DecisionPanelModule.getInstance().getCatalogTreeModule().createResourceNode(parentNodeId, page, PageDAO.ElementType);
		return rtn;
	}
	
	//不写目录树
	public String createPageEx(String parentNodeId,IPage obj)
	{
		// Same id and copy steps as createPage, but the page gets no catalog node.
		String pageId = obj.getId();
		if(pageId == null || pageId.equals(""))
			pageId = UUIDGenerator.generate();
		Page page = new Page();
		copyProperty(page, obj);
		page.setId(pageId);
		return (String)PageDAO.getInstance().save(page);
	}

	/**
	 * Overwrites the stored page with the incoming fields, then updates the catalog node's alias,
	 * description and image to match. The page must already exist, because the loaded object is
	 * used directly.
	 */
	public String updatePage(String parentNodeId,IPage obj)
	{
		Page page = PageDAO.getInstance().load(obj.getId());
		copyProperty(page, obj);
		String rtn = (String)PageDAO.getInstance().save(page);
		DecisionPanelModule.getInstance().getCatalogTreeModule().updateCatalogElement(obj.getId(),obj.getAlias(),obj.getDesc());
		DecisionPanelModule.getInstance().getCatalogTreeModule().updateCatalogElementImage(obj.getId(), obj.getIconpath());
		return rtn;
	}
	
	//不写目录树
	public String updatePageEx(String parentNodeId,IPage obj)
	{
		Page page = PageDAO.getInstance().load(obj.getId());
		copyProperty(page, obj);
		return (String)PageDAO.getInstance().save(page);
	}

	/**
	 * Upserts a page-to-layout row. The owner is "Public" when isPublic is set, otherwise the
	 * current user. An existing row for the same page and owner only has its layout id changed and
	 * keeps its own row id; a new row returns its freshly generated id.
	 */
	public String saveUserPageLayout(IUserPageLayout obj,boolean isPublic)
	{
		IUser user = getCurrentUser();
		UserPageLayout usrPgLyt=new UserPageLayout();
		usrPgLyt.setUserPageLayoutId(UUIDGenerator.generate());
		usrPgLyt.setLayoutId(obj.getLayoutId());
		usrPgLyt.setPageId(obj.getPageId());
		if(isPublic)
		{
			usrPgLyt.setUserId(DEFAULTUSER);
		}
		else
		{
			usrPgLyt.setUserId(user.getId());
		}
		
		// Example: with "homePageGroupId" set to "G1" in the session and the current user id
		// "ADMIN", the row is stored under "G1" whatever isPublic says. Other users are not
		// redirected to the group here.
		String groupId=this.getHomePageGroupId();
		if(null != groupId && !groupId.equals("") && user.getId().equals("ADMIN"))
		{
			usrPgLyt.setUserId(groupId);
		}
		
		UserPageLayoutPK pk =new UserPageLayoutPK();
		pk.setPageId(obj.getPageId());
		pk.setUserId(usrPgLyt.getUserId());
		// The lookup uses the final owner id, so a group or public row is matched when the owner
		// was switched above.
		UserPageLayout userPageLayout=UserPageLayoutDAO.getInstance().getByPk(pk);
		if(userPageLayout==null)
		{
			//save
			UserPageLayoutPK rtn = (UserPageLayoutPK)UserPageLayoutDAO.getInstance().save(usrPgLyt);
			return usrPgLyt.getUserPageLayoutId();
		}
		else
		{
			//update
		    userPageLayout.setLayoutId(obj.getLayoutId());
		    UserPageLayoutDAO.getInstance().update(userPageLayout);
		    return userPageLayout.getUserPageLayoutId();
		}	
	}
	
	/**
	 * Returns the two fixed top-level catalog folders in this order: public pages first, then page
	 * interactions.
	 */
	public List<? extends ICatalogElement> getRootElement()
	{
		List<ICatalogElement> rtn = new ArrayList<ICatalogElement>();
		ICatalogElement publicPages = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById("PUBLIC_PAGES");
		rtn.add(publicPages);
		
		ICatalogElement pageInteract = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById("PAGE_INTERACTS");
		rtn.add(pageInteract);
		
		return rtn;
	}
	
	/**
	 * Any exception from the catalog tree becomes an empty list, so callers such as
	 * getFolderPageInfo and getHasDashletPageIdRecursively can iterate the result directly.
	 */
	public List<? extends ICatalogElement> getSubPages(String parentNode)
	{
		List<? extends ICatalogElement> rtn = null;
		try {
			rtn = DecisionPanelModule.getInstance().getCatalogTreeModule().getChildElements(parentNode);
		} catch (Exception e) {
			rtn = new ArrayList<ICatalogElement>();
		}
		return rtn;
	}
	/**
	 * 根据clientType来过滤pagelist
	 * @param parentNode
	 * @param clientType pc,iphone,ipad
	 * @return
	 */
	public List<? extends ICatalogElement> getSubPagesByClientType(String parentNode,String clientType)
	{
		// A null client type is treated as "pc". Elements that cannot be shown on that client are
		// removed from the list returned by getSubPages, so that list must be modifiable.
		List<? extends ICatalogElement> rtn = getSubPages(parentNode);
		if(clientType==null){
			clientType="pc";
		}
		// Walks backwards so that removing index i does not shift the elements still to be
		// checked.
		for(int i=rtn.size()-1;i>=0;i--){
			ICatalogElement ele=rtn.get(i);
			boolean flag=canPageDisplayOnClient(ele.getId(),clientType);
			if(!flag){
				rtn.remove(i);
			}
		}
		//扩展模块的扩展
		for(IPortalModuleExt ext:allModuleExt){
			// A non-null result from an extension replaces the whole list; when several extensions
			// answer, the last one wins.
			List<? extends ICatalogElement> tempElems=ext.filterSubPagesByClientType(parentNode,clientType,rtn);
			if(tempElems!=null){//说明被扩展模块接管
				rtn=tempElems;
			}
		}
		
		return rtn;
	}
	
	/**
	 * Compares case-insensitively against "iphone", "ipad" and "pc", each tied to its own display
	 * flag on the catalog element. Any other client type, or a page id with no catalog element,
	 * gives false. clientType must not be null.
	 */
	public boolean canPageDisplayOnClient(String pageId,String clientType){
		boolean rtn=false;
		ICatalogTreeModule treeModule=DecisionPanelModule.getInstance().getCatalogTreeModule();
		ICatalogElement elem=treeModule.getCatalogElementById(pageId);
		
		if(clientType.equalsIgnoreCase("iphone")&&(elem!=null)&&elem.isShowOnPhone()){
			rtn=true;
		}else if(clientType.equalsIgnoreCase("ipad")&&(elem!=null)&&elem.isShowOnPad()){
			rtn=true;
		}else if(clientType.equalsIgnoreCase("pc")&&(elem!=null)&&elem.isShowOnPC()){
			rtn=true;
		}
		
		return rtn;
	}
	
	public List<? extends ICatalogElement> getMyPages()
	{
		// Each user's own pages live under a folder named from their id, e.g. user "u1" reads
		// children of "SELFPAGES_u1".
		String parentId = "SELFPAGES_" + getCurrentUser().getId();
		return getSubPages(parentId);
	}
	
	public List<? extends ICatalogElement> getMyPagesByClientType(String clientType)
	{
		String parentId = "SELFPAGES_" + getCurrentUser().getId();
		return getSubPagesByClientType(parentId,clientType);
	}
	
	/**
	 * Unless justPublic is set, the user's own layout row wins; otherwise, or when the user has
	 * none, the public row is used. null means neither row exists.
	 */
	public ILayout getPageLayout(String pageId,boolean justPublic)
	{
		IUserPageLayout userLayout = null;
		if(!justPublic){
			userLayout = getLayoutByPageId(pageId);
			if(userLayout!=null){
				return LayoutDAO.getInstance().load(userLayout.getLayoutId());
			}
		}

		
		userLayout = getDefaultLayoutByPageId(pageId);
		if(userLayout!=null)
			return LayoutDAO.getInstance().load(userLayout.getLayoutId());
		else
			return null;
	}
	
	/**
	 * Dashlets stored with type "Dashboard" are checked against the catalog: the first portlet
	 * element in their XML content names a catalog element. If that element has another type, the
	 * type is changed on the returned object so that callers branch on the catalog type. No update
	 * call is made here. Such content must contain a portlet element.
	 */
	public List<? extends IDashlet> getDashletInPage(String pageId)
	{
		List<DPDashlet> result = new ArrayList<DPDashlet>();
		List<DPDashlet> ret = DPDashletDAO.getInstance().findByPageId(pageId);
		if (ret != null)
		{
			ICatalogTreeModule treeModule = DecisionPanelModule.getInstance().getCatalogTreeModule();
			for (DPDashlet dashlet:ret)
			{
				if("Dashboard".equals(dashlet.getType())){
					Document dom = XmlUtility.parse(dashlet.getContent());
					Element el = (Element)dom.getElementsByTagName("portlet").item(0);
					String portletId = el.getAttribute("id");
					ICatalogElement ce = treeModule.getCatalogElementById(portletId);
					if(ce != null && !"Dashboard".equals(ce.getType())){
						dashlet.setType(ce.getType());
					}
				}
				
				result.add(dashlet);
			}
		}
		
		return result;
	}
	
	/**
	 * Upserts a preference row keyed by the current user and obj's key, and returns the value now
	 * stored. On insert the row always belongs to the current user, whatever user id obj carries.
	 */
	public String saveUserConfig(IUserStyleConfig obj)
	{
		IUser user = getCurrentUser();
		UserStyleConfig userConfig=new UserStyleConfig();
  		userConfig.setUserId(user.getId());
  		userConfig.setValue(obj.getValue());
  		userConfig.setKey(obj.getKey());
  		
  		UserStyleConfigPK pk=new UserStyleConfigPK();
  		pk.setKey(obj.getKey());
  		pk.setUserId(user.getId());
  		UserStyleConfig savedConfig=UserStyleConfigDAO.getInstance().getByPk(pk);
  		if(savedConfig==null)
  		{
  			//save
  			UserStyleConfigPK rtn = (UserStyleConfigPK)UserStyleConfigDAO.getInstance().save(userConfig);
  			return userConfig.getValue();
  		}
  		else
  		{
  			//update
  			savedConfig.setValue(obj.getValue());
  			UserStyleConfigDAO.getInstance().update(savedConfig);
			return savedConfig.getValue();
  		}
	}
	
	/**
	 * Resolves the "style" preference to a style record; null when the user has no style
	 * preference.
	 */
	public  IStyle getCurrentUserStyle()
	{
		IUserStyleConfig style = getStyleByUserId();
		if(style != null)
		{		
			return StyleDAO.getInstance().load(style.getValue());
		}
		return null;
	}
	
	//返回当前用户设置的首页。如果没有设置，返回预置的首页
	public IPage getCurrentUserHomePage()
	{
		// Lookup order: the user's own "HomePage" preference, then the same preference of the
		// user's first default group, and otherwise a new default page made for the user.
		IUser user = getCurrentUser();
		UserStyleConfigPK pk=new UserStyleConfigPK();
  		pk.setKey("HomePage");
  		pk.setUserId(user.getId());
  		UserStyleConfig config =UserStyleConfigDAO.getInstance().getByPk(pk);
  		if(config == null)
  		{
  			// Only the first default group is consulted; other groups of the user are ignored.
  			List<String> groups = DecisionPanelModule.getInstance().getUserManagerModule().getDefaultGroups(user.getId());
  			if(null != groups && groups.size()>0)
  			{
	  			 String groupId = groups.get(0);
	  			 pk.setUserId(groupId);
	  			 config =UserStyleConfigDAO.getInstance().getByPk(pk);
	  			 if(null != config)
	  			 {
	  			      return PageDAO.getInstance().getById(config.getValue());
	  			 }
  			}
  			
  			// Reached when there is no group, or the group has no "HomePage" row; the new default
  			// page is then recorded for the user, not the group.
  			return createDefaultHomePage(user.getId());
  		}
  		else
  		{
  			return PageDAO.getInstance().getById(config.getValue());
  		}
	}
	
	/**
	 * Each call saves a new page named "HomePage" and a "HomePage" preference row for userId
	 * pointing at it. Later lookups find that row and reuse the page. No catalog node is created
	 * for it.
	 */
	private Page createDefaultHomePage(String userId)
	{
		Page page = new Page();
		page.setId(UUIDGenerator.generate());
		page.setName("HomePage");
		page.setAlias("HomePage");
		page.setDesc("Default Public Home Page");
		PageDAO.getInstance().save(page);
		
		UserStyleConfig userStyleConfig = new UserStyleConfig();
  		userStyleConfig.setUserId(userId);
  		userStyleConfig.setKey("HomePage");
  		userStyleConfig.setValue(page.getId());
		UserStyleConfigDAO.getInstance().save(userStyleConfig);
		return page;
	}
	
	public IPage setCurrentUserHomePage(String pageId)
	{
		return null;
	}
	
	/**
	 * Generic preference lookup for the current user; null when the key was never saved.
	 */
	public IUserStyleConfig getUserPreference(String key)
	{
		IUser user = getCurrentUser();
		UserStyleConfigPK pk=new UserStyleConfigPK();
  		pk.setKey(key);
  		pk.setUserId(user.getId());
		return UserStyleConfigDAO.getInstance().getByPk(pk); 
	}
	
	/**
	 * obj's value must be non-null. When it is "catalog", the given pageId is also saved under
	 * "PreferencePage"; getMyOptionFirstPageIds reads that key to find the start page. secondObj,
	 * when present, sets "ShowMyFolder". The return value is the stored value of obj alone.
	 */
	public String saveUserPreference(IUserStyleConfig obj, String pageId, IUserStyleConfig secondObj)
	{
		String returnValue = null;
		//如果设置的首页是根据目录跳转的，则要把对应的界面也存起来
		if(obj.getValue().equals("catalog"))
		{
			returnValue = saveUserConfig(obj);
			IUser user = getCurrentUser();
			UserStyleConfig config = new UserStyleConfig();
			config.setUserId(user.getId());
			config.setKey("PreferencePage");
			config.setValue(pageId);
			saveUserConfig(config);
		}
		else
		{
			returnValue = saveUserConfig(obj);
		}
		
		if(secondObj != null)
		{
			UserStyleConfig showMyFolder = new UserStyleConfig();
			showMyFolder.setUserId(getCurrentUser().getId());
			showMyFolder.setKey("ShowMyFolder");
			showMyFolder.setValue(secondObj.getValue());
			saveUserConfig(showMyFolder);
		}
		return returnValue;
	}
	
	/**
	 * Builds new Favorites objects from the current user's rows instead of returning the loaded
	 * ones, and rewrites two fields for display: restype and resowner.
	 */
	public List<? extends IFavorites> getFavoritesByOwner()
	{
		List<Favorites> list = FavoritesDAO.getInstance().FindAll(getCurrentUserId());
		List<Favorites> newList = new ArrayList<Favorites>();
		for (Favorites favorites : list)
		{
			Favorites newFavorites = new Favorites();
			newFavorites.setId(favorites.getId());
			newFavorites.setDesc(favorites.getDesc());
			newFavorites.setName(favorites.getName());
			newFavorites.setAlias(favorites.getAlias());
			newFavorites.setIconpath(favorites.getIconpath());
			String type = favorites.getRestype();
			if (type.equals("PAGE"))
				type = StringUtil.replaceLanguage("Page", CommonUtil.getInstance().getUserLocale(DecisionPanelModule.getInstance().getStateModule().getRequest()));
			newFavorites.setRestype(type);
			newFavorites.setResid(favorites.getResid());
			newFavorites.setIspublic(favorites.getIspublic());
			IUser user = DecisionPanelModule.getInstance().getUserManagerModule().getUserById(favorites.getResowner());
			// The owner id becomes the owner's name, or a single space when the user no longer
			// exists.
			newFavorites.setResowner(user==null ? " " : user.getName());
			newList.add(newFavorites);
		}
		return newList;
	}
	
	public IFavorites getFavoritesByPageId(String pageId)
	{
		return FavoritesDAO.getInstance().getByPageId(pageId, getCurrentUserId());
	}
	
	public IFavorites getFavoritesById(String id)
	{
		return FavoritesDAO.getInstance().load(id);
	}
	
	public void deleteFavorites(String id)
	{
		FavoritesDAO.getInstance().deleteById(id);
	}

	
	/**
	 * Upserts one row per entry, keyed by user and dashlet. A blank user id resolves to the
	 * current user, and to the session home-page group when one is set; unlike saveUserPageLayout,
	 * this group switch applies to any user. Existing rows only get new index and position values.
	 * Returns true in all cases.
	 */
	public boolean saveDashletLayoutInfo(List<IUserDashletLayout> layoutInfoList)
	{
		//保存当前的pageId和dashletId的关联数据
        //更新用户的界面
		for(IUserDashletLayout layout : layoutInfoList)
		{
			 UserDashletLayoutPK pk=new UserDashletLayoutPK();
			 pk.setUserId(layout.getUserId());
			 pk.setDashletId(layout.getDashletId());
			 if(layout.getUserId() == null||layout.getUserId().equals(""))
			 {
				 IUser user = getCurrentUser();
				 pk.setUserId(user.getId());
				 String groupId=this.getHomePageGroupId();
				 if(null != groupId && !groupId.equals(""))
				 {
					 pk.setUserId(groupId);
				 }
			 }
		     UserDashletLayout obj=UserDashletLayoutDAO.getInstance().load(pk);
			 if(obj!=null)
		     {
			        obj.setIndexInLayout(layout.getIndexInLayout());
					obj.setLayoutPosition(layout.getLayoutPosition());
					// save is also used for the update path, on the loaded object.
					UserDashletLayoutDAO.getInstance().save(obj);
		     }
			 else
			 {
				    obj=new UserDashletLayout();
				    obj.setDashletId(layout.getDashletId());
				    obj.setUserId(pk.getUserId());
				   
				    obj.setPageId(layout.getPageId());
				    obj.setIndexInLayout(layout.getIndexInLayout());
					obj.setLayoutPosition(layout.getLayoutPosition());
					UserDashletLayoutDAO.getInstance().save(obj);
			 }
         }
		return true;
     }
	
	/**
	 * Personal rows are used whenever at least one exists. Example: if the user saved a row for
	 * just one dashlet on the page, only that row is returned and none of the public rows.
	 */
	public List<? extends IUserDashletLayout> getDashletLayoutInfo(String pageId,boolean justPublic)
	{
		//根据次pageId查询dashletlayout表，获得pageId之下的所有dashletId
		IUser user = getCurrentUser();
		List<UserDashletLayout> rtn=null;
		
		if(!justPublic){
			rtn = UserDashletLayoutDAO.getInstance().findByPageId(user.getId(), pageId);
		}

		if(rtn==null||rtn.size()<1)
			rtn = UserDashletLayoutDAO.getInstance().findByPageId(DEFAULTUSER, pageId);
		
		return rtn;
	}
	
	/**
	 * The resource is always loaded as a Page, whatever resourceType says, and must exist. If the
	 * current user already has a favorite for this page, that favorite's name, alias, description
	 * and icon are refreshed and its id returned, so a user keeps one favorite per page.
	 */
	public String addResourceToFavorites(String resourceId,String resourceType,String isPublic,String desc)
	{
		Page page = PageDAO.getInstance().load(resourceId);
		
		Favorites oldFavorites = FavoritesDAO.getInstance().getByPageId(resourceId, getCurrentUserId());
		if(oldFavorites != null)
		{
			oldFavorites.setName(page.getName());
		    oldFavorites.setAlias(page.getAlias());
			oldFavorites.setDesc(desc);
			oldFavorites.setIconpath(page.getIconpath());
			FavoritesDAO.getInstance().update(oldFavorites);
			return oldFavorites.getId();
		}
		
		Favorites favorites = new Favorites();
		
		favorites.setId(UUIDGenerator.generate());
		favorites.setName(page.getName());
	    favorites.setAlias(page.getAlias());
		favorites.setResid(resourceId);
		favorites.setRestype(resourceType);
		favorites.setResowner(getCurrentUserId());
		favorites.setIspublic(isPublic);
		favorites.setDesc(desc);
		favorites.setIconpath(page.getIconpath());
		FavoritesDAO.getInstance().save(favorites);
        return favorites.getId();
	}
	
	/**
	 * Copies only the page's current name and alias into the favorite; nothing happens if the
	 * favorite id is unknown.
	 */
	public void updateFavoritesById(String pageId, String id)
	{
		Page page = PageDAO.getInstance().load(pageId);
		Favorites oldFavorites = FavoritesDAO.getInstance().getById(id);
		if(oldFavorites != null)
		{
			oldFavorites.setName(page.getName());
		    oldFavorites.setAlias(page.getAlias());
			FavoritesDAO.getInstance().update(oldFavorites);
		}
	}
	
	/**
	 * The favorite must exist. Returns true in all cases.
	 */
	public boolean updateFavoritesRemark(String id,String remark)
	{
		Favorites favorites = FavoritesDAO.getInstance().load(id);
		
		favorites.setDesc(remark);
		FavoritesDAO.getInstance().update(favorites);
		
		return true;
	}
	

	public IPage getPageById(String id)
	{
		return PageDAO.getInstance().load(id);
	}
	
	public void recordBrowsePageLog(IPage page)
	{
		OperationLog.getInstance().addOperationLog(OperationType.BROWSEPAGE, page.getId(), page.getName(),page.getAlias());
	}
	/**
	 * Every per-user method goes through here, so a session without a user surfaces as
	 * SESSION_INVALID instead of a null user id.
	 */
	private IUser getCurrentUser()
	{
		IUser user=DecisionPanelModule.getInstance().getUserManagerModule().getCurrentUser();
		if(user == null)
		{
			throw new QuararixException(CommonErrorCode.SESSION_INVALID);
		}
		return user;
	}

	private String getCurrentUserId(){
		return getCurrentUser().getId();
	}
	
	/**
	 * Deletes the user's page layout row and dashlet layout rows for the page. After that,
	 * getPageLayout and getDashletLayoutInfo fall back to the public rows.
	 */
	public void removeUserPageLayout(String pageId)
	{
		IUser user=getCurrentUser();
		UserPageLayoutPK pk=new UserPageLayoutPK();
		pk.setPageId(pageId);
		pk.setUserId(user.getId());
		UserPageLayoutDAO.getInstance().deleteById(pk);
		UserDashletLayoutDAO.getInstance().deleteByPageId(user.getId(),pageId);
	}
	
	public IPage getPageByName(String name)
	{
		return PageDAO.getInstance().getByName(name);
	}
	
	public IPage getPageByAlias(String alias)
	{
		return PageDAO.getInstance().getByAlias(alias);
	}
	public UserDashletLayout getMyDashletInfo(String dashletId)
	{
		UserDashletLayoutPK pk = new UserDashletLayoutPK();
		pk.setUserId(getCurrentUserId());
		pk.setDashletId(dashletId);
		return UserDashletLayoutDAO.getInstance().load(pk);
	}
	/**
	 * If the user has no row for the dashlet yet, the page's public dashlet layout is first copied
	 * into personal rows, and the lookup is repeated. If the dashlet is not in the public layout
	 * either, nothing is saved.
	 */
	public void updateMyDashletInfo(String dashletId,String dashletCont,String pageId)
	{
		UserDashletLayoutDAO udlDao = UserDashletLayoutDAO.getInstance();
		UserDashletLayoutPK pk = new UserDashletLayoutPK();
		pk.setUserId(getCurrentUserId());
		pk.setDashletId(dashletId);
		UserDashletLayout obj=udlDao.load(pk);
		if(null==obj)
		{
			copyDashletLayoutFromDefaultUser(getCurrentUserId(),pageId);
			obj=udlDao.load(pk);
		}
		if(null!=obj)
		{
		    obj.setContent(dashletCont);
		    udlDao.update(obj);
		}
	}
	
	/**
	 * Reads the public rows directly (justPublic=true) and creates a personal copy of each one the
	 * user lacks, including its content. Rows the user already has are left untouched.
	 */
	private void copyDashletLayoutFromDefaultUser(String userId,String pageId)
	{
		UserDashletLayoutDAO udlDao = UserDashletLayoutDAO.getInstance();
		List<? extends IUserDashletLayout> rtn = getDashletLayoutInfo(pageId,true);
		for(IUserDashletLayout source : rtn)
		{
			UserDashletLayoutPK pk = new UserDashletLayoutPK();
			pk.setUserId(userId);
			pk.setDashletId(source.getDashletId());
			UserDashletLayout obj=udlDao.load(pk);
			if(null==obj)
			{
				obj = new UserDashletLayout();
				obj.setContent(source.getContent());
				obj.setDashletId(source.getDashletId());
				obj.setIndexInLayout(source.getIndexInLayout());
				obj.setLayoutPosition(source.getLayoutPosition());
				obj.setPageId(pageId);
				obj.setUserId(userId);
				udlDao.save(obj);
			}
		}
		
	}
	
	/**
	 * pi's id must be non-null. An empty id creates a new interaction with a UUID, a catalog node
	 * under parentNodeId and a SAVEINTERACT log entry. Any other id overwrites the stored
	 * interaction's fields, updates its catalog node and logs UPDATEINTERACT.
	 */
	public String savePageInteract(IPageInteract pi,String parentNodeId)
	{
		if(pi.getId().equals(""))
		{
			PageInteract page = new PageInteract();
			page.setId(UUIDGenerator.generate());
			page.setAlias(pi.getAlias());
			page.setColumnName(pi.getColumnName());
			page.setDesc(pi.getDesc());
			page.setName(pi.getName());
			page.setOpenMode(pi.getOpenMode());
			page.setSrcReport(pi.getSrcReport());
			page.setTarReport(pi.getTarReport());
			page.setTriggerValue(pi.getTriggerValue());
			page.setOnlyHead(pi.getOnlyHead());
			page.setSrcType(pi.getSrcType());
			page.setTarType(pi.getTarType());
			page.setCondition(pi.getCondition());
			page.setConditionHtml(pi.getConditionHtml());
			PageInteractDAO.getInstance().save(page);
			DecisionPanelModule.getInstance().getCatalogTreeModule().createResourceNode(parentNodeId, page, PageInteractDAO.ElementType);
			OperationLog.getInstance().addOperationLog(OperationType.SAVEINTERACT, page.getId(), page.getName(), page.getAlias());
			return page.getId();
		}
		else
		{
			PageInteract page=PageInteractDAO.getInstance().load(pi.getId());
			page.setAlias(pi.getAlias());
			page.setColumnName(pi.getColumnName());
			page.setDesc(pi.getDesc());
			page.setName(pi.getName());
			page.setOpenMode(pi.getOpenMode());
			page.setSrcReport(pi.getSrcReport());
			page.setTarReport(pi.getTarReport());
			page.setTriggerValue(pi.getTriggerValue());
			page.setOnlyHead(pi.getOnlyHead());
			page.setSrcType(pi.getSrcType());
			page.setTarType(pi.getTarType());
			page.setCondition(pi.getCondition());
			page.setConditionHtml(pi.getConditionHtml());
			PageInteractDAO.getInstance().update(page);
			// All parameter mappings of the interaction are dropped on update, so the caller must
			// save the full new set through saveParameterMapping afterwards.
			ParameterMappingDAO.getInstance().deleteByInteractId(pi.getId());
			DecisionPanelModule.getInstance().getCatalogTreeModule().updateCatalogElement(pi.getId(), pi.getAlias(), pi.getDesc());
			OperationLog.getInstance().addOperationLog(OperationType.UPDATEINTERACT, page.getId(), page.getName(), page.getAlias());
			return page.getId();
		}
		
	}
	
	/**
	 * Each mapping is inserted with a new UUID; nothing is replaced, because the old set is
	 * removed by savePageInteract beforehand. Returns true in all cases.
	 */
	public boolean saveParameterMapping(List<IParameterMapping> list)
	{
		for(IParameterMapping ip : list)
		{
			ParameterMapping pm = new ParameterMapping();
			pm.setId(UUIDGenerator.generate());
			pm.setMappingId(ip.getMappingId());
			pm.setPageInteractId(ip.getPageInteractId());
			pm.setParameterId(ip.getParameterId());
			pm.setParamGroupType(ip.getParamGroupType());
			ParameterMappingDAO.getInstance().save(pm);
		}
		return true;
	}
	public IPageInteract getPageInteractById(String id)
	{
		return PageInteractDAO.getInstance().load(id);	
	}
	public List<? extends IParameterMapping> getParameterMappingList(String id)
	{
		return ParameterMappingDAO.getInstance().getParameterMappingList(id);
	}
	public List<? extends IPageRules> getPageRulesByPageId(String id)
	{
		return PageRulesDAO.getInstance().getRulsbyPageId(id);
	}

	/**
	 * Opens the report's query to turn the column alias into a field id. It then returns the
	 * interactions referenced by the page's rules whose source report is reportId and whose column
	 * is that field id.
	 */
	public List<? extends IPageInteract> getPageInteractByColumn(String pageId,String reportId, String columnAlias)
	{

		List<PageRules>  listR =PageRulesDAO.getInstance().getRulsbyPageId(pageId);
		List<PageInteract>  listI =new ArrayList<PageInteract>();
		
		List<ReportField>    listF=ClientReportService.getInstance().openQuery(reportId).getReportBean().getFields();
		String columnId=null;
		// The loop does not stop at a match, so if several fields share the alias the last one's
		// id is used.
		for(ReportField  rf:listF)
		{
			if(rf.getAlias().equals(columnAlias))
			{
				columnId=rf.getId();
			}
		}
		
		for(PageRules pr:listR)
		{
			PageInteract    pi=  PageInteractDAO.getInstance().load(pr.getPageinteractid());
			if(null!=pi&&reportId.equals(pi.getSrcReport())&&  columnId.equals(pi.getColumnName()))
		   {
			   listI.add(pi);
		   }
		}
		
		return listI;
		
	}
	
	
	public List<? extends IPageInteract> getAllPageInteract()
	{
		return PageInteractDAO.getInstance().getAllPageInteract();
	}

	/**
	 * Replaces all of the page's rules: the old ones are deleted, then one rule is created per key
	 * in keyList order. Example: keyList [a, b] with defaultList [b] stores a with executeDefault
	 * "0" and b with "1". keyList must be non-null, and repeated keys give repeated rules.
	 */
	public boolean  savePageRules(String pageId,String[] keyList,List<String> defaultList)
	{
		List<PageRules>  list=PageRulesDAO.getInstance().getRulsbyPageId(pageId);
		PageRulesDAO.getInstance().deleteAll(list);
		HashSet<String> hs=new HashSet<String>();
		if(defaultList!=null)
			hs.addAll(defaultList);
		for(int i=0;i<keyList.length;i++)
		{
			PageRules pageRules=new PageRules();
			pageRules.setId(UUIDGenerator.generate());
			pageRules.setPageid(pageId);
			pageRules.setPageinteractid(keyList[i]);
			pageRules.setExecuteDefault("0");
			if(hs.contains(keyList[i])){
				pageRules.setExecuteDefault("1");
			}
			PageRulesDAO.getInstance().save(pageRules);
		}
		
		return true;
	}
	
	/**
	 * True as soon as one rule's interaction has reportId as source report and columnId as column,
	 * and its target report passes the REF permission check. Rules whose interaction no longer
	 * exists are skipped.
	 */
	public boolean hasInteractRules(String pageId,String reportId,String columnId)
	{
		List<PageRules> list=PageRulesDAO.getInstance().getRulsbyPageId(pageId);
		for(PageRules  pr:list)
		{
			PageInteract  pi=PageInteractDAO.getInstance().load(pr.getPageinteractid());
			if(null==pi)
			{
				continue;
			}
			boolean read=DecisionPanelModule.getInstance().getCatalogTreeModule().isCatalogElementAccessible(pi.getTarReport(),PurviewType.REF.getName());
			boolean targetCanUse=DecisionPanelModule.getInstance().getCatalogTreeModule().isCatalogElementAccessible(pi.getTarReport(),PurviewType.REF.getName());
			if(read&&targetCanUse&&pi.getSrcReport().equals(reportId)&&pi.getColumnName().equals(columnId))
		   {
			  return true;
		   }
	    }
		return false;
	}
	
	/**
	 * Keeps the rule-referenced interactions whose source report equals dashBoardId, with no
	 * permission check.
	 */
	public List<? extends IPageInteract>  getPageInteractByDashboard(String pageId,String dashBoardId,String colunmId)
	{
		List<PageRules>  listR =PageRulesDAO.getInstance().getRulsbyPageId(pageId);
		List<PageInteract>  listI =new ArrayList<PageInteract>();
		for(PageRules pr:listR)
		{
			PageInteract    pi=  PageInteractDAO.getInstance().load(pr.getPageinteractid());
	        if(null!=pi&&pi.getSrcReport().equals(dashBoardId))
		   {
			   listI.add(pi);
		   }
		}
		
		return listI;
	}
	
	/**
	 * Sets each interaction's trigger condition from its rule: "1" only when executeDefault is
	 * exactly "1", else "0". Keeps an interaction only when the user has REF access both to it and
	 * to its target report.
	 */
	public List<? extends IPageInteract>  getAllInteractByPageId(String pageId)
	{
		
		List<PageRules>  listR =PageRulesDAO.getInstance().getRulsbyPageId(pageId);
		List<PageInteract>  listI =new ArrayList<PageInteract>();
		for(PageRules pr:listR)
		{
			PageInteract    pi=  PageInteractDAO.getInstance().load(pr.getPageinteractid());
			if(null==pi)
			{
				continue;
			}
           	pi.setTriggerCondition("0");
			if(pr.getExecuteDefault()!=null&&pr.getExecuteDefault().equals("1")){
				pi.setTriggerCondition("1");
			}
            //检查联动本身和目标报表的权限
			boolean canUse=DecisionPanelModule.getInstance().getCatalogTreeModule().isCatalogElementAccessible(pi.getId(),PurviewType.REF.getName());
			boolean targetCanUse=DecisionPanelModule.getInstance().getCatalogTreeModule().isCatalogElementAccessible(pi.getTarReport(),PurviewType.REF.getName());
			if(canUse&&targetCanUse)
			{
				 listI.add(pi);
			}
		   
		   }
		
		return listI;
	
	}
	
	/**
	 * 处理公共参数：移除不属于任何dashlet的参数，以及没有参数的参数组
	 */
	private void processPublicParams(List<IPageParam> pageParam,List<IDashlet> dashletList)
	{
		if(pageParam==null)
		{
			return;
		}
		
		// Walks backwards, so the PARAM entries after a group are already pruned when the group is
		// checked. Example: [G1, P1 (no dashlet contains it), G2, P2] loses P1; G1 is then
		// followed by G2 and is removed, leaving [G2, P2]. dashletList must be non-null when PARAM
		// entries are present.
		for(int i = pageParam.size()-1;i>=0;i--)
		{
			IPageParam param = pageParam.get(i);
			if(param.getType().equals("PARAM"))
			{
				boolean flag = false;
				for(IDashlet dashlet : dashletList)
				{
					// Plain substring test on the raw content text; the XML is not parsed.
					if(dashlet.getContent().indexOf(param.getDashletId())!=-1)
					{
						flag=true;
						break;
					}
				}
				
				if(!flag)
				{
					pageParam.remove(i);
				}
			}
			else if(param.getType().equals("PARAMGROUP"))
			{
				// A group with no PARAM after it is one that is last or directly followed by
				// another group.
				if(i==pageParam.size()-1 ||  pageParam.get(i+1).getType().equals("PARAMGROUP"))
				{
					pageParam.remove(i);
				}
			}
		}
	}
	
	/**
	 * 将公共参数与参数面板紧密结合
	 * @param pageParam
	 * @param pageObj
	 * @return 参数布局是否被修改
	 */
	private boolean processPublicParamsDisplay(List<IPageParam> pageParam,IPage pageObj,JSONArray objs)
	{
		// The layout is a JSON array of rows, each an array of cells {id, name, colspan},
		// optionally ending with a string element. Groups not yet placed in any row are collected
		// into one new row. Returns true when such a row was added, which tells the caller to
		// store the layout again.
		boolean modifyFlag=false;
		// An array created here is not visible to the caller, which is why pageWizardCommit always
		// passes a non-null array.
		if(objs==null)
		{
			objs = new JSONArray();
		}
		
		if(pageParam!=null)
		{
			JSONArray tempRowObject = new JSONArray();
			for(IPageParam param : pageParam)
			{
				if(param.getType().equals("PARAMGROUP"))
				{
					boolean flag = false;
					for(int i=0;i<objs.length();i++)
					{
						if(objs.get(i) instanceof JSONArray)
						{
							JSONArray rowObject = (JSONArray)objs.get(i);
							for(int j=0;j<rowObject.length();j++)
							{
								JSONObject obj = (JSONObject)rowObject.get(j);
								if(obj.get("id").equals(param.getId()))
								{
									flag=true;
									break;
								}
							}
						}
						
						if(flag)
						{
							break;
						}
					}
					
					if(flag)
					{
						continue;
					}
					else
					{
						modifyFlag = true;
						JSONObject obj = new JSONObject();
						obj.put("id", param.getId());
						obj.put("name", param.getAlias());
						obj.put("colspan", "1");
						tempRowObject.put(obj);
					}
				}
			}
			
			// Row widths are evened out against the first row. Example: the first row's colspans
			// are "1" and "2" (maxCol 3) and two new groups are added: one EMPTY cell pads the new
			// row. With maxCol 1 and three new groups, every existing row gets two EMPTY cells
			// instead.
			if(modifyFlag)
			{
				if(objs.length()>0)
				{
					if(objs.get(0) instanceof JSONArray)
					{
						if( ((JSONArray)objs.get(0) ).length() >0)
						{
							// A colspan that is not a numeric string, or a cell of an unexpected
							// type, ends the padding through the empty catch; the new row is still
							// appended below.
							try{
								int maxCol=0;
								JSONArray rowObject = (JSONArray)objs.get(0);
								for(int i=0;i<rowObject.length();i++)
								{
									JSONObject obj = (JSONObject)rowObject.get(i);
									maxCol+=Integer.parseInt( (String)obj.get("colspan"));
								}
								
								if(maxCol>tempRowObject.length())
								{
									for(int i=maxCol-tempRowObject.length();i>0;i--)
									{
										JSONObject obj = new JSONObject();
										obj.put("id", "EMPTY");
										obj.put("name", "&nbsp;");
										obj.put("colspan", "1");
										tempRowObject.put(obj);
									}
								}
								else if(maxCol<tempRowObject.length())
								{
									for(int j=0;j<objs.length();j++)
									{
										if(objs.get(j) instanceof JSONArray)
										{
											rowObject = (JSONArray)objs.get(j);
											for(int i=tempRowObject.length()-maxCol;i>0;i--)
											{
												JSONObject obj = new JSONObject();
												obj.put("id", "EMPTY");
												obj.put("name", "&nbsp;");
												obj.put("colspan", "1");
												rowObject.put(obj);
											}
										}
									}
							
								}
							}catch(Exception e){}
						}
					}
				}
				
				// A trailing string element stays last: the new row is written into its slot and
				// the string is appended after it.
				if(objs.length()>0)
				{
					if(objs.get(objs.length()-1) instanceof String)
					{
						Object tempObj =objs.get(objs.length()-1);
						objs.put(objs.length()-1, tempRowObject);
						objs.put(tempObj);
					}
					else
					{
						objs.put(tempRowObject);
					}
				}
				else
				{
					objs.put( tempRowObject);
				}
			}
		}
		return modifyFlag;
	}

	public String pageWizardCommit(String parentNodeId, IPage pageObj,
			IUserPageLayout layoutObj, boolean isPublic,
			List<IDashlet> dashletList,
			List<IUserDashletLayout> layoutInfoList,
			List<IPageParam> pageParam,List<String> keyList , List<String>defaultList) {
		//处理公共参数
		isPublic=true;
		// Pruning runs before the layout step, so only groups that survive are offered a cell in
		// the parameter layout.
		processPublicParams(pageParam,dashletList);
		
		JSONArray objs = null;
		if(pageObj.getParamLayout()!=null)
		{
			// An unparseable stored layout is treated like a missing one and replaced by an empty
			// array.
			try{
				objs = JSONArray.fromString(pageObj.getParamLayout());
			}catch(Exception e){}
		}
		if(objs==null)
		{
			objs = new JSONArray();
		}
		boolean modifyFlag=processPublicParamsDisplay(pageParam,pageObj,objs);
		
		String pageId=null;
		boolean exists = false;
		Page page=new Page();
		OperationType type=OperationType.ADDPAGE;
		
		String oldPageId = pageObj.getId();
		boolean isNewHomePage= false;
		// A page named "HomePage" with no parent node is a home page. Its id comes from
		// createCurrentUserHomePage, which may create a page for the user or the session group. If
		// that id differs from the incoming one, isNewHomePage makes the dashlets be copied
		// instead of moved or deleted. oldPageId must be non-null here.
		if(null == parentNodeId&& pageObj.getName().equals("HomePage"))
		{
			pageId=this.createCurrentUserHomePage().getId();
			page.setId(pageId);
			if(!oldPageId.equals(pageId))
			{
				isNewHomePage=true;
			}
		}
		
		// A non-empty incoming id makes this an update: it replaces any id chosen above, and the
		// stored page is loaded, so copyProperty overwrites an existing object.
		if(pageObj.getId()!=null&&!pageObj.getId().equals(""))
		{
			type=OperationType.UPDATEPAGEINFO;
			exists=true;
			pageId=pageObj.getId();
			page=PageDAO.getInstance().load(pageId);
		}
		else
		{
			pageId=UUIDGenerator.generate();
			page.setId(pageId);
		}
		copyProperty(page, pageObj);
		// The parameter layout from copyProperty is replaced only when new group cells were added.
		if(modifyFlag)
		{
			page.setParamLayout(objs.toString());
		}
		
		//保存筛选条件
		page.setParamConfig(toStringParamConfig(pageParam));
		
		/*
		 * 创建page，创建result
		 */
        
		pageId = (String)PageDAO.getInstance().save(page);   //HomePage id 是动态的！
		
		/*
		 * 创建日志
		 */
		OperationLog.getInstance().addOperationLog(type, pageId, pageObj.getName(), pageObj.getAlias());	
		
		// Because isPublic is forced to true at the top, the layout is saved under "Public", or
		// under the session group when the user is "ADMIN".
		if(layoutObj!=null)
		{
			//创建pageLayout
			IUserPageLayout pageLayout = new UserPageLayout();
			pageLayout.setLayoutId(layoutObj.getLayoutId());
			pageLayout.setPageId(pageId);
			saveUserPageLayout(pageLayout,isPublic); //public为false， 该方法自己填充user
		}
		
		
		// Maps each client-side dashlet id to the id of the dashlet stored for it; the layout rows
		// below are rewritten through this map.
		Map<String, String> dashletIdMap = new HashMap<String, String>();
		/* 
		 * 向DPDashlet中写数据
		 */
		if ( dashletList != null ) 
		{
			//delete temp old records
			List<? extends IDashlet> oldDashletList = this.getDashletInPage(pageId);
			//如果是返回首页则需要查询原始的id的dashlet
			if(isNewHomePage)
			{
				// For a new home page the old page's dashlets are the comparison base, but
				// deletion is skipped below, so the source page keeps them.
				oldDashletList=this.getDashletInPage(oldPageId);
			}
			
			// Stored dashlets missing from the submitted list are deleted, so the page ends up
			// with exactly the submitted set.
			for (IDashlet oldDashlet : oldDashletList) 
			{
				boolean flag = false;
				for (IDashlet dashlet : dashletList) {
					if (dashlet.getId().equals(oldDashlet.getId())) {
						flag = true;
						break;
					}
				}
				//如果是返回首页则不删除原来的dashlet
				if (!flag&&!isNewHomePage) {
					deleteDashlet(oldDashlet.getId());
				}
			}
			
			
			//create tempId to normal ID 
			for (IDashlet dashlet : dashletList) {
				// Example: a submitted "tempId3" is stored as a new dashlet with a UUID X, and
				// "tempId3"→X is recorded. In home-page copy mode every dashlet is stored anew,
				// whatever its id.
				if (dashlet.getId().startsWith("tempId")||isNewHomePage) {
					//保存dashletinfo中的content内容，然后返回id
					String oldDashletId=dashlet.getId();
					String newDashletId=this.creatDashletInfo(dashlet.getContent(),dashlet.getType(), pageId);
					dashletIdMap.put(oldDashletId, newDashletId);
				} 
			}
			
			
			//其余的也都update，不需要判断是否create
			for (IDashlet dashlet : dashletList) {
				// Dashlets that already have real ids are updated in place and keep their ids.
				if (!dashlet.getId().startsWith("tempId")&&!isNewHomePage) {
					this.updateDashletInfo(dashlet.getId(), dashlet.getContent(), dashlet.getType());
				}
			}
		}
		else
		{
			// A null dashlet list clears the page: every stored dashlet is deleted.
			List<? extends IDashlet> oldDashletList = this.getDashletInPage(pageId);
			
			for (IDashlet oldDashlet : oldDashletList) {
				this.deleteDashlet(oldDashlet.getId());
			}
		}
		
		/*  
		 * 保存dashlet布局信息
		 */
		
		if(layoutInfoList!=null)
		{
			//save to page layout info 根据传的信息创建，不管是tempId还是Id
			List<IUserDashletLayout> tempLayoutInfoList=new ArrayList<IUserDashletLayout>();
			// Layout rows are rebuilt from the client data under the final page id. The owner is
			// "Public" (isPublic is true here) or, for a page named "HomePage" with a session
			// group, that group. saveDashletLayoutInfo then upserts them.
			for(IUserDashletLayout  layoutInfo: layoutInfoList)
			{
				UserDashletLayout tempLayoutInfo=new UserDashletLayout();
			     //正式创建pagedashletLayout,如果新保存，则tempid要替换为新的；如果update则ID不变
				if(dashletIdMap.containsKey(layoutInfo.getDashletId()))
				{
					tempLayoutInfo.setDashletId(dashletIdMap.get(layoutInfo.getDashletId()));
				}
				else
				{
					tempLayoutInfo.setDashletId(layoutInfo.getDashletId());
				}
				
				tempLayoutInfo.setPageId(pageId);
				tempLayoutInfo.setIndexInLayout(layoutInfo.getIndexInLayout());
				tempLayoutInfo.setLayoutPosition(layoutInfo.getLayoutPosition());
				if(isPublic)
				{
					tempLayoutInfo.setUserId(DEFAULTUSER);
				}
				else
				{
					tempLayoutInfo.setUserId(this.getCurrentUserId());
				}
				
				String groupId=this.getHomePageGroupId();
				if(null != groupId && !groupId.equals("") && pageObj.getName().equals("HomePage"))
				{
					tempLayoutInfo.setUserId(groupId);
				}

				tempLayoutInfoList.add(tempLayoutInfo);
			}
			saveDashletLayoutInfo(tempLayoutInfoList);
		}
		
        // Existing pages get only alias and description updated on their catalog node, with an
        // empty extended object; a home page copy gets no catalog update. New pages get a node at
        // index 0 marked as having no children.
        if (exists) 
        {
        	//更新目录树
        	if(!isNewHomePage)
        	{
        		JSONObject jsonNode = new JSONObject();
				jsonNode.put("alias", pageObj.getAlias());
				jsonNode.put("desc", pageObj.getDesc());
				JSONObject extObj = new JSONObject();
				jsonNode.put("extended", extObj);
				DecisionPanelModule.getInstance().getCatalogTreeModule().updateCatalogNode(pageObj.getId(),jsonNode.toString(),null);
        	}
		}
		else 
		{
			//create catalog tree node
			JSONObject extObj = new JSONObject();
			extObj.put("hasChild", "false");
			DecisionPanelModule.getInstance().getCatalogTreeModule().createResourceNode(parentNodeId,page, PageDAO.ElementType,0, extObj.toString());
		}
       
        // The group selection and the cached public parameters are dropped, so the next
        // getPublicParamInPage rebuilds them from the saved config.
        DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute("homePageGroupId");
        DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute(pageId+"_outputParam");
        return pageId;
	}
	
	public ScreenShot getScreenShotByPage(String pageId)
	{
		return ScreenShotDAO.getInstance().getByPageId(pageId);
	}
	
	public List<String> getNodeIcon(String parentNodeId)
	{
		// One entry is added per PAGE child, in child order: its icon, the default icon when
		// blank, or "" when the page row is missing. Children of other types add nothing, so
		// indexes match only the PAGE children.
		List<String> result = new ArrayList<String>();
		List<? extends ICatalogElement> list = DecisionPanelModule.getInstance().getCatalogTreeModule().getChildElements(parentNodeId);
		Iterator<? extends ICatalogElement> it = list.iterator();
		while(it.hasNext())
		{
			ICatalogElement node = it.next();
			if(node.getType().equals("PAGE"))
			{
				String pageId = node.getId();
				Page page = PageDAO.getInstance().load(pageId);
				if(page!=null)
				{
					String iconPath=page.getIconpath();
					if(null==iconPath||iconPath.equals(""))
					{
						iconPath="img/catalogtree/PAGE.gif";
					}
					result.add(iconPath);
				}
				else
					result.add("");
			}	
		}
		return result;
	}

	
	/**
	 * Builds the view model from the public layout only. A missing page throws
	 * RESOURCES_NOT_EXIST. The finished PageBO is stored in the session under a new client id,
	 * which is also set on the BO.
	 */
	public PageBO getPageBOEx(String pageId,boolean writeLog){
		PageBO bo = new PageBO();
		IPage page = getPageById(pageId);
		if(page==null)
			throw new QuararixException(FreeQueryErrorCode.RESOURCES_NOT_EXIST).setDetail(pageId);
		
		//写日志
		if(writeLog)
			recordBrowsePageLog(page);
		
		bo.setPageInfo(page);
		//获取主题数据
		JSONObject pageTheme = getPageThemeByPageId(pageId);
		if(null!=pageTheme)
		{
			bo.setPageTheme(pageTheme);
		}
		bo.setDashletInfo(this.getDashletInPage(pageId));
		IUserPageLayout userLayout = null;
		
		userLayout = this.getDefaultLayoutByPageId(pageId);
		if(userLayout!=null)
		{
			bo.setPublicLayout( LayoutDAO.getInstance().load(userLayout.getLayoutId()));
		}
		
		bo.setPublicDashletLayout( UserDashletLayoutDAO.getInstance().findByPageId(DEFAULTUSER, pageId));
		
		boolean isPublic=true;
		bo.setPublic(isPublic);
		
		
		List<ICatalogElement> resList = new ArrayList<ICatalogElement>();
		List<String>  readableList = new  ArrayList<String>();
		// Collects the catalog element of each report-like dashlet's portlet, in dashlet order; a
		// null element is added as it is when the catalog has no such id.
		for (int i = 0 ;i < bo.getDashletInfo().size();i++)
		{
			IDashlet temp = bo.getDashletInfo().get(i);
			if( temp.getType().equals("SimpleReport")||temp.getType().equals("Dashboard")||temp.getType().equals("FreeReport")||temp.getType().equals("METRIC_REPORT")||temp.getType().equals("OlapReport"))
			{
				Document doc = XmlUtility.parse(temp.getContent());
				if(temp.getContent().equals("")){
					continue;
				}
				//获得portletId
				Element portlet = XmlUtility.getChildElementByTagName(doc.getDocumentElement(), "portlet");
				String portletId = portlet.getAttribute("id");
				//获取CatalogElement
				ICatalogElement element = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById(portletId);
				resList.add(element);
			}
		}
		bo.setResList(resList);
		
		// The readable list, the parameter config and the public parameters are each read again
		// from storage, not taken from the objects built above.
		readableList= this.getReadableInfo(pageId);
		bo.setReadable(readableList);
		bo.setParamList(getParamConfigByPageId(pageId));
		String clientId=UUIDGenerator.generate();
		List<OutputPageParameter> params = this.getPublicParamInPage(pageId);
		// With public parameters present, a panel is opened and filled with them. A throwaway
		// business view with one placeholder per parameter is then turned into a simple report,
		// whose parameter BOs carry resolved default values. Those values are copied into the page
		// parameters with the same names.
		if(null!=params&&params.size()>0){
			IParameterPanel paramPanel = parameterPanelService.openParameterPanel();
			bo.setParameterPanel(paramPanel);
			
			for(OutputPageParameter param:params){
				paramPanel.addParameter(param);
			}
			bo.setParameterPanelId(paramPanel.getClientId());
			
	        //在paramPanel中放入参数
	        String[] viewIds=this.crateBusinessViewBOId(params);
	        String bizViewBoId=viewIds[0];
	        ClientReportView clientReportView = ClientReportService.getInstance().createSimpleReport();
		    ClientReportService.getInstance().initFromBizViewInternal(clientReportView.getClientId(), bizViewBoId);
		    SimpleReportBO reportBO = (SimpleReportBO) ClientReportService.getInstance().getReportObject(clientReportView.getClientId());
		    //将参数放入参数面板中
	        for(ReportParameterBO param:reportBO.getAllParams()){
	        	paramPanel.addParameter(param);
	        	paramPanel.setParamCurrentValueFromDefaultValue(param);
	        	// Only the first page parameter with the same name receives the value.
	        	for(OutputPageParameter pageParam:params){
	        		if(pageParam.getName().equals(param.getName())){
	        			pageParam.setValue(param.getValue(), param.getDisplayValue());
	        			break;
	        		}
	        	}
	        }
	        
	        for(OutputPageParameter pageParam:params){
	        	String paramId=pageParam.getId();
	        	// Custom business-view parameters take their defaults from the panel instead;
	        	// index 0 is the value and index 1 the display value, matching setValue's order.
	        	if(paramId.startsWith("BusinessViewCustomParameter")){//自定义参数
	        		List<String> values=paramPanel.getParamDefaultValue(paramId);
	        		pageParam.setValue(values.get(0), values.get(1));
	        	}
	        }
	        
	        //不能持久化
	        DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute(clientReportView.getParameterPanelId());
			ClientReportService.getInstance().removeFromSession(clientReportView.getClientId());
	        
			//将参数面板ID放入SESSION
	        bo.setParameterPanelId(paramPanel.getClientId());
	        // Keyed by the page client id, so each opened PageBO tracks its own business view.
	        DecisionPanelModule.getInstance().getStateModule().setSessionAttribute(clientId + "-PublicPanelViewId", viewIds[1]);
 		}
		
		bo.setPublicParamList( params);
		bo.setClientId(clientId);
		// The same clientId is set on the BO, so later calls can fetch it through the state
		// module.
		DecisionPanelModule.getInstance().getStateModule().setSessionAttribute(clientId, bo);
		
		return bo;
	}
	
	/**
	 * Builds a query text with one placeholder per parameter. Example: ids "a" and "b" give
	 * "select 1 from t where  ^P_a^ ^P_b^". The data source comes from the first parameter found,
	 * and unknown ids are skipped. Returns {business view BO id, business view client id}.
	 */
	public String[] crateBusinessViewBOId(List<OutputPageParameter> params){
		String bizViewClientId="";
		String dsId="";
		String sql="select 1 from t where ";
		for(OutputPageParameter param:params){	
			String paramId = param.getId();
		    Parameter parameter=ParamService.getInstance().getParamById(paramId);
		    if(parameter==null){
		    	continue;
		    }
		    if(StringUtil.isNullOrEmpty(dsId)){
		    	dsId=parameter.getDataSource().getId();
		    }
		    sql+=" ^P_"+paramId+"^";
		}
		Object[] rtn=BusinessViewService.getInstance().createBusinessView(dsId, true);
		
		
		bizViewClientId=(String)rtn[0];
		BusinessViewService.getInstance().setTextQueryValue(bizViewClientId, sql);
		String bizViewBoId = BusinessViewService.getInstance().getBOIdByClientId(bizViewClientId);
		return new String[] {bizViewBoId,bizViewClientId};
	}

	/**
	 * Besides building the PageBO, records the page as the session's current "pageId" and raises
	 * that page's session reference count. Example: opening the same page in two tabs leaves the
	 * count at 2, and removePageBO clears page-scoped attributes only when it drops to 0.
	 */
	public PageBO getPageBO(String pageId) {
		PageBO bo = this.getPageBOEx(pageId,true);
		DecisionPanelModule.getInstance().getStateModule().setSessionAttribute("pageId",pageId);
		//做一个引用计数器
		synchronized(this){
			int refrenceCount=0;
			Object refrence=DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(pageId+"-refrence");
			if(refrence!=null){
				refrenceCount=(Integer)refrence;
			}
			refrenceCount++;
			DecisionPanelModule.getInstance().getStateModule().setSessionAttribute(pageId+"-refrence",refrenceCount);
		}
		
		IMacroService macroService = DecisionPanelModule.getInstance().getMacroService();
		if(bo!=null){
			// Page macros get an "onRenderPage" event with the finished BO before it is returned.
			macroService.fire(bo, "page", "onRenderPage", null,false);
		}
		return bo;
	}
	
	/**
	 * Editor variant: a missing page yields an empty PageBO instead of an exception, and nothing
	 * is stored in the session. It also fills private layouts next to the public ones.
	 */
	public PageBO getPageBOForSetting(String pageId){
		PageBO bo = new PageBO();
		IPage page = getPageById(pageId);
		if(page==null)
			return bo;
		bo.setPageInfo(page);
		bo.setDashletInfo(this.getDashletInPage(pageId));
		IUser user = this.getCurrentUser();
		IUserPageLayout userLayout = null;
		userLayout = this.getGroupUserLayout(pageId, user.getId());
		if(userLayout!=null)
		{
			bo.setPrivateLayout( LayoutDAO.getInstance().load(userLayout.getLayoutId()));
		}
		// The user's own layout is assigned after the group layout, so it wins when both exist.
		userLayout = this.getLayoutByPageId(pageId);
		if(userLayout!=null)
		{
			bo.setPrivateLayout( LayoutDAO.getInstance().load(userLayout.getLayoutId()));
		}
		userLayout = this.getDefaultLayoutByPageId(pageId);
		if(userLayout!=null)
		{
			bo.setPublicLayout( LayoutDAO.getInstance().load(userLayout.getLayoutId()));
		}
		bo.setPrivateDashletLayout(this.getPrivateDashletLayout(user.getId(), pageId, page));
		bo.setPublicDashletLayout( UserDashletLayoutDAO.getInstance().findByPageId(DEFAULTUSER, pageId));
		
		
		List<ICatalogElement> resList = new ArrayList<ICatalogElement>();
		List<String>  readableList = new  ArrayList<String>();
		for (int i = 0 ;i < bo.getDashletInfo().size();i++){
			IDashlet temp = bo.getDashletInfo().get(i);
			// OlapReport is not in this type list, unlike getPageBOEx, so OLAP dashlets are left
			// out of resList here.
			if( temp.getType().equals("SimpleReport")||temp.getType().equals("Dashboard")||temp.getType().equals("FreeReport")||temp.getType().equals("METRIC_REPORT")){
				Document doc = XmlUtility.parse(temp.getContent());
				if(temp.getContent().equals("")){
					continue;
				}
				//获得portletId
				Element portlet = XmlUtility.getChildElementByTagName(doc.getDocumentElement(), "portlet");
				String portletId = portlet.getAttribute("id");
				//获取CatalogElement
				ICatalogElement element = DecisionPanelModule.getInstance().getCatalogTreeModule().getCatalogElementById(portletId);
				resList.add(element);
			}			
		}
		bo.setResList(resList);

		readableList= this.getReadableInfo(pageId);
		bo.setReadable(readableList);
		bo.setParamList(getParamConfigByPageId(pageId));
		return bo;
	}
	
	/**
	 * One entry per dashlet whose content names a portlet, as "portletId:readable", e.g. "r1:true"
	 * when the user has REF access to r1.
	 */
	public List<String> getReadableInfo(String pageId){
		List<? extends IDashlet> dashletInfo=this.getDashletInPage(pageId);
		List<String> readableList=new ArrayList<String>();
		for (int i = 0 ; i < dashletInfo.size();i++)
		{
			IDashlet temp = dashletInfo.get(i);
			Document doc = XmlUtility.parse(temp.getContent());
			if(temp.getContent().equals(""))
				continue;
			Element portlet = XmlUtility.getChildElementByTagName(doc.getDocumentElement(), "portlet");
			String portletId = portlet.getAttribute("id");
			if(null==portletId||portletId.equals(""))
			{
				continue;
			}
			boolean readable=DecisionPanelModule.getInstance().getCatalogTreeModule().isCatalogElementAccessible(portletId,PurviewType.REF.getName());
			String read=portletId+":"+String.valueOf(readable);
			readableList.add(read);
		}
		return readableList;
	}

	/**
	 * Expects a JSON array of session keys, e.g. ["c1","c2"], and removes each one.
	 */
	public void removeFromSession(String clientIds) {
		JSONArray clientIdArray = JSONArray.fromString(clientIds);
		for(int i=0;i<clientIdArray.length();i++){
			String clientId = clientIdArray.getString(i);
			
			DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute(clientId);
		}
		
	}
	

	/**
	 * Theme ids come from the page's extended JSON (keys "pageTheme" and "ipadPageTheme"),
	 * followed by each dashlet's portlet id. FOLDER dashlets and empty content are skipped.
	 * Duplicates are kept.
	 */
	public List<String> getAllResIdInPage(String pageId)
	{
		//查询页面主题及所有dashlet引用的资源
		List<String> ret = new ArrayList<String>();
		Page page=PageDAO.getInstance().load(pageId);
		if(page!=null){
			String extended=page.getExtended();
			if(!StringUtil.isNullOrEmpty(extended)){
				JSONObject obj=JSONObject.fromString(extended);
				String key="pageTheme";
				String pageThemeId=obj.optString(key,null);
				if(!StringUtil.isNullOrEmpty(pageThemeId)){
					ret.add(pageThemeId);
				}
				key="ipadPageTheme";
				pageThemeId=obj.optString(key,null);
				if(!StringUtil.isNullOrEmpty(pageThemeId)){
					ret.add(pageThemeId);
				}
			}
		}
		
		List<? extends IDashlet> list = this.getDashletInPage(pageId);
		if(null != list)
		{
			for(int i=0;i<list.size();i++)
			{
				IDashlet temp = list.get(i);
				String type = list.get(i).getType();
				if(type.equals("FOLDER"))
					continue;
				Document doc = XmlUtility.parse(temp.getContent());
				if(temp.getContent().equals("")){
					continue;
				}
				//获得portletId
				Element portlet = XmlUtility.getChildElementByTagName(doc.getDocumentElement(), "portlet");
				String portletId = portlet.getAttribute("id");

				ret.add(portletId);
				
			}
		}
		return ret;
	}
	
	public IParameterPanelService getParameterPanelService() {
		return parameterPanelService;
	}

	public void setParameterPanelService(IParameterPanelService parameterPanelService) {
		this.parameterPanelService = parameterPanelService;
	}

	public List<? extends IUserPageLayout> getPageLayoutByPageId(
			String pageId) {
		// An empty list is returned instead of null.
		List<? extends IUserPageLayout> rtn=null;
		rtn=UserPageLayoutDAO.getInstance().getByPageId(pageId);
		if(rtn==null){
			rtn=new ArrayList<IUserPageLayout>();
		}
		return rtn;
	}

	public List<? extends IUserDashletLayout> getDashletLayoutByPageId(
			String pageId) {
		// An empty list is returned instead of null.
		List<? extends IUserDashletLayout> rtn=null;
		rtn=UserDashletLayoutDAO.getInstance().findByOnlyPageId(pageId);
		if(rtn==null){
			rtn=new ArrayList<IUserDashletLayout>();
		}
		return rtn;
	}
	
	public PageBean openPageForTask(String pageId){
		
		// Opens the page with all portlets, then fills in the public parameter values, so the
		// returned bean carries resolved values along with the client and panel ids.
		String clientId=this.openEntirePage(pageId);
		PageBO pageBO=(PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(clientId);
		if(pageBO==null){
			return null;
		}
		initPageParameterValue(pageBO);
		PageBean bean=new PageBean();
		bean.setClientId(clientId);
		bean.setParameterPanelId(pageBO.getParameterPanelId());
		bean.setParamLayout(pageBO.getPageInfo().getParamLayout());
		bean.setPublicParamList(pageBO.getPublicParamList());
		return bean;
	}
	
	public String openEntirePage(String pageId)throws RuntimeException
	{
		//暂时用PageBO来表示EntirePage
		PageBO pageBO=getPageBOEx(pageId,false);
		if(pageBO==null){
			return null;
		}
		String clientId = UUIDGenerator.generate();
		DecisionPanelModule.getInstance().getStateModule().setSessionAttribute(clientId, pageBO);
		
		this.openAllPortlet(clientId);
		return clientId;
	}

	/**
	 * Opens one portlet per entry of the public dashlet layout and registers it in the PageBO's
	 * portlet map.
	 */
	public void openAllPortlet(String pageClientId){
		PageBO pageBO=(PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(pageClientId);
		if(pageBO==null){
			return;
		}
		boolean showSkin=true;
		//是否显示边框
		try {
			// The system-wide title/border setting sets the starting skin flag; a failure to read
			// it is printed and leaves the skin shown.
			String displaySetting	= ConfigClientService.getInstance().getConfigValue(SysParams.DASHLET_TITLE_AND_BORDER_DISPLAY);
			if(hideSkinCheck(displaySetting)){
				showSkin=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<? extends IUserDashletLayout> dashletLayoutList=null;
		dashletLayoutList=pageBO.getPublicDashletLayout();
		int portletIndex=0;
		// The slot name is "layout" plus the position, e.g. position 2 → "layout2". portletIndex
		// counts across all slots, not within each slot.
		for(IUserDashletLayout dashletLayout:dashletLayoutList){
			int layouPosition=dashletLayout.getLayoutPosition();
			String slotName="layout"+layouPosition;
			
			String dashletId=dashletLayout.getDashletId();
			IDashlet dashlet =findFirstDashlet(pageBO.getDashletInfo(),dashletId);
			if(dashlet!=null){
				String type=dashlet.getType();
				Document doc = XmlUtility.parse(dashlet.getContent());
				Element el = (Element)doc.getElementsByTagName("portlet").item(0);
				String portletId = el.getAttribute("id");
				String width=el.getAttribute("width");
				String height=el.getAttribute("height");
				String title= el.getAttribute("dashletName");
				String skinDisplay=el.getAttribute("display");
				String maxFirstChart=el.getAttribute("maxfirstchart");
				
				// showSkin is not reset per dashlet, so a dashlet without a display attribute
				// inherits the value left by the previous one.
				if(!StringUtil.isNullOrEmpty(skinDisplay)){
					if(hideSkinCheck(skinDisplay)){
						showSkin=false;
					}else{
						showSkin=true;
					}
				}
				
				if(StringUtil.isNullOrEmpty(portletId)){
					continue;
				}
				
				Map<String,AbstractPortlet> portletMap=pageBO.getPortletMap();
				AbstractPortlet portlet=null;
				// A type known to PortletType uses that enum's name; any other non-null type is
				// passed uppercased, e.g. "myChart" → "MYCHART".
				PortletType portletType=PortletType.getType(type);
				if(portletType != null){
					portlet = PortletFactory.getInstance().create(portletType.toString(), portletId);
				}else if(type != null){
					portlet = PortletFactory.getInstance().create(type.toUpperCase(), portletId);
				}
				if(portlet != null){
					if(portletType != null){
						portlet.setPortletType(portletType.name());
						portlet.setTypeName(portletType.getTypeName());
					}
					else{
						portlet.setPortletType(type.toUpperCase());
						portlet.setTypeName(type);
					}
					portlet.setLayoutSlotName(slotName);
					portlet.setWidth(width);
					portlet.setHeight(height);
					portlet.setTitle(title);
					portlet.setShowSkin(showSkin);
					portletIndex++;
					portlet.setIndexInSlot(portletIndex);
					if(!StringUtil.isNullOrEmpty(maxFirstChart) && portlet instanceof OlapReportPortlet){//olap查询
						OlapReportPortlet olapPortlet=(OlapReportPortlet)portlet;
						olapPortlet.setMaxFirstChart(maxFirstChart);
					}
					//portlet不能重复
					if(portletMap==null){
						portletMap=new HashMap<String,AbstractPortlet>();
						pageBO.setPortletMap(portletMap);
					}
					if(!portletMap.containsKey(portletId)){
						// The portlet is opened before the page client id and hidden parameters
						// are set on it.
						portlet.open();
						portlet.setPageClientId(pageClientId);
						addHiddenParamToPortlet(pageBO,portlet);
						portletMap.put(portletId, portlet);
					}
				}
				
			}
		}
	}
	//将需要隐藏的参数信息确定
	protected void addHiddenParamToPortlet(PageBO pageBO,AbstractPortlet portlet){
		// Marks the parameters of this portlet that should not show in its own panel: PARAM
		// entries flagged public2 or hidden. Only the part after the first "&" is used, e.g.
		// "rep1&P42" → "P42", matching ids built as reportId+"&"+paramId in
		// getParamCataolgInfoByReportId.
		if(pageBO==null){
			return;
		}
		List<? extends IPageParam> paramList=pageBO.getParamList();
		if(paramList!=null){
			String portletId=portlet.getPortletId();
			for(IPageParam param:paramList){
				if("PARAMGROUP".equals(param.getType())){
					continue;
				}
				if(!portletId.equals(param.getDashletId())){
					continue;
				}
				if(!param.getPublic2()&&!param.getHidden()){
					continue;
				}
				String paramId=param.getId();
				int pos=paramId.indexOf("&");
				if(pos!=-1){
					paramId=paramId.substring(pos+1);
				}
				portlet.getNeedHiddenParamIds().add(paramId);
			}
		}
	}
	
	/**
	 * Returns early when the client id has no PageBO, so a repeated call does not lower the count
	 * again. Otherwise removes the BO and closes its business view. It then lowers the count of
	 * the page stored in the session's "pageId", which is the last page opened through getPageBO,
	 * not necessarily this BO's page.
	 */
	public void removePageBO(String clientId){
		if(StringUtil.isNullOrEmpty(clientId)){
			return;
		}
		if(DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(clientId)==null){
			return;
		}
		DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute(clientId);
		
		String publicPanelViewId=(String)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(clientId + "-PublicPanelViewId");
		if(!StringUtil.isNullOrEmpty(publicPanelViewId)){
			BusinessViewService.getInstance().closeBusinessView(publicPanelViewId);
		}
		DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute(clientId + "-PublicPanelViewId");
		
		String pageId=(String)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute("pageId");
		if(pageId!=null){
			//做一个引用计数器
			synchronized(this){
				int refrenceCount=0;
				Object refrence=DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(pageId+"-refrence");
				// A missing counter stays 0 and so triggers the cleanup branch below.
				if(refrence!=null){
					refrenceCount=(Integer)refrence;
					refrenceCount--;
				}
				if(refrenceCount<=0){
					DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute("pageId");
					DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute(pageId+"_outputParam");
					DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute("openPage_outputParam_");
					DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute("pageTheme_" + pageId);
					DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute(pageId+"-refrence");
					
				}else{
					DecisionPanelModule.getInstance().getStateModule().setSessionAttribute(pageId+"-refrence",refrenceCount);
				}
			}

		}
		
	}

	public void fillPageBOInfo(String pageClientId,
			List<IPortletBean> portletBeanList) {
		// The PageBO is fetched from the session by client id; an unknown id does nothing.
		PageBO pageBO=(PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(pageClientId);
		if(pageBO==null){
			return;
		}
		this.fillPagePortletInfo(pageBO, portletBeanList);
	}
	public void fillPagePortletInfo(PageBO pageBO,
			List<IPortletBean> portletBeanList) {
		// Rebuilds the portlet map from client-provided beans; an empty or null bean list leaves
		// the map untouched.
		if(pageBO==null){
			return;
		}
		if((portletBeanList==null)||(portletBeanList.size()<1)){
			return;
		}

		Map<String,AbstractPortlet> portletMap=pageBO.getPortletMap();
		if(portletMap==null){
			// A LinkedHashMap keeps portlets in bean order for later iteration.
			portletMap=new LinkedHashMap<String, AbstractPortlet>();
			pageBO.setPortletMap(portletMap);
		}
		// Existing entries are dropped without closing their portlets.
		portletMap.clear();
		for(Iterator<IPortletBean> it=portletBeanList.iterator();it.hasNext();){
			IPortletBean bean = it.next();
			String portletId=bean.getPortletId();
			String clientId = bean.getClientId();
			String extConfig = bean.getExtraConfig();
			String portletType = null;
			String typeName = null;
			// The system value is the default; the bean's extraConfig JSON can override the
			// portlet type, the type name and the value type.
			String valueType=SystemConfigService.getInstance().getValue("PAGE_EXPORT_VALUETYPE");
			if(!StringUtil.isNullOrEmpty(extConfig)){
				JSONObject extraConfig = JSONObject.fromString(extConfig);
					if(extraConfig.has("portletType")){
						portletType = extraConfig.optString("portletType");
					}
					if(extraConfig.has("typeName")){
						typeName = extraConfig.optString("typeName");
					}
					if (extraConfig.has("valueType")) {
						valueType = extraConfig.optString("valueType");
					}
			}
			// With no portletType in extraConfig, the bean's enum type name is used; beans still
			// lacking a type, portlet id or client id are skipped.
			if(StringUtil.isNullOrEmpty(portletType)){
				if(bean.getType()!=null){
					portletType = bean.getType().name();
				}
			}
			List<String> hiddenParamIdList = bean.getHiddenParamIdList();
			if(!StringUtil.isNullOrEmpty(portletId) && !StringUtil.isNullOrEmpty(clientId) && portletType != null ){
				AbstractPortlet portlet = PortletFactory.getInstance().create(portletType,portletId,clientId);
				if(portlet!=null){
					//portlet不能重复
					
					if(!portletMap.containsKey(portletId)){
						portlet.setPortletType(portletType);
						portlet.setTypeName(typeName);
						portlet.setLayoutSlotName(bean.getLayoutSlotName());
						portlet.setIndexInSlot(bean.getIndexInSlot());
						portlet.setWidth(bean.getWidth());
						portlet.setHeight(bean.getHeight());
						portlet.setClientWidth(bean.getClientWidth());
						portlet.setClientHeight(bean.getClientHeight());
						portlet.setTitle(bean.getTitle());
						portlet.setHeaderHtml(bean.getHeaderHtml());
						portlet.setTailHtml(bean.getTailHtml());
						
						portlet.setHeaderText(bean.getHeaderText());
						portlet.setTailText(bean.getTailText());
						
						portlet.setExtraConfig(bean.getExtraConfig());
						portlet.setShowSkin(bean.isShowSkin());
						portlet.setValueType(valueType);
						// Hidden ids sent by the client take precedence; only when none are given
						// are they derived from the page parameter config.
						if(hiddenParamIdList != null && !hiddenParamIdList.isEmpty()){
							for(String hiddenParamId: hiddenParamIdList){
								portlet.getNeedHiddenParamIds().add(hiddenParamId);
							}
						}else{
							this.addHiddenParamToPortlet(pageBO, portlet);
						}
						portletMap.put(portletId, portlet);
					
					}
				}
			}
		}
	}

	/**
	 * Runs the query of each portlet whose typeName equals one of the given type strings; a null
	 * array runs none.
	 */
	public void excuteAllQueryInPage(String clientId,String[] portletType) {
		PageBO pageBO=(PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(clientId);
		if(pageBO==null){
			return;
		}
		Map<String,AbstractPortlet> portletMap=pageBO.getPortletMap();
		if(portletMap!=null){
			for(AbstractPortlet portlet:portletMap.values()){
				boolean typeMatch = false;
				if(portletType != null)
				{
					for(String aType: portletType){
						if(aType != null && aType.equals(portlet.getTypeName())){
							typeMatch = true;
							break;
						}
					}
				}
				if(typeMatch)
				{
					portlet.excuteQuery();
				}
			}
			
		}
	}

	/**
	 * Resolution chain: the page group entry with this id, then the first public PARAM with the
	 * group's name, then the portlet stored under that PARAM's dashlet id, then that portlet's
	 * panel defaults. Any missing link returns null.
	 */
	public List<String> getPageParamDefaultValue(String pageClientId,
			String paramId) {
		if(StringUtil.isNullOrEmpty(pageClientId)||StringUtil.isNullOrEmpty(paramId)){
			return null;
		}
		PageBO pageBO=(PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(pageClientId);
		if(pageBO==null){
			return null;
		}
		IPageParam pageParam=this.getFirstPageParamInfoById(pageBO, paramId);
		List<String> values=null;
		if(pageParam!=null){
		   Map<String,AbstractPortlet> portletMap=pageBO.getPortletMap();
		   if(portletMap!=null){
			   IPageParam portletParam=this.getFirstPorletParamInfo(pageBO, pageParam.getName());
			   AbstractPortlet portlet=portletParam!=null?portletMap.get(portletParam.getDashletId()):null;
			   if(portlet!=null&&portletParam!=null){
					IParameterPanel parameterPanel=portlet.getParameterPanel();
					if(parameterPanel!=null){
						values=parameterPanel.getParamDefaultValue(portletParam.getId());
					}
			   }
		   }
		}
		return values;
	}

	public String getPageParamDefaultDisplayValue(String pageClientId,
			String paramId) {
		// Index 1 is the display value; "" when no default was found.
		List<String> values=this.getPageParamDefaultValue(pageClientId, paramId);
		if(values!=null){
			return values.get(1);
		}
		return "";
	}	

	public ArrayList<ArrayList<String>> getPageParamStandbyValue(
			String pageClientId, String paramId) {
		// Same chain as getPageParamDefaultValue, but the fallback is an empty list instead of
		// null.
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		if(StringUtil.isNullOrEmpty(pageClientId)||StringUtil.isNullOrEmpty(paramId)){
			return result;
		}
		PageBO pageBO=(PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(pageClientId);
		if(pageBO==null){
			return result;
		}
		IPageParam pageParam=this.getFirstPageParamInfoById(pageBO, paramId);
		if(pageParam!=null){
		   Map<String,AbstractPortlet> portletMap=pageBO.getPortletMap();
		   if(portletMap!=null){
			   IPageParam portletParam=this.getFirstPorletParamInfo(pageBO, pageParam.getName());
			   AbstractPortlet portlet=portletParam!=null?portletMap.get(portletParam.getDashletId()):null;
			   if(portlet!=null&&portletParam!=null){
					IParameterPanel parameterPanel=portlet.getParameterPanel();
					if(parameterPanel!=null){
						result = parameterPanel.getParamStandbyValue(portletParam.getId());
					}
			   }
		   }
		}
		return result;	
	}	
	
	public void initPageParameterValue(PageBO pageBO){
		//将公共参数的值初始化
		if(pageBO.getPublicParamList()!=null){
			for(IOutputPageParameter iparam:pageBO.getPublicParamList()){
				
				List<String> values=null;
				OutputPageParameter param=(OutputPageParameter)iparam;
				// Parameters with an OLAP type are read through the portlet chain; the others come
				// from the page's own public panel, which must exist for them.
				if(!StringUtil.isNullOrEmpty(param.getOlapType())){//olap参数
					values=this.getPageParamDefaultValue(pageBO.getClientId(), param.getId());
				}else{
					values=parameterPanelService.getParamDefaultValue(pageBO.getParameterPanel().getClientId(),param.getId());
				}
				
				if(values!=null){
					param.setValue(values.get(0), values.get(1));
				}
			}
		}
	}
	
	//给其中的portlet参数赋值
	public boolean setPageAndPortletParamValue(String pageClientId,
			String paramId, String paramValue, String paramDisplayValue) {
		// Stores the value on the page's public parameter, then pushes it into every portlet that
		// maps it. A missing PageBO is tolerated by both helpers.
		PageBO pageBO=(PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(pageClientId);
		setPageParamValue(pageBO, paramId, paramValue, paramDisplayValue);
		setPortletPublicParamValue(pageBO, paramId, paramValue, paramDisplayValue);
		return true;
	}

	public boolean setPortletPublicParamValue(PageBO pageBO,String paramId, String paramValue,
			String paramDisplayValue)
	{
		// The page-level value is set here as well, so this method alone updates both the page and
		// the portlets.
		if(pageBO!=null){
			if(pageBO.getPublicParamList()!=null){
				for(IOutputPageParameter iparam:pageBO.getPublicParamList()){
					OutputPageParameter param=(OutputPageParameter)iparam;
					if(param.getId().equals(paramId)){
						param.setValue(paramValue, paramDisplayValue);
					}
				}
			}
			Map<String,AbstractPortlet> portletMap=pageBO.getPortletMap();
			if(portletMap!=null){
				for(AbstractPortlet portlet:portletMap.values()){
					//设置每个portlet中的参数
					String portletParamId=null;
					// For each portlet: find the public group with id paramId, then this portlet's
					// public PARAM with the group's name, then the panel parameter matching that
					// PARAM's id or the group's name.
					List<? extends IPageParam> paramList=pageBO.getParamList();
					if(paramList!=null){
						IPageParam pageParam=null;
						for(IPageParam param:paramList){
							if(!"PARAMGROUP".equals(param.getType())){
								continue;
							}
							if(!param.getPublic2()){
								continue;
							}
							if(paramId.equals(param.getId())){
								pageParam=param;
								break;
							}
						}
						//再查找pageParam在drashet中对应的param
						IPageParam portletPublicParam=null;
						if(pageParam!=null){
							for(IPageParam param:paramList){
								if(!"PARAM".equals(param.getType())){
									continue;
								}
								if(!param.getPublic2()){
									continue;
								}
								if(!param.getDashletId().equals(portlet.getPortletId())){
									continue;
								}
								if(!param.getName().equals(pageParam.getName())){
									continue;
								}
								portletPublicParam=param;
								break;
							}
						}
						if(portletPublicParam!=null){
							// The portlet must have a parameter panel once a matching PARAM is
							// found; it is used without a null check.
							for(IParameter param:portlet.getParameterPanel().getParams().values()){
								if(param.getId().equals(portletPublicParam.getId())||param.getName().equals(pageParam.getName())){
									portletParamId=param.getId();
									break;
								}
							}								
						}
					}
					if(!StringUtil.isNullOrEmpty(portletParamId)){
						portlet.setParamValue(portletParamId, paramValue, paramDisplayValue);
					}
				}
			}
		}
		return true;
	}
	public void setPageParamValue(PageBO pageBO,String paramId, String paramValue,
			String paramDisplayValue){
		if(pageBO!=null){
			if(pageBO.getPublicParamList()!=null){
				for(IOutputPageParameter iparam:pageBO.getPublicParamList()){
					OutputPageParameter param=(OutputPageParameter)iparam;
					// Every entry with this id is updated; the loop does not stop at the first
					// match.
					if(param.getId().equals(paramId)){
						param.setValue(paramValue, paramDisplayValue);
					}
				}
			}

		}
	
	}
	/**
	 * Same two-step lookup as in setPortletPublicParamValue, returning the portlet-level PARAM's
	 * id, or null.
	 */
	public String getPortletPublicParamId(PageBO pageBO,String portletId,String paramId){
		String ret=null;
		if(pageBO!=null){
			List<? extends IPageParam> paramList=pageBO.getParamList();
			if(paramList!=null){
				IPageParam pageParam=null;
				for(IPageParam param:paramList){
					if(!"PARAMGROUP".equals(param.getType())){
						continue;
					}
					if(!param.getPublic2()){
						continue;
					}
					if(paramId.equals(param.getId())){
						pageParam=param;
						break;
					}
				}
				//再查找pageParam在drashet中对应的param
				IPageParam portletPublicParam=null;
				if(pageParam!=null){
					for(IPageParam param:paramList){
						if(!"PARAM".equals(param.getType())){
							continue;
						}
						if(!param.getPublic2()){
							continue;
						}
						if(!param.getDashletId().equals(portletId)){
							continue;
						}
						if(!param.getName().equals(pageParam.getName())){
							continue;
						}
						portletPublicParam=param;
						break;
					}
				}
				if(portletPublicParam!=null){
					ret=portletPublicParam.getId();
				}
				
			}
		}
		return ret;
	}
	public IPageParam getFirstPorletParamInfo(PageBO pageBO,String pageParamName){
		if(pageBO==null||StringUtil.isNullOrEmpty(pageParamName)){
			return null;
		}
		List<? extends IPageParam> paramList=pageBO.getParamList();
		if(paramList!=null){
			// Lists with one entry or fewer return null, even if that entry would match.
			if(paramList.size()>1){
				for(IPageParam param:paramList){
					if(!"PARAM".equals(param.getType())){
						continue;
					}
					if(!param.getPublic2()){
						continue;
					}
					if(pageParamName.equals(param.getName())){
						return  param;
					}
				}			
			}
		}
		return null;
	}

	public IPageParam getFirstPageParamInfoById(PageBO pageBO,String pageParamId){
		if(pageBO==null||StringUtil.isNullOrEmpty(pageParamId)){
			return null;
		}
		List<? extends IPageParam> paramList=pageBO.getParamList();
		if(paramList!=null){
			// Lists with one entry or fewer return null, even if that entry would match.
			if(paramList.size()>1){
				for(IPageParam param:paramList){
					if(!"PARAMGROUP".equals(param.getType())){
						continue;
					}
					if(pageParamId.equals(param.getId())){
						return  param;
					}
				}			
			}
		}
		return null;
	}
	public void closeEntirePage(String clientId)
	{
		//关闭PageBO以及其中的portlet
		PageBO pageBO=(PageBO)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(clientId);
		if(pageBO==null){
			return;
		}
		// Each open portlet is closed before the PageBO and its session state are removed.
		Map<String,AbstractPortlet> portletMap=pageBO.getPortletMap();
		if(portletMap!=null){
			for(AbstractPortlet portlet:portletMap.values()){
				portlet.close();
			}
		}
		this.removePageBO(clientId);
	}
	public IDashlet findFirstDashlet(List<? extends IDashlet> dashletInfo,String dashletId){
		if(dashletInfo==null){
			return null;
		}
		for(IDashlet dashlet:dashletInfo){
			if(dashlet.getId().equals(dashletId)){
				return dashlet;
			}
		}
		return null;
	}
	private boolean hideSkinCheck(String displaySetting){
		// Both "none" and "button" hide the title and border; any other value keeps them.
		return "none".equals(displaySetting) || "button".equals(displaySetting);
	}
	public List<? extends IPageParam> getParamConfigByPageId(String pageId)
	{
		// The page must exist. null means there is no config, or it lacks any "paramConfig" text.
		IPage page=this.getPageById(pageId);
		String stringConfig =page.getParamConfig();
		
		if(null==stringConfig||stringConfig.equals(""))
		{
			return null;
		}

		if(stringConfig.indexOf("paramConfig")==-1)
		{
			return null;
		}
		
		
		Document doc = XmlUtility.parse(stringConfig);
		Element node = doc.getDocumentElement();
		NodeList  paramConfigList= node.getElementsByTagName("paramConfig");
		Map<String,String>   oldNewId=new HashMap<String,String>();
		boolean isUpdate=false;
		List<PageParam> pageParams = new ArrayList<PageParam>();
		for(int i=0; i<paramConfigList.getLength();i++)
		{
			PageParam  pageParam=new PageParam();
			Element  temp=(Element)paramConfigList.item(i);
			pageParam.loadFromXML(temp);
			
			if(pageParam.getType().equals("PARAMGROUP"))
			{
				String pid=pageParam.getId();
				pageParam.setId(pid);
			}
			else
			{
				// OLAP member parameters whose id does not end with "_" are re-resolved against
				// the report. An entry that no longer resolves is dropped; otherwise its id and
				// name are replaced, and the old→new id pair is recorded.
				if(pageParam.getId().startsWith("_QUARARIX_Dice_CustomerMember"))
				{
					if(!pageParam.getId().endsWith("_"))
					{
						OutputPageParameter outp=this.getOLAPParamNew(pageParam.getDashletId(), pageParam.getId());
						if(null==outp)
						{
							continue;
						}
						oldNewId.put(pageParam.getId(), outp.getId());
						isUpdate=true;
						pageParam.setId(outp.getId());
						pageParam.setName(outp.getName());
					}
				}
			}
			pageParams.add(pageParam);
		}
		
		// Groups whose id was remapped take the new id as both id and name. Example: old "X" → new
		// "Y" turns group X into a group with id and name "Y".
		if(isUpdate)
		{
			List<IPageParam> updatedParams=new  ArrayList<IPageParam>();
			for(PageParam p:pageParams)
			{
				if(p.getType().equals("PARAMGROUP")&&(null!=oldNewId.get(p.getId())))
				{
					String oldpId=p.getId();
					p.setId(oldNewId.get(oldpId));
					p.setName(oldNewId.get(oldpId));
				}
				updatedParams.add(p);
				
			}
			return updatedParams;
		}
		else
		{
			return pageParams;
		}
	}
	
	public String toStringParamConfig(List<IPageParam> pageParams)
	{
		// Null or empty input gives "", which getParamConfigByPageId reads back as no config.
		if(null==pageParams||pageParams.size()<1)
		{
			return "";
		}
		
		Document doc = XmlUtility.newDocument();
		Element els = doc.createElement("paramConfigs");
		for(IPageParam ipc:pageParams)
		{
			PageParam bean = new PageParam();
			try
			{
				// A failed copy is printed, and the bean is written with whatever properties were
				// copied.
				BeanUtils.copyProperties(bean,ipc);
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			
			Element el = doc.createElement("paramConfig");
			bean.appendToXmlElement(el);
			els.appendChild(el);
		}
		doc.appendChild(els);
		return docToString(doc);
	}
	
	protected String docToString(Document doc) {
		if(null==doc)
		{
			return "";
		}
		StringWriter sw = new StringWriter();
		try {
			// Default identity transform of the DOM to text; on failure the error is printed and
			// whatever was written so far is returned.
			TransformerFactory.newInstance().newTransformer().transform(new  DOMSource(doc), new StreamResult(sw));
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}	
		return sw.toString();
	}
	
    /**
     * One catalog element per dashlet. Its id becomes the portlet id when the content is
     * non-empty, otherwise it stays the dashlet id. Tree-node and URL dashlets are left out.
     */
    public List<ICatalogElement> getDashletCataolgInfoInPage(String pageId)
    {
    	List<ICatalogElement> ctList=new ArrayList<ICatalogElement>();  	
    	List<DPDashlet>  list=(List<DPDashlet>)this.getDashletInPage(pageId);
    	for(DPDashlet dashlet:list)
    	{
    		
    		CatalogElement   ct=new CatalogElement();
    		ct.setId(dashlet.getId()); 
    		String name="";
    		Document doc = XmlUtility.parse(dashlet.getContent());
    		if(!dashlet.getContent().equals("")){
    			//获得portletId
	    		Element portlet = XmlUtility.getChildElementByTagName(doc.getDocumentElement(), "portlet");
	    		name=portlet.getAttribute("dashletName");
	    		if(null==name||name.equals(""))
	    		{
	    			name=portlet.getAttribute("name");
	    			// Without a dashletName, the text after the last ">" and one more character is
	    			// used, e.g. "Reports > Sales" → "Sales".
	    			name=name.substring(name.lastIndexOf(">") + 2);
	    		}
	    		ct.setId(portlet.getAttribute("id"));
    		}
    		ct.setName(name);
    		ct.setAlias(name);
    		ct.setHasChild(true);
    		String nodeType=dashlet.getType();
    		// Dashlet type names are turned into catalog type names; unmatched types pass through
    		// as they are.
    		if(nodeType.equals("SimpleReport")){
    			nodeType = CatalogElementType.SIMPLE_REPORT.name();
    		}else if(nodeType.equals("FreeReport")){
    			nodeType = CatalogElementType.FREE_REPORT.name();
    		}else if(nodeType.equals("MetricReport")){
    			nodeType = CatalogElementType.METRIC_REPORT.name();
    		}else if(nodeType.equals("OlapReport")){
    			nodeType = CatalogElementType.OLAP_REPORT.name();
    		}
    		ct.setType(nodeType);
    		if(nodeType.equals("DEFAULT_TREENODE")||nodeType.equals("SELF_TREENODE")||nodeType.equals("URL")){
    			continue;
    		}
    		ctList.add(ct);   		
    	}
    	return ctList;
    }
    
    public List<ICatalogElement> getParamCataolgInfoByDashletId(String dashletId)
    {
    	
        // The dashlet must exist. Empty content leaves the report id as "".
        DPDashlet  dashlet=DPDashletDAO.getInstance().load(dashletId);
    	String reportId="";
    	Document doc = XmlUtility.parse(dashlet.getContent());
    	if(!dashlet.getContent().equals(""))
    	{
    		//获得portletId
	    	Element portlet = XmlUtility.getChildElementByTagName(doc.getDocumentElement(), "portlet");
	    	reportId = portlet.getAttribute("id");
		}
    	String type=dashlet.getType();

    	return getParamCataolgInfoByReportId(reportId,type);    
    }
    public void updatePageParam(String pageId,List<IPageParam> pageParam)
    {
    	// The page must exist. Only the parameter config is rewritten.
    	PageDAO pdao = PageDAO.getInstance();
    	Page page = pdao.getById(pageId);
        String sparamConfig=this.toStringParamConfig(pageParam);
        page.setParamConfig(sparamConfig);
        pdao.update(page);   		
    }
    public List<OutputPageParameter> getPublicParamInPage(String pageId){
    	
    	// Cached per session under pageId+"_outputParam" until pageWizardCommit or the last
    	// removePageBO clears it. The first call returns the list it builds, while the cache holds
    	// an unmodifiable view of it.
    	Object outputParam = DecisionPanelModule.getInstance().getStateModule().getSessionAttribute(pageId+"_outputParam");
    	if(null != outputParam)
    	{
    		return (List<OutputPageParameter>)outputParam;
    	}
    	
    	List<OutputPageParameter>  paramList=new ArrayList<OutputPageParameter>();
    	List<? extends IPageParam> list= this.getParamConfigByPageId(pageId);
    	if(null==list||list.size()<1)
    	{
    	    	// null is returned without caching, so pages without config are re-read on every
    	    	// call.
    	    	return null;
    	}
    	Map<String, Boolean> map = new HashMap<String, Boolean>();
    	Map<String, Boolean> hiddenValues= new HashMap<String, Boolean>();
    	Set<String> addedParamIds=new HashSet<String>();
    	for(IPageParam p:list)
    	{
    		OutputPageParameter outp=null;
    		if(p.getType().equals("PARAM"))
    		{
    			// A PARAM is considered only when its publicParamId names a flagged group seen
    			// earlier in the list, so a group must come before its PARAM entries.
    			boolean mapId=(null!=map.get(p.getPublicParamId())) && (map.get(p.getPublicParamId()));
    			boolean mapName=false;
    			if(mapId||mapName)
    			{
    				if(!p.getPublic2()){
    					continue;
    				}
    				outp=this.getOLAPParamNew(p.getDashletId(), p.getId());
    				if(null==outp)
    				{
    					continue;
    				}
					outp.setReportId(p.getDashletId());
					// A null value marks a PARAM id already output, so a second PARAM with the
					// same id is skipped.
					if(map.containsKey(p.getId())&&map.get(p.getId())==null){
						continue;
					}
					map.put(p.getId(), null);
    			}
    		}
    		else if(p.getType().equals("PARAMGROUP"))
    		{
    			String pid=p.getId();
    			// OLAP groups produce no output themselves; they only flag their id so that their
    			// PARAM entries are resolved later, and they carry their hidden flag to them.
    			if(pid.indexOf("APPARAM")!=-1)
    			{
    				map.put(pid, true);
    				hiddenValues.put(pid, Boolean.valueOf(p.getHidden()));
    			}
    			else  if(pid.indexOf("_QUARARIX_Dice_CustomerMember")!=-1)
    			{
    				map.put(pid, true);
    				hiddenValues.put(pid, Boolean.valueOf(p.getHidden()));
    			}
    			else  if (pid.indexOf("BusinessViewCustomParameter")!=-1)
    			{
    				// The view id is the second dot-separated part, e.g.
    				// "BusinessViewCustomParameter.V1.x" → "V1"; ids with fewer than three parts
    				// are skipped.
    				String[] ids = pid.split("\\.");
    				String viewId="";
    				if(ids.length>2)
    				{
    					viewId = ids[1];
    				} 
    				if(StringUtil.isNullOrEmpty(viewId)){
    					continue;
    				}
    				BusinessViewBO bo = MetaDataRuntimeContext.getInstance().searchBusinessView(viewId);
    				Parameter parameter=bo.getWorkspace().getCustomParam(pid);
    				if(parameter==null){
    					continue;
    				}
    				// A custom parameter reached through several groups is output only once.
    				if(!addedParamIds.add(parameter.getId())){
    					continue;
    				}
    				outp=copyParameterProperties(parameter);
    				
    			}
    			else
    			{
    			    outp=this.getQueryParam(pid);
    			}
    		}
    		if(null!=outp)
    		{
    			boolean hidden=p.getHidden();
    			// A flagged group's hidden flag overrides the entry's own flag when the ids match.
    			if(null!=hiddenValues.get(p.getId()))
    			{
    				hidden=hiddenValues.get(p.getId());
    			}
    			outp.setDisplay(!hidden);
    			outp.setPageId(pageId);
      		    paramList.add(outp);
    		}
    		
    		
    	}
    	DecisionPanelModule.getInstance().getStateModule().setSessionAttribute(pageId+"_outputParam", Collections.unmodifiableList(paramList));
		return paramList;
    }
	public OutputPageParameter getOLAPParam(String paramId)
	{
		// The OLAP module provider turns the id into a page parameter.
		IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
		return (OutputPageParameter)module.getPageParamObject(paramId);		
	}
	//传入的paramId有APPARAM.,也有APPARAM
	public OutputPageParameter getOLAPParam(String reportId,String paramId)
	{
		// The OLAP component definition gets "noNull" set to true. Any failure is printed and
		// leaves null, or the result found before the failure.
		IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
		//包含名称查询
		OutputPageParameter outParam=null;
		try{
		outParam = (OutputPageParameter)module.getPageParamObject(reportId,paramId);	
		if(outParam!=null){
			JSONObject json=new JSONObject(outParam.getComponentDefine());
			json.put("noNull", true);
			outParam.setComponentDefine(json.toString());
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return outParam;		
	}
	
	public OutputPageParameter getOLAPParamNew(String reportId,String paramId)
	{
		// The result is filled only by a match, and returned only when an id was set on it.
		IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
		OutputPageParameter outp=new OutputPageParameter(null);
		try
		{
			List<IParameter> paramList = null;
			paramList=module.getParamsByReportId(reportId);
		
			//queryParam
			if(null==paramList&&paramId.startsWith("APPARAM.")){
				OlapParameter olapp=OlapDAOFactory.getOlapParameterDAO().load(paramId);
				if(olapp!=null){
					outp.setAlias(olapp.getAlias());
					JSONObject json=new JSONObject(olapp.getComponentDefine());
					json.put("noNull", true);
					outp.setComponentDefine(json.toString());
					outp.setComponentDefine(json.toString());
					outp.setComponentType(olapp.getComponentType());
					outp.setDefaultType(olapp.getDefaultType());
					outp.setDesc(olapp.getDesc());
					outp.setDefaultValue(olapp.getDefaultValue());
					outp.setId(olapp.getId());
					outp.setName(olapp.getName());
					outp.setStandbyType(olapp.getStandbyType());
					outp.setStandbyValue(olapp.getStandbyValue());
					outp.setNoTitle(olapp.isNoTitle());
					outp.setDisplayType(olapp.getDisplayType());
					outp.setDisplayWidth(olapp.getDisplayWidth());
					outp.setDropWidth(olapp.getDropWidth());
					outp.setDropHeight(olapp.getDropHeight());
					outp.setType(ValueType.STRING);
					outp.setOlapType(olapp.getType());
					outp.setDisplay(olapp.isDisplay());
					
					Cube dpc = new Cube();
					dpc.setAlias(olapp.getCube().getAlias());
					dpc.setDesc(olapp.getCube().getDesc());
					dpc.setId(olapp.getCube().getId());
					dpc.setName(olapp.getCube().getName());
					outp.setCube(dpc);						
				}
			}
			//包含名称查询
			if(null != paramList)
			{
				for(IParameter param:paramList)
				{
					if(param instanceof OutputOlapParameter){
						OutputOlapParameter olapp = (OutputOlapParameter)param;
						//按id或参数名称匹配
						int lastDot = paramId.lastIndexOf(".");
						// Matches by id, or by the alias occurring at or after the last dot.
						// Example: "APPARAM.c.Region" matches alias "Region". The loop does not
						// stop, so the last matching parameter wins.
						if(param.getId().equals(paramId)|| paramId.indexOf(olapp.getAlias(), lastDot)!=-1){
							outp.setAlias(olapp.getAlias());
							JSONObject json=new JSONObject(olapp.getComponentDefine());
							json.put("noNull", true);
							outp.setComponentDefine(json.toString());
							outp.setComponentDefine(json.toString());
							outp.setComponentType(olapp.getComponentType());
							outp.setDefaultType(olapp.getDefaultType());
							outp.setDesc(olapp.getDesc());
							outp.setDefaultValue(olapp.getDefaultValue());
							outp.setId(olapp.getId());
							outp.setName(olapp.getName());
							outp.setStandbyType(olapp.getStandbyType());
							outp.setStandbyValue(olapp.getStandbyValue());
							outp.setNoTitle(olapp.isNoTitle());
							outp.setDisplayType(olapp.getDisplayType());
							outp.setDisplayWidth(olapp.getDisplayWidth());
							outp.setDropWidth(olapp.getDropWidth());
							outp.setDropHeight(olapp.getDropHeight());
							outp.setType(ValueType.STRING);
							outp.setOlapType(olapp.getType());
							outp.setDisplay(olapp.isDisplay());
								
							Cube dpc = new Cube();
							dpc.setAlias(olapp.getCube().getAlias());
							dpc.setDesc(olapp.getCube().getDesc());
							dpc.setId(olapp.getCube().getId());
							dpc.setName(olapp.getCube().getName());
							outp.setCube(dpc);
						}
					}
				}
					
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// null when no report parameter matched
		return outp.getId() == null ? null : outp;		
		
	}
	public OutputPageParameter getQueryParam(String paramId)
	{
		ParameterDAO  pdao=FreeQueryDAOFactory.getParameterDAO();
		// null when the query parameter does not exist.
		Parameter  param=(Parameter)pdao.load(paramId);
		if(null==param)
		{
			return null;
		}
		else
		{
			return copyParameterProperties(param);
		}
	
	}
	
	private OutputPageParameter copyParameterProperties(Parameter parameter){
		OutputPageParameter outp=new OutputPageParameter(null);
		try
		{
			// Unlike the OLAP paths, "noNull" is set to the string "false" here. Copy or JSON
			// failures are printed, and the partly filled object is still returned.
			BeanUtils.copyProperties(outp,parameter);
			JSONObject json=new JSONObject(outp.getComponentDefine());
			json.put("noNull", "false");
			String componentDefine = json.toString();
			outp.setComponentDefine(componentDefine);
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(outp.getDataSource()!=null){
			outp.getDataSource().getAlias();
		}
		return  outp;		
	}
	
	
	//获取页面的所有参数对象
	@Override
	public Set<? extends IParameter> getAllParamsInPage(String pageId)
	{
		// Collects each dashlet's parameters and keeps the first per alias, using the name when
		// the alias is blank. Ids stay in reportId+"&"+paramId form.
		List<ICatalogElement> dashletList=getDashletInfoInPage(pageId);
		Set<OutputPageParameter> paramSet = new HashSet<OutputPageParameter>();
		Map<String,Boolean> keyMap = new HashMap<String, Boolean>();
		for(ICatalogElement dashlet:dashletList)
		{
			String dashletId=dashlet.getId();
			List<ICatalogElement> paramList=getParamCataolgInfoByDashletId(dashletId);
			for(ICatalogElement param:paramList)
			{
				String alias = null != param.getAlias() && !param.getAlias().equals("") ? param.getAlias() : param.getName();
				if(null != keyMap.get(alias))
					continue;
				else
					keyMap.put(alias, true);
				OutputPageParameter p = new OutputPageParameter(pageId);
				p.setId(param.getId());
				p.setName(param.getName());
				p.setAlias(alias);
				// INSIGHT dashlets get the display type "VARIANT_ID".
				if("INSIGHT".equals(dashlet.getType())){
					p.setDisplayType("VARIANT_ID");
				}
				paramSet.add(p);
			}
		}
		return paramSet;
	}
	public List<ICatalogElement> getDashletInfoInPage(String pageId)
	{
		// Differs from getDashletCataolgInfoInPage: ids stay dashlet ids, no types are filtered
		// out, and the name fallback runs only when dashletName is null.
		List<ICatalogElement> ctList=new ArrayList<ICatalogElement>();  	
    	List<DPDashlet>  list=(List<DPDashlet>)this.getDashletInPage(pageId);
    	for(DPDashlet dashlet:list)
    	{
    		
    		CatalogElement   ct=new CatalogElement();
    		ct.setId(dashlet.getId()); 
    		String name="";
    		Document doc = XmlUtility.parse(dashlet.getContent());
    		if(!dashlet.getContent().equals(""))
    		{
    			//获得portletId
	    		Element portlet = XmlUtility.getChildElementByTagName(doc.getDocumentElement(), "portlet");
	    		name=portlet.getAttribute("dashletName");
	    		if(null==name)
	    		{
	    			name=portlet.getAttribute("name");
	    			name=name.substring(name.lastIndexOf(">") + 2);
	    		}
    		}
    		ct.setName(name);
    		ct.setAlias(name);
    		ct.setHasChild(true);
    		String nodeType=dashlet.getType();
    		if(nodeType.equals("SimpleReport")){
    			nodeType = CatalogElementType.SIMPLE_REPORT.name();
    		}else if(nodeType.equals("FreeReport")){
    			nodeType = CatalogElementType.FREE_REPORT.name();
    		}else if(nodeType.equals("MetricReport")){
    			nodeType = CatalogElementType.METRIC_REPORT.name();
    		}else if(nodeType.equals("OlapReport")){
    			nodeType = CatalogElementType.OLAP_REPORT.name();
    		}
    		ct.setType(nodeType);
    		ctList.add(ct);   		
    	}
    	return ctList;
	}
	public List<ICatalogElement> getParamCataolgInfoByReportId(String reportId,String type)
	{
		 // Each branch lists one report type's parameters as catalog elements with id
		 // reportId+"&"+paramId. The description is the first child id if there is one, otherwise
		 // "PARAM." + second part of the data source id + "." + name, e.g. source "a.b" and name
		 // "region" → "PARAM.b.region".
		 List<ICatalogElement> ctList=new ArrayList<ICatalogElement>();  
		  if(type.equals("Dashboard")||type.equals("DashboardMap")){
				List<Parameter> reportParams = DashboardService.getInstance().getAllParamsById(reportId);
				for(Parameter p: reportParams){
					CatalogElement ct = new CatalogElement();
					ct.setId(reportId+"&"+p.getId());
					ct.setName(p.getName());
					ct.setAlias(p.getAlias());
					ct.setHasChild(false);
					ct.setType(CatalogElementType.PARAM.name());
					OutputParameter param = (OutputParameter)p;
					if(param.getChildren().size()>0)
					{
						ct.setDesc((String)param.getChildren().get(0));
					}
					else
					{
						//这里需要判断另外一张报表中是否存在名称一致且类型一致的参数。如果存在，则同名参数已经识别。如果不存在，则要识别成新参数
						ct.setDesc("PARAM."+((OutputParameter)p).getDataSource().getId().split("\\.")[1]+"."+p.getName());
					}
					ctList.add(ct);
				}
				
		  }
		  else if(type.equals("SimpleReport")||type.equals(CatalogElementType.SIMPLE_REPORT.name()))
		  {

			  ArrayList<Parameter> reportParams=ClientReportService.getInstance().getParameterListByReportId(reportId);
			  for(Parameter p:reportParams)
			  {
				  CatalogElement   ct=new CatalogElement();
				  ct.setId(reportId+"&"+p.getId());        //ID applycatlog  not allowed space!
				  ct.setName(p.getName());
				  ct.setAlias(p.getAlias());
				  ct.setHasChild(false);
				  ct.setType(CatalogElementType.PARAM.name());
				  OutputParameter param = (OutputParameter)p;
				  if(param.getChildren().size()>0)
			      {
				      ct.setDesc((String)param.getChildren().get(0));
			      }
			      else
			      {
			    	  ct.setDesc("PARAM."+((OutputParameter)p).getDataSource().getId().split("\\.")[1]+"."+p.getName());
			      }
				  ctList.add(ct);
			  }
		  }
		  //freereport
		  else if(type.equals("FreeReport")||type.equals(CatalogElementType.FREE_REPORT.name()))
		  {
			  // Free reports can repeat a parameter; only the first per alias, or per name when
			  // the alias is blank, is listed.
			  List<Parameter> reportParams= ManageReportService.getInstance().getFreeReportParamsInfoOnly(reportId);
			  Set<String> aliasSet = new HashSet<String>();
			  for(Parameter p:reportParams)
			  {
				  String alias = StringUtil.isNullOrEmpty(p.getAlias())?p.getName():p.getAlias();
				  if(!aliasSet.add(alias)){
					  continue;
				  }
				  CatalogElement   ct=new CatalogElement();
				  ct.setId(reportId+"&"+p.getId());
				  ct.setName(p.getName());
				  ct.setAlias(p.getAlias());
				  ct.setHasChild(false);
				  ct.setType(CatalogElementType.PARAM.name());
			      OutputParameter param = (OutputParameter)p;
			      if(param.getChildren().size()>0)
			      {
				      ct.setDesc((String)param.getChildren().get(0));
			      }
			      else
			      {
			    	  ct.setDesc("PARAM."+p.getDataSource().getId().split("\\.")[1]+"."+p.getName());
			      }
				  ctList.add(ct);
			  }
		  }//MetricParam
		  else if(type.equals("MetricReport")||type.equals(CatalogElementType.METRIC_REPORT.name()))
		  {

			  // Metric parameters use their alias as name and their id as description.
			  List<Param> reportParams= ManageReportService.getInstance().getParamsByMetricReport(reportId);
			  for(Param p:reportParams)
			  {
				  CatalogElement   ct=new CatalogElement();
				  ct.setId(reportId+"&"+p.getId());
				  ct.setName(p.getAlias());
				  ct.setAlias(p.getAlias());
				  ct.setHasChild(false);
				  ct.setType(CatalogElementType.PARAM.name());
				  ct.setDesc(p.getId());
				  ctList.add(ct);
			  }
		  }
		  //参数javabean Insight
		  else if (type.equals("OlapReport")||type.equals(CatalogElementType.OLAP_REPORT.name()))
		  {
			  //查看许可是否启用
			  if (!UserManagerModule.getInstance().hasLicense("Analysis")){
				  throw new QuararixException(CommonErrorCode.LICENSE_ERROR).setDetail("Analysis");
			  }
			  
			  IDPModule module = DecisionPanelModule.getInstance().getModuleProvider(ModuleType.OLAP);
			  List<IParameter> reportParams = null;
			  reportParams=module.getParamsByReportId(reportId);
			  for(IParameter p:reportParams)
			  {
				  CatalogElement   ct=new CatalogElement();
				  String pid=p.getId();
				  ct.setId(reportId+"&"+p.getId());
				  ct.setName(p.getName());
				  ct.setAlias(p.getAlias());
				  ct.setHasChild(false);
				  ct.setType(CatalogElementType.PARAM.name());
				  ct.setCustomImage(CatalogElementType.OLAP_PARAM.name()+".gif");
				  ct.setDesc(p.getId());
				  // Ids containing "OutputParameter." are query parameters referenced by the OLAP
				  // report, so they use the regular parameter icon and description rule.
				  if(pid.indexOf("OutputParameter.")!=-1)
				  {
					  ct.setCustomImage(CatalogElementType.PARAM.name()+".gif");
					  ReportParameterBO  pbo=(ReportParameterBO)p;
					  OutputParameter  param=(OutputParameter)pbo.getReferencedParameter();
					  if(param.getChildren().size()>0)
				      {
					      ct.setDesc((String)param.getChildren().get(0));
				      }
				      else
				      {
				    	  ct.setDesc("PARAM."+pbo.getDataSource().getId().split("\\.")[1]+"."+p.getName());
				      }
				  }
				  
				  ctList.add(ct);
			  }
		  }
		  //扩展portlet：由第一个同名定义的参数处理类提供参数
		  else
		  {
	    	  // The first portlet definition whose name equals the type supplies a handler class.
	    	  // It is loaded through DAOModule.classLoader and instantiated on every call. A
	    	  // definition without a handler gives an empty list. Failures are rethrown as
	    	  // QuararixException.
	    	  for(IPortletsDefiniens define:getInstance().getPortletsDefiniens()){
		    		if(type.equals(define.getName())){
		    			String className=define.getParamsHandlerClass();
		    			if(!StringUtil.isNullOrEmpty(className))
						{
							try
							{
								Class<IPortletParamsHandler> clz=(Class<IPortletParamsHandler>)DAOModule.classLoader.loadClass(className);
			    				IPortletParamsHandler exHandler=clz.newInstance();
			    				List<IParameter> reportParams = null;
								reportParams=exHandler.getParameters(reportId);
								for(IParameter p:reportParams)
								  {
									  CatalogElement   ct=new CatalogElement();
									  String id = p.getId();
									  // When the parameter refers to an output parameter with
									  // children, the first child id is used in the element id
									  // instead.
									  if(p instanceof ReportParameterBO){
										  ReportParameterBO parameterBO = (ReportParameterBO)p;
										  Parameter rp = parameterBO.getReferencedParameter();
										  if(rp instanceof OutputParameter){
											  OutputParameter outputBO = (OutputParameter)rp;
											  if(outputBO.getChildren().size() > 0)
												  id = (String)outputBO.getChildren().get(0);
										  }
									  }
									  ct.setId(reportId+"&"+id);
									  ct.setName(p.getName());
									  ct.setAlias(p.getAlias());
									  ct.setHasChild(false);
									  ct.setType(CatalogElementType.PARAM.name());
									  if(p instanceof OutputParameter){
										  OutputParameter param = (OutputParameter)p;
										  if(param.getChildren().size()>0)
										  {
											  ct.setDesc((String)param.getChildren().get(0));
										  }
										  else
										  {
											  ct.setDesc("PARAM."+param.getDataSource().getId().split("\\.")[1]+"."+p.getName());
										  }
									  }
									  else
									  {
										  ct.setDesc(p.getId());
									  }
									  
									  ctList.add(ct);
								  }
								
							} catch (Exception e)
							{
								if (e instanceof QuararixException)
									throw (QuararixException) e;
								else
									throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
							}
						}
		    			break;
		    		}
		    	} 
		  }
    	
    	
		return ctList;
		
	}
	/**
	 * Default icon for blank icon paths. Getters that may throw are guarded: a failing boolean
	 * getter stores false, and a failing child style getter leaves the target's value unchanged.
	 */
	private void copyProperty(Page toObject,  IPage fromObject)
	{
		toObject.setName(fromObject.getName());
		toObject.setDesc(fromObject.getDesc());
		toObject.setAlias(fromObject.getAlias());
		String iconPath=fromObject.getIconpath();
		if(null==iconPath||iconPath.equals(""))
		{
			iconPath = "img/catalogtree/PAGE.gif";
		}
		toObject.setIconpath(iconPath);
		toObject.setParamConfig(fromObject.getParamConfig());
		toObject.setParamLayout(fromObject.getParamLayout());
		toObject.setExtended(fromObject.getExtended());//扩展字段直接赋值
		try {
			toObject.setHasChild(fromObject.isHasChild());
		} catch (Exception e) {
			toObject.setHasChild(false);
		}
		try {
			toObject.setChildStyle(fromObject.getChildStyle());
		} catch (Exception e) {
		}
		try {
			toObject.setOpenInNewWindows(fromObject.isOpenInNewWindows());
		} catch (Exception e) {
			toObject.setOpenInNewWindows(false);
		}
		try {
			toObject.setShowFavorite(fromObject.isShowFavorite());
		} catch (Exception e) {
			toObject.setShowFavorite(false);
		}
		
		toObject.setBgImageName(fromObject.getBgImageName());
		toObject.setBgImage(fromObject.getBgImage());
	}
	public void removeParameterPanelId(String paramPanelClientId) {
		if(StringUtil.isNullOrEmpty(paramPanelClientId)){
			return;
		}
		// An unknown panel id is ignored; a found panel is closed.
		IParameterPanel panel=parameterPanelService.getParameterPanel(paramPanelClientId);
		if(panel!=null){
			panel.close();
		}
	}


	/**
	 * A blank or "temp"-prefixed id is replaced with a UUID, and a stored temp layout's content is
	 * copied in first. Example: "temp1" with saved content C is stored as a new UUID carrying C. A
	 * blank alias takes the name. Temps are purged after the save.
	 */
	public String createPageLayout(String parentId, Layout layout) {
		String layoutId = layout.getId();
		if(StringUtil.isNullOrEmpty(layoutId) || layoutId.startsWith("temp"))
		{
			if (layoutId != null && layoutId.startsWith("temp")){
				Layout tempLayout = LayoutDAO.getInstance().getById(layoutId);
				if (tempLayout != null){
					layout.setLayoutContent(tempLayout.getLayoutContent());
				}
			}
			layoutId = UUIDGenerator.generate();
			layout.setId(layoutId);
		}
		if (StringUtil.isNullOrEmpty(layout.getAlias()))
		{
			layout.setAlias(layout.getName());
		}
		LayoutDAO.getInstance().save(layout);
		deleteTempPageLayouts();
		DecisionPanelModule.getInstance().getCatalogTreeModule().createResourceNode(parentId, layout, CatalogElementType.PAGE_LAYOUT.name());
		OperationType logType = OperationType.CREATEPAGELAYOUT;
		OperationLog.getInstance().addOperationLog(logType, layout.getId(), layout.getName(), layout.getAlias());
		return layoutId;
	}

	/**
	 * Built-in ids, "system" layouts and unknown ids are left unchanged. Only alias, description
	 * and image are copied, plus the content for non-html layouts.
	 */
	public void updatePageLayout(Layout layout) {
		String layoutId = layout.getId();
		if(layoutId.startsWith(BUILTIN_LAYOUT_ID_PREFIX)){
			return;
		}
		if("system".equals(layout.getType())){
			return;
		}
		Layout savedLayout = LayoutDAO.getInstance().load(layoutId);
		if (savedLayout == null){
			return;
		}
		savedLayout.setAlias(layout.getAlias());
		savedLayout.setDesc(layout.getDesc());
		savedLayout.setImg_url(layout.getImg_url());
		if(! "html".equals(layout.getType())){
			savedLayout.setLayoutContent(layout.getLayoutContent());
		}
		LayoutDAO.getInstance().update(savedLayout);
		
		DecisionPanelModule.getInstance().getCatalogTreeModule().updateCatalogElement(layout.getId(), layout.getAlias(), layout.getDesc());
		OperationType logType = OperationType.UPDATEPAGELAYOUT;
		OperationLog.getInstance().addOperationLog(logType, layoutId, layout.getName(), layout.getAlias());
	}

	public Layout loadPageLayout(String id) {
		if(StringUtil.isNullOrEmpty(id)) return null;
		// Example: "BUILTIN_LAYOUT_x" is loaded as "x".
		if (id.startsWith(BUILTIN_LAYOUT_ID_PREFIX)){
			id = id.substring(BUILTIN_LAYOUT_ID_PREFIX.length());
		}
		return LayoutDAO.getInstance().getById(id);
	}

	public void deleteTempPageLayouts() {
		LayoutDAO.getInstance().deleteTemp();
	}
	
	/**
	 * Syncs the stored layouts to the submitted list. It returns ids in input order: a new UUID
	 * for each temp entry, null for system entries and the unchanged id for the others. Example:
	 * [temp1, system S, L5] → [UUID, null, L5].
	 */
	public  List<String>  updateLayoutList(List<? extends ILayout> newLayoutList)
	{
        List<String> idList = new ArrayList<String>(newLayoutList.size());
		List<Layout> oldLayoutList = LayoutDAO.getInstance().getAllLayout();
		
		Set<String> newLayoutIds = new HashSet<String>();
		for (ILayout newLayout:newLayoutList) 
		{
			newLayoutIds.add(newLayout.getId());
		}
		
		for (int i=oldLayoutList.size()-1; i>=0; i--)
		{
			Layout oldLayout = oldLayoutList.get(i);
			String id = oldLayout.getId();
			// Stored non-system layouts missing from the list have their catalog element deleted
			// and are left out of the update pass.
			if ((! newLayoutIds.contains(id)) && (! "system".equals(oldLayout.getType())))
			{
				DecisionPanelModule.getInstance().getCatalogTreeModule().deleteCatalogElement(id);
				oldLayoutList.remove(i);
			}
		}
		
		for (ILayout newLayout:newLayoutList) 
		{
			String oldId = newLayout.getId();
			String type  = newLayout.getType();
			if (oldId.startsWith("temp")) 
			{
				Layout addLayout = new Layout();
				String id = UUIDGenerator.generate();
				// The id is chosen before createPageLayout, which keeps non-temp ids, so the
				// returned id is the stored one.
				idList.add(id);
				addLayout.setId(id);
				addLayout.setName(newLayout.getName());
				addLayout.setAlias(newLayout.getAlias());
				addLayout.setDesc(newLayout.getDesc());
				addLayout.setImg_url(newLayout.getImg_url());
				addLayout.setType(type);
				String parentId;
				
				// Html layouts take their content from the stored temp layout and go under
				// "HTML_LAYOUTS"; other types take the submitted content and go under
				// "CUSTOM_LAYOUTS".
				if( "html".equals(type))
				{
					parentId = "HTML_LAYOUTS";
					Layout tempLayout = LayoutDAO.getInstance().getById(oldId);
					if (tempLayout != null){
						addLayout.setLayoutContent(tempLayout.getLayoutContent());
					}
				}
				else
				{
					parentId = "CUSTOM_LAYOUTS";
					addLayout.setLayoutContent(newLayout.getLayoutContent());
				}
				addLayout.setUrl("");
				createPageLayout(parentId, addLayout);
			}
			else{
				if("system".equals(type)){
					idList.add(null);
					continue;
				}
				idList.add(oldId);
				
				for (Layout oldLayout:oldLayoutList) 
				{
					if (newLayout.getId().equals(oldLayout.getId())) 
					{
						oldLayout.setAlias(newLayout.getAlias());
						oldLayout.setDesc(newLayout.getDesc());
						oldLayout.setImg_url(newLayout.getImg_url());
						// Only "custom" layouts pass new content here; updatePageLayout also drops
						// content for html layouts.
						if (type.equals("custom"))
						{
							oldLayout.setLayoutContent(newLayout.getLayoutContent());
						}
						updatePageLayout(oldLayout);
						break;
					}
				}
			}			
			
		}
		
		deleteTempPageLayouts();
		return idList;
	}
	
	public IPage getGroupHomePage(String groupId)
	{
		// On a group's first call a default home page is created for it; later calls return the
		// page its "HomePage" row points to.
		UserStyleConfigPK pk=new UserStyleConfigPK();
  		pk.setKey("HomePage");
  		pk.setUserId(groupId);
  		UserStyleConfig config =UserStyleConfigDAO.getInstance().getByPk(pk);
  		if(config == null)
  		{
  			//表示未保存过，创建默认的首页
  			return this.createDefaultHomePage(groupId);
  		}
  		else
  		{
  			//表示保存过，从保存的信息读取首页数据
  			return PageDAO.getInstance().getById(config.getValue());
  		}
	}
	
	public IUserPageLayout getGroupUserLayout(String pageId,String userId)
	{
        //获取用户的默认组的layout
		IUserPageLayout userLayout = null;
		// The first default group's layout is used when one exists, and a layout of the session
		// home-page group replaces it.
		List<String> groups = DecisionPanelModule.getInstance().getUserManagerModule().getDefaultGroups(userId);
		if(null != groups &&groups.size()>0)
		{
			IUserPageLayout layout = getDefaultGroupLayoutByPageId(pageId,groups.get(0));
			if(layout != null)
			{
				userLayout = layout;
			}
		}
		//会话中保存的首页用户组优先
		String groupId=this.getHomePageGroupId();
		if(null != groupId && !groupId.equals(""))
		{
			IUserPageLayout layout = getDefaultGroupLayoutByPageId(pageId,groupId);
			if(layout != null)
			{
				userLayout = layout;
			}
		}
		
		return userLayout;
	}
	
	
	public IUserPageLayout getDefaultGroupLayoutByPageId(String pageId,String groupId)
	{
		UserPageLayoutPK pk=new UserPageLayoutPK();
		pk.setPageId(pageId);
		pk.setUserId(groupId);
		return UserPageLayoutDAO.getInstance().getByPk(pk); 
	}
	
	
	public void setHomePageGroupId(String homePageGroupId)
	{
		// This session value steers the group redirects in saveUserPageLayout,
		// saveDashletLayoutInfo, pageWizardCommit, saveAsPageBO, createCurrentUserHomePage,
		// getGroupUserLayout and getPrivateDashletLayout; pageWizardCommit clears it at the end.
		DecisionPanelModule.getInstance().getStateModule().setSessionAttribute("homePageGroupId", homePageGroupId);
	}
	
	public String getHomePageGroupId()
	{
		return (String)DecisionPanelModule.getInstance().getStateModule().getSessionAttribute("homePageGroupId");
	}
	
	//返回当前用户（或会话中首页用户组）的首页。如果没有设置，创建默认的首页
	public IPage createCurrentUserHomePage()
	{
		// The owner is the session home-page group when set, otherwise the user. On the first call
		// a default page is created for that owner.
		IUser user = this.getCurrentUser();
		UserStyleConfigPK pk=new UserStyleConfigPK();
  		pk.setKey("HomePage");
  		String userId = user.getId();
  		String groupId=this.getHomePageGroupId();
		if(null != groupId && !groupId.equals(""))
		{
			userId=groupId;
		}
  		pk.setUserId(userId);
  		UserStyleConfig config =UserStyleConfigDAO.getInstance().getByPk(pk);
  		if(config == null)
  		{
  			//表示未保存过，创建默认的首页
  			return createDefaultHomePage(userId);
  		}
  		else
  		{
  			//表示保存过，从保存的信息读取首页数据
  			return PageDAO.getInstance().getById(config.getValue());
  		}
	}
	
	
	public List<UserDashletLayout> getPrivateDashletLayout(String userId, String pageId,IPage page)
	{
		// For pages named "HomePage": with no personal rows, the first default group's rows are
		// used, and a session home-page group replaces either. Other pages return the user's rows
		// only.
		List<UserDashletLayout> dashletLayOut = UserDashletLayoutDAO.getInstance().findByPageId(userId, pageId);
		//获取用户的首页信息
        String pageName = page.getName();
        if(pageName.equals("HomePage"))
        {
        	List<String> groups = DecisionPanelModule.getInstance().getUserManagerModule().getDefaultGroups(userId);
	        if(null != groups && groups.size()>0 && dashletLayOut.size() == 0)
	        {
	    			dashletLayOut = UserDashletLayoutDAO.getInstance().findByPageId(groups.get(0), pageId);
	        }
	        //最后用来判断是否有用户组的具体数据信息
	        String groupId=this.getHomePageGroupId();
	        if(null != groupId && !groupId.equals(""))
	        {
	        	dashletLayOut = UserDashletLayoutDAO.getInstance().findByPageId(groupId, pageId);
	        }
        }
		return dashletLayOut;
	}
	
	public List<IPortletsDefiniens> getPortletsDefiniens(){
		// System definitions come first. Every META-INF/portlet.xml on the classpath is then read,
		// and a definition whose name matches a system entry replaces it. Duplicates between
		// META-INF files are all kept. The files are parsed again on every call, and parse errors
		// are printed, returning what was collected.
		List<IPortletsDefiniens> portletDefiniensList = new ArrayList<IPortletsDefiniens>();
		List<IPortletsDefiniens> systemPortletList = getSystemPortletsDefiniens(); //读取系统自带的结点
		portletDefiniensList.addAll(systemPortletList);
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			String fileDir = "/META-INF/portlet.xml";
			List<InputStream> iss = GbkJsp.resourceLocator.getAllResourceAsStream(fileDir);
			if(null == iss || iss.size() == 0)
				return portletDefiniensList;
			for(InputStream is : iss){
				doc = db.parse(is);
				NodeList portlets = doc.getElementsByTagName("portlet");
				for(int n = 0 ; n < portlets.getLength() ; n++){
					IPortletsDefiniens bean = new PortletsDefiniens();
					Element portletEl = (Element)portlets.item(n);
					bean.setTitle(portletEl.getAttribute("title"));
					bean.setIcon(portletEl.getAttribute("icon"));
					NodeList childNodes=portletEl.getChildNodes();
					for(int i = 0 ; i < childNodes.getLength() ; i++){
						Node childNode=childNodes.item(i);
						if( !(childNode instanceof Element)){
							continue;
						}
						String nodeName = childNode.getNodeName();
						String nodeValue = XmlUtility.getTextContent(childNode);
						if("portlet-name".equals(nodeName)){
							bean.setName(nodeValue);
						}else if("display-name".equals(nodeName)){
							bean.setDisplayName(nodeValue);
						}else if("description".equals(nodeName)){
							bean.setDescription(nodeValue);
						}else if("portlet-viewer-js-class".equals(nodeName)){
							bean.setViewerJs(nodeValue);
						}else if("portlet-editor-js-class".equals(nodeName)){
							bean.setEditorJs(nodeValue);
						}else if("is-bof-tree-node".equals(nodeName)){
							bean.setSystemPortlet(Boolean.parseBoolean(nodeValue));
						}else if(nodeName.equals("offline-handler")){
							bean.setOfflineHandlerClass(nodeValue);
						}else if(nodeName.equals("params-handler")){
							bean.setParamsHandlerClass(nodeValue);
						}
					}
					// The loop stops right after removing, so changing the list during iteration
					// stops there too.
					for(IPortletsDefiniens ipd : systemPortletList){//根据portletName从systemPortlet中删除相同的结点
						if(ipd.getName().equals(bean.getName())){
							portletDefiniensList.remove(ipd);
							systemPortletList.remove(ipd);
							break;
						}
					}
					portletDefiniensList.add(bean);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return portletDefiniensList;
	}
	
	/**
	 * 从systemPortlet.xml中读取默认portlet类型
	 * @return
	 */
	public List<IPortletsDefiniens> getSystemPortletsDefiniens(){
		// A missing file is raised as FileNotFoundException, caught as an IOException and printed,
		// so the result is an empty list.
		ServletContext context = Framework.getInstance().getServletContext();
		List<IPortletsDefiniens> portletDefiniensList = new ArrayList<IPortletsDefiniens>();
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			String fileDir = "/WEB-INF/systemPortlet.xml";
			InputStream is = context.getResourceAsStream(fileDir);
			if (null == is)
				throw new FileNotFoundException(fileDir);
			doc = db.parse(is);
			NodeList portlets = doc.getElementsByTagName("portlet");
			for (int n = 0; n < portlets.getLength(); n++) {
				IPortletsDefiniens bean = new PortletsDefiniens();
				Element portletEl = (Element) portlets.item(n);
				bean.setTitle(portletEl.getAttribute("title"));
				bean.setIcon(portletEl.getAttribute("icon"));
				NodeList childNodes = portletEl.getChildNodes();
				for (int i = 0; i < childNodes.getLength(); i++) {
					Node childNode = childNodes.item(i);
					if (!(childNode instanceof Element)) {
						continue;
					}
					String nodeName = childNode.getNodeName();
					String nodeValue = childNode.getFirstChild().getNodeValue();
					if (nodeName.equals("portlet-name")) {
						bean.setName(nodeValue);
					}
					else if (nodeName.equals("display-name"))
						bean.setDisplayName(nodeValue);
					else if (nodeName.equals("description"))
						bean.setDescription(nodeValue);
					else if (nodeName.equals("portlet-viewer-js-class")) {
						bean.setViewerJs(nodeValue);
					}
					else if (nodeName.equals("portlet-editor-js-class")) {
						bean.setEditorJs(nodeValue);
					}
					else if (nodeName.equals("is-bof-tree-node")) {
						bean.setSystemPortlet(Boolean.parseBoolean(nodeValue));
					}
					else if (nodeName.equals("offline-handler")) {
						bean.setOfflineHandlerClass(nodeValue);
					}
					else if (nodeName.equals("params-handler")) {
						bean.setParamsHandlerClass(nodeValue);
					}
				}
				portletDefiniensList.add(bean);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return portletDefiniensList;
	}
	
	public Map getMyOptionFirstPageIds(boolean menuDisplay , String showMyFolder){
		// Picks the start view as four ids: tabId, menuId, treeRootId and pageId. The user's
		// "Preference" value is used when allowed, otherwise the system setting. If neither gives
		// a value, the map stays empty unless an extension supplies one.
		Map<String,String> firstPageIds = new HashMap<String,String>();
		String pageId = "";//初始界面
		String tabId = "";//第一个页签
		String menuId = "";
		String treeRootId = "";//portal模式下，初始展开目录所在节点
		IUserStyleConfig configItem = getUserPreference("Preference");
		String preferencePage = null;
		if(configItem != null){
			String configValue = configItem.getValue();
			// Example: with showMyFolder "show", a user value "favorites" is used; without "show",
			// only a "catalog" value is used, and anything else falls back to the system setting.
			if(("show".equals(showMyFolder) && ! "UseSystemValue".equals(configValue)) //如果设置为显示 "我的页面" 并且设置不为 "使用系统默认值" 时,使用用户设置
			   || (!"show".equals(showMyFolder) && "catalog".equals(configValue) && ! "UseSystemValue".equals(configValue))) //如果未设置显示 "我的页面" 并且设置为根据目录跳转时,初始界面为 PreferencePage
			{
				preferencePage = configValue;
			}else{
				preferencePage = ConfigClientService.getInstance().getConfigValue2("PORTAL_INTIALVIEW_SETTINGS");
			}
		}else{
			preferencePage = ConfigClientService.getInstance().getConfigValue2("PORTAL_INTIALVIEW_SETTINGS");
		}
		if(preferencePage != null){
			//选择希望的首页
			if(preferencePage.equals("homePage")){
				tabId = "-1";
				menuId = "0";
				treeRootId = "-1";
				pageId = "0";
			}
			else if(preferencePage.equals("favorites")){
				tabId = "-1";
				menuId = "-1";
				treeRootId = "-1";
				pageId = "-1";
			}
			else{//选择了根据目录跳转
				if(preferencePage.equals("catalog")){
					configItem = getUserPreference("PreferencePage");
					if(configItem != null)
						preferencePage = configItem.getValue();
				}
				ICatalogTreeModule treeModule = DecisionPanelModule.getInstance().getCatalogTreeModule();
				List<? extends ICatalogElement> pageList = treeModule.getCatalogElementPath(preferencePage);
				// Example: path [root, A, tab, menu, page] with menuDisplay true gives tabId=tab,
				// menuId=menu, treeRootId=menu, pageId=page. Paths of fewer than three nodes leave
				// all four ids "".
				if(pageList != null && pageList.size() > 2){
					//通门户打开首页，默认打开第一个tab，menu,tree展开到tab所在节点
					tabId = pageList.get(2).getId();
					if(pageList.size() > 3 && menuDisplay)
						menuId = pageList.get(3).getId();
					if(pageList.size() > 3 && menuDisplay)
						treeRootId = pageList.get(3).getId();
					else if(pageList.size() > 2 && !menuDisplay)
						treeRootId = pageList.get(2).getId();
					pageId = pageList.get(pageList.size() - 1).getId();
				}
			}
			firstPageIds.put("tabId", tabId);
			firstPageIds.put("menuId", menuId);
			firstPageIds.put("treeRootId", treeRootId);
			firstPageIds.put("pageId", pageId);
		}
		//读取扩展模块数据
		for(IPortalModuleExt ext:allModuleExt){
			Map<String,String> extPageIds = ext.getExtOptionFirstPageIds(menuDisplay , showMyFolder , preferencePage);
			// An extension result with a non-empty tabId replaces the whole map; the last such
			// extension wins.
			if(extPageIds != null && ! StringUtil.isNullOrEmpty(extPageIds.get("tabId")))
				firstPageIds = extPageIds;
		}
		return firstPageIds;
		
	}
	
	public JSONObject getFolderPageInfo(String pageId,String pageType){
		// hasOneChilds is true when a non-page node has exactly one child and that child is a
		// PAGE.
		boolean hasOneChilds = false;
		if(!pageType.equals("PAGE")){
			List<? extends ICatalogElement> subPages = getSubPages(pageId);
			if(subPages.size() == 1){
				for(ICatalogElement element : subPages){
					if(element.getType().equals("PAGE")){
						hasOneChilds = true;
					}
					break;
				}
			}
		}
		String firstPageId = getHasDashletPageIdRecursively(pageId, pageType);
		JSONObject json = new JSONObject();
		json.put("firstPageId", firstPageId);
		json.put("hasOneChilds", hasOneChilds);
		return json;
	}
	/**
	 * 递归获取首个page并标记其父路径,返回所有父路径及最后的首个界面
	 * @param pageId
	 * @param pageType
	 * @return
	 */
	public String getHasDashletPageIdRecursively(String pageId , String pageType){
		// Depth-first search for the first PAGE under the node; the path is joined with ">=".
		// Example: folder F → folder S → page P gives "F>=S>=P". null when no PAGE is found below.
		if(pageType.equals("PAGE")){
			return pageId;
		}else{
			List<? extends ICatalogElement> subPages = getSubPages(pageId);
			String id = null;
			String newId = null;
			for(ICatalogElement element : subPages){
				newId = getHasDashletPageIdRecursively(element.getId(),element.getType());
				if(!StringUtil.isNullOrEmpty(newId)){
					id = pageId + ">=" + newId;
					break;
				}
			}
			return id;
		}
	}
	
	public Map getNoOptionFirstPageIds(String showMyFolder)
	{
		// With "show" the ids are fixed; otherwise the first REF-accessible public pc page is
		// used. If none is accessible and the user may manage their own pages, their first own
		// page is used. treeRootId stays "" outside the "show" case.
		Map<String,String> firstPageIds = new HashMap<String,String>();
		String pageId = "";//初始界面
		String tabId = "";//第一个页签
		String menuId = "";
		String treeRootId = "";//portal模式下，初始展开目录所在节点
		if(showMyFolder != null && showMyFolder.equals("show"))
		{
			//如果对话框设置为显示 "我的页面" ，则 tabId 为 -1
			tabId = "-1";
			menuId = "0";
			treeRootId = "-1";
			pageId = "0";
		}
		else
		{
			List<? extends ICatalogElement> pagesList = PortalModule.getInstance().getSubPagesByClientType("PUBLIC_PAGES", "pc");
			if(pagesList != null)
			{
				ICatalogTreeModule treeModule = DecisionPanelModule.getInstance().getCatalogTreeModule();
				for(int i = 0; i < pagesList.size(); ++i)
				{
					if(treeModule.isCatalogElementAccessible(pagesList.get(i).getId(), "REF"))
					{
						tabId = pagesList.get(i).getId();
						menuId = tabId;
						pageId = tabId;
						break;
					}
				}
			}
			//公共页面没有可用的内容
			if((tabId == null || "".equals(tabId)) && DecisionPanelModule.getInstance().getUserManagerModule().isCurUserFuncTypeAccessible("CUSTOM_PORTALMANAGER_SELFPAGEMANAGER"))
			{
				pagesList = PortalModule.getInstance().getMyPagesByClientType("pc");
				if(pagesList != null && pagesList.size() > 0)
				{
					tabId = pagesList.get(0).getId();
					menuId = tabId;
					pageId = tabId;
				}
			}
		}
		firstPageIds.put("tabId", tabId);
		firstPageIds.put("menuId", menuId);
		firstPageIds.put("treeRootId", treeRootId);
		firstPageIds.put("pageId", pageId);
		return firstPageIds;
	}
	
	public PageTheme createPageTheme(String parentId,PageTheme pageTheme){
		// A new UUID is always assigned, replacing any id the theme carried, before it is saved
		// and placed in the catalog.
		String id = UUIDGenerator.generate();
		pageTheme.setId(id);
		PageThemeDAO.getInstance().save(pageTheme);
		DecisionPanelModule.getInstance().getCatalogTreeModule().createResourceNode(parentId, pageTheme, "PAGE_THEME");
		OperationType logType = OperationType.CREATEPAGETHEME;
		OperationLog.getInstance().addOperationLog(logType, pageTheme.getId(), pageTheme.getName(), pageTheme.getAlias());
		return pageTheme;
	}
	
	public PageTheme updatePageTheme(PageTheme pageTheme){
		// The theme must exist. Only alias, description and content are copied; the log entry uses
		// the incoming name.
		PageTheme ph = PageThemeDAO.getInstance().load(pageTheme.getId());
		ph.setAlias(pageTheme.getAlias());
		ph.setDesc(pageTheme.getDesc());
		ph.setContent(pageTheme.getContent());
		PageThemeDAO.getInstance().update(ph);
		DecisionPanelModule.getInstance().getCatalogTreeModule().updateCatalogElement(ph.getId(), ph.getAlias(), ph.getDesc());
		OperationType logType = OperationType.UPDATEPAGETHEME;
		OperationLog.getInstance().addOperationLog(logType, pageTheme.getId(), pageTheme.getName(), pageTheme.getAlias());
		return ph;
	}
	
	public PageTheme loadPageTheme(String id){
		return PageThemeDAO.getInstance().load(id);
	}
	
	public JSONObject getPageThemeByPageId(String pageId)
	{
		// The page must exist. A page without extended JSON returns null without touching the
		// session.
		IPage page = this.getPageById(pageId);
		String ext = page.getExtended();
		if(StringUtil.isNullOrEmpty(ext)){
			return null;
		}
		boolean isMobile = false;
		String userAgent = DecisionPanelModule.getInstance().getStateModule().getRequest().getHeader("User-Agent");
		Object offlineRes = DecisionPanelModule.getInstance().getStateModule().getRequestAttribute("OfflineResources");
		if (StringUtil.isNullOrEmpty(userAgent)) {
			// A missing User-Agent becomes "Mobile", which the lowercase check below treats as
			// mobile.
			userAgent = "Mobile";
		}
		
		
		userAgent=userAgent.toLowerCase();
		if (userAgent != null && (userAgent.contains("ipad") || userAgent.contains("iphone") || userAgent.contains("ipod")
						|| userAgent.contains("symbianos") || userAgent.contains("android")
							|| userAgent.contains("webos") || userAgent.contains("mobile"))){
			isMobile = true;
		}
		// The presence of the "OfflineResources" request attribute makes the request count as
		// mobile, whatever the User-Agent says.
		if (offlineRes != null){
			isMobile = true;
		}
		JSONObject extJsonObj = JSONObject.fromString(ext);
		// Desktop requests read "pageTheme" and mobile ones "ipadPageTheme". A theme found is
		// cached under "pageTheme_"+pageId; otherwise that key is removed below.
		if(!isMobile){
			if(null != extJsonObj && extJsonObj.has("pageTheme")){
				String pageThemeId = extJsonObj.optString("pageTheme");
				if(!StringUtil.isNullOrEmpty(pageThemeId)){
					PageTheme pageTheme = this.loadPageTheme(pageThemeId);
					if(null!=pageTheme){
						String config = pageTheme.getContent();
						JSONObject configObj = JSONObject.fromString(config);
						DecisionPanelModule.getInstance().getStateModule().setSessionAttribute("pageTheme_" + pageId, configObj);
						return configObj;
					}
				}
			}
		}else if(isMobile){
			String ipadPageThemeId = extJsonObj.optString("ipadPageTheme");
			if(!StringUtil.isNullOrEmpty(ipadPageThemeId)){
				PageTheme pageTheme = this.loadPageTheme(ipadPageThemeId);
				if(null!=pageTheme){
					String config = pageTheme.getContent();
					JSONObject configObj = JSONObject.fromString(config);
					DecisionPanelModule.getInstance().getStateModule().setSessionAttribute("pageTheme_" + pageId, configObj);
					return configObj;
				}
			}
		}
		DecisionPanelModule.getInstance().getStateModule().removeSessionAttribute("pageTheme_" + pageId);
		return null;
	}
	
	public JSONObject getPageThemeByType(String pageId,String configType){
		// Returns the named section of the page's theme, or null when there is no theme or no such
		// section.
		JSONObject jsConfig = getPageThemeByPageId(pageId);
		if(null!=jsConfig && jsConfig.has(configType)){
			return jsConfig.getJSONObject(configType);
		}
		return null;
	}
	
	public List<PageTheme> getAllPageTheme(){
		return PageThemeDAO.getInstance().findAll();
	}
	
	public JSONObject getGradientBackGroundString(JSONObject config){
		// Example: background "#336699" gives webkit "-webkit-gradient(linear,0 0,100% 0,
		// from(#336699), to(#336699))", moz "-moz-linear-gradient(0deg,#336699,#336699)" and an IE
		// filter with gradientType=0. Without a background, white is used.
		JSONObject js=new JSONObject();
		String webkit="";
		String moz="";
		String ie="";
		String x1="0";
		String y1="0";
		String x2="100%";
		String y2="0";
		String gradientType="0";
		String acnvAngel="0";
		String beginColor="#FFFFFF";
		String endColor=beginColor;
		if(config.has("background")){
			beginColor=config.getString("background");
			endColor=beginColor;
		}
		if(!acnvAngel.equals("0")){
			if(acnvAngel.equals("90")){
				x2="0";
				y2="100%";
				gradientType="1";
			}
			else if(acnvAngel.equals("45")){
				y2="100%";
			}
			else if(acnvAngel.equals("135")){
				x1="100%";
				y2="100%";
				x2="0";
				gradientType="1";
			}
		}
		webkit="-webkit-gradient(linear,"+x1+" "+y1+","+x2+" "+y2+", from("+beginColor+"), to("+endColor+"))";
		moz="-moz-linear-gradient("+acnvAngel+"deg,"+beginColor+","+endColor+")";
		ie="progid:DXImageTransform.Microsoft.Gradient(startColorStr='"+beginColor+"',endColorStr='"+endColor+"',gradientType="+gradientType+")";
		js.put("webkit", webkit);
		js.put("moz", moz);
		js.put("ie", ie);
		return js;
	}

	public void updateLayout(String layoutId, String layoutContent) {
		Layout layout = LayoutDAO.getInstance().getById(layoutId);
		
		// An unknown layout id is ignored.
		if(null!=layout)
		{
			layout.setLayoutContent(layoutContent);
			LayoutDAO.getInstance().update(layout);
		}
		
	}
	
	public List<ICatalogElement> getParamCataolgInfoByPageId(String pageId)
	{
		List<ICatalogElement> ctList=new ArrayList<ICatalogElement>();
		// Elements use pageId+"&"+paramId as id and the plain parameter id as description; a page
		// without public parameters gives an empty list.
		List<OutputPageParameter> pageParams=this.getPublicParamInPage(pageId);
		if(null==pageParams)
		{
			return ctList;
		}
		for(IParameter p:pageParams)
		{
			CatalogElement   ct=new CatalogElement();
			ct.setId(pageId+"&"+p.getId());
			ct.setName(p.getName());
			ct.setAlias(p.getAlias());
			ct.setHasChild(false);
			ct.setType(CatalogElementType.PARAM.name());
			ct.setDesc(p.getId());
			
			ctList.add(ct);
		}
		return ctList;
		
	}
	
	/**
	 * Save-as: loads the source through getPageBOEx, which throws for a missing page and stores a
	 * PageBO in the session. It then creates a new page with the new name and alias, and copies
	 * the source's public page layout, dashlets and public dashlet layout under fresh ids.
	 */
	public String saveAsPageBO(String oldPageId,String parentNodeId, IPage newPage, boolean isPublic,List<INewDashlet> tempDashletList,
			List<IPageParam> tempPageParam, List<String> deletePortletList)
	{
		//获取已经存在的页面，并组装
		PageBO pagebo = getPageBOEx(oldPageId,false);
		String pageId = UUIDGenerator.generate();
		
		//添加界面基本属性，其中参数不同的话根据新传参数更新
		IPage oldPage = pagebo.getPageInfo();
		Page page = new Page();
		copyProperty(page, oldPage);
		page.setId(pageId);
		page.setName(newPage.getName());
		page.setAlias(newPage.getAlias());
		
		//参数信息
        List<IPageParam> pageParam = (List<IPageParam>) this.getParamConfigByPageId(oldPageId);
        if( null!=pageParam)
        {
        	// Parameters belonging to portlets in deletePortletList are removed, and the client's
        	// new parameters are appended before the config is saved.
        	Iterator<IPageParam> iter = pageParam.iterator();
        	while(iter.hasNext()){
        		IPageParam param = iter.next();
        		for(String oldPortletId : deletePortletList){
    				if(param.getDashletId().equals(oldPortletId)){
    					iter.remove();
    					pageParam.remove(param);
    					break;
    				}
    			}
        	}
        	for(IPageParam param : tempPageParam){
        		pageParam.add(param);
        	}
            page.setParamConfig(toStringParamConfig(pageParam));
        }
		
		 pageId = (String)PageDAO.getInstance().save(page);
		//创建日志
		OperationType type=OperationType.ADDPAGE;
		OperationLog.getInstance().addOperationLog(type, pageId, newPage.getName(), newPage.getAlias());	
		
		//获取原始的layout信息
		String layoutId = this.getDefaultLayoutByPageId(oldPageId).getLayoutId();
				//创建pageLayout
		IUserPageLayout pageLayout = new UserPageLayout();
		// The layout id comes from the source's public layout row, which must exist.
		pageLayout.setLayoutId(layoutId);
		pageLayout.setPageId(pageId);
		saveUserPageLayout(pageLayout,isPublic); //public为false， 该方法自己填充user
		
		//获取原始Dashlet，根据tempDashletList，更新对应的Dashlet 以及Portlet ID
		Map<String, String> dashletIdMap = new HashMap<String, String>();
		List<? extends IDashlet> oldDashletList= this.getDashletInPage(oldPageId);
		// Dashlets are copied only when tempDashletList is non-null. A dashlet listed in it gets
		// its portlet id, dashletName and name rewritten; the rest are copied unchanged.
		if ( oldDashletList != null && null != tempDashletList) 
		{
			//这里不是最优的算法，只是单纯的双层遍历，占时间
			//根据oldDashletList一个个查到对应的key值，然后取得对应的value值保存为newDasherInfo
			for (IDashlet oldDashlet : oldDashletList) {
				boolean changed = false;
				String oldDashletId= oldDashlet.getId();
				for (INewDashlet dashlet : tempDashletList) {
					if (!oldDashletId.equals(dashlet.getId())) {
						continue;
					}
					changed=true;
					
					// A listed dashlet with empty content is not copied and gets no id mapping.
					String content=oldDashlet.getContent();
					if(null!=content&&!content.equals(""))
					{
						Document doc = XmlUtility.parse(content);
						Element docp= doc.getDocumentElement();
		    			//获得portletId
						Element portlet = XmlUtility.getChildElementByTagName(docp, "portlet");
						portlet.getAttribute("id");
						portlet.setAttribute("id", dashlet.getPortletId());
						portlet.setAttribute("dashletName", dashlet.getDashletName());
						portlet.setAttribute("name", dashlet.getName());
						
						//将portlet的最终修改挂载到dom上
						docp.appendChild(portlet);
						String newContent= XmlUtility.save(docp);
						String newDashletId = this.creatDashletInfo(newContent,dashlet.getType(), pageId);
						dashletIdMap.put(oldDashletId, newDashletId);
					}
					break;
				}
				if(!changed)
				{
					String newDashletId = this.creatDashletInfo(oldDashlet.getContent(),oldDashlet.getType(), pageId);
					dashletIdMap.put(oldDashletId, newDashletId);
				}
			}
		}
		
		//组装dashletListInfo
		List<UserDashletLayout>  layoutInfoList= UserDashletLayoutDAO.getInstance().findByPageId(DEFAULTUSER, oldPageId);
		if (layoutInfoList != null) 
		{
			List<IUserDashletLayout> tLayoutInfoList=new ArrayList<IUserDashletLayout>();
			for(IUserDashletLayout  layoutInfo: layoutInfoList)
			{
				UserDashletLayout tempLayoutInfo=new UserDashletLayout();
			     //更新dashlet的值，如果新保存，则tempid要替换为新的
				String dashletId=layoutInfo.getDashletId();
				if(dashletIdMap.containsKey(dashletId))
				{
					tempLayoutInfo.setDashletId(dashletIdMap.get(dashletId));
				}
				tempLayoutInfo.setPageId(pageId);
				tempLayoutInfo.setIndexInLayout(layoutInfo.getIndexInLayout());
				tempLayoutInfo.setLayoutPosition(layoutInfo.getLayoutPosition());
				if(isPublic)
				{
					tempLayoutInfo.setUserId(DEFAULTUSER);
				}
				else
				{
					tempLayoutInfo.setUserId(this.getCurrentUserId());
				}
				
				String groupId=this.getHomePageGroupId();
				if(null != groupId && !groupId.equals("")  && newPage.getName().equals("HomePage"))
				{
					tempLayoutInfo.setUserId(groupId);
				}
				tLayoutInfoList.add(tempLayoutInfo);
			}
			this.saveDashletLayoutInfo(tLayoutInfoList);
		}
		
		//创建目录树节点
		JSONObject extObj = new JSONObject();
		// The new catalog node's hasChild flag follows the page copied from the source.
		extObj.put("hasChild", String.valueOf(page.isHasChild()));
		DecisionPanelModule.getInstance().getCatalogTreeModule()
				.createResourceNode(parentNodeId,page, PageDAO.ElementType,0, extObj.toString());
		
		//将另存为的新界面的ID返回前台
		return pageId;
		
	
	}

	public void deleteScreenshotByPageId(String pageId) {
		ScreenShotDAO pdao = ScreenShotDAO.getInstance();
		pdao.deleteByPageId(pageId);
	}
	
	
	public void deleteBgImage(String pageId) {
		PageDAO pdao = PageDAO.getInstance();
		pdao.deleteBgImage(pageId);
	}

	/**
	 * invokes is a JSON array of [service, method, params] triples, e.g. [["svc","close",[]]].
	 * Each is run through the rmi module before the panel and the PageBO are released; an
	 * exception in a call stops the steps after it.
	 */
	public void destroyPage(String parameterPanelId, String pageClientId, String invokes) {
		//摧毁页面是先执行传入的调用,再关闭公共参数面板和页面
		JSONArray calls = JSONArray.fromString(invokes);
		IFramework framework = DecisionPanelModule.getInstance().getFramework();
		RMIModule module = (RMIModule)framework.getModule("rmi");
		
		for(int i=0;i<calls.length();i++){
			JSONArray call=calls.getJSONArray(i);
			ClientService clientService=module.getService(call.getString(0));
			JSONArray jsonParams=call.getJSONArray(2);
			clientService.execute(call.getString(1),jsonParams);
		}
		if(null!=parameterPanelId&&!"".equals(parameterPanelId)){
			removeParameterPanelId(parameterPanelId);
		}
		if(null!=pageClientId&&!"".equals(pageClientId)){
			removePageBO(pageClientId);
		}
	}
}

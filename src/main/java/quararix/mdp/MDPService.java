/*
 * Serves the mobile portal's actions from one shared instance: it resolves the logged-in user,
 * reads favorites and per-user style preferences, and turns catalog tree elements into
 * MdpPageElement objects. getSubPagesByClientType and getCatalogElementPath copy each catalog
 * element's properties into a new MdpPageElement, then fill the rest from the stored Page record
 * through getChildStyleByPageEx and hasChildPages. The child style depends on the page's depth in
 * the catalog path, its own and its parent page's style, and system settings read through
 * ConfigClientService. Per-user methods fail with SESSION_INVALID when no user is logged in.
 */
package quararix.mdp;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

import quararix.QuararixException;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.config.ISystemConfig;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.portal.IUserStyleConfig;
import quararix.decisionpanel.portal.PortalModule;
import quararix.decisionpanel.portal.repository.Page;
import quararix.decisionpanel.portal.repository.PageDAO;
import quararix.decisionpanel.portal.repository.UserStyleConfig;
import quararix.decisionpanel.portal.repository.UserStyleConfigDAO;
import quararix.decisionpanel.portal.repository.UserStyleConfigPK;
import quararix.framework.IModule;
import quararix.freequery.client.config.ConfigClientService;
import quararix.freequery.client.myfavorite.MyFavoriteElement;
import quararix.freequery.client.myfavorite.MyFavoriteService;
import quararix.freequery.config.ConfigService;
import quararix.mdp.client.MdpPageElement;
import quararix.net.sf.json.JSONObject;
import quararix.user.IUser;
import quararix.util.CommonErrorCode;
import quararix.util.StringUtil;

/**
 * 移动门户对应的service，供移动门户对应的action调用
 * 
 */

public class MDPService implements IModule {

	public void activate() {
	}
	/**
	 * Created eagerly; the constructor is protected, so callers outside the package and its
	 * subclasses go through getInstance.
	 */
	private static MDPService instance=new MDPService();
	protected MDPService(){
		
	};
	public static MDPService getInstance(){
		return instance;
	}
	/**
	 * 查找登录用户的收藏夹中内容
	 */
	public List<MyFavoriteElement> getMyFavoriteElements(){
		String userid = getCurrentUser().getId();
		String rootId = MyFavoriteService.getInstance().getUserFavorite(userid);
		return MyFavoriteService.getInstance().getChildElementsByCustomOrder(rootId);
	}
	/**
	 * 查找登录用户收藏夹的根节点ID
	 * */
	public String getMyFavoriteRootId(){
		String userid = getCurrentUser().getId();
		return MyFavoriteService.getInstance().getUserFavorite(userid);
	}
	
	/**
	 * Every per-user method relies on this, so a null user becomes a SESSION_INVALID exception
	 * instead of a null id further down.
	 */
	private IUser getCurrentUser() {
		IUser user = DecisionPanelModule.getInstance().getUserManagerModule().getCurrentUser();
		if(user == null){
			throw new QuararixException(CommonErrorCode.SESSION_INVALID);
		}
		return user;
	}
	
	/**获取用户某个key的偏好设置**/
	public IUserStyleConfig getUserPreference(String key){
		IUser user = getCurrentUser();
		
	    UserStyleConfigPK pk = new UserStyleConfigPK();
	    pk.setKey(key);
	    pk.setUserId(user.getId());
	    IUserStyleConfig config = UserStyleConfigDAO.getInstance().getByPk(pk);
		// With no stored row for the key, a default is built from the system config of the same
		// key, upper-cased, and returned without being saved; if that config is missing too, the
		// value stays unset.
		if(config == null){
			config = new UserStyleConfig();
			config.setKey(key);
			config.setUserId(user.getId());
	    	ISystemConfig sc = ConfigService.getInstance().getSystemConfig(key);
	    	if(sc != null){
	    		config.setValue(sc.getValue().toUpperCase());//转为大写
	    	}
		}
		return config;
	}
	
	/**获取用户某个key的集合偏好设置**/
	public List<? extends IUserStyleConfig> getUserConfig(List<String> keys){
		List<IUserStyleConfig> result = new ArrayList<IUserStyleConfig>();
		// One lookup per key in input order; each result is added unfiltered, so positions in the
		// result match positions in keys.
		for(String key : keys){
			IUserStyleConfig config = PortalModule.getInstance().getUserPreference(key);
			result.add(config);
		}
		return result;
	}
	
	public String getMyFirstPageId(){
		String firstPageId = null;
		
		// Only a 'catalog' preference yields the page stored under PreferencePage; any other value
		// gives null, and the initial-view system setting is used only when the Preference lookup
		// itself returns null.
		IUserStyleConfig configItem = PortalModule.getInstance().getUserPreference("Preference");
		if(null!=configItem){
			if(configItem.getValue().equals("catalog")){
				configItem = PortalModule.getInstance().getUserPreference("PreferencePage");
				if(configItem!=null)
					firstPageId = configItem.getValue();
			}
		}else{
			firstPageId = ConfigClientService.getInstance().getConfigValue2("PORTAL_INTIALVIEW_SETTINGS");
		}
		
		return firstPageId;
	}
	/** 根据PageId获取页面的子页面样式信息 */
	public String getChildStyleByPageId(String pageId) {
		Page page = PageDAO.getInstance().load(pageId);
		String childStyle = null;
		// Falls back to 'tree' when the page record is missing or its computed style is null.
		if(null!=page){
			childStyle = getChildStyleByPageEx(page);
		}
		if(null==childStyle){
			childStyle = "tree";
		}
		return childStyle;
	}
	
	public String getChildStyleByPageEx(Page page) {
		//判断菜单层级级别mdp:
		String childStyle = page.getChildStyle();
		// The path runs from the root to the page, so size minus one is the depth: a path of root,
		// folder, page gives menuLevel 2.
		List<? extends ICatalogElement> pathList = getCatalogTreeModule().getCatalogElementPath(page.getId());
		// Without a path the page gets 'tab' whatever its own setting is.
		if(pathList == null) return "tab";
		int menuLevel = pathList.size() -1;
		
		// At depth 1 an explicit own style is kept; an unset one ('useSystemValue', null or empty)
		// comes from DASHBOARD_SHOW_THE_WAY: 'hasMenu' or any unrecognised value gives 'tab',
		// 'dropDown' gives 'dropDown', and 'noMenu' defers to the tree setting.
		if(menuLevel == 1&&("useSystemValue".equals(childStyle)|| childStyle == null
				|| "".equals(childStyle))){//menuLevel==1说明菜单层级结构是：目录+图表
			//查看控制台中页面显示方式设置
			String dashboardShowTheWay = ConfigClientService.getInstance().getConfigValue2("DASHBOARD_SHOW_THE_WAY");
			if("hasMenu".equals(dashboardShowTheWay)){
				childStyle = "tab";
			}else if("noMenu".equals(dashboardShowTheWay)){
				String treeShowTheWay = ConfigClientService.getInstance().getConfigValue2("DASHBOARD_TREE_SHOW_THE_WAY");
				// 'LIST' selects list; anything else, including an unset value, gives tree.
				if("LIST".equals(treeShowTheWay)){
					childStyle = "list";
				}else{
					childStyle = "tree";	
				}
			}else if("dropDown".equals(dashboardShowTheWay)){
				childStyle = "dropDown";
			}else{
				childStyle = "tab";
			}
			
		}
		
		// At depth 2 the parent's child style decides: an unset parent style applies the tree
		// setting even over the page's own style, a tab or dropDown parent turns an unset own
		// style into 'tree', and otherwise the own style stands. Other depths return the own style
		// unchanged, possibly null.
		if(menuLevel == 2){//如果父节点的子节点样式为按系统设置或空,则子节点要显示为系统默认样式
			// Index 1 is the parent because index 0 is the root and index 2 the page itself.
			ICatalogElement parentElement = pathList.get(1);
			Page parentPage = PageDAO.getInstance().load(parentElement.getId());
			if(parentPage != null ){//menuLevel==2说明菜单层级结构是：目录+目录+图表
			   String parentStyle = parentPage.getChildStyle();
			   if("useSystemValue".equals(parentStyle)|| parentStyle == null
						|| "".equals(parentStyle)){
				   String treeShowTheWay = ConfigClientService.getInstance().getConfigValue2("DASHBOARD_TREE_SHOW_THE_WAY");
					if("LIST".equals(treeShowTheWay)){
						childStyle = "list";
					}else{
						childStyle = "tree";	
					}
			   }else if(("tab".equals(parentStyle)|| "dropDown".equals(parentStyle))
					   &&("useSystemValue".equals(childStyle)|| childStyle == null
								|| "".equals(childStyle))){//如果父节点的子节点样式为Tab或下拉则子节点要显示为树形
					childStyle = "tree";	
				 }
			}	
		}
		return childStyle;
	}
	
	public boolean hasChildPages(String pageId) {
		List<? extends ICatalogElement> subPages = getCatalogTreeModule().getChildElements(pageId);
		// A null child list counts as no children.
		if(subPages != null && subPages.size() > 0){
			return true;
		}
		return false;
	}
	/**
	 * 页面不存在时返回true；否则页面允许有子节点且实际存在子节点时返回true
	 * @param pageId
	 */
	public boolean hasChild(String pageId){
		Page page = PageDAO.getInstance().load(pageId);
		// A missing record returns true without checking the tree; otherwise the page's hasChild
		// flag must be set and real children must exist.
		if(null==page) return true;
		return page.isHasChild()?hasChildPages(pageId):false;
	}
	
	/** 查找子节点 */
	public List<MdpPageElement> getSubPages(String pageId) {
		// Uses the 'pc' type, so children stay visible unless their extended JSON sets showOnPC to
		// something other than 'true'.
		return getSubPagesByClientType(pageId, "pc");
	}
	

	/**
	 * 
	* <p>Title: getSubPagesByClientType</p>
	* <p>Description:获取指定渲染方式下的页面 </p>
	* @param pageId
	* @param clientType pc/ipad/iphone
	* @return List<MdpPageElement>
	*/
	public List<MdpPageElement> getSubPagesByClientType(String pageId,String clientType) {
		List<? extends ICatalogElement> subPages = getCatalogTreeModule().getChildElements(pageId);
		List<MdpPageElement> newSubPages = new ArrayList<MdpPageElement>();
		for(ICatalogElement subpage:subPages){
			MdpPageElement newSubPage = new MdpPageElement();
			/**过滤掉不符合客户端渲染的菜单项*/
			String extended = subpage.getExtended();
			// Filtering applies only when both the extended JSON and the client type are
			// non-empty; any type other than ipad or iphone is treated as PC.
			if(!StringUtil.isNullOrEmpty(extended)&&!StringUtil.isNullOrEmpty(clientType)){
				JSONObject json= new JSONObject(extended);
				String showKey;
				if(clientType.equals("ipad")){
					showKey = "showOnPad";
				}else if(clientType.equals("iphone")){
					showKey = "showOnPhone";
				}else{
					showKey = "showOnPC";
				}
				/**ICatalogElement中没有如下三个属性，所以直接解析JSON，
				   新建目录时候允许任何终端显示；pad/phone目录选择则必须勾选终端属性*/
				boolean flag = false;
				// PC shows an element unless showOnPC is present and not 'true'
				// (case-insensitive); pad and phone need the key present and 'true'. For example,
				// extended {} hides the element on iphone but shows it on pc.
				if(showKey.equals("showOnPC")){
					flag = (json.has(showKey)&&"true".equalsIgnoreCase(json.getString(showKey))) || !json.has(showKey);
				}else{
					flag = (json.has(showKey)&&"true".equalsIgnoreCase(json.getString(showKey)));
				}
				if(!flag)
					continue;
			}
			
			try {
				// Copy failures are only printed; the element is still enriched and added.
				BeanUtils.copyProperties(newSubPage, subpage);
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
			// The Page record supplies fields the catalog element lacks; without one, the defaults
			// are tree style, same window, no favorite, and children counted straight from the
			// tree.
			Page ex = PageDAO.getInstance().load(subpage.getId());
			if(null!=ex){
				String childStyle = getChildStyleByPageEx(ex);
				newSubPage.setChildStyle(childStyle);
				newSubPage.setOpenInNewWindows(ex.isOpenInNewWindows());
				newSubPage.setShowFavorite(ex.isShowFavorite());
				// Reports children only when the page allows them and the tree actually has some.
				newSubPage.setHasChild(ex.isHasChild()?hasChildPages(subpage.getId()):false);

				
			}else{
				newSubPage.setChildStyle("tree");
				newSubPage.setOpenInNewWindows(false);
				newSubPage.setShowFavorite(false);
				newSubPage.setHasChild(hasChildPages(subpage.getId()));
			}
			newSubPages.add(newSubPage);
		}
		return  newSubPages;
	}
	
	// 查找我的页面
	public List<MdpPageElement> getMyPages(){
		getCatalogTreeModule().getRootElements();
		// A user's own pages sit under the catalog node whose id is SELFPAGES_ followed by the
		// user id.
		String parentId = "SELFPAGES_" + getCurrentUser().getId();
		return getSubPages(parentId);
	}
	
	public List<MdpPageElement> getCatalogElementPath(String pageId){
		List<? extends ICatalogElement> pages = getCatalogTreeModule().getCatalogElementPath(pageId);
		List<MdpPageElement> newPages = new ArrayList<MdpPageElement>();
		// Same conversion as for sub-pages but without client filtering, and a missing Page record
		// sets no defaults, so those fields keep their initial MdpPageElement values.
		for(ICatalogElement subpage:pages){
			MdpPageElement newPage = new MdpPageElement();
			try {
				BeanUtils.copyProperties(newPage, subpage);
			} catch (IllegalAccessException  e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			Page ex = PageDAO.getInstance().load(subpage.getId());
			if(null!=ex){
				newPage.setChildStyle(getChildStyleByPageEx(ex));
				newPage.setHasChild(ex.isHasChild()?hasChildPages(subpage.getId()):false);
				newPage.setOpenInNewWindows(ex.isOpenInNewWindows());
				newPage.setShowFavorite(ex.isShowFavorite());
			}
			newPages.add(newPage);
		}
		return  newPages;
	}

	/**是否显示子节点样式选项*/
	public boolean getShowSubMenuStyleOption(){
		return DecisionPanelModule.getInstance().getShowSubMenuStyleOption();
	}

	public ICatalogTreeModule getCatalogTreeModule() {
		return DecisionPanelModule.getInstance().getCatalogTreeModule();
	}
	
	/**获取PageEx数据，含是否新窗口打开*/
	public Page getPageExByPageId(String pageId){
		return PageDAO.getInstance().load(pageId);
	}
}

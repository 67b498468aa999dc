package quararix.decisionpanel.portal;

import java.util.List;
import java.util.Set;

import quararix.catalogtree.ICatalogElement;
import quararix.decisionpanel.portal.portlet.IPortletsDefiniens;
import quararix.framework.IModule;
import quararix.framework.RemoteInterface;
import quararix.param.IParameter;

/**
 * 门户模块接口实体类，用于提供门户模块调用的方法
 */
@RemoteInterface
public abstract interface IPortalModule extends IModule {
	/**
	 * 初始化配置信息。
	 */
	public abstract void init();	
	
	/**
	 * 添加模块扩展接口
	 * @param pPageModuleExt 模块扩展接口
	 */
	public abstract void addModuleExt(IPortalModuleExt pPageModuleExt);


	/**
	 * 保存页面配置信息时，创建页面：
	 * @param name
	 * @param page
	 */
	public abstract String createPage(String name, IPage page);

	/**
	 * 获得所有公共的布局列表。此布局为静态布局，不是用户可以自定义的分列。
	 * @return  静态布局列表
	 */
	public abstract List<? extends ILayout> getAllLayout();

	/**
	 * 获得所有用户可访问的TEMPLATE布局。
	 * @return 用户可访问的布局列表
	 */
	public abstract List<? extends ILayout> getAllAccessibleLayout();

	/**
	 * 获得所有的样式。
	 * @return 样式列表
	 */
	public abstract List<? extends IStyle> getAllStyle();

	/**
	 * 保存用户对主页的布局。
	 * @param userPageLayout 需要保存的布局信息
	 * @param isPublic 是否公开
	 * @return 保存成功的布局ID
	 */
	public abstract String saveUserPageLayout(IUserPageLayout userPageLayout, boolean isPublic);

	/**
	 * 根据页面ID获得默认的页面布局信息。
	 * @param pageId 页面ID
	 * @return 布局信息
	 */
	public abstract IUserPageLayout getDefaultLayoutByPageId(String pageId);

	/**
	 * 根据页面ID和用户ID获得页面布局信息
	 * @param pageId 页面ID
	 * @return 布局信息
	 */
	public abstract IUserPageLayout getLayoutByPageId(String pageId);

	/**
	 * 根据用户ID获得获得用户的样式配置信息。
	 * @return 用户样式配置信息
	 */
	public abstract IUserStyleConfig getStyleByUserId();

	/**
	 * 获得智能数据门户资料库的所有文件资料或文件夹，如果列表的节点含有隐藏的文件夹，则显示出来。
	 * @return 智能数据门户资料库的所有文件资料或文件夹
	 */
	public abstract List<? extends ICatalogElement> getRootElement();

	/**
	 * 根据页面组件ID获得保存在此组件下的所有页面，并且对页面进行访问权限判断
	 * @param folderId 页面组件ID
	 * @return 页面列表
	 */
	public abstract List<? extends ICatalogElement> getSubPages(String folderId);

	/**
	 * 根据页面组件ID和client 获得保存在此组件下的所有页面，并且对页面进行访问权限判断
	 * @param folderId  页面组件ID
	 * @param clientType  client类型
	 * @return 页面列表
	 */
	public abstract List<? extends ICatalogElement> getSubPagesByClientType(String folderId, String clientType);

	/**
	 * 获得登录用户收藏的页面
	 *  @return 收藏页面的列表
	 */
	public abstract List<? extends ICatalogElement> getMyPages();
	
	/**
	 * 获得登录用户所有收藏为所给Client出现的页面
	 * @param clientType Client类型
	 *  @return 收藏页面列表
	 */
	public abstract List<? extends ICatalogElement> getMyPagesByClientType(String clientType);
	
	/**
	 * 获得页面布局信息
	 * @param pageId 页面ID
	 * @param isPublic 是否是发布页面
	 * @return 页面布局信息
	 */
	public abstract ILayout getPageLayout(String pageId,boolean isPublic);	
	
	/**
	 * 获得页面中所有的小窗
	 * @param pageId 页面ID
	 * @return 页面中所有的小窗列表
	 */
	public abstract List<? extends IDashlet> getDashletInPage(String pageId);
	
	/**
	 * 保存用户样式信息
	 * @param userStyleConfig  当前用户的样式
	 */
	public abstract String saveUserConfig(IUserStyleConfig userStyleConfig);

	/**
	 * 获得当前用户的样式
	 * @return 当前用户的样式
	 */
	public abstract IStyle getCurrentUserStyle();

	/**
	 * 获得管理员指定的不同角色的默认主页和当前用户作为私有主页，没有作为私有主页返回Null；
	 * 优先级（用户主页配置-管理员配置-系统主页）
	 * @return 主页
	 */	
	public abstract IPage getCurrentUserHomePage();
	
	/**
	 * 修改当前用户主页
	 * @param homeId 主页Id
	 * @return 主页
	 */	
	public abstract IPage setCurrentUserHomePage(String homeId);

	/**
	 * 保存用户配置信息
	 * @param userStyleConfig 用户配置表
	 * @param key 指定用户配置表的主键
	 * @param newValue 指定用户配置表的属性值
	 * @return
	 */
	public abstract String saveUserPreference(IUserStyleConfig userStyleConfig, String key, IUserStyleConfig newValue);

	/**
	 * 根据指定的主键获取用户配置表的对象
	 * @param pk 指定用户配置表的主键
	 * @return 用户配置表的对象
	 */
	public abstract IUserStyleConfig getUserPreference(String pk);

	/**
	 * 获得所有的收藏夹项
	 * @return 所有的收藏夹项
	 */
	public abstract List<? extends IFavorites> getFavoritesByOwner();

	/**
	 * 根据页面ID获得收藏信息
	 * @param id 页面ID
	 * @return 收藏信息
	 */
	public abstract IFavorites getFavoritesByPageId(String id);

	/**
	 * 更新收藏信息的主键
	 * @param id 收藏信息ID
	 * @param newId 收藏信息的新主键
	 */
	public abstract void updateFavoritesById(java.lang.String id, String newId);

	/**
	 * 获得收藏信息
	 * @param id 收藏信息ID
	 * @return 收藏信息
	 */
	public abstract IFavorites getFavoritesById(String id);

	/**
	 * 删除收藏信息
	 * @param id 收藏信息ID
	 */
	public abstract void deleteFavorites(String id);
	
	/**
	 * 保存小窗布局信息
	 * @param userDashletLayout 小窗布局信息
	 */
	public abstract boolean saveDashletLayoutInfo(List<IUserDashletLayout> userDashletLayout);
	
	/**
	 * 获得当前用户主页的小窗布局信息
	 * @param pageId 页面ID
	 * @param isPublic 是否为公共页面
	 * @return 小窗布局信息
	 */
	public abstract List<? extends IUserDashletLayout> getDashletLayoutInfo(String pageId, boolean isPublic);
	
	/**
	 * 将资源设置为快捷方式,返回快捷方式ID
	 * @param id 资源ID
	 * @param name 快捷方式名称
	 * @param type 资源类型
	 * @param url 资源路径
	 * @return 返回快捷方式ID
	 */
	public abstract String addResourceToFavorites(String id, String name, String type, String url);
	
	/**
	 * 更新资源快捷方式的备注
	 * @param resId 资源ID
	 * @param remark 备注
	 * @return 执行结果
	 */
	public abstract boolean updateFavoritesRemark(String resId, String remark);
	
	/**
	 * 获得主页信息
	 * @param id 主页ID
	 * @return 页面信息
	 */
	public abstract IPage getPageById(String id);
	
	/**
	 * 根据页面名称从页面列表获得指定的页面对象
	 * @param name 页面名称
	 * @return 页面对象
	 */
	public abstract IPage getPageByName(String name);
	
	/**
	 * 根据页面别名从页面列表获得指定的页面对象
	 * @param alias 页面别名
	 * @return 页面对象
	 */
	public abstract IPage getPageByAlias(String alias);
	
	/**
	 * 保存页面交互
	 * @param interact 页面交互信息表
	 * @param resId 
	 * @return 保存成功的ID
	 */
	public abstract String savePageInteract(IPageInteract interact, String resId);
	
	/**
	 * 保存交互设定中的参数映射关系
	 * @param parameterMappings 参数映射信息列表
	 */
	public abstract boolean saveParameterMapping(List<IParameterMapping> parameterMappings);
	
	/**
	 * 根据页面交互ID获得页面交互信息
	 * @param interactId 页面交互ID
	 * @return 页面交互信息
	 */
	public abstract IPageInteract getPageInteractById(String interactId);
	
	/**
	 * 根据交互ID获得参数关系列表
	 * @param interactId 交互ID
	 * @return 参数关系列表
	 */
	public abstract List<? extends IParameterMapping> getParameterMappingList(String interactId);
	
	/**
	 * 根据主页ID获得关联的规则列表
	 * @param resId 主页ID
	 * @return 规则列表
	 */
	public abstract List<? extends IPageRules> getPageRulesByPageId(String resId);
	
	/**
	 * 获得页面上与指定dashboard关联，指定列关联的交互列表。
	 * @param pageId 页面id
	 * @param resId  资源id
	 * @param columnName  列名
	 * @return
	 */
	public abstract List<? extends IPageInteract> getPageInteractByColumn(String pageId, String resId, String columnName);
	
	/**
	 * 获取所有的页面交互设定关联关系
	 * @return 页面交互设定关联关系列表
	 */
	public abstract List<? extends IPageInteract> getAllPageInteract();

	/**
	 * 保存主页与规则的对应
	 * @param resId 主页ID
	 * @param ruleIds 规则ID数组
	 * @param ruleNames 规则名称列表
	 * @return 保存结果
	 */
	public abstract boolean savePageRules(String resId, String[] ruleIds, List<java.lang.String> ruleNames);
	
	/**
	 * 判断页面上是否有交互关联
	 * @param resId 主页ID
	 * @param dashletId 查询ID
	 * @param columnName 列名称
	 */
	public abstract boolean hasInteractRules(String resId, String dashletId, String columnName);
	
	/**
	 * 获取列上的交互属性
	 * @param resId 主页ID
	 * @param dashletId 查询ID
	 * @param columnName 列名称
	 * @return 列上的交互属性
	 */
	public abstract List<? extends IPageInteract> getPageInteractByDashboard(String resId, String dashletId, String columnName);

	/**
	 * 智能数据门户设计者二进制向导保存页面
	 * @param pageName
	 * @param page
	 * @param pageLayout
	 * @param isPublic
	 * @param dashletInfo
	 * @param dashletLayoutInfo
	 * @param paramsList
	 * @param readable
	 * @param resIdsList
	 * @return
	 */
	public abstract String pageWizardCommit(String pageName,IPage page, IUserPageLayout pageLayout, boolean isPublic, List<IDashlet> dashletInfo, List<IUserDashletLayout> dashletLayoutInfo, List<IPageParam> paramsList, List<String> readable, List<String> resIdsList);

	/**
	 * 根据页面ID获得所有的交互对象
	 * @param pageId 页面ID
	 * @return 交互对象列表
	 */
	public abstract List<? extends IPageInteract> getAllInteractByPageId(String pageId);

	/**
	 * 判断页面节点的图标，返回图标路径
	 * @param pid 页面id
	 * @return 第一个数组保存根目录的图标路径的ID，第二个数组包含了孩子节点图标路径的ID
	 */
	public abstract List<String> getNodeIcon(String pid);
	
	/**
	 * 智能数据门户：获取页面缓存对象 
	 * @param clientId 页面的ClientId
	 * @return
	 */
	public abstract PageBO getPageBO(String clientId);

	/**
	 * 获取页面缓存对象,用于打开页面属性对话框，设置属性
	 * @param clientId 页面的ClientId
	 * @return
	 */
	public abstract PageBO getPageBOForSetting(String clientId);
	
	/**
	 * 服务器端查询可读用户列表，并保持到Session中
	 * @param pageId 页面ID
	 */
	public abstract List<String> getReadableInfo(String pageId);
	
	/**
	 * 从Session中销毁保存的可读用户列表
	 * @param pageId 页面ID
	 */
	public abstract void removeFromSession(String pageId);

	/**
	 *  根据pageID获取该页面中所有的资源ID
	 * @param pageId 页面ID
	 * @return 该页面中所有资源ID组成的列表
	 */
	public abstract List<String> getAllResIdInPage(String pageId);

	/**
	 * 根据pageID获取该页面中所有的参数
	 * @param pageId 页面ID
	 * @return 该页面中所有参数组成的列表
	 */
	public abstract Set<? extends IParameter> getAllParamsInPage(String pageId);
	
	/**
	 * 是否加载整个页面, 如果不加载的话, 应用程序对象SmartbiDpApp中没有页面对象PageBO
	 *   
	 * @param sessionId
	 * @return
	 */
	public abstract String openEntirePage(String sessionId);
	
	/**
	 *  执行页面A上所有查询：</br>
	 *  1、存在多个查询引用同一个报表时，只执行一次；</br>
	 *  2、忽略并发数限制(同一个报表相当于一个查询)；</br>
	 *  3、支持跨内存池；</br>
	 *  4、内存不够执行时，无需写磁盘，直接删除最早执行的数据；
	 *  5、设置标识区分是否为页面A上所有查询，当为页面A上所有查询时，查询执行的时候不再执行其他操作，比如发布压缩的DrillNewReport或者FreeReport
	 *
	 * @param pageId
	 * @param queryIds
	 */
	public void excuteAllQueryInPage(String pageId, String[] queryIds);

	/**
	 * 关闭整个页面, 释放关联此页面的内存资源
	 * @param clientId
	 */
	public void closeEntirePage(String clientId);
	
	/**
	 * 更新布局列表
	 * @param layouts
	 * @return
	 */
	List< String> updateLayoutList(List<? extends ILayout> layouts);
	
	/**
	 * 通过脚本调用接口设置主页的权限
	 * @param groupId 组ID，只有在这个组里面的用户才可以查看指定主页
	 */
	void setHomePageGroupId(String groupId);
	
	/**
	 * 获得当前页面的所有小窗的映射关系
	 */
	List<IPortletsDefiniens> getPortletsDefiniens();
	
	/**
	 * 根据页面id获取所有的小窗目录信息
	 * @param pageId
	 * @return
	 */
	public List<ICatalogElement> getDashletCataolgInfoInPage(String pageId);
	
	/**
	 * 根据报表资源的id和报表所在的资源ID获得报表中所有的参数
	 * @param reportId 报表ID
	 * @param pageId 报表所在的资源ID
	 * @return 参数列表
	 */
	public List<ICatalogElement> getParamCataolgInfoByReportId(String reportId, String pageId);
	
}

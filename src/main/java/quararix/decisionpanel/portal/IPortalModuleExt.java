package quararix.decisionpanel.portal;

import java.util.List;
import java.util.Map;

import quararix.catalogtree.ICatalogElement;

/**
 * 门户模块的扩展接口，通过继承该接口可以实现用户从资源或页面列表中选择一个页面后，转而选择另外一个页面
 */
public abstract interface IPortalModuleExt
{
/**
 * 获得用户点击“首页”、“我的收藏”时选择页面的一个扩展接口。
 * @param isPublic
 * @param currentUserId
 * @param clientType client类型
 * @return 选择的首页列表
 */
public Map getExtOptionFirstPageIds(boolean isPublic, String currentUserId, String clientType);

/**
 * 获得用户刚点击“浏览页面”时，页面列表转为另外一组页面的扩展接口。
 * @param currentUserId 用户ID
 * @param clientType client类型
 * @param pages 页面列表
 * @return 页面列表
 */
public List<? extends ICatalogElement> filterSubPagesByClientType(String currentUserId, String clientType, List<? extends ICatalogElement> pages);

}

package quararix.decisionpanel.portal;

/**
 * 用户主页对应的布局实体类
 */
public interface IUserPageLayout {
/**
 * 获得主页布局ID
 * @return 主页布局ID
 */
public String getUserPageLayoutId();

/**
 * 设置主页布局ID
 * @param id 主页布局ID
 */
public void setUserPageLayoutId(String id);

/**
 * 获得布局ID
 * @return 布局ID
 */
public String getLayoutId();

/**
 * 设置布局ID
 * @param id 布局ID
 */
public void setLayoutId(String id);

/**
 * 设置页面ID
 * @param id 页面ID
 */
public void setPageId(String id);

/**
 * 获得页面ID
 * @return 页面ID
 */
public String getPageId();

/**
 * 设置用户ID
 * @param id 用户ID
 */
public void setUserId(String id);

/**
 * 获得用户ID
 * @return 用户ID
 */
public String getUserId();

}

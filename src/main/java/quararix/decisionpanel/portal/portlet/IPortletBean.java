package quararix.decisionpanel.portal.portlet;

import java.util.List;

/**
 * portlet实体类接口
 *
 */
public interface IPortletBean {
	/**
	 * 获得portlet的ID,用于服务端找到该portlet对应的实体
	 * @return
	 */
	public String getPortletId();
	
	/**
	 * 获得Portlet所属页面的ID
	 * @return
	 */
	public String getPageClientId();
	
	/**
	 * portlet的类型
	 * @return
	 */
	public PortletType getType();
	
	/**
	 * 返回ClientId
	 * @return
	 */
	public String getClientId();

	/**
	 * 用于报表或者仪表盘打印,表示设置的头文件内容
	 * @return
	 */
	public String getHeaderHtml();
	
	/**
	 * 用于报表或者仪表盘打印,表示设置的尾文件内容
	 * @return
	 */
	public String getTailHtml();
	
	/**
	 * Portlet的特殊配置
	 * PDF导出：{"dashboard", {"slideText": "2010", "slideIndex": 1}}
	 * @return
	 */
	public String getExtraConfig();

	/**
	 * 用于报表或者仪表盘打印,表示设置的头文件纯文本内容
	 * @return
	 */
	public String getHeaderText();
	
	/**
	 * 用于报表或者仪表盘打印,表示设置的尾文件纯文本内容
	 * @return
	 */
	public String getTailText();
	
	/**
	 * portlet在页面布局JS中设置的Slot
	 * @return
	 */
	public String getLayoutSlotName();
	
	/**
	 * portlet的宽度，值包含单位，有可能为空。
	 * @return
	 */
	public String getWidth();
	
	/**
	 * portlet的高度，值包含单位，有可能为空。获取不到高度，则为空
	 * @return
	 */
	public String getHeight();
	
	/**
	 * 导出Portlet时，浏览器窗口大小，如果为空，则取getWidth
	 * @return
	 */
	public String getClientWidth();
	
	/**
	 * 导出Portlet时，浏览器窗口大小，如果为空，则取getHeight
	 * @return
	 */
	public String getClientHeight();
	
	/**
	 * portlet在页面布局JS中设置的标题
	 * @return
	 */
	public String getTitle();
	
	/**
	 * 只在仪表盘中使用，获得纵向不需要显示滚动条的参数id列表
	 * @return
	 */
	public List<String> getHiddenParamIdList();
	
	/**
	 * portlet是否需要显示皮肤
	 * @return
	 */
	public boolean isShowSkin();
	
	/**
	 * 获得Portlet在Slot中的索引
	 * @return
	 */
	public int getIndexInSlot();
}

package quararix.decisionpanel.portal;

/**
 * 小窗的布局实体类
 */
public interface IUserDashletLayout {
	/**
	 * 获得用户ID
	 * @return 用户ID
	 */
	public String getUserId();

	/**
	 * 设置用户ID
	 * @param userId 用户ID
	 */
	public void setUserId(String userId);

	/**
	 * 获得小窗ID
	 * @return 小窗ID
	 */
	public String getDashletId();

	/**
	 * 设置小窗ID
	 * @param dashletId 小窗ID
	 */
	public void setDashletId(String dashletId);

	/**
	 * 获得页面ID
	 * @return 页面ID
	 */
	public String getPageId();

	/**
	 * 设置页面ID
	 * @param pageId 页面ID
	 */
	public void setPageId(String pageId);

	/**
	 * 获得小窗布局在表格中的位置（表格编号）
	 * @return 布局在表格中的位置
	 */
	public int getLayoutPosition();

	/**
	 * 设置小窗布局在表格中的位置（表格编号）
	 * @param position 布局在表格中的位置
	 */
	public void setLayoutPosition(int position);

	/**
	 * 获得小窗布局在表格中的索引
	 * @return 小窗布局在表格中的索引
	 */
	public int getIndexInLayout();

	/**
	 * 设置小窗布局在表格中的索引
	 * @param index 小窗布局在表格中的索引
	 */
	public void setIndexInLayout(int index);
	
	/**
	 * 获取小窗目录信息
	 * @return 小窗目录信息
	 */
	public String getContent();

	/**
	 * 设置小窗目录信息
	 * @param content 小窗目录信息
	 */
	public void setContent(String content);
}

package quararix.decisionpanel.portal;

/**
 * 样式的实体类
 */
public interface IStyle {
	/**
	 * 获得布局/样式/页面的ID
	 * @return ID
	 */
	public String getId();

	/**
	 * 设置布局/样式/页面的ID
	 * @param id ID
	 */
	public void setId(String id);

	/**
	 * 获得布局/样式/页面的名称
	 * @return 名称
	 */
	public String getName();

	/**
	 * 设置布局/样式的名称
	 * @param name 名称
	 */
	public void setName(String name);

	/**
	 * 获得样式的图片路径
	 * @return 图片路径
	 */
	public String getImg_url();

	/**
	 * 设置样式的图片路径
	 * @param img_url 图片路径
	 */
	public void setImg_url(String img_url);

	/**
	 * 获得布局的URL
	 * @return URL路径
	 */
	public String getUrl();

	/**
	 * 设置布局的URL
	 * @param url URL路径
	 */
	public void setUrl(String url);
}

package quararix.decisionpanel.portal;

/**
 * 用户配置的样式实体类
 */
public interface IUserStyleConfig {

	/**
	 * 获得键值
	 * @return 键值
	 */
	public String getValue();

	/**
	 * 设置键值
	 * @param value 键值
	 */
	public void setValue(String value);

	/**
	 * 设置键
	 * @param key 键
	 */
	public void setKey(java.lang.String key);

	/**
	 * 获得键
	 * @return 键
	 */
	public String getKey();

	/**
	 * 设置用户ＩＤ
	 * @param userId 用户ＩＤ
	 */
	public void setUserId(String userId);

	/**
	 * 获得用户ＩＤ
	 * @return 用户ＩＤ
	 */
	public String getUserId();
}

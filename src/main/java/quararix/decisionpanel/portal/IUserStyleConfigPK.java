package quararix.decisionpanel.portal;

/**
 * Composite key of a user style config: config key plus user ID.
 */
public interface IUserStyleConfigPK {
	
	/**
	 * 获得键
	 * @return 键
	 */
	public String getKey();
	
	
	/**
	 * 设置键
	 * @param key 键
	 */
	public void setKey(String key);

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
}

/*
 * Gives the two-part key of a user setting, user id plus key, as a serializable value type that
 * Hibernate can use as the identifier of UserStyleConfig.
 */
package quararix.decisionpanel.portal.repository;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import quararix.decisionpanel.portal.IUserStyleConfigPK;

/**
 * Composite key for UserStyleConfig; equals and hashCode cover both fields.
 */
@Embeddable
public class UserStyleConfigPK implements IUserStyleConfigPK, Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String key;

	@Override
	@Column(name = "c_user_id")
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	@Column(name = "c_key")
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The instanceof check makes null or any other type unequal. Objects.equals lets either field
	 * be null. hashCode hashes the same two fields, so keys that are equal also hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UserStyleConfigPK))
			return false;
		UserStyleConfigPK o = (UserStyleConfigPK) obj;
		return Objects.equals(userId, o.userId) && Objects.equals(key, o.key);
	}

	@Override
	public int hashCode() {
		return Objects.hash(userId, key);
	}
}

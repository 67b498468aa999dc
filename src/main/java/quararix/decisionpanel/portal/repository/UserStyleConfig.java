/*
 * Maps one setting, per user or group and per key, onto t_dp_user_config for Hibernate, with
 * UserStyleConfigPK as its id class. The getByPK query fetches a single setting, binding the user
 * id first and the key second.
 */
package quararix.decisionpanel.portal.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

import quararix.decisionpanel.portal.IUserStyleConfig;

/**
 * A user's (or group's) setting in t_dp_user_config, keyed by user id and key through
 * UserStyleConfigPK.
 */
@Entity
@Table(name = "t_dp_user_config")
@IdClass(UserStyleConfigPK.class)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
		@NamedQuery(name = "UserStyleConfig.getByPK", query = "from UserStyleConfig d where d.userId = ? and d.key = ?")
})
public class UserStyleConfig implements IUserStyleConfig {
	private String userId;
	private String key;
	private String value;

	// Under @IdClass, the two @Id properties must match UserStyleConfigPK's userId and key in name
	// and type. Renaming either one here without renaming it there breaks the mapping.
	@Override
	@Id
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	@Id
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	@Column(name = "c_value")
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}
}

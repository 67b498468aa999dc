package quararix.decisionpanel.portal.repository;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite key class; the column names c_dashletid and c_userid are declared here.
 */
@Embeddable
public class UserDashletLayoutPK implements Serializable
{
	/**
	 * equals and hashCode are not overridden, so two instances compare by object identity.
	 */
	private static final long serialVersionUID = 1L;
	@Column(name = "c_dashletid")
	public String getDashletId()
	{
		return dashletId;
	}
	public void setDashletId(String dashletId)
	{
		this.dashletId = dashletId;
	}
	@Column(name = "c_userid")
	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	private String dashletId;
	private String userId;
	
}

/*
 * Composite key of UserDashletLayout, made of a user id and a dashlet id mapped to c_userid and
 * c_dashletid, and serializable as an id class must be. Equality and hashing both go through the
 * Objects helpers over the same two fields, so null fields are allowed and equal keys hash alike.
 */
package quararix.decisionpanel.portal.repository;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class UserDashletLayoutPK implements Serializable
{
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
	
	/** Two keys are equal when they hold the same user id and dashlet id. */
	@Override
	public boolean equals(Object obj)
	{
		// A null argument or any other type gives false before the cast.
		if (!(obj instanceof UserDashletLayoutPK))
			return false;
		UserDashletLayoutPK o = (UserDashletLayoutPK) obj;
		return Objects.equals(dashletId, o.dashletId) && Objects.equals(userId, o.userId);
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the same two fields that equals compares, in a fixed order.
		return Objects.hash(dashletId, userId);
	}
}

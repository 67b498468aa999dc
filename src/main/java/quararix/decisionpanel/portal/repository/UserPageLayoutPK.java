/*
 * Composite key of UserPageLayout that pairs a page id with a user id, mapped to c_pageid and
 * c_userid, and serializable as an id class must be.
 */
package quararix.decisionpanel.portal.repository;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import quararix.decisionpanel.portal.IUserPageLayoutPK;

@Embeddable
public class UserPageLayoutPK implements IUserPageLayoutPK, Serializable
{
	private static final long serialVersionUID = 1L;
    private String userId;
    private String pageId;
	@Override
	@Column(name = "c_pageid")
	public String getPageId()
	{
		return pageId;
	}
	@Override
	public void setPageId(String pageId)
	{
		this.pageId = pageId;
	}
	@Override
	@Column(name = "c_userid")
	public String getUserId()
	{
		return userId;
	}
	@Override
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	@Override
	public boolean equals(Object obj)
	{
		// A null argument or another type gives false. Both ids are dereferenced here and in
		// hashCode, so a key must have both set before it is compared or hashed.
		if(obj == null)
			return false;
		if(!(obj instanceof UserPageLayoutPK))
			return false;
		UserPageLayoutPK o = (UserPageLayoutPK)obj;
		if(o.getPageId().equals(this.getPageId()) && o.getUserId().equals(this.getUserId()))
			return true;
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		// Multiplying the two string hashes gives equal keys equal codes; the int product may wrap
		// on overflow.
		return getPageId().hashCode() * getUserId().hashCode();
	}
}

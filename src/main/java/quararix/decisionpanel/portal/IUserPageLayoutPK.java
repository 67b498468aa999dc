/*
 * Serializable key that pairs a page id with a user id, each with a getter and setter.
 */
package quararix.decisionpanel.portal;

import java.io.Serializable;

public abstract interface IUserPageLayoutPK extends Serializable
{

	public abstract String getPageId();

	public abstract void setPageId(String pageId);

	public abstract String getUserId();

	public abstract void setUserId(String userId);
}

/*
 * Records which layout a user chose for a page in t_dp_usr_pg_lyt, together with a separate string
 * id in c_id. The key is the pair of user id and page id through IdClass UserPageLayoutPK, so a
 * user has at most one row per page. UserPageLayoutDAO fetches a row by that key or lists the rows
 * of every user for a page.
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

import quararix.decisionpanel.portal.IUserPageLayout;

@Entity
@Table(name = "t_dp_usr_pg_lyt")
@IdClass(UserPageLayoutPK.class)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@NamedQueries({
	// getByPK takes the user id first and the page id second, the same order
	// UserPageLayoutDAO.getByPk passes them.
	@NamedQuery(name = "UserPageLayout.getByPK", query = "from UserPageLayout d where d.userId = ? and pageId = ?  "),
	@NamedQuery(name = "UserPageLayout.getByPageId", query = "from UserPageLayout d where d.pageId = ?  ")
	})
public class UserPageLayout implements IUserPageLayout
{
	@Override
	@Column(name = "c_id")
	public String getUserPageLayoutId()
	{
		return userPageLayoutId;
	}
	@Override
	public void setUserPageLayoutId(String id)
	{
		this.userPageLayoutId = id;
	}
	// userPageLayoutId is an ordinary column in c_id and is not part of the key.
	private String userPageLayoutId;
	private String userId;
	@Override
	@Column(name = "c_layoutid")
	public String getLayoutId()
	{
		return layoutId;
	}
	@Override
	public void setLayoutId(String layoutId)
	{
		this.layoutId = layoutId;
	}
	private String pageId;
	private String layoutId;
	
	@Override
	@Id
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
	@Id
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
		// A null argument or another type gives false. Page id and layout id are dereferenced here
		// and in hashCode, so both must be set before a layout is compared or hashed.
		if(obj == null)
			return false;
		if(!(obj instanceof UserPageLayout))
			return false;
		UserPageLayout o = (UserPageLayout)obj;
		if(o.getPageId().equals(this.getPageId()) && o.getLayoutId().equals(this.getLayoutId()))
			return true;
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		// Multiplies the two string hashes, so objects that compare equal always get the same
		// code; the int product may wrap on overflow.
		return getPageId().hashCode() * getLayoutId().hashCode();
	}
}

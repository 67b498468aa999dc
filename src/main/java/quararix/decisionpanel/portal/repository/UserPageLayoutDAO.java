/*
 * Singleton DAO for UserPageLayout rows keyed by UserPageLayoutPK. It reads one user's layout of a
 * page or all layouts of a page.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class UserPageLayoutDAO extends AbstractDAO<UserPageLayout, UserPageLayoutPK>
{

	private static UserPageLayoutDAO instance = new UserPageLayoutDAO();

	public static UserPageLayoutDAO getInstance()
	{
		return instance;
	}

	protected UserPageLayoutDAO()
	{
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	public UserPageLayout getByPk(UserPageLayoutPK pk)
	{
		// Unpacks the key into user id, then page id, for the named query rather than loading by
		// id; pk must be non-null.
		return findByNamedQueryUnique("UserPageLayout.getByPK", pk.getUserId(), pk.getPageId());
	}
	public List<UserPageLayout> getByPageId(String pageId)
	{
		return findByNamedQuery("UserPageLayout.getByPageId", pageId);
	}
}

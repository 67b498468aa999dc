/*
 * Singleton DAO for UserDashletLayout rows keyed by UserDashletLayoutPK. It fetches a page's
 * dashlet layout for one user or for every user, and deletes one user's layout of a page.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class UserDashletLayoutDAO extends AbstractDAO<UserDashletLayout, UserDashletLayoutPK>{
	private static UserDashletLayoutDAO instance = new UserDashletLayoutDAO();

	public static UserDashletLayoutDAO getInstance() {
		return instance;
	}

	protected UserDashletLayoutDAO() {
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	/**
	 * Arguments go user id first, then page id, which matches the positional parameters of the
	 * named query; swapping them would compare each value against the wrong column.
	 */
	public List<UserDashletLayout> findByPageId( String userId, String pageid)
	{
		return findByNamedQuery("UserDashletLayout.getByPageId", userId, pageid);
	}

	public void deleteByPageId(String userId, String pageId) {
		// Uses the same user-then-page parameter order as findByPageId.
		this.executeNamedQuery("UserDashletLayout.deleteByPageId", userId, pageId);
	}
	
	public List<UserDashletLayout> findByOnlyPageId( String pageid)
	{
		return findByNamedQuery("UserDashletLayout.getByOnlyPageId", pageid);
	}
}

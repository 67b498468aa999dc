/*
 * Singleton DAO for UserStyleConfig rows keyed by UserStyleConfigPK, with one lookup that passes
 * the key's parts to the UserStyleConfig.getByPK named query.
 */
package quararix.decisionpanel.portal.repository;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class UserStyleConfigDAO extends AbstractDAO<UserStyleConfig, UserStyleConfigPK> {
	public static String ElementType = "UserStyleConfig";

	private static UserStyleConfigDAO instance = new UserStyleConfigDAO();

	public static UserStyleConfigDAO getInstance() {
		return  instance;
	}

	protected UserStyleConfigDAO() {
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	public UserStyleConfig getByPk(UserStyleConfigPK pk)
	{
		// Splits the key into user id, then key, in that parameter order; pk must be non-null.
		return findByNamedQueryUnique("UserStyleConfig.getByPK", pk.getUserId(), pk.getKey());
	}

}

/*
 * Provides one shared DAO for page themes, created when the class loads. Its constructor fetches
 * the DAO module from the decision panel module at that moment.
 */
package quararix.decisionpanel.pagetheme.repository;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

/**
 * DAO for page themes, shared through getInstance().
 */
public class PageThemeDAO extends AbstractDAO<PageTheme, String> {

	protected PageThemeDAO() {
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	private static PageThemeDAO instance = new PageThemeDAO();

	public static PageThemeDAO getInstance() {
		return instance;
	}
}

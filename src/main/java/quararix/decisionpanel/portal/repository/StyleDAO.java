/*
 * Singleton DAO over Style rows keyed by string id, which finds one style by name or id or lists
 * all of them.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class StyleDAO extends AbstractDAO<Style, String> {
	public static String ElementType = "Style";

	protected StyleDAO() {
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	private static StyleDAO instance = new StyleDAO();

	public static StyleDAO getInstance() {
		return instance;
	}

	/**
	 * Uses the unique-result lookup, so it expects at most one style per name.
	 */
	public Style getByName(String name) {
		return findByNamedQueryUnique("Style.getByName", name);
	}

	public Style getById(String id) {
		return findByNamedQueryUnique("Style.getById", id);
	}

	/**
	 * Lists through the inherited findAll, not through the Style.getAllLayout named query.
	 */
	public List<Style> getAllStyle() {
		return this.findAll();
	}
}

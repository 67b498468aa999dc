/*
 * Data access for Favorites through one eagerly created shared instance with a private
 * constructor. Each method runs one named query from the entity, binding its arguments in query
 * order.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class FavoritesDAO extends AbstractDAO<Favorites, String> {

	private static FavoritesDAO favoritesDAO = new FavoritesDAO();

	private FavoritesDAO() {
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	public static FavoritesDAO getInstance() {
		return favoritesDAO;
	}

	public List<Favorites> FindAll(String owner) {
		return findByNamedQuery("Favorites.getByOwner", new Object[] { owner });

	}

	/**
	 * The first argument is the resource id and the second the owner, matching the query's
	 * parameter order; the lookup expects at most one match.
	 */
	public Favorites getByPageId(String pageId, String userId) {
		return findByNamedQueryUnique("Favorites.getByPageAndUser", new Object[] { pageId, userId });
	}

	public Favorites getById(String id) {
		return findByNamedQueryUnique("Favorites.getById", new Object[] { id });
	}
	
	/**
	 * Returns every favorite that points at the given resource, whatever its owner; PageDAO
	 * deletes these when a page is removed.
	 */
	public List<Favorites> getAllPagesById(String pageId){
		return findByNamedQuery("Favorites.getAllPagesById", new Object[] { pageId });
	}
}

/*
 * Data access for Layout through one shared instance bound to the module's DAO module. It finds
 * layouts by name or id, lists all of them ordered by type and name, and bulk-deletes temporary
 * ones.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class LayoutDAO extends AbstractDAO<Layout, String> {

	public static String ElementType="LAYOUT";
	protected LayoutDAO() {
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	private static LayoutDAO instance = new LayoutDAO();

	public static LayoutDAO getInstance() {
		return instance;
	}

	public Layout getByName(String name) {
		return this.findByNamedQueryUnique("Layout.getByName",
				new Object[] { name });
	}
	public Layout getById(String id) {
		return this.findByNamedQueryUnique("Layout.getById",
				new Object[] { id });
	}
	
	public List<Layout> getAllLayout() {
		// The query has no parameters, so an empty array is passed.
		return findByNamedQuery("Layout.getAllLayout",new Object[] {});
	}

	/**
	 * Returns the count that executeNamedQuery reports for the bulk delete of ids starting with
	 * "temp".
	 */
	public int deleteTemp() {
		return executeNamedQuery("Layout.deleteTemp",new Object[] {});
	}

}

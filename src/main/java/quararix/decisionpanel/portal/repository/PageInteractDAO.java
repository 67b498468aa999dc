/*
 * Data access for PageInteract through one eagerly created shared instance with a private
 * constructor. It lists all interactions and deletes one together with its parameter mappings and
 * page rules.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class PageInteractDAO extends AbstractDAO<PageInteract, String> {
	public static String ElementType="PAGE_INTERACT";
	private static PageInteractDAO instance=new PageInteractDAO();
	private PageInteractDAO(){
		super(DecisionPanelModule.getInstance().getDaoModule());
	}
	public static PageInteractDAO getInstance(){
		return instance;
	}

	public List<PageInteract> getAllPageInteract(){
		return findByNamedQuery("PageInteract.getAll",new Object[] {});
	}

	/**
	 * The interaction row is removed first, then the bulk queries clear parameter mappings and
	 * page rules that hold this interaction id.
	 */
	public void deleteById(String interactId) {
		super.deleteById(interactId);

		executeNamedQuery("ParameterMapping.delByPageInteractId",new Object[]{ interactId });
		executeNamedQuery("PageRules.delByPageinteractid",new Object[]{ interactId });
	}
}

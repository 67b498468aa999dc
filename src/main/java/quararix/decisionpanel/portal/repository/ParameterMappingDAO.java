/*
 * Singleton DAO for ParameterMapping rows keyed by string id, which reads and deletes them per
 * page interaction through the entity's named queries.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class ParameterMappingDAO extends AbstractDAO<ParameterMapping, String> {
	private static ParameterMappingDAO instance = new ParameterMappingDAO();

	private ParameterMappingDAO() {
		super(DecisionPanelModule.getInstance().getDaoModule());
	}

	public static ParameterMappingDAO getInstance() {
		return instance;
	}

	public List<ParameterMapping> getParameterMappingList(String pageInteractId) {
		return getInstance().findByNamedQuery("ParameterMapping.getByPageInteractId", pageInteractId); 
	}

	/**
	 * Returns true whenever executeNamedQuery returns without throwing; the count of deleted rows
	 * is not passed back.
	 */
	public boolean deleteByInteractId(String interactId) {
		executeNamedQuery("ParameterMapping.delByPageInteractId", interactId);
		return true;
	}
	
	
}

package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

/**
 * Singleton DAO for PageRules rows keyed by a String id; the private constructor leaves
 * getInstance as the only way to obtain it.
 */
public class PageRulesDAO extends AbstractDAO<PageRules, String>{

	private PageRulesDAO() {
		super(DecisionPanelModule.getInstance().getDaoModule());
	}
	
	private static PageRulesDAO instance = new PageRulesDAO();
	public  static PageRulesDAO getInstance(){
		return instance;
	}
	public List<PageRules> getRulsbyPageId( String id)
	{
		// Returns every PageRules row matched by the named query for the given page id.
		return getInstance().findByNamedQuery("PageRules.getRulesByPageId", id);
	}
}

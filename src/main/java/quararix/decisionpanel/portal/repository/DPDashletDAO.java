/*
 * Data access for DPDashlet entities through one eagerly created shared instance tied to the
 * module's DAO module. It adds a lookup of dashlets by page id and a delete that clears rows
 * linked to the dashlet.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import quararix.decisionpanel.DecisionPanelModule;
import quararix.repository.AbstractDAO;

public class DPDashletDAO extends AbstractDAO<DPDashlet, String> {

    public static String ElementType = "PORTAL";

    protected DPDashletDAO() {
        super(DecisionPanelModule.getInstance().getDaoModule());
    }

    private static DPDashletDAO instance = new DPDashletDAO();

    public static DPDashletDAO getInstance() {
        return instance;
    }

    public List<DPDashlet> findByPageId(String pageId) {
        return findByNamedQuery("DPDashlet.getByPageId",new Object[] { pageId });
    }
	/**
	 * Runs the bulk named query "DPDashlet.deleteDashletLayout" for this id before the base
	 * delete, so linked layout rows go before the dashlet row.
	 */
	public void deleteById(String dashletId) {
  		executeNamedQuery("DPDashlet.deleteDashletLayout", new Object[] { dashletId });
		super.deleteById(dashletId);
	}

}

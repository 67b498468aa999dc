/*
 * Answers catalog-tree dependency queries for dashboards and portal pages. getBusinessViewId
 * checks REF access and then parses the stored dashboard content with DashboardBO to read its
 * business view id. Page queries go to PortalModule or to the page rules table.
 */
package quararix.decisionpanel.dashboard;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.catalogtree.IGetRelyResource;
import quararix.catalogtree.PurviewType;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.repository.Dashboard;
import quararix.decisionpanel.dashboard.repository.DashboardDAO;
import quararix.decisionpanel.portal.PortalModule;
import quararix.decisionpanel.portal.repository.PageRules;
import quararix.decisionpanel.portal.repository.PageRulesDAO;

public class GetRelyResource implements IGetRelyResource {

	private static final Logger log = Logger.getLogger(GetRelyResource.class);
	
	@Override
	public String getBusinessViewId(String id) {
		// 判断对该专题是否有REF权限
		DecisionPanelModule.getInstance().getCatalogTreeModule()
				.assertAccessible(id, PurviewType.REF);

		// The access check above runs first, so a caller without REF permission fails before the
		// dashboard is read.
		DashboardDAO pdao = DashboardDAO.getInstance();
		Dashboard obj = pdao.getById(id);
		if (null != obj) {
			String cont = obj.getContent(); // 仪表盘内容
			try {
				DashboardBO dashboard = DashboardBO.getDashboardBOFromXML(cont);
				return dashboard.getBusinessViewId();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public List<String> getAllResIdInPage(String pageId) {
		return PortalModule.getInstance().getAllResIdInPage(pageId);
	}

	@Override
	public List<String> getAllInteractByPageId(String pageId) {
		List<PageRules> listR = PageRulesDAO.getInstance().getRulsbyPageId(pageId);
		List<String> listInteractId = new ArrayList<String>();
		// Each rule adds one interaction id in list order, and duplicates are kept.
		for (PageRules pr : listR) {
			listInteractId.add(pr.getPageinteractid());
		}
		return listInteractId;
	}

	@Override
	public List<String> getReferencedIdsById(String type, String id) {
		// Always returns null, not an empty list.
		return null;
	}
}

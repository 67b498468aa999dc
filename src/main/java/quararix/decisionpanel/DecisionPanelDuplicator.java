/*
 * Copies decision-panel catalog elements into a target catalog folder. duplicate sends PAGE
 * elements to duplicatePage, which copies the page resource and then its dashlets, each dashlet's
 * user layouts and the page's user layouts, pointing every copy at the new page id. Other accepted
 * types are copied as one resource plus their chart. isUnderSelfPages walks up the catalog tree to
 * decide who owns the copied layouts, and the catalog tree module comes from the
 * DecisionPanelModule singleton when the object is built.
 */
package quararix.decisionpanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quararix.catalogtree.Duplicator;
import quararix.catalogtree.ICatalogElement;
import quararix.chart.IChartBO;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.decisionpanel.portal.repository.DPDashlet;
import quararix.decisionpanel.portal.repository.DPDashletDAO;
import quararix.decisionpanel.portal.repository.UserDashletLayout;
import quararix.decisionpanel.portal.repository.UserDashletLayoutDAO;
import quararix.decisionpanel.portal.repository.UserPageLayout;
import quararix.decisionpanel.portal.repository.UserPageLayoutDAO;
import quararix.util.UUIDGenerator;

public class DecisionPanelDuplicator extends Duplicator {
	/**
	 * Element types this duplicator handles; accept matches the source element's type against this
	 * set exactly, case included.
	 */
	private Set<String> acceptTypes = new HashSet<String>(Arrays.asList("Dashboard", "DashboardMap", "PAGE",
			"PAGE_THEME", "PAGE_LAYOUT"));
	
	/**
	 * Reads the catalog tree module from the singleton, so it must be built after that module has
	 * been injected, as DecisionPanelModule.activate does.
	 */
	protected DecisionPanelDuplicator() {
		super(DecisionPanelModule.getInstance().getCatalogTreeModule());
	}
	public boolean accept(ICatalogElement srcElement){
		return acceptTypes.contains(srcElement.getType());
	}
	public String duplicate(ICatalogElement toElement, ICatalogElement srcElement,
			String name, String alias, String desc){
		if(srcElement.getType().equals("PAGE"))
			return duplicatePage(toElement,srcElement,name,alias,desc);
		// The id is made here rather than inside duplicateSimpleResource so the same id can also
		// key the chart copy below.
		String id = UUIDGenerator.generate();
		String r = duplicateSimpleResource(toElement,srcElement,id,name,alias,desc);
		this.duplicateChart(id, srcElement.getId());
		return r;
	}

	private String duplicatePage(ICatalogElement toElement, ICatalogElement srcElement,
			String name, String alias, String desc) {
		String newPageId = duplicateSimpleResource(toElement,srcElement,UUIDGenerator.generate(),name,alias,desc);
		// 获取页面组件实体
		List<DPDashlet> dashlets = DPDashletDAO.getInstance().findByPageId(srcElement.getId());
		// 获取页面组件布局实例
		List<UserDashletLayout> layouts = UserDashletLayoutDAO.getInstance().findByOnlyPageId(srcElement.getId());
		// Groups the source layouts by dashlet id so each dashlet's layouts come from one map
		// lookup; a null layout list leaves the map empty and no dashlet layouts are copied.
		Map<String, List<UserDashletLayout>> layoutMap = new HashMap<String, List<UserDashletLayout>>();
		if(layouts != null){
			for(UserDashletLayout layout : layouts){
				List<UserDashletLayout> userList = layoutMap.get(layout.getDashletId());
				if(userList == null){
					userList = new ArrayList<UserDashletLayout>();
					layoutMap.put(layout.getDashletId(), userList);
				}
				userList.add(layout);
			}
		}
		
		boolean isSelfPage = isUnderSelfPages(toElement);
		
		// Dashlet layouts get a new owner when the copy moves between SELF_PAGES and public pages.
		boolean selfPublic = isSelfPage ^ isUnderSelfPages(srcElement);   
		if(dashlets != null) {
			for(DPDashlet dashlet : dashlets){
				//复制页面组件
				DPDashlet newDashlet = (DPDashlet) cloneProperties(dashlet,UUIDGenerator.generate(),null,null,null);
				// The clone was given a fresh id, which the copied layouts below take as their
				// dashlet id.
				newDashlet.setPageId(newPageId);
				DPDashletDAO.getInstance().save(newDashlet);
				
				//复制页面组件实例
				
				List<UserDashletLayout> userList = layoutMap.get(dashlet.getId());
				if(userList != null) {
					for(UserDashletLayout layout : userList){
						UserDashletLayout newLayout = (UserDashletLayout) cloneProperties(layout,null,null,null,null);
						newLayout.setPageId(newPageId);
						newLayout.setDashletId(newDashlet.getId());
						// Example: source under PUBLIC_PAGES and target under SELF_PAGES gives
						// true XOR false = true, so the current user owns the layout; when both
						// sides are alike, the source layout's user id is kept.
						if(selfPublic) {
							if(isSelfPage)
								newLayout.setUserId(DecisionPanelModule.getInstance().getStateModule().getCurrentUser().getId());
							else
								newLayout.setUserId("Public");
						}
						UserDashletLayoutDAO.getInstance().save(newLayout);
					}
				}
			}
		}
		// 获取页面布局实体
		List<UserPageLayout> pageLayouts = UserPageLayoutDAO.getInstance().getByPageId(srcElement.getId());
		
		if(pageLayouts != null) {
			for(UserPageLayout layout : pageLayouts){
				UserPageLayout newLayout = (UserPageLayout) cloneProperties(layout,UUIDGenerator.generate(),null,null,null);
				newLayout.setPageId(newPageId);
				// Unlike dashlet layouts, page layouts are always reassigned: to the current user
				// under SELF_PAGES, otherwise to the shared owner "Public".
				if(isSelfPage)
					newLayout.setUserId(DecisionPanelModule.getInstance().getStateModule().getCurrentUser().getId());
				else
					newLayout.setUserId("Public");
				UserPageLayoutDAO.getInstance().save(newLayout);
			}
		}
		return newPageId;
	}
	/**
	 * Climbs past nested PAGE elements to the first non-page ancestor, which decides whether
	 * the element lies under SELF_PAGES.
	 */
	private boolean isUnderSelfPages(ICatalogElement element) {
		while(element != null){
			if(!element.getType().equals("PAGE"))
				break;
			element = this.catalogTreeModule.getParentCatalogElement(element.getId());
		}
		// A null element, or a chain of pages that runs out before reaching a non-page ancestor,
		// counts as not under SELF_PAGES.
		return element != null && element.getType().equals("SELF_PAGES");
	}
	/**
	 * Loads the source dashboard's chart through a DashboardBO, saves it under the new id, then
	 * drops the chart object from the session.
	 */
	private void duplicateChart(String toId, String srcId) {
		DashboardBO dbo = new DashboardBO();
		dbo.setId(srcId);
		IChartBO cbo = dbo.getChartBO();
		cbo.saveAsInner(toId, false);
		dbo.removeChartBOFromSession();
	}
}

/*
 * Collects, during one request that builds an offline page, which page, parameter panels and
 * dashlet resources were rendered. Each static add method looks up the collector in the current
 * request's attribute REQUEST_KEY and records into it. When that attribute is absent, the add
 * method does nothing, so recording happens only for requests that carry an instance. Readers then
 * take the typed id sets and the key-to-dashlet map through the getters.
 */
package quararix.decisionpanel.portal;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import quararix.decisionpanel.DecisionPanelModule;

/**
 * 集中管理离线页面生成过程中需要统计的资源清单
 */
public class OfflineResources {
	/**
	 * Attribute name under which the collector must be stored on the request for any add call to
	 * take effect.
	 */
	public static final String REQUEST_KEY = "OfflineResources";
	
	private String pageId;
	private String pageClientId;
	private PageBO pageBO;
	
	/**
	 * Later calls overwrite the page fields, so the last page added wins, while each call appends
	 * its parameter panel id to the set; pageBO must be non-null whenever a collector is present.
	 */
	public static void addPage(String pageId, PageBO pageBO) {
		OfflineResources records = (OfflineResources) DecisionPanelModule.getInstance().getStateModule().getRequest().getAttribute(REQUEST_KEY);
		if(records!=null) {
			records.pageBO = pageBO;
			records.pageId = pageId;
			records.pageClientId = pageBO.getClientId();
			records.parameterClientIds.add(pageBO.getParameterPanelId());
		}
	}
	
	public static void addDashboard(String dashletId, String clientId) {
		OfflineResources records = (OfflineResources) DecisionPanelModule.getInstance().getStateModule().getRequest().getAttribute(REQUEST_KEY);
		if(records!=null) {
			// dashletMap is shared with the other add methods, so a key already recorded by any of
			// them is overwritten with this dashlet id, while the typed sets ignore repeats.
			records.dashletMap.put(clientId, dashletId);
			records.dashboardClientIds.add(clientId);
		}
	}
	
	public static void addSimpleReport(String dashletId, String clientId) {
		OfflineResources records = (OfflineResources) DecisionPanelModule.getInstance().getStateModule().getRequest().getAttribute(REQUEST_KEY);
		if(records!=null) {
			records.dashletMap.put(clientId, dashletId);
			records.simpleReportClientIds.add(clientId);
		}
	}
	
	public static void addFreeReport(String dashletId, String resId) {
		OfflineResources records = (OfflineResources) DecisionPanelModule.getInstance().getStateModule().getRequest().getAttribute(REQUEST_KEY);
		if(records!=null) {
			records.dashletMap.put(resId, dashletId);
			records.freeReportResIds.add(resId);
		}
	}
	
	public static void addURL(String dashletId, String resId) {
		OfflineResources records = (OfflineResources) DecisionPanelModule.getInstance().getStateModule().getRequest().getAttribute(REQUEST_KEY);
		if(records!=null) {
			records.dashletMap.put(resId, dashletId);
			records.urlResIds.add(resId);
		}
	}
	
	public static void addOlapQuery(String dashletId, String queryId) {
		OfflineResources records = (OfflineResources) DecisionPanelModule.getInstance().getStateModule().getRequest().getAttribute(REQUEST_KEY);
		if(records!=null) {
			records.dashletMap.put(queryId, dashletId);
			records.olapQueryIds.add(queryId);
		}
	}

	/**
	 * 记录非系统资源及其类型
	 * @param dashletId
	 * @param queryId
	 * @param type
	 */
	public static void addNonSystemRes(String dashletId, String queryId,String type) {
		OfflineResources records = (OfflineResources) DecisionPanelModule.getInstance().getStateModule().getRequest().getAttribute(REQUEST_KEY);
		if(records!=null) {
			// Besides the shared map and set, this records a type per query id; a repeat call
			// keeps the key's original position in the linked map but replaces its type.
			records.dashletMap.put(queryId, dashletId);
			records.nonSystemResIds.add(queryId);
			records.queryIDTypeMap.put(queryId,type);
		}
	}
	
	
	/**
	 * Getters hand out the live collections, so changes made by callers show up in later reads.
	 */
	public Set<String> getNonSystemResIds() {
		return nonSystemResIds;
	}

	/**
	 * 主键值(clientId, queryId, resId)-->小窗ID(dashletId)
	 */
	private Map<String, String> dashletMap = new LinkedHashMap<String, String>();
	
	/**
	 * 主键值(queryId)-->类型
	 */
	private Map<String, String> queryIDTypeMap = new LinkedHashMap<String, String>();
	public Map<String, String> getQueryIDTypeMap() {
		return queryIDTypeMap;
	}

	/**
	 * Linked sets keep first-insertion order and drop repeats; adding c1, c2, c1 yields [c1, c2].
	 */
	private Set<String> parameterClientIds = new LinkedHashSet<String>();
	private Set<String> dashboardClientIds = new LinkedHashSet<String>();
	private Set<String> simpleReportClientIds = new LinkedHashSet<String>();
	private Set<String> freeReportResIds = new LinkedHashSet<String>();
	private Set<String> urlResIds = new LinkedHashSet<String>();
	private Set<String> olapQueryIds = new LinkedHashSet<String>();
	private Set<String> nonSystemResIds = new LinkedHashSet<String>();
	

	public String getPageId() {
		return pageId;
	}
	public String getPageClientId() {
		return pageClientId;
	}
	public PageBO getPageBO() {
		return pageBO;
	}
	public Map<String, String> getDashletMap() {
		return dashletMap;
	}
	public Set<String> getParameterClientIds() {
		return parameterClientIds;
	}
	public Set<String> getDashboardClientIds() {
		return dashboardClientIds;
	}
	public Set<String> getSimpleReportClientIds() {
		return simpleReportClientIds;
	}
	public Set<String> getFreeReportResIds() {
		return freeReportResIds;
	}
	public Set<String> getOlapQueryIds() {
		return olapQueryIds;
	}
	public Set<String> getUrlResIds() {
		return urlResIds;
	}
	
	
}

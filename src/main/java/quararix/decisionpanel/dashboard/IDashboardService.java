package quararix.decisionpanel.dashboard;

import quararix.freequery.metadata.BusinessViewBO;

public interface IDashboardService {
	/**
	 * 获取仪表盘对应的业务视图
	 */
	BusinessViewBO getBusinessViewByDashboardId(String dashboardId);
}

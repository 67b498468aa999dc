/*
 * Dashboard services: finding a dashboard's business view and parameters by dashboard id, and
 * per-client operations keyed by clientId for result stores, blocking queues, SVG lists and chart
 * options.
 */
package quararix.decisionpanel.dashboard;

import java.util.ArrayList;
import java.util.List;

import quararix.chart.define.ChartDefine;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.repository.Parameter;

public interface IDashboardService {
	/**
	 * 获取仪表盘对应的业务视图
	 */
	BusinessViewBO getBusinessViewByDashboardId(String dashboardId);

	ArrayList<Parameter> getAllParamsById(String dashboardId);

	void clearSQLResultStore(String clientId);

	void removeBlockingQueue(String clientId);

	void addSvgs(String clientId, List<String> svgs, boolean remove);

	String getChartClientId(String clientId);

	String syncAndGetOptions(String clientId, String pageId, ChartDefine cd);
}

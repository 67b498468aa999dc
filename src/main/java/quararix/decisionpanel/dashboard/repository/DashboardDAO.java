/*
 * Fetches dashboard records through one shared DAO instance. Deleting a record also deletes the
 * chart linked to that id and drops that chart from the session.
 */
package quararix.decisionpanel.dashboard.repository;

import quararix.chart.IChartBO;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardBO;
import quararix.repository.AbstractReportDAO;

/**
 * 仪表盘数据访问对象。
 */
public class DashboardDAO extends AbstractReportDAO<Dashboard, String>
{
	public static String ElementType = "Dashboard";
	
	protected DashboardDAO()
	{
		super(DecisionPanelModule.getInstance().getDaoModule());
	}
	private static DashboardDAO instance = new DashboardDAO();
	public static DashboardDAO getInstance()
	{
		return instance;
	}
	
	public Dashboard getById(String id)
	{
		return findByNamedQueryUnique("Dashboard.getById", new Object[]{id});
	}

	@Override
	public void deleteById(String id)
	{
		// The stored record is removed first. A new DashboardBO that carries only the id is then
		// used to reach the linked chart and delete it.
		super.deleteById(id);
		DashboardBO dbo = new DashboardBO();
		dbo.setId(id);
		IChartBO cbo = dbo.getChartBO();
		cbo.delete();
		dbo.removeChartBOFromSession();
	}
}

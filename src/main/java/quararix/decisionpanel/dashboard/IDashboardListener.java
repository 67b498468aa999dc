/*
 * Callback that receives a dashboard id through onDashboardOpen.
 */
package quararix.decisionpanel.dashboard;

public interface IDashboardListener {
	void onDashboardOpen(String dashboardId);
}

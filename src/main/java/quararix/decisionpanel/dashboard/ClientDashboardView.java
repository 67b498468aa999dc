package quararix.decisionpanel.dashboard;

/**
 * What the client gets of a dashboard opened from a business view: its client id.
 */
public class ClientDashboardView {
	/**
	 * Later DashboardService calls pass this id back to reach the dashboard opened on the server.
	 */
	private String clientId;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}

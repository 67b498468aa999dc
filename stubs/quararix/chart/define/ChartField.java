package quararix.chart.define;

/**
 * Stand-in for the host chart engine's chart field.
 */
public class ChartField {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

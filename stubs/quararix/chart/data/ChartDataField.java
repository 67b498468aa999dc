package quararix.chart.data;

/**
 * Stand-in for the host chart engine's data column: its id, label and format.
 */
public class ChartDataField {

	private final DataFormat format;
	private String id;
	private String alias;

	public ChartDataField(DataFormat format) {
		this.format = format;
	}

	public DataFormat getFormat() {
		return format;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}

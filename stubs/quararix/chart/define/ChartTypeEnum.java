package quararix.chart.define;

/**
 * Stand-in for the host chart engine's chart types: the types that the module names.
 */
public enum ChartTypeEnum {
	MAP;

	/** The type as a chart define stores it, such as "map". */
	@Override
	public String toString() {
		return name().toLowerCase();
	}
}

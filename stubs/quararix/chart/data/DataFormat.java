package quararix.chart.data;

/**
 * Stand-in for the host chart engine's value format of a data column. The module only passes it
 * on, so it holds nothing.
 */
public class DataFormat {
}

package quararix.chart.data;

import java.util.List;

/**
 * Stand-in for the host chart engine's chart data: the fields, the rows of cells and the parameter
 * values that a chart is drawn from.
 */
public class BaseChartData {

	private List<ChartDataField> fields;
	private List<List<ChartCellData>> data;
	private List<KeyValuePair> paramsData;

	public BaseChartData() {
	}

	public BaseChartData(List<ChartDataField> fields) {
		this.fields = fields;
	}

	public List<ChartDataField> getFields() {
		return fields;
	}

	public List<List<ChartCellData>> getData() {
		return data;
	}

	public void setData(List<List<ChartCellData>> data) {
		this.data = data;
	}

	public List<KeyValuePair> getParamsData() {
		return paramsData;
	}

	public void setParamsData(List<KeyValuePair> paramsData) {
		this.paramsData = paramsData;
	}

	/** A parameter id and its value. */
	public class KeyValuePair {

		private final String key;
		private final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
}

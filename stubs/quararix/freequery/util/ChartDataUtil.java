package quararix.freequery.util;

import quararix.chart.data.DataFormat;
import quararix.util.ValueType;

/**
 * Stand-in for the host's helpers that turn a field's stored format into a chart data format.
 */
public class ChartDataUtil {

	/** The stored format, which is kept as it is. */
	public static String getDataFormatFromDB(String dataFormat, ValueType dataType) {
		return dataFormat;
	}

	/** A chart data format, which holds nothing in the chart stand-in. */
	public static DataFormat toChartDataFormat(String dataFormat, ValueType dataType) {
		return new DataFormat();
	}
}

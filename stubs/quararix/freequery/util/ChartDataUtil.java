package quararix.freequery.util;

import quararix.chart.data.DataFormat;
import quararix.util.ValueType;

/**
 * Stand-in for the host's helpers that turn a field's stored format into a chart data format.
 */
public class ChartDataUtil {

	public static String getDataFormatFromDB(String dataFormat, ValueType dataType) {
		throw new UnsupportedOperationException("ChartDataUtil.getDataFormatFromDB");
	}

	public static DataFormat toChartDataFormat(String dataFormat, ValueType dataType) {
		throw new UnsupportedOperationException("ChartDataUtil.toChartDataFormat");
	}
}

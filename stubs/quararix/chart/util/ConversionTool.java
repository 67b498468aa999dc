package quararix.chart.util;

import quararix.net.sf.json.JSONObject;

/**
 * Stand-in for the host chart engine's converter of old chart definitions into the current JSON
 * define. Converting belongs to the chart engine, which is not rebuilt.
 */
public class ConversionTool {

	public static JSONObject convert(String define, String type) {
		throw new UnsupportedOperationException("ConversionTool.convert");
	}
}

package quararix.chart.util;

/**
 * Stand-in for the host chart engine's converter of old macro scripts. Converting belongs to the
 * chart engine, which is not rebuilt.
 */
public class ConversionMacroTool {

	public static String convert(String script, String type) {
		throw new UnsupportedOperationException("ConversionMacroTool.convert");
	}
}

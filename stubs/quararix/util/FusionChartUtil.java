package quararix.util;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the host's chart image helpers: the members that the module calls. The image work
 * belongs to the export issue.
 */
public class FusionChartUtil {

	public static BufferedImage StringToImage(String svg, String bgcolor, int width, int height) {
		throw new UnsupportedOperationException("FusionChartUtil.StringToImage");
	}

	public static BufferedImage drawStringToImage(String text, int width, int height) {
		throw new UnsupportedOperationException("FusionChartUtil.drawStringToImage");
	}

	public static int[] getTextImageRGB(int width, int height, String text, boolean slide) {
		throw new UnsupportedOperationException("FusionChartUtil.getTextImageRGB");
	}

	public static BufferedImage svgToImage(String svg) {
		throw new UnsupportedOperationException("FusionChartUtil.svgToImage");
	}
}

package quararix.chart.export;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the host chart engine's canvas renderer, which PageMHTExporter loads by name. The
 * renderer is not rebuilt: it draws no chart, so the exporter goes on to its SVG converter.
 */
public class CanvasContextBuilder {

	/** No chart drawn here: the exporter takes null as "no image". */
	public static BufferedImage getImage(String svg, boolean scale) {
		return null;
	}

	/** Nothing is kept between charts, so nothing is cleared. */
	public static void clearImage() {
	}
}

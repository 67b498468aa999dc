package quararix.util;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the host's Lanczos image scaler. The scaling belongs to the screenshot issue.
 */
public class Lanczos {

	public static BufferedImage resizeImage(BufferedImage image, double ratio) {
		throw new UnsupportedOperationException("Lanczos.resizeImage");
	}
}

package quararix.util;

import java.awt.image.BufferedImage;

import com.mortennobel.imagescaling.ResampleFilters;
import com.mortennobel.imagescaling.ResampleOp;

/**
 * Stand-in for the host's Lanczos image scaler: hands on to java-image-scaling's Lanczos3 resampler.
 */
public class Lanczos {

	/** The image scaled by the ratio in both directions, at least one pixel each way. */
	public static BufferedImage resizeImage(BufferedImage image, double ratio) {
		int width = Math.max(1, (int) Math.round(image.getWidth() * ratio));
		int height = Math.max(1, (int) Math.round(image.getHeight() * ratio));
		ResampleOp op = new ResampleOp(width, height);
		op.setFilter(ResampleFilters.getLanczos3Filter());
		return op.filter(image, null);
	}
}

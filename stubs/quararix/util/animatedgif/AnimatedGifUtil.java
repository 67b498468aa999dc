package quararix.util.animatedgif;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * Stand-in for the host's animated GIF writer. The encoding belongs to the export issue.
 */
public class AnimatedGifUtil {

	public static void generateAnimatedGif(OutputStream out, BufferedImage[] images, int delay) {
		throw new UnsupportedOperationException("AnimatedGifUtil.generateAnimatedGif");
	}
}

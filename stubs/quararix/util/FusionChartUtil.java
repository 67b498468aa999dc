package quararix.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * Stand-in for the host's chart image helpers: the members that the module calls. SVG is drawn by
 * Batik's transcoder; text is drawn with Java2D, black on white.
 */
public class FusionChartUtil {

	/** The SVG drawn at the given size on the background colour, a hex RGB such as "FFFFFF" (white when empty). */
	public static BufferedImage StringToImage(String svg, String bgcolor, int width, int height) {
		Color background = StringUtil.isNullOrEmpty(bgcolor) ? Color.WHITE
				: new Color(Integer.parseInt(bgcolor.replace("#", ""), 16));
		return render(svg, background, (float) width, (float) height);
	}

	/** The text centred on a white image of the given size. */
	public static BufferedImage drawStringToImage(String text, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		drawText(image, text, true);
		return image;
	}

	/** The pixels of a white strip of the given size with the text on it, centred for a slide text; null for no text. */
	public static int[] getTextImageRGB(int width, int height, String text, boolean slide) {
		if (StringUtil.isNullOrEmpty(text)) {
			return null;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		drawText(image, text, slide);
		return image.getRGB(0, 0, width, height, null, 0, width);
	}

	/** The SVG at its own size, on white. */
	public static BufferedImage svgToImage(String svg) {
		return render(svg, Color.WHITE, null, null);
	}

	private static void drawText(BufferedImage image, String text, boolean centred) {
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.BLACK);
		FontMetrics metrics = g.getFontMetrics();
		int x = centred ? (image.getWidth() - metrics.stringWidth(text)) / 2 : 2;
		g.drawString(text, Math.max(x, 0), (image.getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
		g.dispose();
	}

	private static BufferedImage render(String svg, Color background, Float width, Float height) {
		final BufferedImage[] result = new BufferedImage[1];
		ImageTranscoder transcoder = new ImageTranscoder() {
			@Override
			public BufferedImage createImage(int w, int h) {
				return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			}

			@Override
			public void writeImage(BufferedImage image, TranscoderOutput output) {
				result[0] = image;
			}
		};
		transcoder.addTranscodingHint(ImageTranscoder.KEY_BACKGROUND_COLOR, background);
		if (width != null) {
			transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, width);
			transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, height);
		}
		try {
			transcoder.transcode(new TranscoderInput(new StringReader(svg)), new TranscoderOutput());
		} catch (TranscoderException e) {
			throw new IllegalArgumentException("Not an SVG image: " + e.getMessage(), e);
		}
		return result[0];
	}
}

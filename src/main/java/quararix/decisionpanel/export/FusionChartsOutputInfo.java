package quararix.decisionpanel.export;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Turns the chart data that the client posts for an export into an image.
 */
public class FusionChartsOutputInfo {

	public static Map<String, Object> getPicture(ExportBO exportBO) {
		throw new UnsupportedOperationException("FusionChartsOutputInfo.getPicture");
	}

	/**
	 * Encodes the image as JPEG, drawn on white since JPEG has no alpha channel.
	 */
	public static ByteArrayOutputStream savePicture(BufferedImage image) {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(image, 0, 0, Color.WHITE, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(rgb, "jpeg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out;
	}
}

package quararix.decisionpanel.export;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Turns the chart data that the client posts for an export into an image. The data is the chart's
 * bitmap as the chart posts it: rows of pixels separated by ";", each row runs separated by ",",
 * each run "color_count", the color a hex RGB, or empty for the background color.
 */
public class FusionChartsOutputInfo {

	/** The image of the export's data, under "chart", with its "width" and "height". */
	public static Map<String, Object> getPicture(ExportBO exportBO) {
		int width = exportBO.getWidth();
		int height = exportBO.getHeight();
		String bgcolor = exportBO.getBgcolor();
		// bgcolor may carry a leading '#'; null or empty means white. A value that is not hex
		// throws NumberFormatException.
		Color background = bgcolor == null || bgcolor.isEmpty() ? Color.WHITE
				: new Color(Integer.parseInt(bgcolor.replace("#", ""), 16));
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(background);
		g.fillRect(0, 0, width, height);
		g.dispose();
		// Rows beyond height are ignored and missing rows stay background; split drops trailing
		// empty rows.
		String[] rows = exportBO.getData().split(";");
		for (int y = 0; y < rows.length && y < height; y++) {
			int x = 0;
			for (String run : rows[y].split(",")) {
				// Example, width 4: row "FF0000_3,_2" paints x 0 to 2 red, leaves x 3 background
				// and drops the fifth pixel. A run without exactly one '_' is skipped and does not
				// advance x.
				String[] colorCount = run.trim().split("_");
				if (colorCount.length == 2) {
					int count = Integer.parseInt(colorCount[1]);
					for (int n = 0; n < count && x < width; n++, x++) {
						if (!colorCount[0].isEmpty()) {
							image.setRGB(x, y, Integer.parseInt(colorCount[0], 16));
						}
					}
				}
			}
		}
		Map<String, Object> picture = new HashMap<String, Object>();
		picture.put("chart", image);
		picture.put("width", width);
		picture.put("height", height);
		return picture;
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
			// If no JPEG writer is found, ImageIO.write returns false and the stream stays empty.
			ImageIO.write(rgb, "jpeg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out;
	}
}

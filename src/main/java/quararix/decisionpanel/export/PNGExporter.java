/*
 * Reuses the JPEG exporter's whole image path and changes only the final encoding, which becomes
 * PNG.
 */
package quararix.decisionpanel.export;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PNGExporter extends JPEGExporter{
	public PNGExporter() {
		super();
	}

	@Override
	protected void writeImage(OutputStream os, BufferedImage targetImage)
			throws IOException {
		ImageIO.write(targetImage, "PNG", os);
	}
}

package quararix.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the host's zip helpers: the members that the module calls.
 */
public class ZipUtil {

	/** The first bytes of the stream, its file signature, as upper-case hex ("504B0304..." for a zip). */
	public static String isZipField(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : in.readNBytes(10)) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}

package quararix.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the host's HTTP helpers: the members that the module calls.
 */
public class HttpUtil {

	/** Sends the response as a download under the given file name, URL-encoded as UTF-8. */
	public static void setContentDisposition(HttpServletRequest request, HttpServletResponse response, String fileName) {
		String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
	}
}

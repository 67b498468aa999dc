package quararix;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Stand-in for the host's web resource locator: it finds web resources on the class path, a
 * leading "/" left out.
 */
public class WebResourceLocator {

	private static String toClassPathName(String name) {
		return name.startsWith("/") ? name.substring(1) : name;
	}

	public InputStream getResourceAsStream(String name) {
		return WebResourceLocator.class.getClassLoader().getResourceAsStream(toClassPathName(name));
	}

	/** Every class path resource of that name, in class path order. */
	public List<InputStream> getAllResourceAsStream(String name) throws IOException {
		List<InputStream> streams = new ArrayList<InputStream>();
		Enumeration<URL> urls = WebResourceLocator.class.getClassLoader().getResources(toClassPathName(name));
		while (urls.hasMoreElements()) {
			streams.add(urls.nextElement().openStream());
		}
		return streams;
	}
}

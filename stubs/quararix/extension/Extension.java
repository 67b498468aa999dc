package quararix.extension;

import java.io.InputStream;

/**
 * Stand-in for the host's plug-in extension: the web resources that a plug-in ships.
 */
public abstract class Extension {

	public abstract InputStream getResourceAsUTF8Stream(String name);
}

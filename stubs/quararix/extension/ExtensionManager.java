package quararix.extension;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's extension manager. The stand-in host loads no plug-ins, so the list
 * stays empty.
 */
public class ExtensionManager {

	private static final ExtensionManager instance = new ExtensionManager();

	private final List<Extension> extensions = new ArrayList<Extension>();

	public static ExtensionManager getInstance() {
		return instance;
	}

	public List<Extension> getExtensions() {
		return extensions;
	}
}

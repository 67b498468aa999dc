package quararix.macro;

import java.util.HashMap;

/**
 * Stand-in for the host macro engine's resource pack: the members that the module calls.
 */
public interface IResourcePack {

	String getId();

	/** Whether the pack applies to a resource described by these keys and values. */
	boolean matches(HashMap<String, String> context);
}

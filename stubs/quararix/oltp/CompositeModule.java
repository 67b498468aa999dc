package quararix.oltp;

/**
 * Stand-in for the host free query module's composite report module: the members that the module
 * calls.
 */
public class CompositeModule {

	/** The stand-in keeps no cache, so there is nothing to clear. */
	public void clearCache() {
	}
}

package quararix.catalogtree;

/**
 * Stand-in for the host's catalog access rights: the rights that the module names.
 */
public enum PurviewType {
	REF, WRITE;

	public String getName() {
		return name();
	}
}

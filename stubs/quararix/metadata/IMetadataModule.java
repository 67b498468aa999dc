package quararix.metadata;

/**
 * Stand-in for the host's metadata module: the members that the module calls.
 */
public interface IMetadataModule {

	void registerReference(IReference reference);
}

package quararix.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's metadata module: it keeps the registered reference hooks.
 */
public class MetadataModule implements IMetadataModule {

	private final List<IReference> references = new ArrayList<IReference>();

	public void registerReference(IReference reference) {
		references.add(reference);
	}
}

package quararix.metadata;

import java.util.ArrayList;
import java.util.List;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogElement;
import quararix.metadata.assist.RefResource;

/**
 * Stand-in for the host's metadata module: it keeps the registered reference hooks and asks them
 * what a catalog resource refers to.
 */
public class MetadataModule implements IMetadataModule {

	private final List<IReference> references = new ArrayList<IReference>();

	public void registerReference(IReference reference) {
		references.add(reference);
	}

	/** What the resource of that id refers to, from the first hook that accepts its type; null when none does. */
	public RefResource getResource(String id) {
		ICatalogElement element = CatalogTreeModule.getInstance().getCatalogElementById(id);
		for (IReference reference : references) {
			if (element != null && reference.accept(element.getType())) {
				return reference.getResource(element);
			}
		}
		return null;
	}
}

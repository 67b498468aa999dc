package quararix.metadata;

import quararix.catalogtree.ICatalogElement;
import quararix.metadata.assist.RefResource;

/**
 * Stand-in for the host's reference hook: it tells what a catalog resource of the types it
 * accepts refers to.
 */
public interface IReference {

	boolean accept(String type);

	RefResource getResource(ICatalogElement element);

	void resetObjectCache();
}

package quararix.olap;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogTreeModule;

/**
 * Stand-in for the host OLAP engine's metadata service: the members that the module calls.
 */
public class OlapMetadataService {

	private static final OlapMetadataService instance = new OlapMetadataService();

	public static OlapMetadataService getInstance() {
		return instance;
	}

	/** The host's catalog tree, which holds the OLAP reports too. */
	public ICatalogTreeModule getCatalogTreeModule() {
		return CatalogTreeModule.getInstance();
	}
}

package quararix.catalogtree;

/**
 * Stand-in for the host's catalog tree error codes: the codes that the module names.
 */
public enum CatalogTreeErrorCode {
	CATALOG_ELEMENT_NOT_FOUND
}

package quararix.catalogtree;

/**
 * Stand-in for the host's catalog import hook: it imports the resources of the types it accepts.
 */
public abstract class Importer {

	protected ICatalogTreeModule catalogTreeModule;

	public Importer(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ImportResourceItem item);

	public abstract void importResource(ImportResourceItem item, ICatalogElement parent);

	public abstract void importByType(String type, Object[] params);
}

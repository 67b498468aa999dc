package quararix.freequery.statemanager;

import quararix.freequery.metadata.AbstractFieldBO;
import quararix.freequery.metadata.BusinessViewBO;

/**
 * Stand-in for the host's lookup of the free-query engine's business views and fields, which the
 * engine loads from the database.
 */
public class MetaDataRuntimeContext {

	private static final MetaDataRuntimeContext instance = new MetaDataRuntimeContext();

	public static MetaDataRuntimeContext getInstance() {
		return instance;
	}

	public BusinessViewBO searchBusinessView(String id) {
		throw new UnsupportedOperationException("MetaDataRuntimeContext.searchBusinessView");
	}

	public AbstractFieldBO searchAbstractFieldBO(String id) {
		throw new UnsupportedOperationException("MetaDataRuntimeContext.searchAbstractFieldBO");
	}
}

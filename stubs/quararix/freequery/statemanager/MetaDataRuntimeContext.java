package quararix.freequery.statemanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import quararix.freequery.metadata.AbstractFieldBO;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.metadata.BusinessViewOutputFieldBO;
import quararix.freequery.querydata.GridData;
import quararix.freequery.querydata.SQLExecutor;

/**
 * Stand-in for the host's lookup of the free-query engine's business views and fields. A view is
 * loaded from its row of t_bizview once and then kept, so that every caller sees the same view and
 * parameter objects.
 */
public class MetaDataRuntimeContext {

	private static final MetaDataRuntimeContext instance = new MetaDataRuntimeContext();

	private final Map<String, BusinessViewBO> views = new ConcurrentHashMap<String, BusinessViewBO>();

	public static MetaDataRuntimeContext getInstance() {
		return instance;
	}

	/** The business view of that id, or null when there is none. */
	public BusinessViewBO searchBusinessView(String id) {
		BusinessViewBO view = views.get(id);
		if (view == null) {
			GridData rows = SQLExecutor.executePrepareStatement(null,
					"select c_viewdefine from t_bizview where c_viewid = ?", id);
			if (rows.getRowsCount() == 0) {
				return null;
			}
			view = new BusinessViewBO(id, rows.get(0, 0).getStringValue());
			BusinessViewBO kept = views.putIfAbsent(id, view);
			view = kept == null ? view : kept;
		}
		return view;
	}

	/** The output field of that id among the views loaded so far, or null. */
	public AbstractFieldBO searchAbstractFieldBO(String id) {
		for (BusinessViewBO view : views.values()) {
			BusinessViewOutputFieldBO field = view.getOutputFieldById(id);
			if (field != null) {
				return field;
			}
		}
		return null;
	}
}

package quararix.freequery.client.businessview;

import quararix.QuararixException;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.statemanager.MetaDataRuntimeContext;
import quararix.oltp.FreeQueryModule;
import quararix.state.IStateModule;

/**
 * Stand-in for the host's business view service of the free-query engine, which opens business
 * views for a client. The engine is not part of this module: an opened view is a new BusinessViewBO,
 * kept in the session under its id, which is also its client id.
 */
public class BusinessViewService {

	private static final BusinessViewService instance = new BusinessViewService();

	public static BusinessViewService getInstance() {
		return instance;
	}

	private static IStateModule state() {
		return FreeQueryModule.getInstance().getStateModule();
	}

	/** Opens a new view on the data source; the first item is its client id. */
	public Object[] createBusinessView(String dataSourceId, boolean temporary) {
		BusinessViewBO view = new BusinessViewBO();
		view.setDataSourceID(dataSourceId);
		state().setSessionAttribute(view.getId(), view);
		return new Object[] { view.getId() };
	}

	/** The opened view; an unknown client id raises BUSINESSVIEW_CLIENT_ERROR. */
	public BusinessViewBO getBusinessViewBOByClientId(String clientId) {
		Object view = state().getSessionAttribute(clientId);
		if (!(view instanceof BusinessViewBO)) {
			throw new QuararixException(FreeQueryErrorCode.BUSINESSVIEW_CLIENT_ERROR).setDetail(clientId);
		}
		return (BusinessViewBO) view;
	}

	public String getBOIdByClientId(String clientId) {
		return getBusinessViewBOByClientId(clientId).getId();
	}

	public void setTextQueryValue(String clientId, String sql) {
		getBusinessViewBOByClientId(clientId).setTextQuery(sql);
	}

	/** The SQL of the stored view of that id, or null when there is none. */
	public String getSQLStringByBusinessViewId(String viewId) {
		BusinessViewBO view = MetaDataRuntimeContext.getInstance().searchBusinessView(viewId);
		return view == null ? null : view.getSql();
	}

	public void closeBusinessView(String clientId) {
		state().removeSessionAttribute(clientId);
	}
}

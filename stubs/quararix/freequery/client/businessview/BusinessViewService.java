package quararix.freequery.client.businessview;

import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.statemanager.MetaDataRuntimeContext;

/**
 * Stand-in for the host's business view service of the free-query engine, which opens business
 * views for a client. The engine is not part of this module.
 */
public class BusinessViewService {

	private static final BusinessViewService instance = new BusinessViewService();

	public static BusinessViewService getInstance() {
		return instance;
	}

	public Object[] createBusinessView(String dataSourceId, boolean temporary) {
		throw new UnsupportedOperationException("BusinessViewService.createBusinessView");
	}

	public BusinessViewBO getBusinessViewBOByClientId(String clientId) {
		throw new UnsupportedOperationException("BusinessViewService.getBusinessViewBOByClientId");
	}

	public String getBOIdByClientId(String clientId) {
		throw new UnsupportedOperationException("BusinessViewService.getBOIdByClientId");
	}

	public void setTextQueryValue(String clientId, String sql) {
		throw new UnsupportedOperationException("BusinessViewService.setTextQueryValue");
	}

	/** The SQL of the stored view of that id, or null when there is none. */
	public String getSQLStringByBusinessViewId(String viewId) {
		BusinessViewBO view = MetaDataRuntimeContext.getInstance().searchBusinessView(viewId);
		return view == null ? null : view.getSql();
	}

	public void closeBusinessView(String clientId) {
		throw new UnsupportedOperationException("BusinessViewService.closeBusinessView");
	}
}

package quararix.freequery.extension;

import quararix.freequery.querydata.GridData;

/**
 * Stand-in for the host's extension point that filters the data of a report or dashboard.
 */
public interface ISDKGridDataFilter {

	boolean accept(String dataSourceId, String businessViewId, String reportId, String reportAlias);

	void doFilter(GridData data);
}

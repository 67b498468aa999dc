package quararix.freequery.report;

import quararix.user.IUser;

/**
 * Stand-in for the host's listener that the free query module calls around running and exporting a report.
 */
public interface IReportListener {

	void onBeforeExecute(IUser user, String reportId, BusinessViewState state);

	void onAfterExecute(IUser user, String reportId, BusinessViewState state);

	void onBeforeExport(IUser user, String reportId, BusinessViewState state);
}

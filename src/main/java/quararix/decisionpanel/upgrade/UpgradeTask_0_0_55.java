package quararix.decisionpanel.upgrade;

import java.sql.Connection;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * Empty step: it only moves the version on.
 */
public class UpgradeTask_0_0_55 extends UpgradeTask {

	/**
	 * Returning true reports success, so the version advances to 0.0.56 with no database change.
	 */
	public boolean doUpgrade(Connection conn, DBType type) {

		return true;
	}

	public String getNewVersion() {
		return "0.0.56";
	}

}

/*
 * Makes no database change: doUpgrade always returns true, and getNewVersion reports 0.0.54.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 空升级，仅推进版本号。
 *
 */
public class UpgradeTask_2_2_54 extends UpgradeTask {
	public boolean doUpgrade(Connection conn, DBType type) {

		return true;
	}

	public String getNewVersion() {
		return "0.0.54";
	}

}

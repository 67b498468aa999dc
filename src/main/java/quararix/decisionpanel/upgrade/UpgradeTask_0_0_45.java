/*
 * Rewrites each page's parameter layout and parameter config, replacing every "_BOF_Dice" with
 * "_QUARARIX_Dice". Rows are read with a plain statement as character streams and drained to
 * strings by readFromResult. Each row is written back through one prepared update while the result
 * set is still open. StringClobType.nullSafeSet binds the two texts. SQL and IO errors are both
 * logged and return false.
 */
package quararix.decisionpanel.upgrade;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

import quararix.repository.StringClobType;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * Renames the "_BOF_Dice" marker to "_QUARARIX_Dice" in page parameter layout and config.
 */
public class UpgradeTask_0_0_45 extends UpgradeTask {

	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_45.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		Statement stat = null;
		ResultSet rs = null;
		PreparedStatement prep = null;
		String selectSQL = "select c_id,c_paramlayout,c_paramconfig from t_dp_page";
		// 将参数中的"_BOF_Dice"替换为"_QUARARIX_Dice"
	
		String updateSQL = "update t_dp_page set c_paramlayout = ?, c_paramconfig = ? where c_id = ?";

		try {
			stat = conn.createStatement();
			rs = stat.executeQuery(selectSQL);
			prep = conn.prepareStatement(updateSQL);
			while (rs.next()) {
				String id = rs.getString(1);
				String paramLayout = readFromResult(rs.getCharacterStream(2));
				if (paramLayout != null)
				{
					// replaceAll takes a regex, but this pattern has no metacharacters, so it
					// matches the literal text. For example, "p_BOF_Dice1" becomes
					// "p_QUARARIX_Dice1".
					paramLayout = paramLayout.replaceAll("_BOF_Dice", "_QUARARIX_Dice");
				}
				String paramConfig = readFromResult(rs.getCharacterStream(3));
				if (paramConfig != null)
				{
					paramConfig = paramConfig.replaceAll("_BOF_Dice", "_QUARARIX_Dice");
				}
				StringClobType sct1 = new StringClobType();
				sct1.nullSafeSet(prep, paramLayout, 1);
				StringClobType sct2 = new StringClobType();
				sct2.nullSafeSet(prep, paramConfig, 2);
				// Every row is updated, even one where neither text changed.
				prep.setString(3, id);
				prep.executeUpdate();
			}
		} catch (SQLException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		} catch (IOException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
			}
			try {
				// prep is null if the statement or query failed first, and the resulting exception
				// is swallowed.
				prep.close();
			} catch (Exception e) {
			}
		}
		return true;

	}

	/**
	 * Returns null for a null stream, which the caller passes on unchanged. Otherwise it reads
	 * 4096-char chunks until read returns a count of zero or less, so an empty column yields "".
	 * The reader is not closed here.
	 */
	private String readFromResult(Reader reader) throws IOException {
		if (reader == null)
			return null;
		StringBuilder sb = new StringBuilder(1024 * 4);
		char[] charArray = new char[1024 * 4];
		int readed;
		while ((readed = reader.read(charArray)) > 0) {
			sb.append(charArray, 0, readed);
		}
		return sb.toString();
	}

	@Override
	public String getNewVersion() {
		return "0.0.46";
	}

}

package quararix.offline;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import quararix.QuararixException;
import quararix.net.sf.json.JSONArray;
import quararix.repository.DAOModule;
import quararix.util.CommonErrorCode;

/**
 * Stand-in for the host's offline module, which the browser client and the page export reach as the
 * remote service "OfflineModule". The offline server that distributes parameters is not rebuilt:
 * this keeps each page's offline parameter settings, a JSON array, in the host table t_offline_param.
 */
public class OfflineModule {

	private final DAOModule daoModule;

	public OfflineModule(DAOModule daoModule) {
		this.daoModule = daoModule;
	}

	/** The page's offline parameter settings, or an empty list when it has none. */
	public ArrayList<Object> getPageParamSetting(String pageId) {
		ArrayList<Object> settings = new ArrayList<Object>();
		try (Connection conn = daoModule.getConnection();
				PreparedStatement prep = conn.prepareStatement("select c_value from t_offline_param where c_pageid = ?")) {
			prep.setString(1, pageId);
			try (ResultSet rs = prep.executeQuery()) {
				if (rs.next()) {
					JSONArray value = new JSONArray(rs.getString(1));
					for (int i = 0; i < value.length(); i++) {
						settings.add(value.get(i));
					}
				}
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
		return settings;
	}

	/** Keeps the settings (a JSON array's text) as the page's, in place of those it had. */
	public void importOfflineParams(String pageId, String value) {
		String settings = new JSONArray(value).toString();
		try (Connection conn = daoModule.getConnection()) {
			try (PreparedStatement prep = conn.prepareStatement("delete from t_offline_param where c_pageid = ?")) {
				prep.setString(1, pageId);
				prep.executeUpdate();
			}
			try (PreparedStatement prep = conn.prepareStatement("insert into t_offline_param (c_pageid, c_value) values (?, ?)")) {
				prep.setString(1, pageId);
				prep.setString(2, settings);
				prep.executeUpdate();
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
	}
}

package quararix.freequery.client.myfavorite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

import quararix.QuararixException;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogElement;
import quararix.repository.DAOModule;
import quararix.util.CommonErrorCode;

/**
 * Stand-in for the host's favourites service. A user's favourites are catalog tree nodes (rows of
 * t_restree) under the user's favourites folder, "MYFAVORITES_" and the user id; the row of
 * t_myfavorite with a node's id names the resource that the node points at. The host's client,
 * which adds favourites, is not part of this module.
 */
public class MyFavoriteService {

	private static final MyFavoriteService instance = new MyFavoriteService();

	private DAOModule daoModule;

	public static MyFavoriteService getInstance() {
		return instance;
	}

	public void setDaoModule(DAOModule daoModule) {
		this.daoModule = daoModule;
	}

	/** The id of the user's favourites folder. */
	public String getUserFavorite(String userId) {
		return "MYFAVORITES_" + userId;
	}

	/** The nodes under the folder in their order, each with the resource that it points at. */
	public List<MyFavoriteElement> getChildElementsByCustomOrder(String parentId) {
		List<MyFavoriteElement> elements = new ArrayList<MyFavoriteElement>();
		try (Connection conn = daoModule.getConnection();
				PreparedStatement prep = conn
						.prepareStatement("select c_realresid, c_restype from t_myfavorite where c_id = ?")) {
			for (ICatalogElement node : CatalogTreeModule.getInstance().getChildElements(parentId)) {
				MyFavoriteElement element = new MyFavoriteElement();
				BeanUtils.copyProperties(element, node);
				prep.setString(1, node.getId());
				try (ResultSet rs = prep.executeQuery()) {
					if (rs.next()) {
						element.setRealResId(rs.getString(1));
						element.setRealResType(rs.getString(2));
					}
				}
				elements.add(element);
			}
		} catch (SQLException | ReflectiveOperationException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
		return elements;
	}
}

package quararix.freequery.client.myfavorite;

import java.util.List;

/**
 * Stand-in for the host's favourites service, which reads a user's favourites from the database.
 */
public class MyFavoriteService {

	private static final MyFavoriteService instance = new MyFavoriteService();

	public static MyFavoriteService getInstance() {
		return instance;
	}

	public String getUserFavorite(String userId) {
		throw new UnsupportedOperationException("MyFavoriteService.getUserFavorite");
	}

	public List<MyFavoriteElement> getChildElementsByCustomOrder(String parentId) {
		throw new UnsupportedOperationException("MyFavoriteService.getChildElementsByCustomOrder");
	}
}

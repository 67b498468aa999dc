package quararix.freequery.client.myfavorite;

import quararix.decisionpanel.parameter.CatalogElement;

/**
 * Stand-in for the host's entry of a user's favourites: its catalog tree node, and the resource
 * that it points at (a row of t_myfavorite).
 */
public class MyFavoriteElement extends CatalogElement {

	private String realResId;

	private String realResType;

	public String getRealResId() {
		return realResId;
	}

	public void setRealResId(String realResId) {
		this.realResId = realResId;
	}

	public String getRealResType() {
		return realResType;
	}

	public void setRealResType(String realResType) {
		this.realResType = realResType;
	}
}

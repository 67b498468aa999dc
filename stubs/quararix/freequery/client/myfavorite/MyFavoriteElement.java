package quararix.freequery.client.myfavorite;

/**
 * Stand-in for the host's entry of a user's favourites.
 */
public class MyFavoriteElement {
}

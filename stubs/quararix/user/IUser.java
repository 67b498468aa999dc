package quararix.user;

/**
 * Stand-in for the host's user.
 */
public interface IUser {

	String getId();

	String getName();

	String getAlias();
}

package quararix.user;

/**
 * Stand-in for the host's department (user group).
 */
public interface IDepartment {

	String getId();

	String getName();

	String getAlias();
}

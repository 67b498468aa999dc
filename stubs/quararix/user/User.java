package quararix.user;

/**
 * Stand-in for the host's user: a user that WEB-INF/framework.xml names.
 */
public class User implements IUser {

	private final String id;

	private final String name;

	private final String alias;

	public User(String id, String name, String alias) {
		this.id = id;
		this.name = name;
		this.alias = alias;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}
}

package quararix.user;

/**
 * Stand-in for the host's department (user group): a department that WEB-INF/framework.xml names.
 */
public class Department implements IDepartment {

	private final String id;

	private final String name;

	private final String alias;

	public Department(String id, String name, String alias) {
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

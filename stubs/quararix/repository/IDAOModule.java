package quararix.repository;

/**
 * Stand-in for the host's data access module: the members that the module calls.
 */
public interface IDAOModule {

	void addPOJOClass(Class<?> pojoClass);

	Repository getRepository();

	Class<?> loadClass(String name) throws ClassNotFoundException;
}

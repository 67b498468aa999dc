package quararix.repository;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's data access module. It collects the entity classes that the mapping
 * will hold, and loads classes with the class loader of the modules.
 */
public class DAOModule implements IDAOModule {

	public static ClassLoader classLoader = DAOModule.class.getClassLoader();

	private final List<Class<?>> pojoClasses = new ArrayList<Class<?>>();

	private final Repository repository = new Repository();

	public void addPOJOClass(Class<?> pojoClass) {
		pojoClasses.add(pojoClass);
	}

	public Repository getRepository() {
		return repository;
	}

	public Class<?> loadClass(String name) throws ClassNotFoundException {
		return classLoader.loadClass(name);
	}
}

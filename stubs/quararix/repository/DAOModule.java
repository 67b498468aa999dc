package quararix.repository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Stand-in for the host's data access module. It maps the entity classes that the modules hand in
 * with Hibernate onto the tables of the embedded database, which the upgrade steps made, and
 * loads classes with the class loader of the modules.
 */
public class DAOModule implements IDAOModule {

	public static ClassLoader classLoader = DAOModule.class.getClassLoader();

	private final List<Class<?>> pojoClasses = new ArrayList<Class<?>>();

	private final Repository repository = new Repository();

	private final String url;

	private final String user;

	private final String password;

	private SessionFactory sessionFactory;

	public DAOModule(String url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public synchronized void addPOJOClass(Class<?> pojoClass) {
		pojoClasses.add(pojoClass);
		sessionFactory = null;
	}

	public Repository getRepository() {
		return repository;
	}

	public Class<?> loadClass(String name) throws ClassNotFoundException {
		return classLoader.loadClass(name);
	}

	/** A new JDBC connection to the embedded database; the caller closes it. */
	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	private synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Configuration cfg = new Configuration().setProperty("hibernate.connection.url", url)
					.setProperty("hibernate.connection.username", user)
					.setProperty("hibernate.connection.password", password)
					.setProperty("hibernate.dialect", "org.hibernate.dialect.HSQLDialect")
					.setProperty("hibernate.hbm2ddl.auto", "none");
			for (Class<?> pojoClass : pojoClasses) {
				cfg.addAnnotatedClass(pojoClass);
			}
			sessionFactory = cfg.buildSessionFactory();
		}
		return sessionFactory;
	}

	/** Runs the work in a session and a transaction of its own. */
	<R> R inSession(Function<Session, R> work) {
		try (Session session = getSessionFactory().openSession()) {
			Transaction tx = session.beginTransaction();
			try {
				R result = work.apply(session);
				tx.commit();
				return result;
			} catch (RuntimeException e) {
				tx.rollback();
				throw e;
			}
		}
	}
}

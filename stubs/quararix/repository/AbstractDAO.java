/*
 * Gives each subclass save, load, delete and named-query calls for the entity class named as its
 * generic superclass's first type argument. Each call runs in DAOModule.inSession, with its own
 * session and transaction; positional parameters bind from index 0.
 */
package quararix.repository;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;

import org.hibernate.query.Query;

/**
 * Stand-in for the host's base DAO: each call runs in a Hibernate session of the DAO module.
 */
public abstract class AbstractDAO<T, ID extends Serializable> {

	protected final IDAOModule daoModule;

	public AbstractDAO(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	private DAOModule module() {
		return (DAOModule) daoModule;
	}

	@SuppressWarnings("unchecked")
	private Class<T> entityClass() {
		return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	private static Query<?> bind(Query<?> query, Object[] params) {
		for (int i = 0; params != null && i < params.length; i++) {
			query.setParameter(i, params[i]);
		}
		return query;
	}

	/** The entity with that id, or null. */
	public T load(ID id) {
		return module().inSession(session -> session.get(entityClass(), id));
	}

	/** Inserts a new entity or updates a stored one, and returns its id. */
	public Serializable save(T entity) {
		return module().inSession(session -> {
			session.saveOrUpdate(entity);
			return session.getIdentifier(entity);
		});
	}

	public void update(T entity) {
		module().inSession(session -> {
			session.update(entity);
			return null;
		});
	}

	public void delete(T entity) {
		module().inSession(session -> {
			session.delete(entity);
			return null;
		});
	}

	public void deleteById(ID id) {
		module().inSession(session -> {
			T entity = session.get(entityClass(), id);
			if (entity != null) {
				session.delete(entity);
			}
			return null;
		});
	}

	public void deleteAll(Collection<T> entities) {
		module().inSession(session -> {
			for (T entity : entities) {
				session.delete(entity);
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	public List<T> findAll() {
		return module().inSession(session -> (List<T>) session.createQuery("from " + entityClass().getName()).list());
	}

	@SuppressWarnings("unchecked")
	public List<T> findByNamedQuery(String queryName, Object... params) {
		return module().inSession(session -> (List<T>) bind(session.getNamedQuery(queryName), params).list());
	}

	/** The one result of the query, or null. */
	@SuppressWarnings("unchecked")
	public T findByNamedQueryUnique(String queryName, Object... params) {
		return module().inSession(session -> (T) bind(session.getNamedQuery(queryName), params).uniqueResult());
	}

	public int executeNamedQuery(String queryName, Object... params) {
		return module().inSession(session -> bind(session.getNamedQuery(queryName), params).executeUpdate());
	}
}

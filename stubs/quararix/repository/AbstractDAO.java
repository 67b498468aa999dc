package quararix.repository;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the host's base DAO. The data members hand on to Hibernate in the database access
 * layer.
 */
public abstract class AbstractDAO<T, ID extends Serializable> {

	protected final IDAOModule daoModule;

	public AbstractDAO(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	public T load(ID id) {
		throw new UnsupportedOperationException("AbstractDAO.load");
	}

	public Serializable save(T entity) {
		throw new UnsupportedOperationException("AbstractDAO.save");
	}

	public void update(T entity) {
		throw new UnsupportedOperationException("AbstractDAO.update");
	}

	public void delete(T entity) {
		throw new UnsupportedOperationException("AbstractDAO.delete");
	}

	public void deleteById(ID id) {
		throw new UnsupportedOperationException("AbstractDAO.deleteById");
	}

	public void deleteAll(Collection<T> entities) {
		throw new UnsupportedOperationException("AbstractDAO.deleteAll");
	}

	public List<T> findAll() {
		throw new UnsupportedOperationException("AbstractDAO.findAll");
	}

	public List<T> findByNamedQuery(String queryName, Object... params) {
		throw new UnsupportedOperationException("AbstractDAO.findByNamedQuery");
	}

	public T findByNamedQueryUnique(String queryName, Object... params) {
		throw new UnsupportedOperationException("AbstractDAO.findByNamedQueryUnique");
	}

	public int executeNamedQuery(String queryName, Object... params) {
		throw new UnsupportedOperationException("AbstractDAO.executeNamedQuery");
	}
}

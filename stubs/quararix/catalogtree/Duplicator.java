package quararix.catalogtree;

import org.apache.commons.beanutils.PropertyUtils;

import quararix.repository.AbstractDAO;
import quararix.repository.IEditableResource;

/**
 * Stand-in for the host's catalog copy hook: it copies the resources of the types it accepts.
 */
public abstract class Duplicator {

	protected ICatalogTreeModule catalogTreeModule;

	public Duplicator(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}

	public abstract boolean accept(ICatalogElement srcElement);

	public abstract String duplicate(ICatalogElement toElement, ICatalogElement srcElement, String name,
			String alias, String desc);

	/**
	 * Saves a copy of the source's resource, through the DAO registered for its type, under the
	 * new id, name, alias and desc, with a node under toElement; returns the new id.
	 */
	@SuppressWarnings("unchecked")
	public String duplicateSimpleResource(ICatalogElement toElement, ICatalogElement srcElement, String id,
			String name, String alias, String desc) {
		AbstractDAO<Object, String> dao = (AbstractDAO<Object, String>) CatalogTreeModule.getInstance().getDAO(srcElement.getType());
		IEditableResource copy = (IEditableResource) cloneProperties(dao.load(srcElement.getId()), id, name, alias, desc);
		dao.save(copy);
		catalogTreeModule.createResourceNode(toElement.getId(), copy, srcElement.getType());
		return id;
	}

	/** A copy of the bean, with those of id, name, alias and desc that it has set to the values that are not null. */
	protected Object cloneProperties(Object src, String id, String name, String alias, String desc) {
		try {
			Object copy = src.getClass().getDeclaredConstructor().newInstance();
			PropertyUtils.copyProperties(copy, src);
			String[] names = { "id", "name", "alias", "desc" };
			String[] values = { id, name, alias, desc };
			for (int i = 0; i < names.length; i++) {
				if (values[i] != null && PropertyUtils.isWriteable(copy, names[i])) {
					PropertyUtils.setProperty(copy, names[i], values[i]);
				}
			}
			return copy;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot copy " + src.getClass().getName(), e);
		}
	}
}

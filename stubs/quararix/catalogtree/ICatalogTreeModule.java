package quararix.catalogtree;

import java.util.List;

import quararix.repository.AbstractDAO;
import quararix.repository.IEditableResource;

/**
 * Stand-in for the host's catalog tree module: the members that the module calls.
 */
public interface ICatalogTreeModule {

	ICatalogElement getCatalogElementById(String id);

	ICatalogElement getParentCatalogElement(String id);

	ICatalogElement getParentElement(ICatalogElement element);

	List<? extends ICatalogElement> getRootElements();

	List<? extends ICatalogElement> getChildElements(String parentId);

	List<? extends ICatalogElement> getCatalogElementPath(String id);

	String getCatalogElementFullPath(String id);

	void createResourceNode(String parentId, IEditableResource resource, String type);

	void createResourceNode(String parentId, IEditableResource resource, String type, int order);

	void createResourceNode(String parentId, IEditableResource resource, String type, int order, String extended);

	void updateCatalogElement(String id, String alias, String desc);

	void updateCatalogElementExtended(String id, String extended);

	void updateCatalogElementImage(String id, String image);

	void updateCatalogNode(String id, String node, String parentId);

	void updateResourceTreeNodeStatus(String id, ResourceStatus status);

	void deleteCatalogElement(String id);

	boolean isAccessible(String id, PurviewType purview);

	void assertAccessible(String id, PurviewType purview);

	boolean isCatalogElementAccessible(String id, String purview);

	void registerDAO(String type, AbstractDAO<?, ?> dao);

	void registerExporter(Importer importer, Exporter exporter);

	void registerDuplicator(Duplicator duplicator);

	void registerGetRelyResource(String type, IGetRelyResource getRelyResource);

	void registerFolderType(String type);

	void registerNonChildElementType(String type);
}

package quararix.catalogtree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quararix.repository.AbstractDAO;
import quararix.repository.IEditableResource;

/**
 * Stand-in for the host's catalog tree module. The registries keep what they are given; the
 * members that read or write the tree in the database come with the database access layer.
 */
public class CatalogTreeModule implements ICatalogTreeModule {

	private static final CatalogTreeModule instance = new CatalogTreeModule();

	private final Map<String, AbstractDAO<?, ?>> daos = new HashMap<String, AbstractDAO<?, ?>>();
	private final Map<Importer, Exporter> exporters = new HashMap<Importer, Exporter>();
	private final List<Duplicator> duplicators = new ArrayList<Duplicator>();
	private final Map<String, IGetRelyResource> getRelyResources = new HashMap<String, IGetRelyResource>();
	private final Set<String> folderTypes = new HashSet<String>();
	private final Set<String> nonChildElementTypes = new HashSet<String>();

	protected CatalogTreeModule() {
	}

	public static CatalogTreeModule getInstance() {
		return instance;
	}

	public ICatalogElement getCatalogElementById(String id) {
		throw new UnsupportedOperationException("CatalogTreeModule.getCatalogElementById");
	}

	public ICatalogElement getParentCatalogElement(String id) {
		throw new UnsupportedOperationException("CatalogTreeModule.getParentCatalogElement");
	}

	public ICatalogElement getParentElement(ICatalogElement element) {
		throw new UnsupportedOperationException("CatalogTreeModule.getParentElement");
	}

	public List<? extends ICatalogElement> getRootElements() {
		throw new UnsupportedOperationException("CatalogTreeModule.getRootElements");
	}

	public List<? extends ICatalogElement> getChildElements(String parentId) {
		throw new UnsupportedOperationException("CatalogTreeModule.getChildElements");
	}

	public List<? extends ICatalogElement> getCatalogElementPath(String id) {
		throw new UnsupportedOperationException("CatalogTreeModule.getCatalogElementPath");
	}

	public String getCatalogElementFullPath(String id) {
		throw new UnsupportedOperationException("CatalogTreeModule.getCatalogElementFullPath");
	}

	public void createResourceNode(String parentId, IEditableResource resource, String type) {
		throw new UnsupportedOperationException("CatalogTreeModule.createResourceNode");
	}

	public void createResourceNode(String parentId, IEditableResource resource, String type, int order) {
		throw new UnsupportedOperationException("CatalogTreeModule.createResourceNode");
	}

	public void createResourceNode(String parentId, IEditableResource resource, String type, int order,
			String extended) {
		throw new UnsupportedOperationException("CatalogTreeModule.createResourceNode");
	}

	public void updateCatalogElement(String id, String alias, String desc) {
		throw new UnsupportedOperationException("CatalogTreeModule.updateCatalogElement");
	}

	public void updateCatalogElementExtended(String id, String extended) {
		throw new UnsupportedOperationException("CatalogTreeModule.updateCatalogElementExtended");
	}

	public void updateCatalogElementImage(String id, String image) {
		throw new UnsupportedOperationException("CatalogTreeModule.updateCatalogElementImage");
	}

	public void updateCatalogNode(String id, String node, String parentId) {
		throw new UnsupportedOperationException("CatalogTreeModule.updateCatalogNode");
	}

	public void updateResourceTreeNodeStatus(String id, ResourceStatus status) {
		throw new UnsupportedOperationException("CatalogTreeModule.updateResourceTreeNodeStatus");
	}

	public void deleteCatalogElement(String id) {
		throw new UnsupportedOperationException("CatalogTreeModule.deleteCatalogElement");
	}

	public boolean isAccessible(String id, PurviewType purview) {
		throw new UnsupportedOperationException("CatalogTreeModule.isAccessible");
	}

	public void assertAccessible(String id, PurviewType purview) {
		throw new UnsupportedOperationException("CatalogTreeModule.assertAccessible");
	}

	public boolean isCatalogElementAccessible(String id, String purview) {
		throw new UnsupportedOperationException("CatalogTreeModule.isCatalogElementAccessible");
	}

	public void registerDAO(String type, AbstractDAO<?, ?> dao) {
		daos.put(type, dao);
	}

	public void registerExporter(Importer importer, Exporter exporter) {
		exporters.put(importer, exporter);
	}

	public void registerDuplicator(Duplicator duplicator) {
		duplicators.add(duplicator);
	}

	public void registerGetRelyResource(String type, IGetRelyResource getRelyResource) {
		getRelyResources.put(type, getRelyResource);
	}

	public void registerFolderType(String type) {
		folderTypes.add(type);
	}

	public void registerNonChildElementType(String type) {
		nonChildElementTypes.add(type);
	}
}

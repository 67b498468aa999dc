package quararix.catalogtree;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

import quararix.QuararixException;
import quararix.decisionpanel.parameter.CatalogElement;
import quararix.net.sf.json.JSONObject;
import quararix.repository.AbstractDAO;
import quararix.repository.DAOModule;
import quararix.repository.IEditableResource;
import quararix.usermanager.UserManagerModule;
import quararix.util.CommonErrorCode;
import quararix.util.XmlUtility;

/**
 * Stand-in for the host's catalog tree module: the registries keep what they are given, and the
 * nodes are rows of the host table t_restree, read and written over JDBC and handed out as the
 * module's CatalogElement. Sign-in is not rebuilt, so a logged-in user passes every access check.
 * Its export, import, copy and rely-resource calls hand on to the registered hooks.
 */
public class CatalogTreeModule implements ICatalogTreeModule {

	private static final CatalogTreeModule instance = new CatalogTreeModule();

	private final Map<String, AbstractDAO<?, ?>> daos = new HashMap<String, AbstractDAO<?, ?>>();
	private final Map<Importer, Exporter> exporters = new HashMap<Importer, Exporter>();
	private final List<Duplicator> duplicators = new ArrayList<Duplicator>();
	private final Map<String, IGetRelyResource> getRelyResources = new HashMap<String, IGetRelyResource>();
	private final Set<String> folderTypes = new HashSet<String>();
	private final Set<String> nonChildElementTypes = new HashSet<String>();

	private DAOModule daoModule;

	protected CatalogTreeModule() {
	}

	public static CatalogTreeModule getInstance() {
		return instance;
	}

	public void setDaoModule(DAOModule daoModule) {
		this.daoModule = daoModule;
	}

	private interface Work<R> {
		R run(Connection conn) throws SQLException;
	}

	/** Runs the work on a new connection, which is closed afterwards. */
	private <R> R inConnection(Work<R> work) {
		try (Connection conn = daoModule.getConnection()) {
			return work.run(conn);
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR, e);
		}
	}

	private static void bind(PreparedStatement prep, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			prep.setObject(i + 1, params[i]);
		}
	}

	private void execute(String sql, Object... params) {
		inConnection(conn -> {
			try (PreparedStatement prep = conn.prepareStatement(sql)) {
				bind(prep, params);
				return prep.executeUpdate();
			}
		});
	}

	/** The nodes that match the condition, each with hasChild set when a node names it as parent. */
	private List<CatalogElement> query(String condition, Object... params) {
		String sql = "select t.c_resid, t.c_resname, t.c_resalias, t.c_resdesc, t.c_restype, t.c_order, t.c_extended,"
				+ " t.c_image, (select count(*) from t_restree c where c.c_pid = t.c_resid) from t_restree t where "
				+ condition + " order by t.c_order, t.c_created";
		return inConnection(conn -> {
			List<CatalogElement> elements = new ArrayList<CatalogElement>();
			try (PreparedStatement prep = conn.prepareStatement(sql)) {
				bind(prep, params);
				try (ResultSet rs = prep.executeQuery()) {
					while (rs.next()) {
						CatalogElement element = new CatalogElement();
						element.setId(rs.getString(1));
						element.setName(rs.getString(2));
						element.setAlias(rs.getString(3));
						element.setDesc(rs.getString(4));
						element.setType(rs.getString(5));
						element.setOrder(rs.getInt(6));
						element.setExtended(rs.getString(7));
						element.setCustomImage(rs.getString(8));
						element.setHasChild(rs.getInt(9) > 0);
						elements.add(element);
					}
				}
			}
			return elements;
		});
	}

	/** The node, or null when there is none. */
	public ICatalogElement getCatalogElementById(String id) {
		List<CatalogElement> elements = query("t.c_resid = ?", id);
		return elements.isEmpty() ? null : elements.get(0);
	}

	/** The node; an unknown id raises CATALOG_ELEMENT_NOT_FOUND. */
	private ICatalogElement element(String id) {
		ICatalogElement element = getCatalogElementById(id);
		if (element == null) {
			throw new QuararixException(CatalogTreeErrorCode.CATALOG_ELEMENT_NOT_FOUND).setDetail(id);
		}
		return element;
	}

	/** The parent node, or null for a root; an unknown id raises CATALOG_ELEMENT_NOT_FOUND. */
	public ICatalogElement getParentCatalogElement(String id) {
		element(id);
		List<CatalogElement> parents = query("t.c_resid = (select n.c_pid from t_restree n where n.c_resid = ?)", id);
		return parents.isEmpty() ? null : parents.get(0);
	}

	public ICatalogElement getParentElement(ICatalogElement element) {
		return getParentCatalogElement(element.getId());
	}

	public List<? extends ICatalogElement> getRootElements() {
		return query("t.c_pid is null");
	}

	public List<? extends ICatalogElement> getChildElements(String parentId) {
		return query("t.c_pid = ?", parentId);
	}

	/** The nodes from the root down to the node itself, or null when there is no such node. */
	public List<? extends ICatalogElement> getCatalogElementPath(String id) {
		ICatalogElement element = getCatalogElementById(id);
		if (element == null) {
			return null;
		}
		List<ICatalogElement> path = new ArrayList<ICatalogElement>();
		for (; element != null; element = getParentElement(element)) {
			path.add(0, element);
		}
		return path;
	}

	/** The aliases of the path joined by '/', or an empty text when there is no such node. */
	public String getCatalogElementFullPath(String id) {
		List<? extends ICatalogElement> path = getCatalogElementPath(id);
		StringBuilder fullPath = new StringBuilder();
		for (int i = 0; path != null && i < path.size(); i++) {
			fullPath.append(i == 0 ? "" : "/").append(path.get(i).getAlias());
		}
		return fullPath.toString();
	}

	public void createResourceNode(String parentId, IEditableResource resource, String type) {
		createResourceNode(parentId, resource, type, 0);
	}

	public void createResourceNode(String parentId, IEditableResource resource, String type, int order) {
		createResourceNode(parentId, resource, type, order, null);
	}

	/** Adds a node for the resource, whose id is already set, under the parent. */
	public void createResourceNode(String parentId, IEditableResource resource, String type, int order,
			String extended) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		execute("insert into t_restree (c_resid, c_resname, c_resalias, c_resdesc, c_pid, c_restype, c_order, c_extended,"
				+ " c_created, c_lastmodified) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", resource.getId(),
				resource.getName(), resource.getAlias(), resource.getDesc(), parentId, type, order, extended, now, now);
	}

	public void updateCatalogElement(String id, String alias, String desc) {
		execute("update t_restree set c_resalias = ?, c_resdesc = ?, c_lastmodified = ? where c_resid = ?", alias,
				desc, new Timestamp(System.currentTimeMillis()), id);
	}

	public void updateCatalogElementExtended(String id, String extended) {
		execute("update t_restree set c_extended = ? where c_resid = ?", extended, id);
	}

	public void updateCatalogElementImage(String id, String image) {
		execute("update t_restree set c_image = ? where c_resid = ?", image, id);
	}

	/**
	 * Writes the alias and desc that the JSON text of the node holds, adds the keys of its extended
	 * to the node's extended, and moves the node under the parent when one is given.
	 */
	public void updateCatalogNode(String id, String node, String parentId) {
		JSONObject json = new JSONObject(node);
		String extended = json.optString("extended", null);
		ICatalogElement element = getCatalogElementById(id);
		if (extended != null && element != null && element.getExtended() != null && element.getExtended().startsWith("{")) {
			JSONObject merged = new JSONObject(element.getExtended());
			JSONObject given = new JSONObject(extended);
			for (Iterator<?> keys = given.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				merged.remove(key);
				merged.put(key, given.get(key));
			}
			extended = merged.toString();
		}
		execute("update t_restree set c_resalias = coalesce(?, c_resalias), c_resdesc = coalesce(?, c_resdesc),"
				+ " c_extended = coalesce(?, c_extended), c_pid = coalesce(?, c_pid), c_lastmodified = ? where c_resid = ?",
				json.optString("alias", null), json.optString("desc", null), extended, parentId,
				new Timestamp(System.currentTimeMillis()), id);
	}

	public void updateResourceTreeNodeStatus(String id, ResourceStatus status) {
		execute("update t_restree set c_status = ? where c_resid = ?", status.name(), id);
	}

	/**
	 * Deletes the node and all below it, deepest first; the resource of each node whose type has a
	 * registered DAO goes with it.
	 */
	@SuppressWarnings("unchecked")
	public void deleteCatalogElement(String id) {
		List<ICatalogElement> nodes = new ArrayList<ICatalogElement>();
		ICatalogElement element = getCatalogElementById(id);
		if (element != null) {
			nodes.add(element);
		}
		for (int i = 0; i < nodes.size(); i++) {
			nodes.addAll(getChildElements(nodes.get(i).getId()));
		}
		for (int i = nodes.size() - 1; i >= 0; i--) {
			ICatalogElement node = nodes.get(i);
			AbstractDAO<?, String> dao = (AbstractDAO<?, String>) daos.get(node.getType());
			if (dao != null) {
				dao.deleteById(node.getId());
			}
			execute("delete from t_restree where c_resid = ?", node.getId());
		}
	}

	/** Sign-in is not rebuilt: a logged-in user may use every node. */
	public boolean isAccessible(String id, PurviewType purview) {
		return UserManagerModule.getInstance().getCurrentUser() != null;
	}

	public void assertAccessible(String id, PurviewType purview) {
		if (!isAccessible(id, purview)) {
			throw new QuararixException(CommonErrorCode.SESSION_INVALID);
		}
	}

	public boolean isCatalogElementAccessible(String id, String purview) {
		return UserManagerModule.getInstance().getCurrentUser() != null;
	}

	public void registerDAO(String type, AbstractDAO<?, ?> dao) {
		daos.put(type, dao);
	}

	/** The DAO registered for the type, or null. */
	public AbstractDAO<?, ?> getDAO(String type) {
		return daos.get(type);
	}

	/** The resources of those ids as XML, each written by the first exporter that accepts it. */
	public String exportResources(List<String> ids) throws Exception {
		StringWriter xml = new StringWriter();
		TransformerHandler handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
		handler.setResult(new StreamResult(xml));
		handler.startDocument();
		handler.startElement("", "", "resources", new AttributesImpl());
		for (String id : ids) {
			ICatalogElement element = element(id);
			for (Exporter exporter : exporters.values()) {
				if (exporter.accept(element)) {
					exporter.export(element, handler);
					break;
				}
			}
		}
		handler.endElement("", "", "resources");
		handler.endDocument();
		return xml.toString();
	}

	/** Imports each resource of the XML under the parent, through the first importer that accepts it. */
	public void importResources(String xml, String parentId) {
		ICatalogElement parent = element(parentId);
		NodeList items = XmlUtility.parse(xml).getDocumentElement().getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			if (items.item(i) instanceof Element) {
				ImportResourceItem item = new ImportResourceItem((Element) items.item(i));
				for (Importer importer : exporters.keySet()) {
					if (importer.accept(item)) {
						importer.importResource(item, parent);
						break;
					}
				}
			}
		}
	}

	/** Copies the resource under the folder through the first duplicator that accepts it, and returns the copy's id. */
	public String duplicate(String srcId, String toId, String name, String alias, String desc) {
		ICatalogElement src = element(srcId);
		for (Duplicator duplicator : duplicators) {
			if (duplicator.accept(src)) {
				return duplicator.duplicate(element(toId), src, name, alias, desc);
			}
		}
		return null;
	}

	/** The hook's answer, or null when no hook is registered for the type. */
	private <R> R askRely(String type, Function<IGetRelyResource, R> question) {
		IGetRelyResource hook = getRelyResources.get(type);
		return hook == null ? null : question.apply(hook);
	}

	/** The business view that the resource relies on, asked of the hook registered for its type. */
	public String getRelyBusinessViewId(String id) {
		return askRely(element(id).getType(), hook -> hook.getBusinessViewId(id));
	}

	/** The resources on the page, asked of the hook registered for the type. */
	public List<String> getRelyResIdsInPage(String type, String pageId) {
		return askRely(type, hook -> hook.getAllResIdInPage(pageId));
	}

	/** The interactions on the page, asked of the hook registered for the type. */
	public List<String> getRelyInteractsInPage(String type, String pageId) {
		return askRely(type, hook -> hook.getAllInteractByPageId(pageId));
	}

	/** The ids that the resource refers to, asked of the hook registered for the type. */
	public List<String> getRelyReferencedIds(String type, String id) {
		return askRely(type, hook -> hook.getReferencedIdsById(type, id));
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

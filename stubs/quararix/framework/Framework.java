package quararix.framework;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import quararix.catalogtree.CatalogTreeModule;
import quararix.chart.ChartService;
import quararix.decisionpanel.DecisionPanelModule;
import quararix.decisionpanel.dashboard.DashboardService;
import quararix.decisionpanel.export.ExportService;
import quararix.decisionpanel.portal.PortalModule;
import quararix.framework.rmi.RMIModule;
import quararix.freequery.client.myfavorite.MyFavoriteService;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.macro.MacroService;
import quararix.managereport.ManageReportModule;
import quararix.mdp.MDPService;
import quararix.offline.OfflineModule;
import quararix.metadata.MetadataModule;
import quararix.oltp.FreeQueryModule;
import quararix.param.ParameterPanelService;
import quararix.repository.DAOModule;
import quararix.repository.IOperationLogModule;
import quararix.repository.UpgradeRunner;
import quararix.state.StateModule;
import quararix.uploadimg.UploadImageService;
import quararix.usermanager.UserManagerModule;
import quararix.util.DBType;
import quararix.util.XmlUtility;

/**
 * Stand-in for the host's framework. Its start loads WEB-INF/framework.xml, opens the embedded
 * database, creates the host's tables, runs the module's upgrade chain, creates and wires the
 * host's modules and the module's own, activates them and offers them to remote calls.
 */
public class Framework implements IFramework {

	private static final Framework instance = new Framework();

	private ServletContext servletContext;

	private final Map<String, Object> modules = new HashMap<String, Object>();

	protected Framework() {
	}

	public static Framework getInstance() {
		return instance;
	}

	public FrameworkConfiguration getFrameworkConfiguraion() {
		return FrameworkConfiguration.getInstance();
	}

	public Object getModule(String name) {
		return modules.get(name);
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	/** Starts the web application with its WEB-INF/framework.xml. */
	public void start(ServletContext context) throws Exception {
		try (InputStream in = context.getResourceAsStream("/WEB-INF/framework.xml")) {
			start(context, XmlUtility.parse(new String(in.readAllBytes(), "UTF-8")));
		}
	}

	public synchronized void start(ServletContext context, Document configuration) throws SQLException {
		servletContext = context;
		FrameworkConfiguration.getInstance().setDocument(configuration);
		Element database = XmlUtility.getChildElementByTagName(configuration.getDocumentElement(), "database");
		String url = database.getAttribute("url");
		String user = database.getAttribute("user");
		String password = database.getAttribute("password");
		try (Connection conn = DriverManager.getConnection(url, user, password)) {
			UpgradeRunner.createHostTables(conn);
			UpgradeRunner.upgrade(conn, DBType.HSQL, "quararix.decisionpanel.upgrade");
		}
		UserManagerModule.getInstance().loadUsers(configuration);

		DAOModule daoModule = new DAOModule(url, user, password);
		StateModule stateModule = new StateModule();
		CatalogTreeModule catalogTreeModule = CatalogTreeModule.getInstance();
		catalogTreeModule.setDaoModule(daoModule);
		MyFavoriteService.getInstance().setDaoModule(daoModule);
		ParameterPanelService parameterPanelService = new ParameterPanelService();
		ClientReportService.getInstance().setParameterPanelService(parameterPanelService);
		FreeQueryModule.getInstance().setStateModule(stateModule);
		FreeQueryModule.getInstance().setDaoModule(daoModule);
		ManageReportModule.getInstance().setStateModule(stateModule);

		DecisionPanelModule decisionPanel = DecisionPanelModule.getInstance();
		decisionPanel.setDaoModule(daoModule);
		decisionPanel.setCatalogTreeModule(catalogTreeModule);
		decisionPanel.setStateModule(stateModule);
		decisionPanel.setUserManagerModule(UserManagerModule.getInstance());
		decisionPanel.setLogModule(new IOperationLogModule() {
		});
		MetadataModule metadataModule = new MetadataModule();
		decisionPanel.setMetadataModule(metadataModule);
		decisionPanel.setMacroService(new MacroService());
		decisionPanel.setChartService(new ChartService());
		UploadImageService.getInstance().setDaoModule(daoModule);
		decisionPanel.setUploadImageService(UploadImageService.getInstance());
		decisionPanel.setFramework(this);
		PortalModule.getInstance().setParameterPanelService(parameterPanelService);
		DashboardService.getInstance().setParameterPanelService(parameterPanelService);

		modules.put("DecisionPanelModule", decisionPanel);
		modules.put("PortalModule", PortalModule.getInstance());
		modules.put("DashboardService", DashboardService.getInstance());
		modules.put("ExportService", ExportService.getInstance());
		modules.put("MDPService", MDPService.getInstance());
		for (Object module : modules.values()) {
			((IModule) module).activate();
		}
		RMIModule rmi = RMIModule.getInstance();
		for (Map.Entry<String, Object> module : modules.entrySet()) {
			rmi.registerService(module.getKey(), module.getValue());
		}
		rmi.registerService("UserManagerModule", UserManagerModule.getInstance());
		rmi.registerService("CatalogTreeModule", catalogTreeModule);
		rmi.registerService("OfflineModule", new OfflineModule(daoModule));
		rmi.registerService("ParameterPanelService", parameterPanelService);
		modules.put("rmi", rmi);
		rmi.registerService("MetadataModule", metadataModule);
	}
}

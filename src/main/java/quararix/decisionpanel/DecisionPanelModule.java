/*
 * Holds the decision-panel module as one eagerly created instance that other classes reach through
 * getInstance. Collaborating modules are injected through setters. activate then registers this
 * module's persistent classes, catalog element types, DAOs, importers and exporters, parameter
 * providers and duplicator with those modules, and loads the MDP configuration. It also keeps
 * registries that other modules fill at run time: module providers by type, extra exporters,
 * portlet types and page resource references.
 */
package quararix.decisionpanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import quararix.catalogtree.ICatalogTreeModule;
import quararix.chart.IChartService;
import quararix.decisionpanel.dashboard.DashboardExporter;
import quararix.decisionpanel.dashboard.DashboardImporter;
import quararix.decisionpanel.dashboard.GetRelyResource;
import quararix.decisionpanel.dashboard.repository.Dashboard;
import quararix.decisionpanel.dashboard.repository.DashboardDAO;
import quararix.decisionpanel.extendexport.ExtendExportResources;
import quararix.decisionpanel.extendexport.ExtendExporter;
import quararix.decisionpanel.moduleref.IDPModule;
import quararix.decisionpanel.moduleref.ModuleType;
import quararix.decisionpanel.pagetheme.repository.PageTheme;
import quararix.decisionpanel.pagetheme.repository.PageThemeDAO;
import quararix.decisionpanel.parameter.PageParamValueProvider;
import quararix.decisionpanel.portal.IPageExtResourceReference;
import quararix.decisionpanel.portal.PageExporter;
import quararix.decisionpanel.portal.PageImporter;
import quararix.decisionpanel.portal.portlet.AbstractPortlet;
import quararix.decisionpanel.portal.portlet.PortletFactory;
import quararix.decisionpanel.portal.repository.DPDashlet;
import quararix.decisionpanel.portal.repository.Favorites;
import quararix.decisionpanel.portal.repository.Layout;
import quararix.decisionpanel.portal.repository.LayoutDAO;
import quararix.decisionpanel.portal.repository.Page;
import quararix.decisionpanel.portal.repository.PageDAO;
import quararix.decisionpanel.portal.repository.PageInteract;
import quararix.decisionpanel.portal.repository.PageInteractDAO;
import quararix.decisionpanel.portal.repository.PageRules;
import quararix.decisionpanel.portal.repository.ParameterMapping;
import quararix.decisionpanel.portal.repository.ScreenShot;
import quararix.decisionpanel.portal.repository.Style;
import quararix.decisionpanel.portal.repository.UserDashletLayout;
import quararix.decisionpanel.portal.repository.UserPageLayout;
import quararix.decisionpanel.portal.repository.UserStyleConfig;
import quararix.decisionpanel.reference.DecisionPanelReference;
import quararix.framework.IFramework;
import quararix.framework.IFrameworkAware;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.report.OltpParamValueProvider;
import quararix.macro.IMacroService;
import quararix.mdp.client.MDPConfig;
import quararix.metadata.IMetadataModule;
import quararix.param.ParamType;
import quararix.repository.IDAOModule;
import quararix.repository.IOperationLogModule;
import quararix.state.IStateModule;
import quararix.uploadimg.IUploadImageService;
import quararix.usermanager.IUserManagerModule;
import quararix.util.CatalogElementType;
import quararix.util.XmlUtility;

public class DecisionPanelModule implements IDecisionPanelModule,IFrameworkAware {
	/**
	 * Protected so that the static instance below is the normal way to reach the module.
	 */
	protected DecisionPanelModule() {
		
	}
	private static DecisionPanelModule instance = new DecisionPanelModule();
	/**
	 * activate calls daoModule, catalogTreeModule, userManagerModule and metadataModule directly,
	 * so their setters must run before it.
	 */
	private IDAOModule daoModule;
	private ICatalogTreeModule catalogTreeModule;
	private IStateModule stateModule;
	private IUserManagerModule userManagerModule;
	private IOperationLogModule logModule;
	private IMetadataModule metadataModule;
	private IMacroService macroService;
	private IChartService chartService;
	private IUploadImageService uploadImageService;
	private IFramework framework;
	/**
	 * Built only by activate and only when a framework is set; getShowSubMenuStyleOption reads it.
	 */
	private MDPConfig config;
	
	public static DecisionPanelModule getInstance() {
		return instance;
	}
	/**
	 * Needs the setters to have run first; the duplicator created near the end reads
	 * catalogTreeModule back through getInstance, so that field must already be set.
	 */
	public void activate() {
		// Registers the fourteen persistent entity classes with the DAO module.
		daoModule.addPOJOClass(DPDashlet.class);
		daoModule.addPOJOClass(Page.class);
		daoModule.addPOJOClass(Layout.class);
		daoModule.addPOJOClass(UserPageLayout.class);
		daoModule.addPOJOClass(Style.class);
		daoModule.addPOJOClass(UserStyleConfig.class);
		daoModule.addPOJOClass(Favorites.class);
		daoModule.addPOJOClass(UserDashletLayout.class);
		daoModule.addPOJOClass(Dashboard.class);
		daoModule.addPOJOClass(PageInteract.class);
		daoModule.addPOJOClass(ParameterMapping.class);
		daoModule.addPOJOClass(PageRules.class);
		daoModule.addPOJOClass(ScreenShot.class);
		daoModule.addPOJOClass(PageTheme.class);
		
		//注册资源类型，以便在目录树中使用id查找对象
		catalogTreeModule.registerDAO(PageDAO.ElementType, PageDAO.getInstance());
		catalogTreeModule.registerDAO(DashboardDAO.ElementType, DashboardDAO.getInstance());
		// DashboardMap elements are looked up through the same DAO as dashboards.
		catalogTreeModule.registerDAO("DashboardMap", DashboardDAO.getInstance());
		catalogTreeModule.registerDAO(PageInteractDAO.ElementType, PageInteractDAO.getInstance());
		catalogTreeModule.registerExporter(new DashboardImporter(catalogTreeModule),new DashboardExporter(userManagerModule,catalogTreeModule));
		catalogTreeModule.registerGetRelyResource("Dashboard", new GetRelyResource());
		
		
		// Dashboards, page interactions and dashboard maps are registered as non-child element
		// types.
		catalogTreeModule.registerNonChildElementType(DashboardDAO.ElementType);
		catalogTreeModule.registerNonChildElementType(PageInteractDAO.ElementType);
		catalogTreeModule.registerNonChildElementType("DashboardMap");
		
		
		// The two page folders; DecisionPanelDuplicator checks for SELF_PAGES when deciding who
		// owns copied layouts.
		catalogTreeModule.registerFolderType("PUBLIC_PAGES");
		catalogTreeModule.registerFolderType("SELF_PAGES");
		
		
		
		// Page themes and page layouts each get the same three registrations: a DAO for the
		// element type, a folder type and a non-child type.
		catalogTreeModule.registerDAO(CatalogElementType.PAGE_THEME.name(), PageThemeDAO.getInstance());
		catalogTreeModule.registerFolderType(CatalogElementType.PAGE_THEMES.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.PAGE_THEME.name());
		
		
		catalogTreeModule.registerDAO(CatalogElementType.PAGE_LAYOUT.name(), LayoutDAO.getInstance());
		catalogTreeModule.registerFolderType(CatalogElementType.PAGE_LAYOUTS.name());
		catalogTreeModule.registerNonChildElementType(CatalogElementType.PAGE_LAYOUT.name());
		
		metadataModule.registerReference(new DecisionPanelReference());
		
		// Page import and export pair, registered alongside the dashboard pair above.
		catalogTreeModule.registerExporter(new PageImporter(catalogTreeModule),new PageExporter(userManagerModule,catalogTreeModule));
		
		// PAGE parameters take values from PageParamValueProvider and DP parameters from
		// OltpParamValueProvider; provider classes are registered, not instances.
		ClientReportService.getInstance().getParameterPanelService().registerProvider(ParamType.PAGE, PageParamValueProvider.class);
		ClientReportService.getInstance().getParameterPanelService().registerProvider(ParamType.DP, OltpParamValueProvider.class);
		//duplicate资源注册
		catalogTreeModule.registerDuplicator(new DecisionPanelDuplicator());
		// Without a framework, config stays null.
		if(framework!=null){
			config = new MDPConfig();
			// Reads the freequery child of the framework configuration's root element, loads its
			// values into config, then gives config the servlet context.
			Element configElement = XmlUtility.getChildElementByTagName(framework.getFrameworkConfiguraion().getDocument().getDocumentElement(),"freequery");
			XmlUtility.loadObject(configElement, config);
			config.setServletContext(framework.getServletContext());
		}
	}
	
	public IDAOModule getDaoModule() {
		return daoModule;
	}

	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}
	public ICatalogTreeModule getCatalogTreeModule() {
		return catalogTreeModule;
	}
	public void setCatalogTreeModule(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}
	public IStateModule getStateModule() {
		return stateModule;
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	public IUserManagerModule getUserManagerModule() {
		return userManagerModule;
	}

	public void setUserManagerModule(IUserManagerModule userManagerModule) {
		this.userManagerModule = userManagerModule;
	}
	public IOperationLogModule getLogModule() {
		return logModule;
	}
	public void setLogModule(IOperationLogModule logModule) {
		this.logModule = logModule;
	}
	
	public IMetadataModule getMetadataModule() {
		return metadataModule;
	}


	public void setMetadataModule(IMetadataModule metadataModule) {
		this.metadataModule = metadataModule;
	}

	
	//以下为模块导出的各种类
	Map<ModuleType,IDPModule> moduleProviderMap = new HashMap<ModuleType,IDPModule>();
	/**
	 * Keeps one provider per type: registering the same type again replaces the earlier provider.
	 */
	@Override
	public void registerModuleProvider(ModuleType type, IDPModule provider) {
		moduleProviderMap.put(type, provider);
	}

	public IDPModule getModuleProvider(ModuleType type) {
		// Returns null for a type that has no registered provider.
		return moduleProviderMap.get(type);
	}
	
	public IMacroService getMacroService() {
		return macroService;
	}
	public void setMacroService(IMacroService macroService) {
		this.macroService = macroService;
	}
	@Override
	public void registerExporter(ExtendExporter exporter) {
		// A null exporter is ignored.
		if(exporter!=null)
			ExtendExportResources.addExporter(exporter);
	}

	public IChartService getChartService() {
		return chartService;
	}

	public void setChartService(IChartService chartService) {
		this.chartService = chartService;
	}
	@Override
	public void registerPortlet(String portletType, Class<? extends AbstractPortlet> portletClass) {
		PortletFactory.registerPortlet(portletType,portletClass);
	}
	public IFramework getFramework() {
		return framework;
	}
	public void setFramework(IFramework framework) {
		this.framework = framework;
	}
	public boolean getShowSubMenuStyleOption() {
		// Needs config, which exists only after activate ran with a framework set.
		return config.getShowSubMenuStyleOption();
	}
	public IUploadImageService getUploadImageService() {
		return uploadImageService;
	}
	public void setUploadImageService(IUploadImageService uploadImageService) {
		this.uploadImageService = uploadImageService;
	}
	/**
	 * Kept in registration order, and the same reference can be added more than once.
	 */
	private List<IPageExtResourceReference> pageExtReferenceReferences = new ArrayList<IPageExtResourceReference>();
	
	public void addPageExtReferenceReference(IPageExtResourceReference extRef) {
		pageExtReferenceReferences.add(extRef);
	}
	public List<IPageExtResourceReference> getPageExtReferenceReferences(){
		// Returns the list itself, so callers see later additions and can change it.
		return this.pageExtReferenceReferences;
	}
	
	
}

package quararix.oltp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogTreeModule;
import quararix.config.SystemConfigService;
import quararix.freequery.report.IReportListener;
import quararix.repository.IDAOModule;
import quararix.state.IStateModule;
import quararix.usermanager.IUserManagerModule;
import quararix.usermanager.UserManagerModule;
import quararix.util.CommonUtil;

/**
 * Stand-in for the host's free query module: the members that the module calls. The host hands it
 * its state and DAO modules through the setters.
 */
public class FreeQueryModule {

	private static final FreeQueryModule instance = new FreeQueryModule();

	private final List<IReportListener> reportListeners = new ArrayList<IReportListener>();
	private final FreeQueryConfiguration configuration = new FreeQueryConfiguration();
	private final CompositeModule compositeModule = new CompositeModule();
	private IStateModule stateModule;
	private IDAOModule daoModule;

	public static FreeQueryModule getInstance() {
		return instance;
	}

	public IStateModule getStateModule() {
		return stateModule;
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	public IDAOModule getDaoModule() {
		return daoModule;
	}

	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	public IUserManagerModule getUserManagerModule() {
		return UserManagerModule.getInstance();
	}

	public ICatalogTreeModule getCatalogTreeModule() {
		return CatalogTreeModule.getInstance();
	}

	public SystemConfigService getSystemConfigService() {
		return SystemConfigService.getInstance();
	}

	/** The listeners told of every report run and export; the list is the registry itself. */
	public List<IReportListener> getReportListeners() {
		return reportListeners;
	}

	public FreeQueryConfiguration getConfiguration() {
		return configuration;
	}

	public CompositeModule getCompositeModule() {
		return compositeModule;
	}

	/** The locale of the current user's request. */
	public Locale getUserLocale() {
		return CommonUtil.getInstance().getUserLocale(stateModule.getRequest());
	}
}

package quararix.managereport;

import quararix.state.IStateModule;

/**
 * Stand-in for the host's metric report module: the members that the module calls. The host hands
 * it its state module through the setter.
 */
public class ManageReportModule {

	private static final ManageReportModule instance = new ManageReportModule();

	private IStateModule stateModule;

	public static ManageReportModule getInstance() {
		return instance;
	}

	public IStateModule getStateModule() {
		return stateModule;
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}
}

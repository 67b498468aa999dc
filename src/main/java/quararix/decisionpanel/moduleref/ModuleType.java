package quararix.decisionpanel.moduleref;

/**
 * The modules that can register an IDPModule provider with the decision panel.
 */
public enum ModuleType {
	/**
	 * The key a provider registers under; OLAP is the only module.
	 */
	OLAP
}

package quararix.framework;

/**
 * Stand-in for the host's marker of modules that are handed the framework.
 */
public interface IFrameworkAware {

	void setFramework(IFramework framework);
}

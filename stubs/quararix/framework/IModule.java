package quararix.framework;

/**
 * Stand-in for the host's module contract: the framework activates each module once its
 * collaborators are set.
 */
public interface IModule {

	void activate();
}

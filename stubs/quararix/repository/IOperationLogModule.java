package quararix.repository;

/**
 * Stand-in for the host's operation log module; the module only hands it on.
 */
public interface IOperationLogModule {
}

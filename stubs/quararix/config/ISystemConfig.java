package quararix.config;

/**
 * Stand-in for the host's system setting: one row of t_systemconfig.
 */
public interface ISystemConfig {

	String getValue();
}

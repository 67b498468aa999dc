package quararix.macro;

/**
 * Stand-in for the host macro engine's macro module. The module only passes it on.
 */
public interface IMacroModule {
}

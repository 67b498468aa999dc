package quararix.macro;

/**
 * Stand-in for the host macro engine's macro guide: the members that the module calls.
 */
public interface IMacroGuide {

	/** The guide's XML text. */
	String getContent();
}

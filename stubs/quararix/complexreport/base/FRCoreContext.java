package quararix.complexreport.base;

import org.apache.log4j.Logger;

/**
 * Stand-in for the host free report engine's context: the members that the module calls.
 */
public class FRCoreContext {

	private static final Logger log = Logger.getLogger(FRCoreContext.class);

	/** Writes the exception to the application log. */
	public static void log(Exception e) {
		log.error(e.getMessage(), e);
	}
}

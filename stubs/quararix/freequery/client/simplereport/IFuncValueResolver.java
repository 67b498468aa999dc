package quararix.freequery.client.simplereport;

/**
 * Stand-in for the host's resolver of the functions in a report's header and tail texts.
 */
public interface IFuncValueResolver {

	String resolve(String funcName, String params);
}

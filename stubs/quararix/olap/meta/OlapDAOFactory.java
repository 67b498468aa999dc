package quararix.olap.meta;

/**
 * Stand-in for the host OLAP engine's DAO factory: the members that the module calls.
 */
public class OlapDAOFactory {

	private static final OlapParameterDAO olapParameterDAO = new OlapParameterDAO();

	public static OlapParameterDAO getOlapParameterDAO() {
		return olapParameterDAO;
	}
}

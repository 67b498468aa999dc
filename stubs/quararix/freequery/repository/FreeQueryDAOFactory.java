package quararix.freequery.repository;

/**
 * Stand-in for the host's registry of free query stores.
 */
public class FreeQueryDAOFactory {

	private static final BusinessViewDAO businessViewDAO = new BusinessViewDAO();
	private static final ParameterDAO parameterDAO = new ParameterDAO();

	public static BusinessViewDAO getBusinessViewDAO() {
		return businessViewDAO;
	}

	public static ParameterDAO getParameterDAO() {
		return parameterDAO;
	}
}

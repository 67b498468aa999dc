package quararix.freequery.client.parameter;

import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.freequery.repository.Parameter;

/**
 * Stand-in for the host's parameter service, which loads the free-query engine's parameters from
 * the database.
 */
public class ParamService {

	private static final ParamService instance = new ParamService();

	public static ParamService getInstance() {
		return instance;
	}

	/** The stored parameter of that id, or null. */
	public Parameter getParamById(String id) {
		return (Parameter) FreeQueryDAOFactory.getParameterDAO().load(id);
	}
}

package quararix.freequery.repository;

/**
 * Stand-in for the host's store of business view parameters.
 */
public class ParameterDAO {

	public Object load(String id) {
		throw new UnsupportedOperationException("ParameterDAO.load");
	}
}

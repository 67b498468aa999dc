package quararix.freequery.repository;

/**
 * Stand-in for the host's business view store, which the module reaches through FreeQueryDAOFactory.
 */
public class BusinessViewDAO {

	public Object load(String id) {
		throw new UnsupportedOperationException("BusinessViewDAO.load");
	}
}

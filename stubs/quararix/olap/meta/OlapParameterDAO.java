package quararix.olap.meta;

/**
 * Stand-in for the host OLAP engine's store of OLAP parameters. The OLAP metadata belongs to the
 * OLAP engine, which is not rebuilt.
 */
public class OlapParameterDAO {

	public OlapParameter load(String id) {
		throw new UnsupportedOperationException("OlapParameterDAO.load");
	}
}

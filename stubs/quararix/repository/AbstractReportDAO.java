package quararix.repository;

import java.io.Serializable;

/**
 * Stand-in for the host's base DAO of report resources.
 */
public abstract class AbstractReportDAO<T, ID extends Serializable> extends AbstractDAO<T, ID> {

	public AbstractReportDAO(IDAOModule daoModule) {
		super(daoModule);
	}
}

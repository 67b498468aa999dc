package quararix.freequery.metadata;

import quararix.freequery.repository.IField;

/**
 * Stand-in for the host's output field of a business view: a column of the view's SQL, which its
 * name labels.
 */
public class BusinessViewOutputFieldBO extends AbstractFieldBO implements IField {

	private final String id;
	private final String aggregateMethod;
	private final String orderby;

	public BusinessViewOutputFieldBO(String id, String name, String alias, String dataFormat, String aggregateMethod,
			String orderby) {
		super(name, alias, dataFormat);
		this.id = id;
		this.aggregateMethod = aggregateMethod;
		this.orderby = orderby;
	}

	public String getId() {
		return id;
	}

	public String getAggregateMethod() {
		return aggregateMethod;
	}

	public String getOrderby() {
		return orderby;
	}
}

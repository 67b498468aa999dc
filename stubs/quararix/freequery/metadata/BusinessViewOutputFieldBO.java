package quararix.freequery.metadata;

import quararix.freequery.repository.IField;

/**
 * Stand-in for the host's output field of a business view: the members that the module calls.
 */
public class BusinessViewOutputFieldBO implements IField {

	private String id;
	private String name;
	private String alias;
	private String aggregateMethod;
	private String orderby;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getAggregateMethod() {
		return aggregateMethod;
	}

	public String getOrderby() {
		return orderby;
	}
}

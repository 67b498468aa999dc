package quararix.freequery.metadata;

import java.util.ArrayList;
import java.util.List;

import quararix.freequery.util.QueryRelationType;

/**
 * Stand-in for the host's query model of a business view: the members that the module calls.
 */
public class SQLQuery {

	private final List<String> selectFields = new ArrayList<String>();
	private boolean distinct;
	private QueryRelationType queryRelation;

	public void createSelectField(String field) {
		selectFields.add(field);
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public void setQueryRelation(QueryRelationType queryRelation) {
		this.queryRelation = queryRelation;
	}
}

/*
 * Holds an OLAP cube's id, name, description and alias as plain fields behind the ICube accessors.
 * There are no checks and no persistence mapping, so every value, null included, is kept exactly
 * as given.
 */
package quararix.decisionpanel.parameter;

/**
 * The identity and labels of an OLAP cube, copied onto a page parameter.
 */
public class Cube implements ICube {
	private String id;
	private String name;
	private String desc;
	private String alias;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}
}

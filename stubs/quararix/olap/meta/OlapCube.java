package quararix.olap.meta;

/**
 * Stand-in for the host OLAP engine's cube.
 */
public class OlapCube {

	private String id;
	private String name;
	private String alias;
	private String desc;
	private OlapDataSource dataSource;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public OlapDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(OlapDataSource dataSource) {
		this.dataSource = dataSource;
	}
}

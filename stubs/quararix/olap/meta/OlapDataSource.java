package quararix.olap.meta;

/**
 * Stand-in for the host OLAP engine's data source of a cube.
 */
public class OlapDataSource {

	private String alias;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}

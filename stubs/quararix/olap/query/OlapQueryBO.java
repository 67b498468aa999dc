package quararix.olap.query;

import quararix.olap.meta.OlapCube;

/**
 * Stand-in for the host OLAP engine's open query: the report it runs, its cube and its MDX text.
 */
public class OlapQueryBO {

	private String id;
	private String alias;
	private OlapCube cube;
	private String mdx;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public OlapCube getCube() {
		return cube;
	}

	public void setCube(OlapCube cube) {
		this.cube = cube;
	}

	public String getMdx() {
		return mdx;
	}

	public void setMdx(String mdx) {
		this.mdx = mdx;
	}
}

package quararix.complexreport.report;

/**
 * Stand-in for the host free report engine's column of a data set, named by its data set.
 */
public class DSColumn {

	private String dsName;

	public String getDSName() {
		return dsName;
	}

	public void setDSName(String dsName) {
		this.dsName = dsName;
	}
}

/*
 * Defines what a page-level parameter must offer: a query value built as a ParamValue, its
 * ParamType, and display settings such as type, width and title visibility. It also carries a
 * standby type and value, the owning cube, page and report ids, an OLAP type, and a separate value
 * and display value pair read through getPvalue and getPdisplayValue.
 */
package quararix.decisionpanel.parameter;

import quararix.freequery.expression.ParamValue;
import quararix.freequery.util.ParamExprType;
import quararix.param.ParamType;

public interface IOutputPageParameter {
	public ParamValue getParamValue();

	public ParamType getParamType();

	/**
	 * Takes the value and its display text together, so one call sets both.
	 */
	public void setValue(String value, String displayValue);

	public String getDisplayType();

	public void setDisplayType(String displayType);

	public int getDisplayWidth();

	public void setDisplayWidth(int displayWidth);

	public boolean isNoTitle();

	public void setNoTitle(boolean noTitle);

	public ParamExprType getStandbyType();

	public void setStandbyType(ParamExprType standbyType);

	public String getStandbyValue();

	public void setStandbyValue(String standbyValue);

	public ICube getCube();

	public void setCube(ICube cube);

	public String getPageId();

	public void setPageId(String pageId);

	public String getPdisplayValue();

	public void setPdisplayValue(String pdisplayValue);

	public String getPvalue();

	public void setPvalue(String pvalue);

	public String getOlapType();

	public void setOlapType(String olapType);

	public String getReportId();

	public void setReportId(String reportId);

	public String getName();
	
	public String getId();
	
	public String getAlias();

}

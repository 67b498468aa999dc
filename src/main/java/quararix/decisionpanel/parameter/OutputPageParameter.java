/*
 * Extends the repository Parameter with page settings and turns the page value pvalue into a typed
 * ParamValue for queries. getParamValue picks the kind of value by getType(): a quoted string or
 * multi value, a number, a date built with the data source's driver type, or the raw text.
 * setValue writes the same pair into the inherited value and display value and into pvalue and
 * pdisplayValue, keeping both in step, while getParamValue reads only pvalue. The standby
 * accessors delegate to the inherited getStandBy and setStandBy methods and hold no state here.
 */
package quararix.decisionpanel.parameter;

import quararix.QuararixException;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.expression.DateValue;
import quararix.freequery.expression.MultiValue;
import quararix.freequery.expression.NumValue;
import quararix.freequery.expression.ParamValue;
import quararix.freequery.expression.StrValue;
import quararix.freequery.repository.Parameter;
import quararix.freequery.util.ParamExprType;
import quararix.net.sf.json.JSONObject;
import quararix.param.ParamType;
import quararix.util.DBType;
import quararix.util.StringUtil;
import quararix.util.ValueType;

public class OutputPageParameter extends Parameter implements IOutputPageParameter{

	/**
	 * Private, so code outside the class cannot create a parameter without a page id.
	 */
	private OutputPageParameter() {
		super();
	}

	public OutputPageParameter(String pageId) {
		super();
		this.pageId = pageId;
	}

	public ParamValue getParamValue() {
		ParamValue pv = null;
		// With no pvalue the result is null, except for a STRING parameter whose component
		// definition JSON has noNull set to "true" in any case, which gets the empty SQL literal
		// ''.
		if (StringUtil.isNullOrEmpty(getPvalue())) {

			if (ValueType.STRING.equals(this.getType())) {
				JSONObject json = new JSONObject(this.getComponentDefine());
				if (json.has("noNull") && "true".equalsIgnoreCase(json.getString("noNull"))) {
					pv = new StrValue("''");
				}
			}

			return pv;
		}
		// Past the early return pvalue is non-empty, and the branch depends only on the
		// parameter's type.
		switch (getType()) {
		case STRING:
			if (StringUtil.isNullOrEmpty(getPvalue())) {
				throw new QuararixException(FreeQueryErrorCode.REPORT_STRING_PARAM_NO_VALUE);
			}
			// MultiValue receives the raw pvalue and the type and does its own splitting.
			if (this.isMultSelect()) {
				pv = new MultiValue(getPvalue(), this.getType());
			} else {
				// A value that is already one quoted literal after trimming is used as is; any other
				// is wrapped with its quotes doubled, so abc becomes 'abc' and O'Neil 'O''Neil'.
				if (this.getPvalue().trim().matches("'([^']|'')*'")) {
					pv = new StrValue(this.getPvalue());
				} else {
					pv = new StrValue("'" + this.getPvalue().replace("'", "''") + "'");
				}
			}
			break;
		case INTEGER:
		case DOUBLE:
			if (StringUtil.isNullOrEmpty(getPvalue())) {
				throw new QuararixException(FreeQueryErrorCode.REPORT_NUMBER_PARAM_NO_VALUE);
			}
			if (this.isMultSelect()) {
				pv = new MultiValue(getPvalue(), this.getType());
			} else {
				// The text is read as a double whatever the type, so "12" becomes 12.0 with type
				// INTEGER; "12a" raises PARAM_TYPE_ERROR with detail "INTEGER:12a".
				try {
					pv = new NumValue(Double.valueOf(getPvalue()), getType());
				} catch (NumberFormatException e) {
					throw new QuararixException(FreeQueryErrorCode.PARAM_TYPE_ERROR).setDetail(getType().name() + ":"
							+ getPvalue());
				}
			}
			break;

		case DATE:
		case TIME:
		case DATETIME:
			// Date formatting depends on the driver type, so a data source must be set before a
			// date parameter is evaluated.
			DBType dbType = this.getDataSource().getDriverType();
			pv = new DateValue(this.getPvalue(), this.getType(), dbType);
			break;
		default:
			// Any other type passes pvalue through with no quoting.
			pv = new StrValue(this.getPvalue());
		}
		return pv;
	}

	public ParamType getParamType() {
		return ParamType.PAGE;
	}

	/**
	 * Both the inherited value fields and the page copies are written, so code reading either pair
	 * sees the same value.
	 */
	public void setValue(String value, String displayValue) {
		this.setValue(value);
		this.setDisplayValue(displayValue);
		this.setPvalue(value);
		this.setPdisplayValue(displayValue);
	}

	private ICube cube;
	private String displayType;
	private int displayWidth;
	private boolean noTitle;
	private ParamExprType standbyType;
	private String standbyValue;

	/**
	 * Page-side copy of the value; getParamValue builds its result from this field only, not from
	 * the inherited value.
	 */
	private String pvalue;
	private String pdisplayValue;
	private String pageId;
	private String olapType;
	private String reportId;

	private static final long serialVersionUID = 1L;

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public boolean isNoTitle() {
		return noTitle;
	}

	public void setNoTitle(boolean noTitle) {
		this.noTitle = noTitle;
	}

	/**
	 * Standby type and value live in the inherited Parameter fields; these spellings only adapt
	 * the interface names.
	 */
	public ParamExprType getStandbyType() {
		return getStandByType();
	}

	public void setStandbyType(ParamExprType standbyType) {
		setStandByType(standbyType);
	}

	public String getStandbyValue() {
		return getStandByValue();
	}

	public void setStandbyValue(String standbyValue) {
		setStandByValue(standbyValue);
	}

	public ICube getCube() {
		return cube;
	}

	public void setCube(ICube cube) {
		this.cube = cube;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPdisplayValue() {
		return pdisplayValue;
	}

	public void setPdisplayValue(String pdisplayValue) {
		this.pdisplayValue = pdisplayValue;
	}

	public String getPvalue() {
		return pvalue;
	}

	public void setPvalue(String pvalue) {
		this.pvalue = pvalue;
	}

	public String getOlapType() {
		return olapType;
	}

	public void setOlapType(String olapType) {
		this.olapType = olapType;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * Drop size fields are not part of IOutputPageParameter and are reached only through this
	 * class.
	 */
	private int dropWidth;
	public int getDropWidth() {
		return dropWidth;
	}

	public void setDropWidth(int dropWidth) {
		this.dropWidth = dropWidth;
	}

	public int getDropHeight() {
		return dropHeight;
	}

	public void setDropHeight(int dropHeight) {
		this.dropHeight = dropHeight;
	}

	private int dropHeight;

}

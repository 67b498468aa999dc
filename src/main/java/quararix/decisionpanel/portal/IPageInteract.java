/*
 * Editable resource describing an interaction between two reports on a page. It names a source
 * report and column, a target report and open mode, and a trigger condition and value. It also
 * holds source and target types, an only-head setting, and a condition kept both as text and as
 * HTML.
 */
package quararix.decisionpanel.portal;

import quararix.repository.IEditableResource;

public interface IPageInteract extends IEditableResource {

	String getSrcReport();
	void setSrcReport(String srcReport);
	String getColumnName();
	void setColumnName(String columnName);
	String getTarReport();
	void setTarReport(String tarReport);
	String getOpenMode();
	void setOpenMode(String openMode);
	String getTriggerCondition();
	void setTriggerCondition(String triggerCondition);
	String getTriggerValue();
	void setTriggerValue(String triggerValue);
	String getOnlyHead();
	void setOnlyHead(String onlyHead);
	String getSrcType();
	void setSrcType(String srcType);
	String getTarType();
	void setTarType(String tarType);
	String getCondition();
	void setCondition(String condition);
	String getConditionHtml();
	void setConditionHtml(String conditionHtml);

}

/*
 * Persistent interaction rule that links a source report and column to a target report, with open
 * mode, trigger condition and value, type fields and a condition kept both as plain text and as
 * HTML. A single named query lists every interaction, and PageInteractDAO deletes an interaction
 * with its rows keyed by interaction id. Equality and hashing use the id alone, so an id must be
 * set before instances go into sets or maps.
 */
package quararix.decisionpanel.portal.repository;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Type;

import quararix.decisionpanel.portal.IPageInteract;
import quararix.util.JSONFields;

@Entity
@Table(name = "t_dp_pageinteract")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
@JSONFields(fields = {"id", "name", "alias","desc", "srcReport", "columnName","tarReport", "openMode", "triggerCondition",
		              "triggerValue","onlyHead", "srcType", "tarType","condition","conditionHtml"})
@NamedQueries({
		@NamedQuery(name = "PageInteract.getAll", query = "from PageInteract")
})
public class PageInteract implements IPageInteract {
	private String id;
	private String name;
	private String alias;
	private String desc;
	
	// Source and target are each held as a report reference plus a type string, and the column
	// name ties the trigger to a column of the source.
	private String srcReport;
	private String columnName;
	private String tarReport;
	private String openMode;
	private String triggerCondition;
	private String triggerValue;
	// onlyHead is a string column, not a boolean, so its values are whatever callers store.
	private String onlyHead;
	private String srcType;
	private String tarType;
	private String condition;
    private String conditionHtml;
	private List<ParameterMapping> parameterMapping;

	// id.hashCode() throws if the id is unset, so ids must be assigned before hashing.
	public int hashCode(){
		return id.hashCode();
	}

	// Compares the other object's id with this one's id; the other's id must be non-null, and a
	// non-PageInteract argument gives false.
	public boolean equals(Object obj){
		if(obj instanceof PageInteract){
			return ((PageInteract)obj).getId().equals(id);
		}

		return false;
	}

	@Override
	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	@Column(name = "c_name")
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	@Column(name = "c_alias")
	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	@Column(name = "c_desc")
	public String getDesc() {
		return desc;
	}

	@Override
	public void setDesc(String desc) {
		this.desc = desc;
	}


	@Override
	@Column(name = "c_srcreport")
	public String getSrcReport() {
		return srcReport;
	}

	@Override
	public void setSrcReport(String srcReport) {
		this.srcReport = srcReport;
	}

	@Override
	@Column(name = "c_columnname")
	public String getColumnName() {
		return columnName;
	}

	@Override
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	@Override
	@Column(name = "c_tarreport")
	public String getTarReport() {
		return tarReport;
	}

	@Override
	public void setTarReport(String tarReport) {
		this.tarReport = tarReport;
	}

	@Override
	@Column(name = "c_openmode")
	public String getOpenMode() {
		return openMode;
	}

	@Override
	public void setOpenMode(String openMode) {
		this.openMode = openMode;
	}

	@Override
	@Column(name = "c_triggercondition")
	public String getTriggerCondition() {
		return triggerCondition;
	}

	@Override
	public void setTriggerCondition(String triggerCondition) {
		this.triggerCondition = triggerCondition;
	}

	@Override
	@Column(name = "c_triggervalue")
	public String getTriggerValue() {
		return triggerValue;
	}

	@Override
	public void setTriggerValue(String triggerValue) {
		this.triggerValue = triggerValue;
	}

	@Override
	@Column(name = "c_onlyhead")
	public String getOnlyHead() {
		return onlyHead;
	}

	@Override
	public void setOnlyHead(String onlyHead) {
		this.onlyHead = onlyHead;
	}

	@Override
	@Column(name = "c_srctype")
	public String getSrcType() {
		return srcType;
	}

	@Override
	public void setSrcType(String srcType) {
		this.srcType = srcType;
	}

	@Override
	@Column(name = "c_tartype")
	public String getTarType() {
		return tarType;
	}

	@Override
	public void setTarType(String tarType) {
		this.tarType = tarType;
	}

	// Both condition forms use StringClobType so long expressions fit in a large text column.
	@Override
	@Type(type = "quararix.repository.StringClobType")
	@Column(name = "c_condition")
	public String getCondition() {
		return condition;
	}

	@Override
	public void setCondition(String condition) {
		this.condition = condition;
	}

	@Override
	@Type(type = "quararix.repository.StringClobType")
	@Column(name = "c_conditionhtml")
	public String getConditionHtml() {
		return conditionHtml;
	}

	@Override
	public void setConditionHtml(String conditionHtml) {
		this.conditionHtml = conditionHtml;
	}
}

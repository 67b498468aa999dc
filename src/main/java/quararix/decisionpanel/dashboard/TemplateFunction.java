/*
 * Evaluates a small set of named template formulas to strings for the current user and for the
 * dashboard set through setCurrentReport. execute picks the first keyword that the trimmed,
 * lower-cased formula starts with, so trailing text such as empty parentheses is ignored for
 * keywords that take no argument. The report field must be set before currentreportname or
 * getparamvalue is evaluated, since both read it.
 */
package quararix.decisionpanel.dashboard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import quararix.freequery.expression.function.GetUserProperty;
import quararix.freequery.report.ReportParameterBO;
import quararix.oltp.FreeQueryModule;
import quararix.user.IDepartment;
import quararix.user.IUser;
import quararix.util.StringUtil;

public class TemplateFunction {
	DashboardBO report;
	
	public void setCurrentReport(DashboardBO report){ //必须调用
		this.report=report;
	}
	public String execute(String formula){
		IUser currentUser = FreeQueryModule.getInstance().getStateModule().getCurrentUser();
		String oldFormula = formula.trim();
		// Matching uses the trimmed lower-case text; oldFormula is trimmed the same way and keeps
		// the original case for extracting arguments.
		formula = formula.trim().toLowerCase();
		
		if( formula.startsWith("currentuserid") ){
			return currentUser.getId();
		}
		else if( formula.startsWith("currentuseralias") ){
			return currentUser.getAlias();
		}
		else if( formula.startsWith("currentusername") ){
			return currentUser.getName();
		}
		else if( formula.startsWith("currentreportname") ){
			if ( StringUtil.isNullOrEmpty( report.getAlias() ) ){
				return StringUtil.getLanguageValue("Newinstrumentanalysis");//"新建仪表盘分析";
			}
			else {
				return report.getAlias();
			}
		}
		else if( formula.startsWith("currentusergroupname") ){
			// Takes the first department returned; null when the user has none.
			List<? extends IDepartment> groups = FreeQueryModule.getInstance().getUserManagerModule().getAllDepartmentsOfUser(currentUser.getId());
			if( groups == null || groups.size() < 1 ){
				return null;
			}
			else{
				return groups.get(0).getName();
			}
		}
		else if( formula.startsWith("getuserproperty") ){
			int start = formula.indexOf("(");
			int end = formula.indexOf(")");
			// Indices found in the lower-cased text are applied to oldFormula, which has the same
			// positions. The +2 and -1 skip one character after '(' and one before ')', so
			// getUserProperty('dept') yields dept. Any failure while evaluating the property
			// returns null.
			String propName = oldFormula.substring(start+2, end - 1);
			GetUserProperty fn = new GetUserProperty();
			fn.setPropName(propName);
			try{
				fn.execute();
				return fn.getResult().getSqlStr();
			}catch (Exception e){
				return null;
			}
		}
		else if( formula.startsWith("currentuserdepartments") ){
			List<? extends IDepartment> departmentList = FreeQueryModule.getInstance().getUserManagerModule().
			getDepartmentsOfUser(currentUser.getId());
			String ids = "";
			// Joins ids with commas, so ids a and b give a,b; a user with no departments yields an
			// empty string.
			for( int i = 0 ; i < departmentList.size(); i++ ){
				ids = "".equals(ids)?departmentList.get(i).getId():ids+","+departmentList.get(i).getId();
			}
			return ids;
		}
		else if( formula.startsWith("currentuserdefaultdepartmentid") ){
			IDepartment department = FreeQueryModule.getInstance().getUserManagerModule().getDefaultDepartment(currentUser.getId());
			if (department != null) {
				return department.getId();
			}
			return null;
		}
		else if( formula.startsWith("currentuserdefaultdepartmentname") ){
			IDepartment department = FreeQueryModule.getInstance().getUserManagerModule().getDefaultDepartment(currentUser.getId());
			if (department != null) {
				return department.getName();
			}
			return null;
		}
		else if( formula.startsWith("currentuserdefaultdepartmentalias") ){
			IDepartment department = FreeQueryModule.getInstance().getUserManagerModule().getDefaultDepartment(currentUser.getId());
			if (department != null) {
				return department.getAlias();
			}
			return null;
		}
		else if( formula.startsWith("currenttime") ){
			// Month and day are not zero-padded, and the result ends with a space.
			return new SimpleDateFormat("yyyy-M-d HH:mm:ss ").format(Calendar.getInstance().getTime());		
		}
		else if( formula.startsWith("currentdate") ){
			return new SimpleDateFormat("yyyy-M-d ").format(Calendar.getInstance().getTime());
		}
		else if( formula.startsWith("getparamvalue") ){
			int start = formula.indexOf("(");
			int end = formula.indexOf(")");
			// The name is extracted the same way as in getuserproperty. The first report parameter
			// whose alias equals it exactly supplies its display value, or its raw value when that
			// is empty; null is returned when none matches.
			String paramName = oldFormula.substring(start+2, end - 1);
			String pid = "OutputParameter."+report.getBusinessViewId()+'.' + paramName;
			List<ReportParameterBO> reportParams = report.getAllParams();
			String displayValue = null;
			for(ReportParameterBO temp:reportParams){
				if(temp.getAlias().equals(paramName)){
					displayValue = temp.getDisplayValue();
					if(StringUtil.isNullOrEmpty(displayValue)){
						displayValue = temp.getValue();
					}
					break;
				}
			}
			return displayValue;
		}
		else {
			// Unrecognized formulas come back trimmed and lower-cased, not as written.
			return formula;
		}
	}

}

/*
 * Declares the calls the decision panel makes into a registered provider module to fill in its
 * page parameters. These calls cover candidate (standby) values, default values, related output
 * parameter ids, OLAP members read in slices, and parameter objects by id. The first seven methods
 * each take the page parameter together with the IParameterPanel it belongs to. Their values come
 * back as lists of string rows.
 */
package quararix.decisionpanel.moduleref;

import java.util.ArrayList;
import java.util.List;

import quararix.decisionpanel.parameter.OutputPageParameter;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;

/**
 * What another module (the OLAP module) provides to the decision panel through
 * registerModuleProvider: the values of page parameters bound to its reports.
 */
public interface IDPModule {

	ArrayList<ArrayList<String>> getParamStandbyValue(OutputPageParameter param, IParameterPanel panel);

	ArrayList<String> getParamDefaultValue(OutputPageParameter param, IParameterPanel panel);

	List<String> getRelatedOutputParameterIdList(OutputPageParameter param, IParameterPanel panel);

	ArrayList<ArrayList<String>> getOlapParamDefaultValue(OutputPageParameter param, IParameterPanel panel);

	/**
	 * The three OLAP member methods take from and count, so members are fetched one slice at a
	 * time, under a hierarchy id and a member or level name.
	 */
	List<List<String>> getOlapParamMemberChildren(OutputPageParameter param, IParameterPanel panel, String hierarchyId,
			String memberName, int from, int count);

	List<List<String>> getOlapParamHierarchyRootMembers(OutputPageParameter param, IParameterPanel panel,
			String hierarchyId, String levelName, int from, int count);

	List<List<String>> getOlapParamLevelMembers(OutputPageParameter param, IParameterPanel panel, String hierarchyId,
			String levelName, int from, int count);

	Object getPageParamObject(String paramId);

	Object getPageParamObject(String reportId, String paramId);

	List<IParameter> getParamsByReportId(String reportId);
}

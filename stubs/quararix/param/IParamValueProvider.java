package quararix.param;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's parameter value provider, which a parameter panel asks for the values of
 * its parameters: the members that the module's provider implements.
 */
public interface IParamValueProvider {

	void init(IParameterPanel parameterPanel);

	void close();

	ArrayList<ArrayList<String>> getParamRootValue(IParameter param);

	ArrayList<ArrayList<String>> getParamChildValue(IParameter param, String parentField, String parentId);

	ArrayList<ArrayList<String>> getParamStandbyValue(IParameter param);

	ArrayList<ArrayList<String>> getParamTreeStandByValue(IParameter param);

	ArrayList<String> getParamDefaultValue(IParameter param);

	void setParamCurrentValueFromDefaultValue(IParameter param);

	List<String> getRelatedOutputParameterIdList(IParameter param);

	ArrayList<ArrayList<String>> searchTreeParamValueByKeyword(IParameter param, String parentField, String keyword);

	ArrayList<ArrayList<String>> getOlapParamDefaultValue(IParameter param);

	ArrayList<ArrayList<String>> searchOlapParamValue(IParameter param, Object filter, int from, int size);

	List<List<String>> getOlapParamMemberChildren(IParameter param, String hierarchyId, String memberName, int from, int count);

	List<List<String>> getOlapParamHierarchyRootMembers(IParameter param, String hierarchyId, String levelName, int from, int count);

	List<List<String>> getOlapParamLevelMembers(IParameter param, String hierarchyId, String levelName, int from, int count);
}

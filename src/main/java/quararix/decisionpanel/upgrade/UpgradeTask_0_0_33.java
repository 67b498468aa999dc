/*
 * Rewrites each page's stored parameter settings from a semicolon-delimited "config" attribute
 * into an XML list of paramConfig elements. updatePageParamConfig walks every row of t_dp_page and
 * parses that attribute. For each dashlet on the page it gets the dashlet's parameters from
 * getParamsListByPortletId, which follows the dashlet content to a report or business view
 * definition. appendParamConfigs turns each matching public or hidden setting into XML entries,
 * sharing one per-page map so that a public name yields one PARAMGROUP entry per page. docToString
 * serializes the result, which is written back to the same row.
 */
package quararix.decisionpanel.upgrade;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import quararix.decisionpanel.parameter.PageParam;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.XmlUtility;

/**
 * 参数设置相关
 * 
 */
public class UpgradeTask_0_0_33 extends UpgradeTask {
	private static final Logger log = Logger
			.getLogger(UpgradeTask_0_0_33.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// Only SQLException is caught here, logged and reported as false; runtime errors from
			// XML parsing or string handling propagate to the caller.
			updatePageParamConfig(conn);
		} catch (SQLException e) {
			log.error("Error", e);
			return false;
		}
		return true;
	}

	/**
	 * Pages whose c_paramconfig is null or empty, or whose root has no config entries, keep their
	 * old value because the loop skips them before the update. The outer result set stays open
	 * while nested statements run on the same connection.
	 */
	private void updatePageParamConfig(Connection conn) throws SQLException {
		PreparedStatement prep1 = conn
				.prepareStatement("select c_id,c_paramconfig from t_dp_page");
		ResultSet rs = prep1.executeQuery();
		while (rs.next()) {
			String pageId = rs.getString(1);
			String stringConfig = rs.getString(2);
			if (null == stringConfig || stringConfig.equals("")) {
				continue;
			}

			// The new document is built fresh for each page and only gets its root at the end,
			// after every dashlet has added its entries.
			Document newDoc = XmlUtility.newDocument();
			Element paramConfigs = newDoc.createElement("paramConfigs");

			PreparedStatement prep = conn
					.prepareStatement("select c_id, c_type, c_content, c_pageid from t_dp_dashlet where c_pageid = ?");
			prep.setString(1, pageId);
			ResultSet rs2 = prep.executeQuery();
			// Keyed by parameter name and scoped to one page, so a public parameter shared by
			// several dashlets produces a single PARAMGROUP entry.
			Map<String, Boolean> groupParamMap = new HashMap<String, Boolean>();
			Document doc = XmlUtility.parse(stringConfig);
			Element node = doc.getDocumentElement();
			String config = node.getAttribute("config");
			if (null == config || config.equals("")) {
				// The dashlet query is already open at this point, so it must be closed before
				// skipping the page.
				closeDBObject(rs2, prep);
				continue;
			}
			// String.split drops trailing empty strings, so a config of only separators such as
			// ";;" gives a zero-length array, which the next check skips.
			String[] configList = config.split(";");
			if (configList.length < 1) {
				closeDBObject(rs2, prep);
				continue;
			}
			while (rs2.next()) {
				String dashletType = rs2.getString(2);
				// FOLDER and URL dashlets carry no parameters and contribute nothing.
				if (dashletType.equals("FOLDER") || dashletType.equals("URL")) {
					continue;
				}
				String content = rs2.getString(3);
				String dashletName = null;
				String portletId = null;
				doc = XmlUtility.parse(content);
				// For empty content, dashletName and portletId stay null, and the null portletId
				// is passed on to the lookup.
				if (!content.equals("")) {
					Element portlet = XmlUtility.getChildElementByTagName(
							doc.getDocumentElement(), "portlet");
					dashletName = portlet.getAttribute("name");
					// Keeps only the text after the last ">" and then drops the first space, e.g.
					// "Sales > Q1" becomes " Q1" and then "Q1"; with no ">", lastIndexOf gives -1,
					// so the whole name is kept.
					dashletName = dashletName.substring(dashletName
							.lastIndexOf(">") + 1);
					dashletName = dashletName.replaceFirst(" ", "");
					portletId = portlet.getAttribute("id");
				}
				List<PageParam> dashletParamList = getParamsListByPortletId(
						portletId, dashletType, conn);
				for (String oneParam : configList) {
					// The pipe is escaped because split takes a regex. Each entry needs at least
					// three fields, e.g. "region|public|false" gives name region, public true,
					// hidden false. Entries that are neither public nor hidden add nothing.
					String[] oldParam = oneParam.split("\\|");
					String oldName = oldParam[0];
					String isPublicS = oldParam[1];
					String isHiddenS = oldParam[2];
					boolean isPublic = isPublicS.equals("public");
					boolean isHidden = isHiddenS.equals("true");
					if (isPublic || isHidden) {
						appendParamConfigs(dashletParamList, groupParamMap,
								isPublic, isHidden, portletId, dashletName,
								newDoc, paramConfigs, oldName, dashletType);
					}
				}
			}
			rs2.close();
			prep.close();

			// The root is attached even when no entries were added, so such pages are rewritten
			// with an empty paramConfigs element.
			newDoc.appendChild(paramConfigs);
			String newStringConfig = docToString(newDoc);
			prep = conn
					.prepareStatement("update t_dp_page set c_paramconfig = ? where c_id = ?");
			prep.setString(1, newStringConfig);
			prep.setString(2, pageId);
			prep.addBatch();
			prep.executeBatch();
			prep.close();
		}
		rs.close();
		prep1.close();
	}

	/**
	 * Dashboard, SimpleReport and FreeReport content is read only to find a business view id,
	 * whose output-parameter elements become the list. MetricReport reads param elements from its
	 * own definition and leaves the view id null. Any other type, including OlapReport, returns an
	 * empty list.
	 */
	protected List<PageParam> getParamsListByPortletId(String portletId,
			String dashletType, Connection conn) throws SQLException {

		PreparedStatement prep = null;
		ResultSet rs = null;
		String businessViewId = null;
		List<PageParam> paramList = new ArrayList<PageParam>();

		// If several rows match, the text of the first dataSource element in the last row wins.
		if (dashletType.equals("Dashboard")) {
			prep = conn
					.prepareStatement("select c_chartid,c_content  from t_dp_chart where c_chartid = ?");
			prep.setString(1, portletId);
			rs = prep.executeQuery();
			while (rs.next()) {
				String content = rs.getString(2);
				Document doc = XmlUtility.parse(content);
				if (!content.equals("")) {
					businessViewId = XmlUtility.getTextContent(doc
							.getElementsByTagName("dataSource").item(0));
				}
			}
		} else if (dashletType.equals("SimpleReport")) {
			prep = conn
					.prepareStatement("select c_reportid, c_content from t_report where c_reportid = ?");
			prep.setString(1, portletId);
			rs = prep.executeQuery();
			while (rs.next()) {
				String content = rs.getString(2);
				Document doc = XmlUtility.parse(content);
				if (!content.equals("")) {
					// The business view id is the id attribute of the first businessview element.
					Element elem = (Element) doc.getElementsByTagName(
							"businessview").item(0);
					businessViewId = elem.getAttribute("id");
				}
			}
		} else if (dashletType.equals("MetricReport")) {
			prep = conn
					.prepareStatement("select c_reportid,c_content  from tr_report where c_reportid = ?");
			prep.setString(1, portletId);
			rs = prep.executeQuery();
			while (rs.next()) {
				String content = rs.getString(2);
				Document doc = XmlUtility.parse(content);
				Element node = doc.getDocumentElement();
				if (!content.equals("")) {
					NodeList paramConfigList = node
							.getElementsByTagName("param");
					for (int i = 0; i < paramConfigList.getLength(); i++) {
						// For MetricReport the id comes from refid, and the alias is stored as
						// written; appendParamConfigs uses both directly.
						PageParam pageParam = new PageParam();
						Element temp = (Element) paramConfigList.item(i);
						String name = temp.getAttribute("name");
						String alias = temp.getAttribute("alias");
						String id = temp.getAttribute("refid");
						pageParam.setId(id);
						pageParam.setName(name);
						pageParam.setAlias(alias);
						paramList.add(pageParam);
					}
				}
			}
		} else if (dashletType.equals("FreeReport")) {
			prep = conn
					.prepareStatement("select c_reportid,c_content  from tr_freereport where c_reportid = ?");
			prep.setString(1, portletId);
			rs = prep.executeQuery();
			while (rs.next()) {
				String content = rs.getString(2);
				Document doc = XmlUtility.parse(content);
				Element node = doc.getDocumentElement();
				if (!content.equals("")) {
					NodeList paramConfigList = node
							.getElementsByTagName("NameTableData");
					for (int i = 0; i < paramConfigList.getLength(); i++) {
						Element temp = (Element) paramConfigList.item(i);
						String name = temp.getAttribute("name");
						// Only the last NameTableData element counts, and only the part after its
						// last dot, e.g. "ds.view01" gives "view01".
						businessViewId = name.substring(name.lastIndexOf(".") + 1);
					}
				}
			}
		} else if (dashletType.equals("OlapReport")) {
		}
		// Closes the report query before prep and rs are reused for the business view lookup.
		if (null != rs)
			rs.close();
		if (null != prep)
			prep.close();
		if (null != businessViewId) {

			prep = conn
					.prepareStatement("select c_viewid,c_viewdefine  from t_bizview where c_viewid = ?");
			prep.setString(1, businessViewId);
			rs = prep.executeQuery();
			while (rs.next()) {
				String content = rs.getString(2);
				Document doc = XmlUtility.parse(content);
				Element node = doc.getDocumentElement();
				if (!content.equals("")) {
					NodeList paramConfigList = node
							.getElementsByTagName("output-parameter");
					for (int i = 0; i < paramConfigList.getLength(); i++) {
						PageParam pageParam = new PageParam();
						Element temp = (Element) paramConfigList.item(i);
						String id = temp.getAttribute("id");
						String name = temp.getAttribute("name");
						pageParam.setId(id);
						pageParam.setName(name);

						String alias = null;
						// The alias comes from the first paraminfo child's id. If that is missing
						// or empty, t_parameter is searched by name and the last matching
						// c_paramid wins; with no match the alias stays as it was.
						NodeList ids = temp
								.getElementsByTagName("paraminfo");
						Element paramInfo = (Element) ids.item(0);
						if (null != paramInfo) {
							alias = paramInfo.getAttribute("id");
						}
						if (null == alias || alias.equals("")) {
							PreparedStatement prep1 = conn
									.prepareStatement("select c_paramid, c_paramname from t_parameter  where c_paramname = ?");
							prep1.setString(1, name);
							ResultSet rsParam = prep1.executeQuery();
							while (rsParam.next()) {
								alias = rsParam.getString(1);
							}
							rsParam.close();
							prep1.close();
						}
						pageParam.setAlias(alias);
						paramList.add(pageParam);
					}
				}
			}
		}
		// When no business view was looked up, these refer to the statement already closed above,
		// and closing a closed JDBC object has no effect.
		if (null != rs)
			rs.close();
		if (null != prep)
			prep.close();
		return paramList;
	}

	/**
	 * Uses the default identity Transformer. On failure it prints the stack trace and returns
	 * whatever was written so far, possibly an empty string; a null document gives "".
	 */
	protected String docToString(Document doc) {
		if (null == doc)
			return "";
		StringWriter sw = new StringWriter();
		try {
			Transformer serializer = TransformerFactory.newInstance()
					.newTransformer();
			serializer.transform(new DOMSource(doc), new StreamResult(sw));
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		return sw.toString();
	}

	/**
	 * Handles only list entries whose name equals oldName. For a public parameter, the first match
	 * on the page also emits a PARAMGROUP entry: its id is the parameter alias (the parameter id
	 * for MetricReport) and its alias is the bare name. Every match then emits a PARAM entry tied
	 * to the dashlet. For example, public "region" on dashlet "Q1" gives a group entry with alias
	 * region and a param entry with alias Q1.region.
	 */
	protected void appendParamConfigs(
			List<PageParam> dashletParamList,
			Map<String, Boolean> groupParamMap, boolean isPublic,
			boolean isHidden, String dashletId, String dashletName,
			Document newDoc, Element paramConfigs, String oldName, String dashletType)
			throws DOMException, SQLException {

		for (PageParam param : dashletParamList) {
			PageParam bean = new PageParam();
			String paramId = param.getId();
			String paramName = param.getName();
			if (!paramName.equals(oldName)) {
				continue;
			}
			if (isPublic && null == groupParamMap.get(paramName)) {
				bean.setId(param.getAlias());
				if (dashletType.equals("MetricReport")) {
					bean.setId(paramId);
				}
				bean.setAlias(paramName);
				bean.setHidden(isHidden);
				bean.setPublic2(isPublic);
				bean.setType("PARAMGROUP");
				bean.setName(paramName);
				Element el = newDoc.createElement("paramConfig");
				bean.appendToXmlElement(el);
				paramConfigs.appendChild(el);
				groupParamMap.put(paramName, true);
			}
			// The same bean is reused after the group entry, so every field written for the group
			// entry is overwritten here, and dashletId is set only on PARAM entries.
			bean.setId(paramId);
			bean.setAlias(dashletName + "." + paramName);
			if (dashletType.equals("MetricReport")) {
				// MetricReport entries use the report's own alias after the dashlet name instead
				// of the parameter name.
				bean.setAlias(dashletName + "." + param.getAlias());
			}
			bean.setHidden(isHidden);
			bean.setDashletId(dashletId);
			bean.setPublic2(isPublic);
			bean.setType("PARAM");
			bean.setName(paramName);
			Element el = newDoc.createElement("paramConfig");
			bean.appendToXmlElement(el);
			paramConfigs.appendChild(el);
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.34";
	}

}

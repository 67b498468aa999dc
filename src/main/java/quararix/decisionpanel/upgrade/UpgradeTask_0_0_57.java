/*
 * Splits every dashboard page that has child nodes into a folder plus a page, first under
 * OLD_PUBLIC_PAGES and then under each SELF_OLD_PAGES_ node. updateSubPage walks a subtree depth
 * first and finishes all descendants before the node itself. For a PAGE node with children, it
 * inserts a new folder that takes over the page's name, parent, permissions and order, and moves
 * the children into it. The page then either moves into that folder as its last entry, if it has
 * dashlets, or is deleted. Device visibility flags read from t_dp_page are carried into the
 * folder's c_extended JSON.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.net.sf.json.JSONObject;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

public class UpgradeTask_0_0_57 extends UpgradeTask {
	private static final Logger LOG = Logger
			.getLogger(UpgradeTask_0_0_57.class);

	/**
	 * Any exception, including a JSON parse error, is logged and turned into false; nodes already
	 * split are not undone here.
	 */
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			updateSubPage(conn, "OLD_PUBLIC_PAGES", "DEFAULT_TREENODE", true);
			//显示在self_?下面的在 旧版仪表板下
			updateSelfSubPage(conn);
			return true;
		} catch (Exception e) {
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to "
					+ getNewVersion() + " fail.", e);
			return false;
		}
	}

	//显示在self_?下面的在 旧版仪表板下
	protected void updateSelfSubPage(Connection conn) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Ids are gathered and the cursor closed before any node is processed, so no result set
		// stays open during the updates.
		List<String> subPageList = new ArrayList<String>();
		try{
			ps = conn.prepareStatement("select c_resid from t_restree where c_resid like 'SELF_OLD_PAGES_%' and c_restype='SELF_TREENODE'");
			rs = ps.executeQuery();
			while(rs.next()){
				subPageList.add(rs.getString(1));
			}
		}finally{
			try{
				rs.close();
			}catch(Exception e){}
			try{
				ps.close();
			}catch(Exception e){}
		}
		for(String pageId : subPageList){
			updateSubPage(conn, pageId, "SELF_TREENODE", false);
		}
	}
	
	/**
	 * type is the c_restype of pageId, and isPublic picks the restype of new folders; children are
	 * visited with their own restype and the caller's isPublic.
	 */
	protected void updateSubPage(Connection conn, String pageId, String type, boolean isPublic) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		List<String[]> subPageList = new ArrayList<String[]>();
		try{
			ps = conn.prepareStatement("select c_resid,c_restype from t_restree where c_pid = ? ");
	  		ps.setString(1, pageId);
	  		rs = ps.executeQuery();
	  		while(rs.next()){
	  			String[] info = new String[2];
	  			info[0] = rs.getString(1);
	  			info[1] = rs.getString(2);
	  			subPageList.add(info);
	  		}
	  		rs.close();
	  		ps.close();
		}finally{
			try{
				rs.close();
			}catch(Exception e){}
			try{
				ps.close();
			}catch(Exception e){}
    	}
  		
  		// Post-order: descendants are split first, so any folder created for a child page is
  		// already in place when this node's children are moved.
  		for(String[] info : subPageList){
  			updateSubPage(conn, info[0], info[1], isPublic);
  		}
  		
  		// Only PAGE nodes with at least one child are split; leaves and non-page nodes are only
  		// traversed.
  		if(subPageList.size() > 0 && type.equals("PAGE")){
  			try{
	  			String extended = "";
	  			String oldPageExtended = "";
	  			// All three flags default to true and turn false only when t_dp_page has a
	  			// non-empty c_extended lacking the quoted key; for example, text with "pc" and
	  			// "ipad" but no "iphone" yields true, true, false.
	  			boolean isShowOnPc = true;
	  			boolean isShowOnPad = true;
	  			boolean isShowOnPhone = true;
  				ps = conn.prepareStatement("select c_extended from t_dp_page where c_id=?");
		  		ps.setString(1, pageId);
		  		rs = ps.executeQuery();
		  		if(rs.next()){
		  			// oldPageExtended keeps the t_dp_page text for the page itself, in case the
		  			// page survives below.
		  			extended = oldPageExtended = rs.getString(1);
		  			if(!StringUtil.isNullOrEmpty(extended)){
			  			isShowOnPc = extended.indexOf("\"pc\"") != -1;
			  			isShowOnPad = extended.indexOf("\"ipad\"") != -1;
			  			isShowOnPhone = extended.indexOf("\"iphone\"") != -1;
		  			}
			  	}
		  		rs.close();
		  		ps.close();
		  		
		  		JSONObject obj = null;
		  		ps = conn.prepareStatement("select c_extended from t_restree where c_resid=?");
		  		ps.setString(1, pageId);
		  		rs = ps.executeQuery();
		  		if(rs.next()){
		  			// With no t_restree row, extended still holds the t_dp_page text read above.
		  			extended = rs.getString(1);
		  		}
		  		rs.close();
		  		ps.close();
		  		
		  		// Text not starting with { is dropped and a fresh object is used instead.
		  		if(!StringUtil.isNullOrEmpty(extended) && extended.startsWith("{")){
		  			obj = new JSONObject(extended);
		  		}else{
		  			obj = new JSONObject();
		  		}
		  		obj.put("showOnPC", isShowOnPc);
		  		obj.put("showOnPad", isShowOnPad);
		  		obj.put("showOnPhone", isShowOnPhone);
		  		// hasChild is stored as the string "true", not as a JSON boolean; a kept page
		  		// later gets "false".
		  		obj.put("hasChild", "true");
		  		extended = obj.toString();
	  			//把叶子结点insert到子
		  		String newId = UUIDGenerator.generate();
	  			// The folder copies name, alias, description, parent, permissions and order from
	  			// the page, so it appears where the page was; its restype depends on isPublic.
	  			ps = conn.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_resdesc, c_pid,  c_restype, c_perm, c_order, c_extended , c_created, c_lastmodified) " +
		  					" select ?, c_resname , c_resalias , c_resdesc , c_pid , ? , c_perm , c_order , ?, ? , ? from t_restree where c_resid=?");
	  			ps.setString(1, newId);
	  			ps.setString(2, isPublic ? "DEFAULT_TREENODE" : "SELF_TREENODE");
	  			ps.setString(3, extended);
		  		ps.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
		  		ps.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
		  		ps.setString(6, pageId);
		  		ps.executeUpdate();
		  		ps.close();
		  		
  				//父节点的c_pid改成子节点的值
		  		ps = conn.prepareStatement("update t_restree set c_pid=? where c_pid=?");
		  		ps.setString(1, newId);
		  		ps.setString(2, pageId);
		  		ps.executeUpdate();
		  		ps.close();
		  		
		  		//旧结点的c_order改为最大，在最后显示
		  		//获取旧结点下的直接的组件数
		  		int dashletCount = 0;
		  		// The dashlet count on the page decides whether the page is kept or deleted.
		  		ps = conn.prepareStatement("select count(1) as t from t_dp_dashlet where c_pageid = ?");
		  		ps.setString(1, pageId);
		  		rs = ps.executeQuery();
				if(rs.next()){
					dashletCount = rs.getInt(1);
				}
		  		rs.close();
		  		ps.close();
				//如果该组件下的组件数大于0，将旧结点的c_extended改成原来子结点的值
				if(dashletCount > 0){
			  		extended = oldPageExtended;
			  		if(!StringUtil.isNullOrEmpty(extended) && extended.startsWith("{")){
			  			obj = new JSONObject(extended);
			  			if(obj.has("customImage") && StringUtil.equals(obj.getString("customImage"), "PAGE.gif")){
			  				obj.put("customImage", "PAGE.gif");
			  			}
			  		}else{
			  			obj = new JSONObject();
			  		}
			  		obj.put("hasChild", "false");
			  		extended = obj.toString();
			  		
			  		// Order 9999 places the page after its former children inside the new folder.
			  		ps = conn.prepareStatement("update t_restree set c_order = 9999, c_pid = ?,c_extended = ? where c_resid=?");
			  		ps.setString(1, newId);
			  		ps.setString(2, extended);
			  		ps.setString(3, pageId);
			  		ps.executeUpdate();
			  		ps.close();
				}else{
					// A page without dashlets is removed; its children were already moved to the
					// folder.
					ps = conn.prepareStatement("delete from t_restree where c_resid=?");
			  		ps.setString(1, pageId);
			  		ps.executeUpdate();
			  		ps.close();
				}
	  		}finally{
	  			try{
					rs.close();
				}catch(Exception e){}
				try{
					ps.close();
				}catch(Exception e){}
	    	}
  		}
	}

	public String getNewVersion() {
		return "0.0.58";
	}
}

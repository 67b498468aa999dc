/*
 * Reorganizes the resource tree for a newer dashboard layout. When any row has PUBLIC_PAGES as its
 * parent, it creates an OLD_PUBLIC_PAGES node under DEFAULT_TREENODE and moves those children into
 * it. It then links that node to every publish theme whose group list is exactly DEPARTMENT,
 * creating such a theme if none exists. Next, for each root SELF_PAGES node with children, it
 * makes sure a root SELF_<user> directory exists, adds a SELF_OLD_PAGES_<user> node under it and
 * moves the old children there. Finally it renames and reparents the CUSTOM_PORTALMANAGER
 * function.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import quararix.repository.StringClobType;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

public class UpgradeTask_0_0_56 extends UpgradeTask {
	private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_56.class);

	/**
	 * Permission XML template for personal directories; the literal text userid is replaced with
	 * the user's id before each insert, so the directory for user u1 gets user="u1".
	 */
	String selfPerm = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Permissions inherited=\"true\" user=\"userid\" version=\"1.0\"/>";
	
	public boolean doUpgrade(Connection conn, DBType type) {
    	PreparedStatement prep = null;
    	PreparedStatement prep2 = null;
    	Statement st = null;
    	ResultSet rs = null;
    	
		try {
			st = conn.createStatement();

			boolean hasPublicPage = false;
			// Counts children of PUBLIC_PAGES; with none, the whole public-page move and theme
			// linking below is skipped.
			rs = st.executeQuery("select count(1) from t_restree where c_pid='PUBLIC_PAGES'");
			if(rs.next()){
				hasPublicPage = rs.getInt(1) > 0;
			}
			rs.close();
		
			if( hasPublicPage ){
				//显示在发布到子节点：公告目录下的所有页面显示在发布目录:旧版仪表盘
				prep = conn.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_resdesc, c_pid, c_restype, c_perm,c_order, c_created, c_lastmodified) select 'OLD_PUBLIC_PAGES', ? , ? , ? , 'DEFAULT_TREENODE' , 'DEFAULT_TREENODE' , c_perm , 0 , ? , ? from t_restree where c_resid='PUBLIC_PAGES'");
				// The insert-select copies c_perm from the PUBLIC_PAGES row, so the new node gets
				// the same permissions; if that row itself is absent, nothing is inserted.
				prep.setString(1, getProperty("OldDashboard"));
				prep.setString(2, getProperty("OldDashboard"));
				prep.setString(3, getProperty("OldDashboard"));
				prep.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
				prep.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
				prep.executeUpdate();
				prep.close();
				// Runs after the insert so the new parent exists before the children point at it.
				prep = conn.prepareStatement("update t_restree set c_pid='OLD_PUBLIC_PAGES' where c_pid = 'PUBLIC_PAGES'");
				prep.executeUpdate();
				prep.close();
				prep = null;
				
				Set< String > publishThemeIds = new HashSet< String >();
				
				//PUBLISHED_PAGES节点对应的主题
				prep2 = conn.prepareStatement("select c_id,c_groupids from t_publish_theme where c_groupids is not null");
				rs = prep2.executeQuery();
				boolean found = false;
				while(rs.next()){
					String id = rs.getString(1);
					String gids = rs.getString(2);
					
					// Only an exact DEPARTMENT value counts; themes listing other or additional
					// groups are not linked.
					if( "DEPARTMENT".equals(gids) ){
						publishThemeIds.add(id);
						found=true;
					}
				}
				
				// With no qualifying theme, one is created for DEPARTMENT with a tree node under
				// PC_PUBLISH_THEMES, so the set ends up holding just this id.
				if( !found ){
					//创建一个新的发布  并且显示OLD_PUBLIC_PAGES下面的节点
					String publishThemeId = "PUBLISH.T." + UUIDGenerator.generate();
					String themeName  = getProperty("Therootgroup");
					prep = conn.prepareStatement("insert into t_publish_theme(c_id, c_name, c_description, c_groupids) values (?,?,?,?)");
					prep.setString(1, publishThemeId);
					prep.setString(2, themeName);
					prep.setString(3, "");
					
					new StringClobType().nullSafeSet(prep, "DEPARTMENT", 4);
					prep.executeUpdate();
					prep.close();
					prep=null;
					//PC_PUBLISH_THEMES节点下
					String pcRootId = "PC_PUBLISH_THEMES";
					String restype="PUBLISH_THEME";
					String sql = "insert into t_restree(c_resid,c_resname,c_resalias,c_pid,c_restype,c_order,c_perm,c_resdesc,c_created,c_lastmodified) values(?,?,?,?,?,?,?,?,?,?)";
					prep = conn.prepareStatement(sql);
					prep.setString(1, publishThemeId);
					prep.setString(2, themeName);
					prep.setString(3, themeName);
					prep.setString(4, pcRootId);
					prep.setString(5, restype);
					prep.setInt(6, 10000);
					prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />");
					prep.setString(8, themeName);
					prep.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
					prep.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
					prep.executeUpdate();
					prep.close();
					prep=null;
					
					publishThemeIds.add(publishThemeId);
				}
				rs.close();
				prep2.close();
				
				prep = conn.prepareStatement("insert into t_publish_catalog(c_id,c_catid,c_themeid) values (?,?,?)");
				// One catalog row per collected theme, each with its own generated id, all sent as
				// a single batch.
				for(String publishThemeId : publishThemeIds){
					prep.setString(1,"PUBLISH.C." + UUIDGenerator.generate());
					prep.setString(2, "OLD_PUBLIC_PAGES");
					prep.setString(3, publishThemeId);
					prep.addBatch();
				}
				prep.executeBatch();
				prep.close();
				prep = null;
				
			
			}
			
			//个人页面提升到根目录
			rs = st.executeQuery("select a.c_resid from t_restree a where a.c_restype='SELF_PAGES' and a.c_pid is null "+
					" and exists (select 1 from t_restree b where a.c_resid = b.c_pid)");
			// Ids of root-level SELF_PAGES nodes that have at least one child; this part runs
			// whether or not public pages existed.
			List<String> selfPageIdList = new ArrayList<String>();
			
			while(rs.next()){
				selfPageIdList.add(rs.getString(1));
			}
			rs.close();
			
			prep = conn.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_resdesc,  c_restype, c_perm,c_order, c_created, c_lastmodified) values ( ?, ? , ? , ? ,  'SELF_TREENODE' , ? , 0 , ? , ? )");
			prep2 = conn.prepareStatement("select c_resid from t_restree where c_resid = ?");
			for(String pageId : selfPageIdList){
				// Cuts off the 10-character SELFPAGES_ prefix: SELFPAGES_u1 gives u1, whose
				// directory id is SELF_u1; an id shorter than the prefix throws
				// StringIndexOutOfBoundsException, which the SQLException handler does not catch.
				String userId = pageId.substring("SELFPAGES_".length());
				prep2.setString(1, "SELF_"+userId);
				rs = prep2.executeQuery();
				// The root directory is inserted only when no row with that id exists, so an
				// existing SELF_ directory is kept unchanged.
				if( !rs.next() ){
					prep.setString(1, "SELF_"+userId);
					prep.setString(2, getProperty("Personaldirectory"));
					prep.setString(3, getProperty("Personaldirectory"));
					prep.setString(4, getProperty("Personaldirectory"));
					prep.setString(5, StringUtil.replace(selfPerm, "userid", userId));
					prep.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));
					prep.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));
					prep.executeUpdate();
				}
				rs.close();
			}
			prep2.close();
			prep.close();
				
			//显示在self_?下面的在 旧版仪表板下
			prep = conn.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_resdesc,  c_restype, c_perm,c_order, c_pid, c_created, c_lastmodified) values ( ?, ? , ? , ? ,  'SELF_TREENODE' , ? , 0 , ?, ? , ? )");
			prep2 = conn.prepareStatement("update t_restree set c_pid=? where c_pid = ?");
			// Second pass over the same ids: each SELF_OLD_PAGES_ node goes under SELF_<user>,
			// which the first pass made sure exists, and then every child of the old SELFPAGES_
			// node is moved under it.
			for(String pageId : selfPageIdList){
				String userId = pageId.substring("SELFPAGES_".length());
				
				prep.setString(1, "SELF_OLD_PAGES_"+userId);
				prep.setString(2, getProperty("OldDashboard"));
				prep.setString(3, getProperty("OldDashboard"));
				prep.setString(4, getProperty("OldDashboard"));
				prep.setString(5, StringUtil.replace(selfPerm, "userid", userId));
				prep.setString(6, "SELF_"+userId); 
				prep.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));
				prep.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
				prep.executeUpdate();
				
				prep2.setString(1, "SELF_OLD_PAGES_"+userId);
				prep2.setString(2, pageId);
				prep2.executeUpdate();
			}
			prep2.close();
			prep.close();
			
			// Moves the CUSTOM_PORTALMANAGER function under CUSTOM_DISPLAYCUSTOM and gives it the
			// Page property as name, alias and description.
			prep = conn.prepareStatement("update t_funclist set c_pfuncid='CUSTOM_DISPLAYCUSTOM',c_funcname=?,c_funcalias=?,c_funcdesc=? where c_funcid='CUSTOM_PORTALMANAGER'");
			prep.setString(1,getProperty("Page"));
			prep.setString(2,getProperty("Page"));
			prep.setString(3, getProperty("Page"));
			prep.executeUpdate();
			prep.close();
			
			st.close();
			return true;
		} catch (SQLException e) {
			// Any SQLException ends the task with false after logging the package and target
			// version; statements already executed are not undone by this method.
			LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to "
					+ getNewVersion() + " fail.", e);
			return false;
		} finally {
			// Each close is wrapped separately and its exception swallowed, so a resource that was
			// never opened or is already closed does not stop the others from closing.
			try {
				rs.close();
			} catch (Exception e) {
			}
	        try {
				st.close();
			} catch (Exception e) {
			}
			try {
				prep.close();
			} catch (Exception e) {
			}
			try {
				prep2.close();
			} catch (Exception e) {
			}
		}
    }

    public String getNewVersion()
    {
    	return "0.0.57";
    }
}

/*
 * Stores the ShowPCPageThemeSetting value from the loaded configuration in t_systemconfig under
 * the key SHOW_PC_PAGETHEME_SETTING. It counts the rows that already have that key, inserts a new
 * row when there are none and otherwise updates c_value, so running it twice leaves one row.
 * getNewVersion reports 0.0.53.
 */
package quararix.decisionpanel.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.config.BIConfigService;
import quararix.config.ConfigDataBean;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_52 extends UpgradeTask{
	private static final Logger LOGGER = Logger.getLogger(UpgradeTask_0_0_52.class);
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement preStat = null;
		ResultSet rs = null;
		try{
		    BIConfigService config = BIConfigService.getInstance();
		    ConfigDataBean configDataBean = config.loadConfig(null);
		    String pcPageThemeSettingValue=configDataBean.getShowPCPageThemeSetting();
			String key="SHOW_PC_PAGETHEME_SETTING";			
	        // 查询是否存在对应的数据库记录，防止重复插入数据
			String querySql="select count(*) from t_systemconfig where c_key=?";
	        preStat=conn.prepareStatement(querySql);
	        preStat.setString(1, key);
	        rs=preStat.executeQuery();
	        int count=0;
	        while(rs.next()){
	        	// count(*) returns a single row; the value is read as a string and parsed into an
	        	// int.
	        	count=Integer.parseInt(rs.getString(1));
	        }	
	        // The result set and query statement are closed and set to null here so that the
	        // finally block does not close them again and preStat can hold the insert or update
	        // statement.
	        rs.close();
	        rs=null;
	        preStat.close();
	        preStat=null;
		    if(count==0){
				// 如果没有记录则插入一条语句
				String insertSql="insert into t_systemconfig values(?,?,?)";
				preStat=conn.prepareStatement(insertSql);
				preStat.setString(1, key);			
				preStat.setString(2, pcPageThemeSettingValue);
				preStat.setString(3, null);
				preStat.executeUpdate();				
		    }else{			
		    	// 已有记录则更新其值
		        String updateSql="update t_systemconfig set c_value=? where c_key=?";
		        preStat=conn.prepareStatement(updateSql);
		        preStat.setString(1, pcPageThemeSettingValue);
		        preStat.setString(2, key);
		        preStat.executeUpdate();
		    } 		    
		}catch(Exception e){
			LOGGER.error("UpgradeTask_0_0_52 upgrade failed", e);
			return false;
		}finally{
			
			// 释放对象
			try{
			   if(rs!=null){
					rs.close();
			   }
			   if(preStat!=null){
					preStat.close();
			   }
			}catch(SQLException e){
				e.printStackTrace();
			}
		}
		return true;
	}

	public String getNewVersion() {
		return "0.0.53";
	}
	
	

}

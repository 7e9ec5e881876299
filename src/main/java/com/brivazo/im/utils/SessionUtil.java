/*
 * Builds session-name strings for chats from two parties' IDs. Both IDs are ordered by
 * String.compareTo before being joined with "_", so either side computes the same name.
 * Shop-related sessions carry an extra "SHOP_" segment, and in the ById variants the logged-in
 * user from DataModel supplies one side. Errors are printed and give null.
 */
package com.brivazo.im.utils;

import android.text.TextUtils;

import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.BaseUser;

/**
 * 生成会话ID
 */
public class SessionUtil {

	public static String getSession(BaseUser user1, BaseUser user2) {
		String sessionName = null;
		try{
			
			// Type 1 is checked before type 3, so a pair of a type-1 and a type-3 user gets a shop
			// session, not the system one; a null user throws here and gives null.
			if(1 == user1.getType() || 1 == user2.getType() ){
				//user or shop 用户和小二之间的聊天
				sessionName = "USER-SESSION_"+"SHOP_"+getSessionContent(user1, user2);
			}else if(3 == user1.getType() || 3 == user2.getType()) {
				//系统推送会话
				sessionName = "SYS-SESSION_PUSH_im_sys_push_uid";
			}else {
				// User IDs "u2" and "u1" give "USER-SESSION_u1_u2" in either argument order.
				sessionName = "USER-SESSION_"+getSessionContent(user1, user2);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
        
        return sessionName;
	}
	
	/**
     * 根据我自己的id和对方的id获取session
     * @param userId
     * @return
     */
    public static String getSessionByUserId(String userId){
        String sessionName = null;
        try{
            
            String myId = "";
            String userPre = "USER-SESSION_";
            // With no logged-in user, myId stays empty and the method returns null.
            if(DataModel.getInstance().getLoginUser() != null){
                // A type-1 login user chats as its shop, so its shop ID and the SHOP_ prefix are
                // used.
                if(1 == DataModel.getInstance().getLoginUser().getType()){
                    myId = DataModel.getInstance().getLoginUser().getShopId();
                    userPre = userPre + "SHOP_";
                }else {
                    myId = DataModel.getInstance().getLoginUser().getUserId();    
                }
                
            }
            if(!TextUtils.isEmpty(myId) && !TextUtils.isEmpty(userId)){
                String sessionSuffix = "";
                // Ordering is by string, not number: IDs "9" and "10" give "10_9", because "1"
                // sorts before "9".
                if(userId.compareTo(myId) < 0){
                    sessionSuffix = userId+"_"+myId;
                }else {
                    sessionSuffix = myId+"_"+userId;
                }
                sessionName = userPre+sessionSuffix;
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return sessionName;
    }
	
    /**
     * 根据我自己的id和对方的id获取session
     * @param shopId
     * @return
     */
    public static String getSessionByShopId(String shopId){
        String sessionName = null;
        try{
            
            String myId = "";
            if(DataModel.getInstance().getLoginUser() != null){
                if(1 == DataModel.getInstance().getLoginUser().getType()){
                    myId = DataModel.getInstance().getLoginUser().getShopId();
                }else {
                    myId = DataModel.getInstance().getLoginUser().getUserId();
                }
                
            }
            if(!TextUtils.isEmpty(myId) && !TextUtils.isEmpty(shopId)){
                String sessionSuffix = "";
                if(shopId.compareTo(myId) < 0){
                    sessionSuffix = shopId+"_"+myId;
                }else {
                    sessionSuffix = myId+"_"+shopId;
                }
                
                // The SHOP_ prefix is used whatever the login user's type, unlike in
                // getSessionByUserId.
                sessionName = "USER-SESSION_"+"SHOP_"+sessionSuffix;
                
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return sessionName;
    }
    
    private static String getSessionContent(BaseUser user1, BaseUser user2) {
        String sessionContent = null;
        try{
            
            if(user1 == null || user2 == null){
                return sessionContent;
            }
            String sessionId1 = "";
            String sessionId2 = "";
            // A party with a non-empty shop ID is identified by it; otherwise its user ID is used.
            if(TextUtils.isEmpty(user1.getShopId())){
                sessionId1 = user1.getUserId();
            }else {
                sessionId1 = user1.getShopId();
            }
            if(TextUtils.isEmpty(user2.getShopId())){
                sessionId2 = user2.getUserId();
            }else {
                sessionId2 = user2.getShopId();
            }
            // If either party has neither ID, null is returned.
            if(!TextUtils.isEmpty(sessionId1) && !TextUtils.isEmpty(sessionId2)){
                
                if(sessionId1.compareTo(sessionId2) < 0){
                    sessionContent = sessionId1+"_"+sessionId2;
                }else {
                    sessionContent = sessionId2+"_"+sessionId1;
                }
                
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
        }
        
        return sessionContent;
    }
}

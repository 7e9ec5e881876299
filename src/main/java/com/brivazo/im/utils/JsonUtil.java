/*
 * Converts IM message objects to and from the JSON text kept in each message's detail-info field.
 * The setJsonFrom* methods read typed fields and write a JSON string back into the same message.
 * The setMessageInfoFrom* methods build a typed message from a BaseMessage and fill it from that
 * string, so key names on both sides must match. Failures are printed and swallowed: writers leave
 * the message's detail info unset, and readers return null.
 */
package com.brivazo.im.utils;

import android.text.TextUtils;

import com.brivazo.im.entity.AudioMessage;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.entity.PushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

	public static void setJsonFromImageMessage(ImageMessage imageTemp){
		try{
			if(imageTemp != null){
				
				// A null url or path is stored as an empty string, so the reader's getString calls
				// always find both keys.
				String url = "";
				if(imageTemp.getUrl() != null){
					url = imageTemp.getUrl();
				}
				String path = "";
				if(imageTemp.getSavePath() != null){
					path = imageTemp.getSavePath();
				}
				 JSONObject jsonObject = new JSONObject();
	             jsonObject.put("url", url);
	             jsonObject.put("path", path);
	             String jsonStr = jsonObject.toString();
	             imageTemp.setMsgDetailInfo(jsonStr);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public static void setJsonFromAudioMessage( AudioMessage audioTemp){
		try{
			if( audioTemp != null){
				String path = "";
				if(audioTemp.getSavePath() != null){
					path = audioTemp.getSavePath();
				}
				
				// Play time is written as a JSON number and read back with getInt.
				int time = audioTemp.getPlayTime();
				
				 JSONObject jsonObject = new JSONObject();
	             jsonObject.put("path", path);
	             jsonObject.put("time", time);
	             String jsonStr = jsonObject.toString();
	             audioTemp.setMsgDetailInfo(jsonStr);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void setJsonFromSysPushMessage(PushMessage pushTemp){
		try{
			if(pushTemp != null){
				 // Push info, a String-to-Integer map, becomes an array of one-key objects: {a=1,
				 // b=2} gives [{"a":1},{"b":2}] in key-set order.
				 JSONArray jsonArray = new JSONArray();
				 // A null push-info map, or a null value unboxed below, throws here, and the catch
				 // leaves the message's detail info and content unset.
				 Set<String> keySet = pushTemp.getPushInfo().keySet();
				 
				 for(String key : keySet){
					 JSONObject jsonObject = new JSONObject();
					 int value = pushTemp.getPushInfo().get(key);
					 jsonObject.put(key, value);
					 jsonArray.put(jsonObject);
				 }
				 String jsonStr = jsonArray.toString();
				 pushTemp.setMsgDetailInfo(jsonStr);
				 // The same JSON is stored as both detail info and content.
				 pushTemp.setMsgContent(jsonStr);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static ImageMessage setMessageInfoFromImageJson(BaseMessage msgInfo){
        ImageMessage imageMsg = null;
        try{
            if(msgInfo != null){
            	// Null input or empty detail info returns null without building a message.
            	if (!TextUtils.isEmpty(msgInfo.getMsgDetailInfo())) {
            		imageMsg = new ImageMessage(msgInfo);
            		JSONObject jsonObject=new JSONObject(msgInfo.getMsgDetailInfo().toString());
            		// getString throws if a key is missing, and the catch turns that into a null
            		// result.
            		String url = jsonObject.getString("url");
            		String path = jsonObject.getString("path");
            		imageMsg.setUrl(url);
            		imageMsg.setSavePath(path);
				}
            }
            
        }catch(Exception ex){
            ex.printStackTrace(); 
            imageMsg = null;
        }
        return imageMsg;
    }
	
	public static AudioMessage setMessageInfoFromAudioJson(BaseMessage msgInfo){
		AudioMessage audioMsg = null;
        try{
            if(msgInfo != null){
                
            	if (!TextUtils.isEmpty(msgInfo.getMsgDetailInfo())) {
            		audioMsg = new AudioMessage(msgInfo);
                    JSONObject jsonObject=new JSONObject(msgInfo.getMsgDetailInfo());
                    String path = jsonObject.getString("path");
                    // A missing time throws and the method returns null, even though the path was
                    // read.
                    int time = jsonObject.getInt("time");
                    audioMsg.setSavePath(path);
                    audioMsg.setPlayTime(time);
				}
            }
            
        }catch(Exception ex){
            ex.printStackTrace();
            audioMsg = null;
        }
        return audioMsg;
	}
	
	public static PushMessage setMessageInfoFromPushMessage(BaseMessage msgInfo){
		PushMessage pushMessage = null;
		try{
			// Null input is not tested up front; it fails inside the try and gives null, like a
			// malformed array.
			pushMessage = new PushMessage(msgInfo);
			JSONArray jsonArray=new JSONArray(msgInfo.getMsgDetailInfo().toString());
			Map<String, Integer> pushInfo = new HashMap<String, Integer>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=(JSONObject)jsonArray.get(i);
				Iterator<?> itrs=jsonObject.keys();
				// Only the first key of each object is read, which matches the one-key objects the
				// writer produces.
				if(itrs.hasNext()){
					String key = (String)itrs.next();
					// A non-integer value such as 1.5 makes this cast throw, so the whole result
					// is null rather than a partial map.
					int value = (Integer)jsonObject.get(key);
					pushInfo.put(key, value);
				}
			}
			pushMessage.setPushInfo(pushInfo);
			
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		return pushMessage;
	}
	/**
	 * Parses a raw push JSON string the same way as setMessageInfoFromPushMessage, returning null
	 * for malformed input instead of a partial map.
	 */
	public static Map<String, Integer> getPushinfoByJson(String pushJson){
		Map<String, Integer> pushInfo = null;
		try{
			JSONArray jsonArray=new JSONArray(pushJson);
			pushInfo = new HashMap<String, Integer>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=(JSONObject)jsonArray.get(i);
				Iterator<?> itrs=jsonObject.keys();
				if(itrs.hasNext()){
					String key = (String)itrs.next();
					int value = (Integer)jsonObject.get(key);
					pushInfo.put(key, value);
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		return pushInfo;
	}
	public static BaseMessage getUnknownMsgFromServerJson(BaseMessage baseMsg){
        try{
            // Marks the given message with display type 100 in place and returns that same object;
            // a null argument throws here and yields null.
            baseMsg.setDisplayType(100);
        }catch(Exception ex){
            ex.printStackTrace();
            baseMsg = null;
        }
        return baseMsg;
    }
	public static BaseMessage setMessageInfoFromServerJson(BaseMessage serverMsg, String jsonContent){
        BaseMessage baseMsg=null;

        // A null or empty jsonContent returns null; otherwise the content is only tested, not
        // parsed, and a non-null serverMsg goes to getUnknownMsgFromServerJson.
        if(TextUtils.isEmpty(jsonContent)){
            return baseMsg;
        }

        try {
            if(serverMsg != null){
                baseMsg = getUnknownMsgFromServerJson(serverMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseMsg;
	}
	
}

/*
 * Lets the page post Android Intents onto the MGEvent bus. "sendNotification" posts an intent
 * named by the page and carrying a payload. "registerNotification" posts a fixed registration
 * intent carrying the event name. The posts are queued onto the UI thread, while success is sent
 * to the page immediately, before the post has necessarily run.
 */
package web.webplugins;

import android.content.Intent;

import com.ixronex.mgevent.MGEvent;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class GlobalNotificationPlugin extends MGBasePlugin{
	
	@Override
    public boolean execute(String action, JSONArray args,
            final CallbackContext callbackContext) throws JSONException {
		boolean ret = true;
        
		if (cordova.getActivity().isFinishing()) {
            return ret;
        }

		if (action.equals("sendNotification")) {
			// Needs an action name and a payload; the payload is stored under the prefix plus the
			// name, e.g. "login" gives the extra key "event_from_web_prefixlogin".
			if(args.length() > 1){
			    final Intent intent=new Intent();	
		        intent.setAction(args.getString(0));
		        intent.putExtra("event_from_web_prefix" +args.getString(0), args.get(1).toString());
		        cordova.getActivity().runOnUiThread(new Runnable() {
		            public void run() {
		                MGEvent.getBus().post(intent);
		            }
		        });
			
			   	sendCallbackContextSuccess(callbackContext);
			   	return ret;
			}
		} else if (action.equals("registerNotification") && args.length() > 0) {
	        final Intent intent = new Intent();
	        intent.setAction("event_register_web_event");
	        intent.putExtra("key_web_event_name", args.getString(0));
	        cordova.getActivity().runOnUiThread(new Runnable() {
	            public void run() {
	                MGEvent.getBus().post(intent);
	            }
	        });
	        sendCallbackContextSuccess(callbackContext);
            return ret;
		}
            
        // Reached for unknown actions and for sendNotification or registerNotification with too
        // few arguments.
        ret = false;
        return ret;
	}
	
}

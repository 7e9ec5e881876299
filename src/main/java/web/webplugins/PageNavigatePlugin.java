package web.webplugins;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The page's title bar and window actions: setTitle, setRightTitle and pushWindow. The host app's
 * subclass does them; here each is unknown to the page (false).
 */
public class PageNavigatePlugin extends MGBasePlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (cordova.getActivity().isFinishing()) {
			return true;
		}
		Intent intent = cordova.getActivity().getIntent();
		if ("setTitle".equals(action)) {
			return setTitle(args, intent);
		} else if ("setRightTitle".equals(action)) {
			return setRightTitle(args, intent);
		} else if ("pushWindow".equals(action)) {
			return pushWindow(args);
		}
		return false;
	}

	protected boolean setTitle(JSONArray args, Intent intent) {
		return false;
	}

	protected boolean setRightTitle(JSONArray args, Intent intent) {
		return false;
	}

	protected boolean pushWindow(JSONArray args) {
		return false;
	}
}

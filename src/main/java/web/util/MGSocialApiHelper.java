/*
 * Keeps one share popup reference. The two toShare overloads take the arguments of the popup's
 * link and item constructors, and dismissAll closes the popup only when it exists and is showing.
 */
package web.util;

import android.app.Activity;
import android.view.View;

public class MGSocialApiHelper {

	MGNoteSharePopWindow sharePopWindow;

	public void toShare(Activity activity, String title, String desc,
			String linkUrl, String imgUrl, View rootView) {
	}

	public void toShare(Activity activity, int type, String id, String imgUrl,
			String msg, View rootView) {
	}
	
	public void dismissAll() {
		if (sharePopWindow != null && sharePopWindow.isShowing()) {
			sharePopWindow.dismiss();
		}
	}

}

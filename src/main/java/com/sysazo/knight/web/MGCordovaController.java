/*
 * Loads pages into a Cordova web view inside MGWebViewActivity, adding app and screen details to
 * the user agent on every load. A name that is not an http or file address is resolved to a local
 * web-container file. If no file exists yet and the noUpdate preference is off, loading waits for
 * an update event, and requestAndload then loads the page. The url field carries the address
 * between these steps. The host must be an MGWebViewActivity, because the load paths cast to it to
 * show and hide progress.
 */
package com.sysazo.knight.web;

import android.app.Activity;
import android.content.Intent;

import com.ixronex.utils.MGInfo;
import com.ixronex.utils.ScreenTools;
import com.bellano.app.MGApp;
import com.brivazo.webcontainer4android.WebContainerInitializer;
import com.brivazo.webcontainer4android.core.manager.WebComponentManager;
import com.brivazo.webcontainer4android.core.mgevent.MGEvent;
import com.brivazo.webcontainer4android.core.mgevent.MGEventCenter;
import com.brivazo.webcontainer4android.core.mgevent.MGEventHandler;
import com.brivazo.webcontainer4android.core.mgevent.MGEventParam;

import org.apache.cordova.CordovaController;
import org.apache.cordova.CordovaPlugin;

public class MGCordovaController extends CordovaController {
	protected String url = "";
	private String app = "sysazo4android";

	public MGCordovaController(Activity activity) {
		super(activity);
	}

	@Override
	public void loadUrl(String url) {
		String ua = this.getUserAgentString();
		appView.getCordovaSettings().setUserAgentString(ua);
		this.url = url;
		// With noUpdate set, no update wait happens. A resolvable name is swapped for its local
		// path and loaded at once. A path of null or the text "null" keeps the name as given.
		if (preferences.getBoolean("noUpdate", false)) {

			if (!url.startsWith("http") && !url.startsWith("file")) {
				String path = WebComponentManager.getInstance(
						activity.getApplicationContext())
						.getWebContainerFilePath(url);
				if (path != null && !"null".equals(path)) this.url = path;
			}
			load();
		} else {
			needUpateH5();
		}
	}

	/**
	 * Returns the base user agent followed by slash-separated segments: the app tag, the install
	 * source, the version code, then the density dpi, the screen width and the density, each after
	 * its label.
	 */
	public String getUserAgentString() {
		String ua = appView.getCordovaSettings().getUserAgentString();
		ScreenTools tools = ScreenTools.instance(MGApp.sApp);
		return ua + "/" + app + "/" + MGInfo.getSource(activity) + "/" +

		MGInfo.getVersionCode(activity) + "/ScreenWidth="
				+ tools.getScreenDensityDpi() + "/ScreenWidthResolution="
				+ tools.getScreenWidth() + "/ScreenDensity="
				+ tools.getDensity(MGApp.sApp);
	}

	/**
	 * Calls the base loadUrl directly, so the user-agent refresh and the update check in the
	 * override are skipped.
	 */
	protected void reload() {
		super.loadUrl(url);
	}

	// / check if really need an update for h5 content
	private void needUpateH5() {
		String path = "";
		if (!url.startsWith("http") && !url.startsWith("file")) {
			path = WebComponentManager.getInstance(
					this.activity.getApplicationContext()).getWebContainerFilePath(url);
			if (path != null && !"null".equals(path)) this.url = path;
		}
		MGWebViewActivity activity = (MGWebViewActivity) this.activity;
		activity.showProgress();
		// Only an unresolved name gets here. The "00001", noUpdate and updateFail events are each
		// routed to requestAndload, and the progress shown above stays up until then.
		if (path == null || "null".equals(path)) {
			// check if webview container finishes with initialization.
			if (WebContainerInitializer.updated) {
				WebComponentManager.getInstance(this.activity)
						.getServerModuleList();
			}
			MGEventCenter.registEvent(new MGEvent("00001"), new MGEventHandler(this,
					"requestAndload"));
			MGEventCenter.registEvent(new MGEvent("noUpdate"), new MGEventHandler(this,
					"requestAndload"));
			MGEventCenter.registEvent(new MGEvent("updateFail"), new MGEventHandler(this,
					"requestAndload"));
		} else {
			// load from local file cache firstly
			load();
		}
	}

	/**
	 * Uses the base loadUrl to avoid re-entering the override, marks the address as current in the
	 * container and hides the progress.
	 */
	private void load() {
		super.loadUrl(url);
		WebComponentManager manager = WebComponentManager.getInstance(this.activity.getApplicationContext());
		manager.setCurrentUrl(url);
		MGWebViewActivity mgWebViewActivity = (MGWebViewActivity) activity;
		mgWebViewActivity.hideProgress();
	}

	/**
	 * Runs for whichever registered event arrives and resolves the name again, so a file brought
	 * in by the update is now found.
	 */
	public void requestAndload(MGEventParam param) {
		String path = WebComponentManager.getInstance(this.activity.getApplicationContext()).getWebContainerFilePath(url);
		if (path != null && !"null".equals(path)) url = path;
		super.loadUrl(url);
		WebComponentManager manager = WebComponentManager.getInstance(this.activity
				.getApplicationContext());
		manager.setCurrentUrl(url);

		// Unregister the events once one of them has been received.
		MGEventCenter.unRegisterEvent(new MGEvent("00001"), new MGEventHandler(
				this, "requestAndload"));
		MGEventCenter.unRegisterEvent(new MGEvent("noUpdate"),
				new MGEventHandler(this, "requestAndload"));
		MGEventCenter.unRegisterEvent(new MGEvent("updateFail"),
				new MGEventHandler(this, "requestAndload"));

	}

	@Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {

	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		// Records which plugin receives the result, and saves keepRunning before clearing it while
		// a plugin waits.
		activityResultCallback = command;
		activityResultKeepRunning = keepRunning;

		if (command != null)
			keepRunning = false;

		activity.startActivityForResult(intent, requestCode);
	}
}

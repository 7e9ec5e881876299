/*
 * Hosts the Cordova web view as a screen with a back button and a title taken from each finished
 * page. Its WebViewClient serves requests from several local sources before the network and
 * injects scripts into finished pages. The error overlay appears on load failures. Bus events let
 * it reload after login and forward registered native events into page JavaScript as Cordova
 * document events. Lifecycle, menu, saved-state and activity-result calls are passed on to the
 * controller. The camera and album results also go to the image plugin.
 */
package com.sysazo.knight.web;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import com.ixronex.image.ImageCaptureHelp;
import com.ixronex.image.ImageUtils;
import com.ixronex.utils.AMUtils;
import com.ixronex.utils.MGDebug;
import com.sysazo.knight.R;
import com.sysazo.knight.web.plugin.ImagePlugin;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.api.BaseApi;
import com.brivazo.debug.DebugUtil;
import com.brivazo.util.ThousandSunnyConfig;
import com.brivazo.webcontainer4android.core.manager.WebComponentManager;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class MGWebViewActivity extends KNBaseAct {
	MGCordovaController cordovaController = null;
	protected String url = "";
	/**
	 * Event names that pages registered; a bus event whose action matches one of them is fired
	 * into the page.
	 */
	private List<String> webEvents = new ArrayList<String>();
	SharedPreferences sharedPref;

	private View mErrorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read by the web view client for injection flags and the virtual host, so it is set
		// before anything else.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// createViews puts the web view into R.id.content, which exists only after setContentView;
		// init() is therefore called after the layout is set.
		cordovaController = new MGCordovaController(this) {
			@Override
			protected void createViews() {
				getRootViewGroup().addView((View) appView);
			}

		};
		cordovaController.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);

		mLeftBtn = (TextView) findViewById(R.id.left_btn);
		mRightBtn = (TextView) findViewById(R.id.btn_right);
		mTitleTxt = (TextView) findViewById(R.id.middle_text);
		setLeftBtnInfo(getResources().getString(R.string.back),
				R.drawable.left_arrow);

		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cordovaController.init();
		
		// The address comes from the "url" query parameter of a deep link, or else from the "url"
		// extra. With no extras the method returns before any load, so no client is installed.
		String url = null;
		Uri uri = getIntent().getData();
		if (uri != null) {
			url = uri.getQueryParameter("url");
		} else {
			if (getIntent().getExtras() == null) {
				return;
			}
			url = getIntent().getExtras().getString("url");
		}

		if (url != null) {
			// Only non-empty whitelisted addresses are rewritten through BaseApi.makeUrl; others
			// are loaded as given.
			if (!TextUtils.isEmpty(url) && Config.isUrlWhiteListed(url)) {
				url = BaseApi.getInstance().makeUrl(url, null, false);
			}
			cordovaController.loadUrl(url);

			CordovaWebViewClient cwvw = new CordovaWebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(CordovaWebView view,
						String url) {
					// Keeps the container's current address in step with navigation, which
					// injectScripts compares against.
					WebComponentManager.getInstance(
							MGWebViewActivity.this.getApplicationContext())
							.setCurrentUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(CordovaWebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(CordovaWebView view, String url) {
					super.onPageFinished(view, url);
					String mTitle = view.getTitle();
					MGWebViewActivity.this.setKNTitle(mTitle);
					// This injection runs only when the virtual host is off. cordova.android.js
					// goes only into whitelisted remote pages that are not container files, not
					// file URLs and not under the virtual host, and only while cordova_js_inject
					// is on (the default).
					if (!ThousandSunnyConfig.getInstance(view.getContext())
							.getBoolean("useVirtualHost")) {
						if (sharedPref.getBoolean("debug_js_inject", false)) {
							WebFileHandler.injectScriptFile(view, "js/debug.js");
						}
						String virtualHost = sharedPref.getString(
								"virtual_host",
								getString(R.string.pref_default_virtual_host));
						if (Config.isUrlWhiteListed(url)
								&& !WebComponentManager.getInstance(
										MGWebViewActivity.this)
										.isLoadFormComponent(url)
								&& !url.startsWith("file")
								&& !url.startsWith(virtualHost)
								&& sharedPref.getBoolean("cordova_js_inject",
										true)) {
							MGDebug.e("isUrlInjectListed");
							WebFileHandler.injectScriptFile(view, "js/cordova.android.js");
						}
					}

					WebComponentManager.getInstance(
							getApplicationContext()).setCurrentUrl(url);
				}

				// Tries each local resource source in turn before the network.
				@Override
				public WebResourceResponse shouldInterceptRequest(
						CordovaWebView view, String url) {
					// Sources are tried in this order: base cache, rewritten page HTML, virtual
					// host, then resource cache. A null result lets the WebView fetch the address
					// from the network itself.
					WebResourceResponse wrs = getBaseResource(view, url);

					if (wrs == null) {
						WebResourceResponse wrs0 = injectScripts(view, url);
						if (wrs0 != null) {
							wrs = wrs0;
						} else {
							WebResourceResponse wrs4VirtualHost = getResourceForVirtualHost(
									view, url);
							if (wrs4VirtualHost != null) {
								wrs = wrs4VirtualHost;
							} else {
								WebResourceResponse wrsResourceCache = ResourceCache(
										view, url);
								if (wrsResourceCache != null) {
									wrs = wrsResourceCache;
								} else {
									wrs = null;
								}
							}
						}

					}

					return wrs;

				}

				@Override
				public void onReceivedError(CordovaWebView view, int errorCode,
						String description, String failingUrl) {

					// Replaces the failed page with a blank document so only the error overlay is
					// visible.
					cordovaController.appView
							.loadData("  ", "text/html", "utf-8");
					if (cordovaController.getActivity() != null)
						showErrorView(cordovaController.getActivity(),
								(ViewGroup) view, failingUrl);
				}

			};

			cordovaController.appView.setWebViewClient(cwvw);
			WebComponentManager.updateXwalkConfigTerminal();
		}
	}

	/**
	 * Copies the stream into memory in 100-byte chunks until read reports end of stream, then
	 * closes it. For example, 250 bytes are copied as 100, 100 and 50.
	 */
	public byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		inStream.close();
		return in2b;
	}

	/**
	 * Creates the error text once and adds it to the web view at full size. Later failures only
	 * make the same view visible again.
	 */
	private void showErrorView(Activity activity, ViewGroup contentView,
			String failingUrl) {
		if (mErrorView == null) {
			TextView errorText = new TextView(activity);
			errorText.setText(R.string.base_dynamic_load_failed);
			errorText.setGravity(Gravity.CENTER);
			mErrorView = errorText;
			contentView.addView(mErrorView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mErrorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the error page.
	 */
	private void hideErrorView() {
		if (mErrorView != null && mErrorView.getVisibility() == View.VISIBLE) {
			mErrorView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		cordovaController.onPause();
	}

	// Handle the new intent
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		cordovaController.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		cordovaController.onResume();
		// The web view may have moved while paused, so its address is recorded as current again.
		WebComponentManager.getInstance(this.getApplicationContext())
				.setCurrentUrl(cordovaController.appView.getUrl());
	}

	@Override
	public void onDestroy() {
		// The controller is torn down before the activity's own teardown.
		cordovaController.onDestroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		cordovaController.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		cordovaController.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		cordovaController.onPrepareOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		cordovaController.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		cordovaController.onSaveInstanceState(outState);
	}

	public ViewGroup getRootViewGroup() {
		ViewGroup contentMain = (ViewGroup) findViewById(R.id.content);
		return contentMain;
	}

	// / subscribe
	@Override
	protected boolean needMGEvent() {
		return true;
	}

	@Subscribe
	public void onEvent(Intent intent) {
		// A login_success action hides the error view and reloads the last address. A register
		// action adds its name once. Any other action is checked against the registered names.
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			if (intent.getAction().equals("login_success")) {
				hideErrorView();
				this.cordovaController.reload();
			} else if (intent.getAction().equals("event_register_web_event")) {
				String webEventName = intent.getStringExtra("key_web_event_name");
				if (!webEvents.contains(webEventName)) {
					webEvents.add(webEventName);
				}
			} else if (!intent.getAction().equals("event_register_web_event")
					&& webEvents != null) {
				for (String ev : webEvents) {
					if (intent.getAction().equals(ev)
							&& intent
									.hasExtra("event_from_web_prefix"
											+ ev)) {
						// The extra is inserted unquoted, so it must be a JavaScript expression
						// such as JSON. Name "cart" with extra {"n":2} yields
						// javascript:cordova.fireDocumentEvent('cart',{"n":2}).
						String url = String
								.format("javascript:cordova.fireDocumentEvent('%s',%s)",
										ev,
										intent.getStringExtra("event_from_web_prefix"
												+ ev));
						cordovaController.appView.loadUrl(url);
					}
				}
			}
		}
	}

	/**
	 * Only when useBaseCache is on, and only for .js or .css paths with a mapping from
	 * getH5BaseResMap, the mapped file is read whole and served with its own MIME type. Any
	 * exception yields null.
	 */
	private WebResourceResponse getBaseResource(CordovaWebView view, String url) {
		WebResourceResponse wrsRes = null;
		try {
			if (ThousandSunnyConfig.getInstance(view.getContext()).getBoolean(
					"useBaseCache")) {
				Uri uri = Uri.parse(url);

				if (uri.getPath().endsWith(".js")
						|| uri.getPath().endsWith(".css")) {
					String assetsFileUrl = WebComponentManager.getInstance(
							view.getContext()).getH5BaseResMap(url);

					if (assetsFileUrl != null) {
						Uri assetsUri = Uri.parse(assetsFileUrl);
						CordovaResourceApi resourceApi = view
								.getResourceApi();
						CordovaResourceApi.OpenForReadResult read = resourceApi
								.openForRead(assetsUri, true);
						byte[] content = null;
						content = input2byte(read.inputStream);
						wrsRes = new WebResourceResponse(read.mimeType,
								"UTF-8", new ByteArrayInputStream(content));
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return wrsRes;
	}

	/**
	 * Only with the virtual host on, and only for the page currently recorded as the container's
	 * address, the page is read from its local path. It is rewritten by DebugUtil.injectScript and
	 * served as UTF-8 HTML. Any exception yields null.
	 */
	private WebResourceResponse injectScripts(CordovaWebView view, String url) {
		WebResourceResponse wrs = null;
		try {
			if (ThousandSunnyConfig.getInstance(view.getContext()).getBoolean(
					"useVirtualHost")) {
				// 只在本地文件下注入js文件，其他js文件注入url建立自己的一套机制啊
				String appUrl = WebComponentManager.getInstance(
						getApplicationContext()).getCurrentUrl();
				if (appUrl.equals(url)) {
					CordovaResourceApi resourceApi = view
							.getResourceApi();
					String finalUrl = DebugUtil.getInstance(view.getContext())
							.toLocalFilePath(url);
					Uri origUri = Uri.parse(finalUrl);
					CordovaResourceApi.OpenForReadResult read = resourceApi
							.openForRead(origUri, true,cordovaController.getUserAgentString());
					byte[] content = null;
					content = input2byte(read.inputStream);
					Log.e("h5 container", " mimeType = " + read.mimeType);

					String oldHtml = new String(content, "UTF-8");

					DebugUtil du = DebugUtil.getInstance(this);
					String newHtml = du.injectScript(oldHtml, finalUrl);

					wrs = new WebResourceResponse("text/html", "UTF-8",
							new ByteArrayInputStream(newHtml.getBytes("UTF-8")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return wrs;
	}

	private WebResourceResponse getResourceForVirtualHost(CordovaWebView view,
			String url) {
		if (ThousandSunnyConfig.getInstance(view.getContext()).getBoolean(
				"useVirtualHost")) {
			String rawPath = sharedPref.getString(
					"virtual_host_raw",
					getString(R.string.pref_default_virtual_host_raw)).replace(
							"@packageName", getPackageName());
			String virtualHost = sharedPref.getString("virtual_host", view
					.getContext().getString(R.string.pref_default_virtual_host));
			if (!rawPath.equals("") && url.startsWith(virtualHost)) {
				WebResourceResponse wrsVirtualHost = null;
				try {
					Uri virtualHostUri = Uri.parse(DebugUtil.getInstance(
							view.getContext()).toLocalFilePath(url));
					CordovaResourceApi resourceApi = view
							.getResourceApi();
					CordovaResourceApi.OpenForReadResult hostRead = resourceApi
							.openForRead(virtualHostUri, true);
					byte[] content = null;
					content = input2byte(hostRead.inputStream);
					wrsVirtualHost = new WebResourceResponse(hostRead.mimeType,
							"UTF-8", new ByteArrayInputStream(content));
					return wrsVirtualHost;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * For non-file .js and .css requests with useCache on, a cached entry is served with a MIME
	 * type chosen by extension. On a miss, null is returned, so this request goes to the network
	 * while a background thread stores the body.
	 */
	private WebResourceResponse ResourceCache(final CordovaWebView view,
			final String url) {
		WebResourceResponse wrsResourceCache = null;

		try {
			final ThousandSunnyConfig thousandSunnyConfig = ThousandSunnyConfig
					.getInstance(view.getContext());
			Uri uri = Uri.parse(url);
			String mimeType = "";

			if (uri.getScheme().equals("file")) {
				return null;

			}

			if (uri.getPath().endsWith(".js")
					|| uri.getPath().endsWith(".css")) {

				if (!thousandSunnyConfig.getBoolean("useCache")) {
					return null;
				}

				if (uri.getPath().endsWith(".js")) {
					mimeType = "application/x-javascript";
				} else if (uri.getPath().endsWith(".css")) {
					mimeType = "text/css";
				}

				final ACache mCache = ACache.get(MGWebViewActivity.this);

				if (mCache.getAsString(url) != null) {

					wrsResourceCache = new WebResourceResponse(mimeType,
							"UTF-8", new ByteArrayInputStream(
									mCache.getAsBinary(url)));
				} else {
					// Fetch in the background and cache for two days.
					new Thread() {
						@Override
						public void run() {
							try {

								CordovaResourceApi resourceApi = view
										.getResourceApi();
								Uri origUri = Uri.parse(url);
								CordovaResourceApi.OpenForReadResult read = resourceApi
										.openForRead(origUri, true);
								byte[] content = null;
								content = input2byte(read.inputStream);
								// The lifetime is given in seconds: 172800 is 48 × 3600.
								mCache.put(url, content, 172800);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return wrsResourceCache;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The controller sees every result first. The camera and album request codes are then also
		// handed to the image plugin, if it exists, and any error there is printed rather than
		// thrown.
		cordovaController.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == ImageCaptureHelp.REQUEST_CAMERA) {
			try {
				if (resultCode == RESULT_OK && ImagePlugin.instance != null) {
					// A camera capture is read from the shared temporary capture file, while an
					// album pick is resolved from the returned content URI.
					File imageFile = ImageUtils.getCaptureTempFile();
					ImagePlugin.instance.handleImageFile(imageFile
							.getAbsolutePath());
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else if (requestCode == ImageCaptureHelp.REQUEST_ALBUM) {
			try {
				if (requestCode == ImageCaptureHelp.REQUEST_ALBUM
						&& ImagePlugin.instance != null) {

					String path = AMUtils.getMediaFilePath(this, intent.getData());
					ImagePlugin.instance.handleImageFile(path);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

}

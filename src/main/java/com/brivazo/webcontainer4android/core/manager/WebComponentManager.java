package com.brivazo.webcontainer4android.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.bellano.api.UnpackUICallback;
import com.brivazo.util.FileService;
import com.brivazo.util.ThousandSunnyConfig;
import com.brivazo.utils.MGVegetaGlass;
import com.brivazo.vegetaglass.UploadCallBack;
import com.brivazo.webcontainer4android.MGWebCacheDownloader;
import com.brivazo.webcontainer4android.WebContainerInitializer;
import com.brivazo.webcontainer4android.core.WebComponentManagerInterface;
import com.brivazo.webcontainer4android.core.api.WebContainerApi;
import com.brivazo.webcontainer4android.core.asyn.Callback;
import com.brivazo.webcontainer4android.core.asyn.CallbackResult;
import com.brivazo.webcontainer4android.core.entity.CheckUpdateData;
import com.brivazo.webcontainer4android.core.entity.PostData;
import com.brivazo.webcontainer4android.core.entity.WebComponent;
import com.brivazo.webcontainer4android.core.entity.WebComponentUnzipResult;
import com.brivazo.webcontainer4android.core.entity.WebFileCert;
import com.brivazo.webcontainer4android.core.mgevent.MGEvent;
import com.brivazo.webcontainer4android.core.mgevent.MGEventCenter;
import com.brivazo.webcontainer4android.core.mgevent.MGEventHandler;
import com.brivazo.webcontainer4android.core.mgevent.MGEventParam;
import com.brivazo.fulltank.manager.TaskManager;
import com.brivazo.fulltank.util.CacheUtil;
import com.brivazo.webcontainer4android.core.util.ContainerConfig;
import com.brivazo.webcontainer4android.core.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaController;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.LOG;
import org.apache.cordova.ThousandSunnyStatistics;
import org.json.JSONObject;

public class WebComponentManager {

    /**
     * Name of the SharedPreferences file that holds the flag saying whether the assets have
     * already been unpacked.
     */
    private static final String WEB_COMPONENT_FLAGES = "webComponentFlages";
    private static final String ASSETS_OUT_FLAG = "assetsOutFlag";
    /**
     * Cache key under which the whole registry is stored as a JSON list of WebComponent.
     */
    private static final String WEB_COMPONENT_MANIFEST = "webComponentManifest";
    private static final String TAG = "WebComponentManager";
    private static WebComponentManager instance = null;
    private static Context context;
    /**
     * Set to true by beginUnZip after an archive is unpacked from assets; written to preferences
     * only by updateFlags.
     */
    private boolean hasAssetsOut = false;
    /**
     * Installed components keyed by uid; a later component with the same uid replaces the earlier
     * entry.
     */
    private HashMap<String, WebComponent> webComponentMap = new HashMap<String, WebComponent>();
    private Map<String, String> loadMap = Collections.synchronizedMap(new HashMap<String, String>());


    /**
     * Number of downloads still outstanding in the current batch. getServerModuleList sets it,
     * each onDownloadDone call lowers it, and handleAllDownloadDone runs when it reaches zero.
     */
    private int dowloadingSize;
    /**
     * Downloaded modules marked required. handleAllDownloadDone appends the normal ones here, so
     * this list ends up in the same order as the names handed to beginUnZip.
     */
    private List<CheckUpdateData.ModuleInfo> priorityUnzipModule = new ArrayList<CheckUpdateData.ModuleInfo>();
    private List<CheckUpdateData.ModuleInfo> normalUnzipModule = new ArrayList<CheckUpdateData.ModuleInfo>();
    private String currentUrl = "";
    /**
     * Set only by the two-argument constructor. When it is null, getXwalkConfigUrl falls back to
     * the built-in URL.
     */
    static WebComponentManagerInterface webComponentManagerInterface;
    /**
     * Only the first call's context and interface are used; later calls return the existing
     * instance and ignore their arguments.
     */
    public static synchronized WebComponentManager initializeInstance(Context c, WebComponentManagerInterface inf) {
        if (instance == null) {
            instance = new WebComponentManager(c, inf);
        }
        return instance;
    }

    public static WebComponentManager getInstance(Context c, WebComponentManagerInterface inf) {
        if (instance == null) {
            instance = new WebComponentManager(c, inf);
        }
        return instance;
    }

    /**
     * Builds the instance without an interface, so the static interface keeps whatever value it
     * already had.
     */
    public static WebComponentManager getInstance(Context c) {
        if (instance == null) {
            instance = new WebComponentManager(c);
        }
        return instance;
    }

    /**
     * Saves the manifest before dropping the instance, so the next instance reloads the registry
     * through readWebComponent.
     */
    public static synchronized void destoryInstance() {
        if (instance != null) {
            instance.saveWebComponent();
            instance = null;
        }
    }

    /**
     * asyntask code
     */
    private MGWebCacheDownloader downloader;

    /**
     * api
     */
    private WebContainerApi api;

    /**
     * The context goes into a static field so the static config refresh methods can reach it.
     */
    private WebComponentManager(Context c) {
        this.context = c;
        api = new WebContainerApi(context);
        initComponent();
    }

    private WebComponentManager(Context c, WebComponentManagerInterface inf) {
        this.context = c;
        this.webComponentManagerInterface = inf;
        api = new WebContainerApi(context);
        initComponent();
    }

    /**
     * Order matters here. readFlags runs before the isNewApp check so a new install can override
     * the restored flag. readWebComponent runs before any unzip or server query so the request
     * carries the installed versions.
     */
    private void initComponent() {

        checkUseXWalk();

        readFlags();

        readWebComponent();

        final CordovaPreferences preferences = getPreferences();

        // On a new install the flag is reset and saved as false, so the bundled assets are
        // unpacked again over older copies.
        if (WebContainerInitializer.isNewApp()){
            hasAssetsOut = false;
            updateFlags();
        }

        // On first launch the server query is deferred until event "00001", which onUnZipDone
        // fires for each verified unzip result. The handler unregisters itself, so the query runs
        // once.
        if (!hasAssetsOut) {
            initComponentInFirstLaunch();
            // A "noUpdate" preference of true in config.xml turns off all server update checks.
            if (!preferences.getBoolean("noUpdate", false)) {
                MGEventCenter.registEvent(new MGEvent("00001"), new MGEventHandler(this, "getServerModuleList") {
                    @Override
                    public Object handle(MGEventParam param) throws Exception {
                        WebComponentManager.this.getServerModuleList();
                        MGEventCenter.unRegisterEvent(new MGEvent("00001"), this);
                        return null;
                    }

                });
            }
        } else {
            if (!preferences.getBoolean("noUpdate", false)) {
                getServerModuleList();
            }
        }
    }
    /**
     * Default config URL; the device model is appended once, when the class loads.
     */
    static String xwalkConfigUrl =
            "http://www.app-vendor.example/mobile_lc/xwalk?app=mgj&atype=android&model=" + Build.MODEL;
    public static String getXwalkConfigUrl() {
        if (webComponentManagerInterface != null) {
            return webComponentManagerInterface.getXwalkConfigUrl();
        } else {
            return xwalkConfigUrl;
        }
    }
    /**
     * Registers a statistics listener that forwards the web view type, the preparation timings and
     * crash log uploads as events, then refreshes the remote config.
     */
    public void checkUseXWalk() {
        ThousandSunnyStatistics.setStatisticsListener(new ThousandSunnyStatistics.StatisticsListener() {
            @Override
            public void onWebViewType(String type) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("type", type);
                MGVegetaGlass.instance().event("20000", params);
            }

            @Override
            public void onPrepareTime(long downloadTime, long decompressTime) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("downloadTime", downloadTime);
                params.put("decompressTime", decompressTime);

                MGVegetaGlass.instance().event("20001", params);
            }

            @Override
            public void onCrashLog(byte[] buffer, final ThousandSunnyStatistics.StatisticsListener.Callback callback) {
                // The caller's callback is told only about a successful upload; on failure it is
                // never called.
                MGVegetaGlass.instance().webCrash("http://www.app-vendor.example/mobile_applog/jnicrash", buffer, new UploadCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                    }
                });
            }
        });

        updateXwalkConfig();
    }

    /**
     * Refreshes when the stored updateTime is -1 or lies more than 30 minutes (1800 * 1000 ms)
     * away from now in either direction. Example: a stored time 40 minutes behind now gives a
     * difference of -2,400,000, which is below -1,800,000, so the refresh runs.
     */
    public static void updateXwalkConfigTerminal() {
        Long updateTime = ThousandSunnyConfig.getInstance(context).getLong("updateTime");
        if (updateTime == -1 || updateTime - System.currentTimeMillis() > 1800 * 1000 || updateTime - System.currentTimeMillis() < -1800 * 1000) {
            updateXwalkConfig();
        }
    }

    /**
     * Merges every key from the server response into the existing config JSON, replacing keys that
     * are already there, stamps updateTime, and writes the file.
     */
    private static void updateXwalkConfig() {
        BaseApi.getInstance().get(getXwalkConfigUrl(), null, new UnpackUICallback() {
            @Override
            public void onSuccess(String jsonString) {
                FileService fileService = FileService.getInstance(context);
                try {
                    JSONObject result = new JSONObject(jsonString);
                    ThousandSunnyConfig thousandSunnyConfig = ThousandSunnyConfig.getInstance(context);
                    JSONObject config;
                    if (thousandSunnyConfig.fileIsExists()) {
                        config = thousandSunnyConfig.getData();
                    } else {
                        config = new JSONObject("{}");
                    }
                    Iterator iterator = result.keys();
                    while (iterator.hasNext()) {
                        String keyString = (String) iterator.next();
                        config.put(keyString, result.get(keyString));
                    }
                    config.put("updateTime",System.currentTimeMillis());
                    fileService.writeDateFile("ThousandSunnyConfig.json", config.toString().getBytes(), 0);
                    // getBoolean throws when "enable" is absent. The exception is caught below,
                    // and by then the file has already been written.
                    if (config.getBoolean("enable")) {
                        CordovaController.prepare(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    /**
     * Looks for res/xml/config first in this class's package and then in the app's package. If
     * neither exists it returns empty preferences, so every getBoolean call gets its default.
     */
    protected CordovaPreferences getPreferences() {
        CordovaPreferences preferences;
        ConfigXmlParser parser = new ConfigXmlParser();
        int id = context.getResources().getIdentifier("config", "xml", this.getClass().getPackage().getName());
        if (id == 0) {
            id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
            if (id == 0) {
                LOG.e(TAG, "res/xml/config.xml is missing!");
                return new CordovaPreferences();
            }
        }
        parser.parse(context.getResources().getXml(id));
        preferences = parser.getPreferences();
        return preferences;
    }

    /************************************
     * init first time
     **********************************************/
    /**
     * every entceter the the app and not get the unzip files from assets
     */
    private void initComponentInFirstLaunch() {
        // Collects the top-level asset names that end in ".amr" and strips the extension, so
        // "home.amr" becomes "home", then unpacks them from assets. With no such assets,
        // unZipWebComponent returns early and onUnZipDone is never called.
        try {
            String[] files = context.getAssets().list("");
            ArrayList<String> resNames = new ArrayList<String>();
            for(int i=0 ; i< files.length; i++) {
                if( files[i].endsWith(".amr")) {
                    String s = files[i].replace(".amr","");
                    resNames.add(s);
                }
            }
            unZipWebComponent(resNames, true);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /********************************************
     * post data
     ***************************************/
    /**
     * get the lataset componenet module list
     */
    public void getServerModuleList() {
        getServerModuleList(null);
    }

    /**
     * get the lataset componenet module list
     */
    public synchronized void getServerModuleList(Object object) {
        // Copies the installed uid and version pairs so the request reports what is installed at
        // this moment.
        final List<WebComponent> mods = new ArrayList<WebComponent>(webComponentMap.values());
        List<PostData> postData = new ArrayList<PostData>();
        for (WebComponent mod : mods) {
            PostData data = new PostData();
            data.id = mod.uid;
            data.version = mod.version;
            postData.add(data);
        }
        api.getLasetModuleList(postData, new UICallback<CheckUpdateData>() {

            @Override
            public void onSuccess(CheckUpdateData data) {
                // A null body or a missing module list ends here with no event, and the updated
                // flag is left as it was.
                if (data != null) {
                    if (data.result != null && data.result.moduleInfos != null) {
                        CheckUpdateData.Result result = data.result;
                        List<CheckUpdateData.ModuleInfo> modulesData = result.moduleInfos;
                        modulesData = getNeedUpdateModules(modulesData);
                        dowloadingSize = modulesData.size();
                        /**
                         * 未更新发送统计指令
                         */
                        if (dowloadingSize == 0) {
                            MGEventCenter.triggerEvent(new MGEvent("noUpdate"), new MGEventParam(null, null));
                            WebContainerInitializer.updated = true;
                        }

                        for (CheckUpdateData.ModuleInfo moduleInfo : modulesData) {
                            beginToDownload(moduleInfo);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                MGEventCenter.triggerEvent(new MGEvent("updateFail"), new MGEventParam(null, null));
                WebContainerInitializer.updated = true;
            }
        });
    }
    /**
     * begin the dowload process
     * @param moduleInfo
     */
    private void beginToDownload(CheckUpdateData.ModuleInfo moduleInfo) {
        // The downloader is created once and reused. Every download reports to onDownloadDone,
        // which the Callback refers to by name.
        if (downloader == null) {
            Callback callback = new Callback(this,"onDownloadDone");
            downloader = new MGWebCacheDownloader(callback);
        }
        downloader.downloadWebCache(moduleInfo, context);
    }
    /**
     * on dowload complete callback
     * @param result
     */
    public void onDownloadDone(CallbackResult result) {
        // The counter drops on both success and failure, so a failed download does not hold up the
        // batch.
        dowloadingSize --;
        if(result.getStatus()== CallbackResult.Status.SUCCESS) {
            if(result.getResult()!=null){
                CheckUpdateData.ModuleInfo moduleInfo = (CheckUpdateData.ModuleInfo)result.getResult();
                // Required modules go to the priority list so they are unzipped before the normal
                // ones.
                if(moduleInfo.isRequired()) {
                    priorityUnzipModule.add(moduleInfo);
                }else {
                    normalUnzipModule.add(moduleInfo);
                }

                if (dowloadingSize == 0) {//prefer to store important module
                    handleAllDownloadDone();
                }
            }
        } else {
            if (dowloadingSize == 0) {//prefer to store important module
                handleAllDownloadDone();
            }
        }

    }
    /**
     * Appends the normal modules after the required ones and unzips them in that order. The names
     * are module ids, which beginUnZip looks up as "<id>.amr" in the cache directory.
     */
    public void handleAllDownloadDone() {
        /**
         * all files are downloaded and we can uzip them now
         */
        priorityUnzipModule.addAll(normalUnzipModule);
        List<String> names = new ArrayList<String>();
        for (CheckUpdateData.ModuleInfo moduleInfo : priorityUnzipModule) {
            names.add(moduleInfo.id);
        }
        unZipWebComponent(names, false);
    }

    /*********************************************************************
     * check update
     **************************************************************/
    /**
     * 筛选出需要更新的component
     *
     * @param serverInfoList
     * @return
     */
    public synchronized List<CheckUpdateData.ModuleInfo> getNeedUpdateModules(List<CheckUpdateData.ModuleInfo> serverInfoList) {

        List<CheckUpdateData.ModuleInfo> result = new ArrayList<CheckUpdateData.ModuleInfo>();

        // A module that is not installed is always returned. An installed one is returned only
        // when needToAdd finds its version differs in the way described there.
        for (CheckUpdateData.ModuleInfo serverInfo : serverInfoList) {
            WebComponent webComponent = webComponentMap.get(serverInfo.id);
            if (webComponent != null) {

                boolean isSuccess = needToAdd(webComponent.version, serverInfo.version);
                if (isSuccess) {
                    result.add(serverInfo);
                }

            } else {
                // add to result list because it's a new module

                result.add(serverInfo);
            }

        }

        return result;
    }

    /**
     * 是否需要添加下载
     * @param currentVersion
     * @param severVersion
     * @return
     */
    private boolean needToAdd(String currentVersion, String severVersion) {
        // Numeric versions update only when the server's is higher: local 3 and server 5 give
        // true, while 5 and 5 give false. If either version fails to parse, any difference at all
        // counts. For example, "1.2" against "1.3" gives true, and so would "1.3" against "1.2".
        try {
            int localVer = Integer.parseInt(currentVersion);
            int severVer = Integer.parseInt(severVersion);
            return localVer >= severVer ? false : true;
        } catch (Exception e) {
            // non-numeric versions are compared as plain strings
            return currentVersion.equals(severVersion) ? false : true;
        }
    }

    public synchronized WebComponent getWebComponent(String uid) {
        return webComponentMap.get(uid);
    }

    /*********************************************************
     * unzip
     *****************************/

    /**
     * unzip the web component
     *
     * @param zipNames the unzip files' name list
     */
    public void unZipWebComponent(List<String> zipNames, boolean isBackup) {
        // With no names, no task starts, so onUnZipDone is not called.
        if (zipNames == null || zipNames.size() == 0) {
            LOG.e(TAG,"zipNames is empty");
            return;
        }
        Callback callback = new Callback(this,"onUnZipDone");
        // Runs beginUnZip with the two arguments as the task named "UnZip" and sends its return
        // value to onUnZipDone.
        TaskManager.getInstance().startAsynTask("UnZip", false, callback, this, "beginUnZip", zipNames, isBackup);
    }

    /**
     * beign the unzip process, this method will run on asyn thread
     *
     * @param zipNames web module name list
     * @return unzip result,ordered by the param
     */
    public List<WebComponentUnzipResult> beginUnZip(List<String> zipNames, boolean isOutFromAssets) {
        // Only folders that pass verification are added. An archive that fails the cert check or
        // throws IOException leaves no entry, so the list can be shorter than zipNames.
        List<WebComponentUnzipResult> result = new ArrayList<WebComponentUnzipResult>();
        //遍历解压
        for (int i = 0; i < zipNames.size(); i++) {
            //zip名称 暨 uid
            String zipName = zipNames.get(i);
            String folderName = zipName;
            zipName = zipName+".amr";
            try {
                // With isOutFromAssets the archive is read from the app assets; otherwise it is
                // read from the cache directory. Either way it is unpacked into the temp cache
                // under the bare name.
                if (isOutFromAssets) {
                    ZipUtil.unZip(context, zipName, CacheManager.getInstance(context).getTmpCacheDir().getPath() + "/" + folderName, true);
                    hasAssetsOut = true;
                } else {
                    ZipUtil.unZip(CacheManager.getInstance(context).getCacheDir().getPath() + "/" + zipName,
                            CacheManager.getInstance(context).getTmpCacheDir().getPath() + "/" + folderName, true);
                }
                WebComponentUnzipResult unzipResult = new WebComponentUnzipResult();
                unzipResult.folderName = folderName;
                // Folders that fail verification are removed from the temp cache and never reach
                // the cache or the registry.
                unzipResult.isCorrect = certTheFiles(folderName);
                if (!unzipResult.isCorrect) {
                    LOG.e(TAG, unzipResult.folderName + "is not correct!!! delete the uncorrect file");
                    File uncorrectFile = new File(CacheManager.getInstance(context).getTmpCacheDir(), unzipResult.folderName);
                    LOG.e(TAG, uncorrectFile.getPath());
                    CacheUtil.deleteFile(uncorrectFile);
                } else {
                    LOG.i(TAG,unzipResult.folderName+"is correct!!!");
                    // a module may ask to be stored in the cache under its static name
                    String folderNameInCache;
                    // The static name is read at the same index i, which depends on zipNames being
                    // built from priorityUnzipModule in the same order. Example: module "abc" with
                    // staticName "home" is copied to <cache>/home and registered from there.
                    if (priorityUnzipModule != null && priorityUnzipModule.size() != 0
                            && !TextUtils.isEmpty(priorityUnzipModule.get(i).staticName)) {
                        folderNameInCache = priorityUnzipModule.get(i).staticName;
                    } else {
                        folderNameInCache = folderName;
                    }
                    CacheUtil.copyFolder(CacheManager.getInstance(context).getTmpCacheDir().getPath() + "/" + folderName, CacheManager.getInstance(context).getCacheDir().getPath()+ "/" + folderNameInCache);
                    // The registry entry is built from the config.json in the copied cache folder.
                    // The manifest is saved after each module, so every module is stored as soon
                    // as it is installed.
                    addNewWebComponent(folderNameInCache, CacheManager.getInstance(context).getCacheDir().getPath() + "/" + folderNameInCache);
                    saveWebComponent();
                    result.add(unzipResult);
                }
            } catch (IOException e) {
                LOG.e(TAG, e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * on unzip complete callback
     *
     * @param callbackResult
     */
    public void onUnZipDone(CallbackResult callbackResult) {
        // On success both download lists are cleared so the next batch starts empty, and the
        // assets flag is saved. One "00001" event fires per verified folder; on first launch this
        // also starts the deferred server query.
        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            priorityUnzipModule.clear();
            normalUnzipModule.clear();

            updateFlags();
            WebContainerInitializer.updated = true;

            List<WebComponentUnzipResult> list = (List<WebComponentUnzipResult>) callbackResult.getResult();

            for (WebComponentUnzipResult result : list) {
                if(result!=null&&result.isCorrect) {
                    MGEventParam eventParam = new MGEventParam(this, result);
                    MGEventCenter.triggerEvent(new MGEvent("00001"), eventParam);
                }
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("status", callbackResult.getStatus());
            params.put("message", "success");

            MGVegetaGlass.instance().event("20005", params);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("status", callbackResult.getStatus());
            params.put("message", "fail");

            MGVegetaGlass.instance().event("20005", params);
        }
    }

    /**
     * Reads cert.json from the unpacked temp folder. An absent or empty list fails, and every
     * listed file must pass isTheFileRight for the folder to count as correct.
     */
    private boolean certTheFiles(String folderName) {
        String files = CacheManager.getInstance(context).getStringFromTmpCache("cert.json",folderName);
        Type type = new TypeToken<List<WebFileCert>>() {
        }.getType();
        List<WebFileCert> webFileCerts = new Gson().fromJson(files, type);
        if (webFileCerts == null || webFileCerts.isEmpty()) {
            return false;
        }
        for (WebFileCert cert : webFileCerts) {
            if (!cert.isTheFileRight(null, folderName, context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks the component ready, points dir at its cache folder, and adds its page mappings to
     * loadMap. putAll does not remove keys, so mappings from an older version under other keys
     * stay in loadMap.
     */
    private synchronized void addNewWebComponent(String folderName, String tmpCacheDir) {
        WebComponent webComponent = new Gson().fromJson(CacheManager.getInstance(context).getStringFromCache("config.json",folderName), WebComponent.class);
        webComponent.isReady = true;
        webComponent.dir = tmpCacheDir;
        webComponentMap.put(webComponent.uid, webComponent);
        loadMap.putAll(genLoadDirMap(webComponent));
    }

    /**************************************************
     * save and read
     *****************************************/
    private void readFlags() {
        SharedPreferences flages = context.getSharedPreferences(WEB_COMPONENT_FLAGES, Context.MODE_PRIVATE);
        if (flages != null) {
            hasAssetsOut = flages.getBoolean(ASSETS_OUT_FLAG, false);
        }
    }

    /**
     * commit writes synchronously, so the flag is on disk before unzip completion is reported.
     */
    private void updateFlags() {
        SharedPreferences flages = context.getSharedPreferences(WEB_COMPONENT_FLAGES, Context.MODE_PRIVATE);
        flages.edit().putBoolean(ASSETS_OUT_FLAG, hasAssetsOut).commit();
    }

    /**
     * On a parse error an event is sent with the exception and the raw JSON. Components added
     * before the error stay in the registry.
     */
    private void readWebComponent() {
        if (CacheManager.getInstance(context).getStringFromCache(WEB_COMPONENT_MANIFEST) != null) {
            try {
                Type type = new TypeToken<List<WebComponent>>() {
                }.getType();
                List<WebComponent> webComponents = new Gson().fromJson(CacheManager.getInstance(context).getStringFromCache(WEB_COMPONENT_MANIFEST), type);
                if (webComponents == null || webComponents.size() == 0)
                    return;
                for (WebComponent webComponent : webComponents) {
                    webComponentMap.put(webComponent.uid, webComponent);
                    loadMap.putAll(genLoadDirMap(webComponent));
                }
            }catch (Exception e){
                Map<String,Object> params = new HashMap<String, Object>();
                params.put("type","WebComponentManager.readWebComponent");
                params.put("log", e.toString());
                params.put("json", CacheManager.getInstance(context).getStringFromCache(WEB_COMPONENT_MANIFEST));
                MGVegetaGlass.instance().event("20004", params);
            }
        }
    }

    /**
     * An empty registry is never saved, so a stored manifest is never replaced by an empty list.
     */
    private synchronized void saveWebComponent() {
        if (webComponentMap.values().size() == 0)
            return;
        List<WebComponent> webComponents = new ArrayList<WebComponent>(webComponentMap.values());
        CacheManager.getInstance(context).refreshCache(WEB_COMPONENT_MANIFEST, new Gson().toJson(webComponents));
    }

    /**
     *
     *
     * dir信息结构为
     *        （1）uid
     *        （2）version
     *        （3）dir
     *        （4）maps
     *        - key
     *        -value
     *        -.....
     * @param webComponent
     * @return loadMap
     */
    public Map<String, String> genLoadDirMap(WebComponent webComponent) {
        Map<String, String> loadMap = new HashMap<String, String>();
        Map<String, String> pageMap = webComponent.maps;
        List<String> pageKeys = new ArrayList<String>(pageMap.keySet());
        for (String page : pageKeys) {
            loadMap.put(page, "file://" + webComponent.dir + "/www/" + pageMap.get(page));
        }
        return loadMap;
    }


    /**
     * parse the url to see if it should load file from web container
     *
     * @param url the url to be parsed
     * @return the real path if should load form container, or just return null
     */
    public String getWebContainerFilePath(String url) {
        String realPath = null;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (ContainerConfig.getWebComponentScheme(context).equals(scheme)) {
                String trailer = "";
                if (url.contains(scheme + "://" + host)) {
                    trailer = url.replace(scheme + "://" + host, "");
                }
                String base = loadMap.get(scheme + "://" + host);
                realPath = base == null ? null : base + trailer;
            }
        } catch (Exception e) {
            return null;
        }

        return realPath;
    }

    public String getH5BaseResMap(String url) {
        String realPath = null;
        try {
            int startIndex = url.indexOf("/__");
            int endIndex = url.indexOf("$");
            if(startIndex!=-1&&endIndex!=-1){
                String key = url.substring(startIndex, endIndex);
                realPath = loadMap.get(key);
                if (realPath != null) {
                    Uri uri = Uri.parse(url);
                    String query = uri.getQuery();
                    if(query!=null){
                        realPath = realPath + "?" + query;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return realPath;
    }

    public boolean isLoadFormComponent(String url) {
        boolean isComponent = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("file://" + CacheManager.getInstance(context).getCacheDir().getPath() + "/")) {
                isComponent = true;
            }
        }
        return isComponent;
    }

    public void setCurrentUrl(String url) {

        // about:blank and empty URLs are ignored, so the last real page is kept.
        if (!"about:blank".equals(url)) {
            if (!TextUtils.isEmpty(url))
                currentUrl = url;
        }

    }

    public String getCurrentUrl() {
        return currentUrl;
    }

}

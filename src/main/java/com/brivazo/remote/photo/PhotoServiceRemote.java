/*
 * Service that keeps an in-memory cache of the device's images and serves it over IPhotoService.
 * onCreate starts a thread that scans the MediaStore once into mMap, whose keys are size
 * thresholds and whose values group photos by folder. It also registers a ContentObserver on a
 * HandlerThread. Each change adds newer rows to every cached collection; a second thread then
 * drops entries whose files are gone and rebuilds every thresholded collection from the (0,0) one.
 * mMap is the lock for all reads and writes, and fetchAll waits on it until the first scan has set
 * mAllKey.
 */
package com.brivazo.remote.photo;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.brivazo.utils.MGVegetaGlass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * wrap ContentObserver and implement the RemoteService interface
 */
public class PhotoServiceRemote extends Service {

    private PhotoContentObserver mContentObserver;

    /**
     * Looper thread on which the observer's onChange callbacks run.
     */
    private HandlerThread mObserverThread;

    private final static String TAG = "PhotoService";

    /**
     * Keys are PhotoKey thresholds, and each value maps folder paths to photo lists; every read
     * and write happens inside synchronized (mMap).
     */
    private volatile HashMap<PhotoKey, RemoteCollectionData> mMap;
    // 查询使用，全部图片的RemoteCollection
    private PhotoKey mAllKey;
    // 最大的一个id。插入的时候去数据库捞出大于这一个id的数据。
    private volatile int mDBLastRowID;

    private IPhotoService.Stub mBinder = new IPhotoService.Stub() {

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float
                aFloat, double aDouble, String aString) throws RemoteException {
            //do nothing
        }

        @Override
        public Map fetchAll(int heightLimit, int widthLimit) throws
                RemoteException {
            synchronized (mMap) { // 同步操作
                RemoteCollectionData data = null;
                try {
                    // wait() releases the lock, and initScan calls notifyAll while still holding
                    // it, so a waiter resumes only after the whole first scan has finished.
                    while (mAllKey == null) {
                        mMap.wait();
                    }
                    // The key is built as (widthLimit, heightLimit) even though the parameters
                    // arrive height first. PhotoKey defines equals but not hashCode, so a fresh
                    // key is matched by walking the entries with equals rather than by mMap.get.
                    PhotoKey key = new PhotoKey(widthLimit, heightLimit);
                    Iterator<Map.Entry<PhotoKey, RemoteCollectionData>> it =
                            mMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<PhotoKey, RemoteCollectionData> entry = it.next();
                        if (entry == null) {
                            continue;
                        }
                        if (key.equals(entry.getKey())) {
                            data = entry.getValue();
                            break;
                        }
                    }
                    // A miss builds the collection from the (0,0) entry with scanLimit and stores
                    // it under the new key; later calls with the same limits then hit the cache,
                    // and the observer rebuilds it on each change.
                    if (data == null) {
                        data = ImageScanHelper.scanLimit(mMap.get(mAllKey), widthLimit, heightLimit);
                        mMap.put(key, data);

                        Log.e(TAG, "build cache==>" + key.toString() + " size==>" + data.size());
                        //记录build缓存事件
                        MGVegetaGlass.instance().event("19890413", null);
                    } else {
                        Log.e(TAG, "hit cache==>" + key.toString() + " size==>" + data.size());
                        //记录hit缓存事件
                        MGVegetaGlass.instance().event("19890412", null);
                    }
                } catch (Exception e) {
                    // Records the stack trace as an event, then falls through to the finally
                    // block.
                    printException(e, "20150810", "remoteException");
                } finally {
                    // Because the return sits in finally, every exception is swallowed; the caller
                    // gets an empty map when no collection was found.
                    if (data == null) {
                        return new HashMap(0);
                    } else {
                        return data.getInternal();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // MGVegetaGlass is initialized before the scan thread and the binder record events through
        // it.
        MGVegetaGlass.instance().init(this, "", "1", "mgj");

        mMap = new HashMap<PhotoKey, RemoteCollectionData>(2);

        // The first scan runs on its own thread; onChange synchronizes on mMap as well, so it
        // cannot interleave with that scan.
        initScan();
        //立即进行缓存的动作

        mObserverThread = new HandlerThread(TAG);
        mObserverThread.start();
        // A Handler on the HandlerThread makes onChange run on that thread rather than the main
        // thread.
        mContentObserver = new PhotoContentObserver(
                new Handler(mObserverThread.getLooper()));
        // notifyForDescendants is true, so changes to individual image URIs under the collection
        // also reach onChange.
        getContentResolver()
                .registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        true,
                        mContentObserver
                );

    }

    private void initScan() {
        // 第一次扫描
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mMap) {
                    long startTime = System.currentTimeMillis();
                    // (0,0) collects every image with positive width and height; (50,50) is put in
                    // beforehand so scanAll fills that threshold in the same pass.
                    mAllKey = new PhotoKey(0, 0);
                    // Notifying before the scan is harmless, since waiters cannot reacquire mMap
                    // until this synchronized block ends.
                    mMap.notifyAll();
                    mMap.put(mAllKey, new RemoteCollectionData());
                    PhotoKey preLoadKeyOne = new PhotoKey(50, 50);
                    mMap.put(preLoadKeyOne, new RemoteCollectionData());
                    // Returns the highest _ID scanned, which is the starting point for incremental
                    // scans.
                    mDBLastRowID = ImageScanHelper.scanAll(PhotoServiceRemote.this, mMap);
                    long endTime = System.currentTimeMillis();

                    // 记录初始化事件
                    Map<String, Object> loadParam = new HashMap<String, Object>(2);
                    loadParam.put("time", String.valueOf(endTime - startTime));
                    // 遍历所有图片得到数量
                    int count = 0;
                    RemoteCollectionData allPics = mMap.get(mAllKey);
                    for (Map.Entry<String, ArrayList<PhotoData>> entry : allPics.entrySet()) {
                        ArrayList<PhotoData> data = entry.getValue();
                        count += data.size();
                    }
                    loadParam.put("count", count);
                    MGVegetaGlass.instance().event("19890411", loadParam);
                }
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // no need to implement
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer is unregistered before its looper thread quits.
        getContentResolver().unregisterContentObserver(mContentObserver);
        mObserverThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // 内容监听器
    private class PhotoContentObserver extends ContentObserver {
        public PhotoContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            final List<PhotoData> increaseList = new ArrayList<PhotoData>();
            synchronized (mMap) {
                Log.e(TAG, "selfChange==>" + selfChange);
                // The incremental scan runs entirely under the lock, so fetchAll callers wait for
                // it.
                mDBLastRowID = ImageScanHelper.scanIncrease(
                        PhotoServiceRemote.this, mDBLastRowID, increaseList);

                // Each new photo goes into every collection regardless of threshold; the rebuild
                // thread below recomputes the thresholded ones from the (0,0) collection.
                for (PhotoData data : increaseList) {
                    File f = new File(data.path);
                    String folder = f.getParent();
                    if (TextUtils.isEmpty(folder)) {
                        folder = ImageScanHelper.NO_FOLDER;
                    }

                    Iterator<Map.Entry<PhotoKey, RemoteCollectionData>> it =
                            mMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<PhotoKey, RemoteCollectionData> entry = it.next();
                        RemoteCollectionData collection = entry.getValue();
                        if (!collection.containsKey(folder)) {
                            collection.put(
                                    folder, new ArrayList<PhotoData>(1));
                        }
                        List<PhotoData> list = collection.get(folder);
                        // scanIncrease yields rows oldest first, so inserting each one at index 0
                        // leaves the newest at the front, matching scanAll's descending order.
                        list.add(0, data);
                    }
                }
            }

            // File existence checks run on a separate thread, so the observer's looper is not held
            // up by them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PhotoKey[] keys = null;
                    RemoteCollectionData allPics = null;
                    //1.找到所有的Key
                    synchronized (mMap) {
                        if (mMap.size() == 0) {
                            return;
                        }

                        keys = new PhotoKey[mMap.size() - 1];
                        int i = 0;
                        Iterator<Map.Entry<PhotoKey, RemoteCollectionData>> it =
                                mMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<PhotoKey, RemoteCollectionData> entry = it.next();
                            if (mAllKey.equals(entry.getKey())) {
                                continue;
                            }
                            keys[i++] = entry.getKey();
                        }
                        // The existence checks below run on this clone of the (0,0) collection
                        // outside the lock; an empty result ends the thread.
                        allPics = mMap.get(mAllKey).clone();
                        if (allPics == null || allPics.size() == 0) {
                            return;
                        }
                    } // release lock

                    //2.找出虽然在数据库里但是不存在于本地文件系统内的path
                    Iterator<Map.Entry<String, ArrayList<PhotoData>>> it =
                            allPics.entrySet().iterator();
                    HashMap<String, ArrayList<PhotoData>> delete = new HashMap<String, ArrayList<PhotoData>>();
                    while (it.hasNext()) {
                        Map.Entry<String, ArrayList<PhotoData>> entry = it.next();
                        String key = entry.getKey();
                        ArrayList<PhotoData> list = entry.getValue();
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            PhotoData data = list.get(i);
                            File f = new File(data.path);
                            // Photos added by this same change are never treated as deleted.
                            if (f.exists() || increaseList.contains(data)) {
                                continue;
                            }
                            Log.e(TAG, "delete==>" + data);
                            if (!delete.containsKey(key) || delete.get(key) == null) {
                                delete.put(key, new ArrayList<PhotoData>(1));
                            }
                            delete.get(key).add(data);
                            // After list.remove(i), the next element moves into slot i, and
                            // decrementing i and size makes the loop check it; with [a,b,c] and b
                            // missing, c is checked next at index 1.
                            list.remove(i);
                            size--;
                            i--;
                        }
                        if (list.size() == 0) {
                            it.remove();
                        }
                    }

                    //3.重新整理所有的缓存map
                    synchronized (mMap) {
                        // Deletions are applied to the live (0,0) collection by path, because it
                        // may have gained entries while the lock was released.
                        RemoteCollectionData current = mMap.get(mAllKey);
                        Iterator<Map.Entry<String, ArrayList<PhotoData>>> cit =
                                current.entrySet().iterator();
                        while (cit.hasNext()) {
                            Map.Entry<String, ArrayList<PhotoData>> entry = cit.next();
                            ArrayList<PhotoData> gone = delete.get(entry.getKey());
                            if (gone == null) {
                                continue;
                            }
                            ArrayList<PhotoData> list = entry.getValue();
                            for (PhotoData old : gone) {
                                // Iterating backwards lets list.remove(i) run without skipping
                                // entries; every entry with a matching path is removed.
                                for (int i = list.size() - 1; i >= 0; i--) {
                                    if (TextUtils.equals(list.get(i).path, old.path)) {
                                        list.remove(i);
                                    }
                                }
                            }
                            if (list.isEmpty()) {
                                cit.remove();
                            }
                        }
                        // The key snapshot is taken now, so thresholds added by fetchAll after
                        // step 1 survive. Each non-(0,0) key is rebuilt with scanLimit from the
                        // cleaned collection, which drops both the unfiltered additions and the
                        // deleted photos.
                        keys = mMap.keySet().toArray(new PhotoKey[mMap.size()]);
                        mMap.clear();
                        mMap.put(mAllKey, current);
                        if (keys.length > 0) {
                            for (PhotoKey key : keys) {
                                if (mAllKey.equals(key)) {
                                    continue;
                                }
                                RemoteCollectionData sub = ImageScanHelper.scanLimit(
                                        current,
                                        key.width,
                                        key.height
                                );
                                mMap.put(key, sub);
                            }
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }
    }

    /**
     * Size threshold used as an mMap key: a photo belongs to a key's collection only when it is
     * strictly larger in both dimensions. Equality compares width and height, while hashCode stays
     * Object's.
     */
    static class PhotoKey {

        public int width;
        public int height;

        public PhotoKey(int w, int h) {
            this.width = w;
            this.height = h;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof PhotoKey) {
                PhotoKey key = (PhotoKey)obj;
                return this.width == key.width && this.height == key.height;
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // super.toString() adds the class name and identity hash before the size.
            builder.append(super.toString())
                    .append(" (width=").append(width)
                    .append(", height=").append(height).append(")");
            return builder.toString();
        }
    }

    /**
     * Renders the exception's stack trace to a string and records it as an event under eventId
     * with the given key.
     */
    public static void printException(Exception e, String eventId, String key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(out);
        e.printStackTrace(writer);
        // PrintWriter buffers its output, so it must be flushed before the byte stream is read.
        writer.flush();
        MGVegetaGlass.instance().event(eventId, key, out.toString());
    }
}

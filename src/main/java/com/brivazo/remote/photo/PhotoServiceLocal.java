/*
 * Client-side proxy that implements the same IPhotoService interface and forwards fetchAll to a
 * bound PhotoServiceRemote. start must run first: it keeps the application context and starts the
 * service, preferring one resolved in the default package and falling back to the caller's own
 * package. fetchAll binds lazily. It tries the resolved service with a 3-second wait, then the
 * caller's own copy with a 5-second wait, each time blocking on a latch that the connection
 * callback releases. When no binder arrives or the remote call fails, callers get an empty map.
 */
package com.brivazo.remote.photo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 只能运行在worker线程
 */
public class PhotoServiceLocal extends IPhotoService.Stub {
    //需要调用者保证不为空
    private Context mAppContext;
    /**
     * A new latch is made before each bind attempt; the connection callback counts down whichever
     * latch is current.
     */
    private CountDownLatch mCountDownLatch;
    private static final String DEFAULT_PACKAGE_NAME = "com.brivazo";
    private static final String DEFAULT_SERVICE_NAME = "com.brivazo.remote.photo.PhotoServiceRemote";
    private static final String DEFAULT_SERVICE_ACTION = "com.brivazo.remote.photo.action.AIDL_SERVICE";
    /**
     * Set by the connection callback and cleared on disconnect; while it is null, fetchAll binds
     * again.
     */
    private IPhotoService mRemoteService;

    private PhotoServiceLocal() {
    }

    static class SingletonHolder {
        /**
         * The holder class creates the single instance on the first getInstance call, and class
         * initialization guards concurrent first calls.
         */
        static final PhotoServiceLocal instance = new PhotoServiceLocal();
    }

    public static PhotoServiceLocal getInstance() {
        return SingletonHolder.instance;
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRemoteService = IPhotoService.Stub.asInterface(service);
            mCountDownLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRemoteService = null;
        }
    };

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
        // The local proxy rejects this method outright, whereas the remote binder ignores it.
        throw new RuntimeException("PhotoService do not support feature basicTypes!");
    }

    /**
     * @param heightLimit minimum height
     * @param widthLimit  minimum width
     */
    @Override
    public Map fetchAll(int heightLimit, int widthLimit) {
        // Binding callbacks arrive on the main thread, so waiting on the latch there would block
        // the very callback that releases it; such calls are refused instead.
        if (Thread.currentThread() == (Looper.getMainLooper().getThread())) {
            throw new RuntimeException("Call fetchAll in wrong thread!");
        }
        if (mRemoteService == null) {
            connectDefault();
        }

        // Reached when the default bind failed or its 3-second wait ran out with no binder.
        if (mRemoteService == null) {
            connectOwn();
        }

        if (mRemoteService != null) {
            try {
                return mRemoteService.fetchAll(heightLimit, widthLimit);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Empty map when neither bind produced a service or the remote call threw.
        return new HashMap(0);
    }

    private void connectDefault() {
        mCountDownLatch = new CountDownLatch(1);
        Intent intent = new Intent();
        // Depends on start having set mAppContext earlier.
        ServiceInfo serviceInfo = resolveDefaultServiceInfo(mAppContext);
        intent.setClassName(
                serviceInfo.packageName,
                serviceInfo.name
        );
        try {
            mAppContext.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            // The await result is ignored; fetchAll judges success only by whether the callback
            // set mRemoteService.
            mCountDownLatch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void connectOwn() {
        mCountDownLatch = new CountDownLatch(1);
        Intent intent = new Intent();
        // Targets the service class inside the calling app's own package, with no resolution step.
        intent.setClassName(mAppContext.getPackageName(), DEFAULT_SERVICE_NAME);
        try {
            mAppContext.bindService(
                    intent,
                    serviceConnection,
                    Context.BIND_AUTO_CREATE
            );
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            mCountDownLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void start(Context context) {
        // The application context is kept instead of the given one, because the singleton holds it
        // for later binds.
        mAppContext = context.getApplicationContext();
        Intent intent = new Intent();
        ServiceInfo serviceInfo = resolveDefaultServiceInfo(context);
        intent.setClassName(
                serviceInfo.packageName,
                serviceInfo.name
        );
        try {
            context.startService(intent);
        } catch (SecurityException e) {
            //目标App未在AndroidManifest.xml注册或权限不够
            serviceInfo.packageName = context.getPackageName();
            serviceInfo.name = DEFAULT_SERVICE_NAME;
            intent.setClassName(
                    serviceInfo.packageName,
                    serviceInfo.name
            );
            // This fallback start is outside the try, so a second SecurityException reaches the
            // caller.
            context.startService(intent);
        }
    }



    /**
     * <p>
     * parse the ServiceInfo by check if the bound service exists
     */
    private ServiceInfo resolveDefaultServiceInfo(Context context) {
        // Looks up services answering DEFAULT_SERVICE_ACTION and accepts one from
        // DEFAULT_PACKAGE_NAME only if that package's application info can be read.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(DEFAULT_SERVICE_ACTION);
        List<ResolveInfo> services = packageManager
                .queryIntentServices(intent, 0);
        ServiceInfo result = null;
        for (ResolveInfo resolveInfo : services) {
            ServiceInfo info = resolveInfo.serviceInfo;
            if (!info.packageName.equals(DEFAULT_PACKAGE_NAME)) {
                continue;
            }
            try {
                packageManager.getApplicationInfo(DEFAULT_PACKAGE_NAME, PackageManager
                        .GET_UNINSTALLED_PACKAGES);
                result = info;
            } catch (PackageManager.NameNotFoundException nnf) {
                nnf.printStackTrace();
            } catch (Throwable th) {
            }
            // The loop stops at the first entry from the default package whether or not the lookup
            // succeeded, so later matches are never tried.
            break;
        }

        // With no accepted match, a synthetic ServiceInfo points at DEFAULT_SERVICE_NAME inside
        // the caller's own package, the same target connectOwn uses.
        if (result == null) {
            result = new ServiceInfo();
            result.packageName = context.getPackageName();
            result.name = DEFAULT_SERVICE_NAME;
        }
        return result;
    }
}

package com.sysazo.knight.Base;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixronex.utils.MGPreferenceManager;
import com.google.gson.Gson;
import com.sysazo.knight.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Preference key for the highest push id shown so far.
     */
    public static final String KEY_PUSH_ID = "push_id_long";
    public static final String KEY_URL = "url";
    public static final String KEY_ID = "id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = "";
        try {
            content = intent.getStringExtra("key_push_data");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int pushFromType = intent.getIntExtra("key_push_from_type", -1);
        if (content != null) {
            postNotification(context,content,pushFromType);
        }
    }

    /**
     * Can also be called directly with a JSON string. An empty string does nothing.
     */
    public static void postNotification(Context ctx, String jsonString, int pushFromType) {
        if (!TextUtils.isEmpty(jsonString)) {
            Gson lGson = new Gson();
            KNNotifyData data = lGson.fromJson(jsonString, KNNotifyData.class);
            KNNotifyData.Data d = data.getResult().getData();
            int pushType = d.getPushType();
            if (pushType != -1) {
                // Defaults to 1 when no id has been stored yet.
                long pushId = MGPreferenceManager.instance().getLong(KEY_PUSH_ID, 1);
                long newPushId = 0;
                try {
                    // A missing or non-numeric push id leaves newPushId at 0, which passes the
                    // check below.
                    newPushId = Long.parseLong(d.getPushid());
                } catch (Exception e) {

                }
                String title = d.getTitle();
                String content = d.getContent();
                // skip pushes whose id is not newer than the last one shown
                if ((pushId < newPushId || newPushId == 0) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {

                    // Id 0 is shown but never stored, so the mark stays put. With 5 stored, push 7
                    // is shown and 7 is stored. A later push 6 is then dropped, and a push whose
                    // id fails to parse is shown while 7 stays stored.
                    if (newPushId != 0) {
                        MGPreferenceManager.instance().setLong(KEY_PUSH_ID, newPushId);
                    }
                    boolean isIM = pushType == 2 ? true : false;

                    // The default uri survives only if the uri is missing or encoding throws.
                    // Encoding keeps the target uri's own query inside the url parameter.
                    String uri = null;
                    if (isIM) {
                        uri = "kksh://push?url=kksh://indexim";
                        if (d.getUri() != null) {
                            try {
                                uri = "kksh://push"
                                        + "?url=" + URLEncoder.encode(d.getUri(), "utf-8")
                                        + "&id=" + d.getPushid();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        uri = "kksh://push?url=kksh://myprofile";

                        if (d.getUri() != null) {
                            try {
                                uri = "kksh://push"
                                        + "?url=" + URLEncoder.encode(d.getUri(), "utf-8")
                                        + "&id=" + d.getPushid();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(uri)) {
                        Intent intent = new Intent(ctx, KNMainAct.class);
                        intent.setData(Uri.parse(uri));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The request code is the current time in seconds. With
                        // FLAG_UPDATE_CURRENT, a PendingIntent that matches an existing one
                        // updates it instead of creating a new one.
                        PendingIntent contentIntent = PendingIntent.getActivity(
                                ctx,
                                (int)(Calendar.getInstance().getTimeInMillis() / 1000),
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
                        int currentOSVersion = Build.VERSION.SDK_INT;
                        // From API 21 a separate small icon is used, because the status bar draws
                        // small icons only by their alpha channel.
                        if (currentOSVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setSmallIcon(R.drawable.push_ico);
                        } else {
                            builder.setSmallIcon(R.drawable.kklogo);
                        }
                        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.kklogo);
                        builder.setLargeIcon(bitmap);
                        builder.setContentTitle(title);
                        builder.setContentText(content);
                        builder.setNumber(1);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setContentIntent(contentIntent);

                        // Only type 1 plays the default notification sound.
                        if (pushType == 1) {
                            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }

                        Notification notification = builder.build();

                        if (isIM) {
                            // IM notifications reuse one id, so FLAG_ONLY_ALERT_ONCE keeps a
                            // replacement from alerting again while the earlier one is still
                            // showing.
                            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        } else {
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        }

                        NotificationManager notificationManager = (NotificationManager) ctx.
                                getSystemService(Context.NOTIFICATION_SERVICE);

                        if (isIM) {
                            if (!isAppRunning(KNApp.sApp)) {
                                // The fixed id makes each IM notification replace the previous
                                // one. Nothing is posted while the app is in the foreground.
                                notificationManager.notify(1000000000, notification);
                            }
                        } else {
                            // The millisecond time cast to int gives each non-IM push its own id,
                            // so these notifications stack.
                            notificationManager.notify((int) System.currentTimeMillis(), notification);
                        }

                    }
                }
            }
        }
    }
    /**
     * On Android 5.0 and later, checks whether the app's process is in the foreground. Before
     * that, looks only at the first task returned. A SecurityException or an empty list counts
     * as not running.
     */
    public static boolean isAppRunning(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = null;
        try {
            // Fetched before the version check but used only below API 21.
            list = am.getRunningTasks(100);
        } catch (SecurityException e) {
        }
        String MY_PKG_NAME = "com.sysazo.knight";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            if (procs != null) {
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    // A match needs foreground importance and a process name equal to the package
                    // name.
                    if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && MY_PKG_NAME.equals(p.processName)) {
                        return true;
                    }
                }
            }
            return false;
        }

        boolean isAppRunning = false;
        if (list != null && !list.isEmpty()) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            // Counts as running when the first task's top or base activity belongs to the package.
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
            }
        }
        return isAppRunning;
    }
}

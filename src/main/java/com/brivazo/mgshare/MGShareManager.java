package com.brivazo.mgshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bellano.R;
import com.brivazo.mgshare.sharestrategy.shareparams.ShareParams;
import com.brivazo.mgshare.sharestrategy.shareparams.SystemShareParams;
import com.ixronex.image.ImageRequestUtils;
import com.ixronex.mgevent.MGEvent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's share layer. share() hands a title, content, link and image to one target:
 * "weixinFriend" / "weixinFriendQuan" (a chat / the friends' timeline, through the WeChat SDK, whose
 * answer comes back through wxapi.WXEntryActivity), "qq", "qzone", "sinaWB" (the target app's own
 * share screen, a system share). The result reaches every listener as onResult(status, message,
 * target) (status -1 done, 0 cancelled, 1 failed) and the event bus as "event_share_success" or
 * "event_share_failed".
 */
public class MGShareManager {

    public interface ShareResultListerner {
        void onResult(int status, String msg, String target);
    }

    static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private static MGShareManager sInstance;

    private final List<ShareResultListerner> mListeners = new CopyOnWriteArrayList<ShareResultListerner>();
    /** The listener of the share in progress (MGShareUtils); it hears the next result only. */
    private ShareResultListerner mOnceListener;

    public static synchronized MGShareManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new MGShareManager();
        }
        return sInstance;
    }

    public void addShareResultListener(ShareResultListerner listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void share(Activity activity, ShareParams params, ShareResultListerner once) {
        mOnceListener = once;
        if ("weixinFriend".equals(params.target) || "weixinFriendQuan".equals(params.target)) {
            shareToWeixin(activity, params);
        } else if ("qq".equals(params.target)) {
            shareToApp(activity, params, "com.tencent.mobileqq", R.string.share_no_qq);
        } else if ("qzone".equals(params.target)) {
            shareToApp(activity, params, "com.tencent.mobileqq", R.string.share_no_qq_zone);
        } else if ("sinaWB".equals(params.target)) {
            shareToApp(activity, params, "com.sina.weibo", R.string.share_no_wb);
        } else {
            notifyShareResult(false, 1, activity.getString(R.string.share_failed_toast), params.target);
        }
    }

    public void share(Activity activity, String target, String title, String content, String link, String img) {
        share(activity, new ShareParams(target, title, content, link, img), null);
    }

    /**
     * A web page message with the image as its thumbnail (sent without one when the image can't be
     * had). WeChat answers through WXEntryActivity, which calls notifyShareResult.
     */
    private void shareToWeixin(final Activity activity, final ShareParams params) {
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, WEIXIN_APP_ID);
        api.registerApp(WEIXIN_APP_ID);
        if (!api.isWXAppInstalled()) {
            notifyShareResult(false, 1, activity.getString(R.string.share_no_wechat), params.target);
            return;
        }
        final WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(params.linkUrl));
        message.title = params.title;
        message.description = params.content;
        ImageRequestUtils.requestBitmap(activity, params.imgUrl, new ImageRequestUtils.OnRequestListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
                send();
            }

            @Override
            public void onFailed() {
                send();
            }

            private void send() {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = params.target + System.currentTimeMillis();
                req.message = message;
                req.scene = "weixinFriendQuan".equals(params.target) ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;
                if (!api.sendReq(req)) {
                    notifyShareResult(false, 1, activity.getString(R.string.share_failed_toast), params.target);
                }
            }
        });
    }

    /** Hands the share to the target app's share screen; done once that screen has it. */
    private void shareToApp(Activity activity, ShareParams params, String packageName, int notInstalledTip) {
        SystemShareParams system = new SystemShareParams(params.title, params.content, params.linkUrl, params.imgUrl,
                packageName, params.target);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(system.packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, system.title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(system.linkUrl) ? system.content
                : system.content + " " + system.linkUrl);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            notifyShareResult(false, 1, activity.getString(notInstalledTip), params.target);
            return;
        }
        activity.startActivity(intent);
        notifyShareResult(true, -1, "", params.target);
    }

    /**
     * Reports a share's result (status -1 done, 0 cancelled, 1 failed) to the listeners and posts it
     * on the event bus.
     */
    public void notifyShareResult(boolean success, int status, String msg, String target) {
        ShareResultListerner once = mOnceListener;
        mOnceListener = null;
        if (once != null) {
            once.onResult(status, msg, target);
        }
        for (ShareResultListerner listener : mListeners) {
            listener.onResult(status, msg, target);
        }
        MGEvent.getBus().post(new Intent(success ? "event_share_success" : "event_share_failed"));
    }
}

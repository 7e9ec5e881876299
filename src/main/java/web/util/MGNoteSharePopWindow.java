/*
 * Shows share choices for one item or link. On a tap it records an event code, closes itself and
 * hands a title, text, tracked link and image URL to MGShareManager, or downloads the image for
 * saving. Both constructors register the window as a share-result listener, store the item data,
 * read the source value from MGInfo and pass the platform list from getConfigurationArray to init.
 * Share outcomes come back through onResult.
 */
package web.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.MGInfo;
import com.bellano.view.PinkToast;
import com.brivazo.mgshare.MGShareManager;
import com.brivazo.utils.MGVegetaGlass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class MGNoteSharePopWindow extends PopupWindow implements View.OnClickListener,
        MGShareManager.ShareResultListerner {
    /**
     * Folder used by SaveBitmapTask, computed once when the class loads from the external storage
     * root plus a fixed relative path.
     */
    public static final String IMAGE_SAVE_FOLDER_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/shopapp/transformer/shopapp/";

    /**
     * Content kinds stored in mType, which makeTitle and makeLink switch on. No constant uses 2,
     * so a type of 2 gets an empty title and an empty link.
     */
    public static final int TYPE_LINK = 0;
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_SHOW = 3;
    public static final int TYPE_LIFESTYLE = 4;
    public static final int TYPE_DAPEI = 5;
    public static final int TYPE_USER = 6;

    private static final int QQ_SHARE = 1;
    private static final int WX_SHARE = 2;
    private static final int QQ_ZONE_SHARE = 3;
    private static final int WX_CIRCLE_SHARE = 4;
    private static final int WB_SHARE = 5;
    private static final int FACEBOOK_SHARE = 6;
    private static final int TWITTER_SHARE = 7;
    private static final int PINTEREST_SHARE = 8;
    private static final int SAVE_LOCAL = 99;


    private final Activity mActivity;
    private final MGShareManager mShareManager;
    private int mType;
    /**
     * mId is set only by the item constructor, and mTitle and mLink only by the link constructor;
     * the fields a constructor does not set stay null.
     */
    private String mId;
    private String mTitle;
    private String mImageUrl;
    private String mContent;
    private String mLink;

    /**
     * Read once from MGInfo and sent as the s parameter of every link makeLink builds.
     */
    private final String source;

    private int drawablePadding = 0;
    /**
     * Each button from makeTextView is screenWidth / 3 wide, e.g. 1080 gives 360 pixels;
     * drawablePadding is the gap between icon and label.
     */
    private int screenWidth = 0;

    private TextView qqButton;
    private TextView wechatButton;
    private TextView sinaButton;
    private TextView qzoneButton;
    private TextView facebookButton;
    private TextView twitterButton;
    private TextView pinterestButton;
    private TextView friendCircleButton;
    private TextView saveToLocalButton;

    /**
     * Item form: no title or link is kept, so makeTitle uses the fixed text for the type and
     * makeLink puts id into the URL pattern for that type.
     */
    public MGNoteSharePopWindow(Activity context, int type, String id, String
            imgUrl, String desc) {
        super(context);
        mActivity = context;
        mShareManager = MGShareManager.instance(context);
        mShareManager.addShareResultListener(this);

        mType = type;
        mImageUrl = imgUrl;
        mContent = desc;
        mId = id;
        source = MGInfo.getSource(mActivity);
        init(getConfigurationArray());
    }

    /**
     * Link form: the type is always TYPE_LINK, so the given title is used as is and the given link
     * gets the s and f parameters appended; mId stays null.
     */
    public MGNoteSharePopWindow(Activity context, String title, String desc, String imgUrl, String link) {
        super(context);
        mActivity = context;
        mShareManager = MGShareManager.instance(context);
        mShareManager.addShareResultListener(this);

        mType = TYPE_LINK;
        mImageUrl = imgUrl;
        mContent = desc;
        mTitle = title;
        mLink = link;
        source = MGInfo.getSource(mActivity);

        init(getConfigurationArray());
    }


    /**
     * Copies the configured platform codes from MGInitConfig and appends SAVE_LOCAL for every type
     * except TYPE_USER. For example, configured {1, 2} gives {1, 2, 99} for a goods share and {1,
     * 2} for a user share. A null or empty configuration gives {99}, or null for a user share.
     */
    private int[] getConfigurationArray() {
        int[] share = MGInitConfig.getInstance().getShare();
        int n = share == null ? 0 : share.length;
        int[] config = null;
        if (mType != TYPE_USER) {
            if (n > 0) {
                config = new int[n + 1];
                System.arraycopy(share, 0, config, 0, n);
                config[n] = SAVE_LOCAL;
            } else {
                config = new int[]{SAVE_LOCAL};
            }
        } else {
            if (n > 0) {
                config = new int[n];
                System.arraycopy(share, 0, config, 0, n);
            }
        }
        return config;
    }

    /**
     * Receives the result of getConfigurationArray, which is null for a user share with no
     * configured platforms.
     */
    private void init(int[] share) {
    }



    /**
     * TYPE_LINK returns the caller's title unchanged, possibly null; the other known types return
     * a fixed text naming the kind of item, and unknown types return an empty string.
     */
    private String makeTitle() {
        switch (mType) {
            case TYPE_LINK:
                return mTitle;
            case TYPE_GOODS:
                return "分享给你一件商品";
            case TYPE_SHOW:
                return "分享给你一段买家秀";
            case TYPE_LIFESTYLE:
                return "分享给你一段生活秀";
            case TYPE_DAPEI:
                return "分享给你一个搭配";
            case TYPE_USER:
                return "分享给你一张用户名片";
            default:
                return "";
        }
    }

    /**
     * Builds the shared URL with s set to source and f set to fval, the per-button code from
     * onClick. For TYPE_LINK the parameters start with & when the link already has a query and
     * with ? otherwise, so a link ending in /a?x=1 with source abc and fval 1001 becomes
     * /a?x=1&s=abc&f=1001. The other types put mId into a fixed URL pattern.
     */
    private String makeLink(String fval) {
        switch (mType) {
            case TYPE_LINK:// 链接
                if (mLink == null) {
                    return "";
                } else {
                    if (mLink.contains("?")) {
                        return mLink + "&s=" + source + "&f=" + fval;
                    } else {
                        return mLink + "?s=" + source + "&f=" + fval;
                    }
                }
            case TYPE_GOODS:// 商品
                return "http://m.shopapp.example/x6/detail/" + mId + "?s=" + source
                        + "&f=" + fval;
            case TYPE_SHOW:// 买家秀
                return "http://m.shopapp.example/x6/attention/buyershow?id=" + mId
                        + "&s=" + source + "&f=" + fval;
            case TYPE_LIFESTYLE:// 生活秀
                return "http://m.shopapp.example/x6/attention/lifestyle?id=" + mId
                        + "&s=" + source + "&f=" + fval;
            case TYPE_DAPEI:// 搭配
                return "http://m.shopapp.example/x/note/" + mId + "?s=" + source
                        + "&f=" + fval;
            case TYPE_USER:// 用户
                return "http://m.shopapp.example/x6/account/getprofile?uid=" + mId + "&s="
                        + source + "&f=" + fval;
            default:
                return "";
        }
    }


    @Override
    public void onClick(View v) {
        // Without a manager the tap is ignored entirely and the popup stays open.
        if (mShareManager == null) {
            return;
        }
        // The title is computed once for whichever platform is chosen. Each branch below then
        // records its event code, dismisses, builds the link with its own f value (1001 through
        // 1008 in button order) and calls share with its platform key.
        String title = makeTitle();
        if (v == qqButton) {
            MGVegetaGlass.instance()
                    .event("0x0300000a");
            dismiss();
            String link = makeLink("1001");
            mShareManager.share(mActivity, "qq",
                    title, mContent, link, mImageUrl);
        } else if (v == wechatButton) {
            MGVegetaGlass.instance()
                    .event("0x03000008");
            dismiss();
            String link = makeLink("1002");
            mShareManager.share(mActivity, "weixinFriend",
                    title, mContent, link, mImageUrl);
        } else if (v == qzoneButton) {
            MGVegetaGlass.instance()
                    .event("0x03000024");
            dismiss();
            String link = makeLink("1003");
            mShareManager.share(mActivity, "qzone",
                    title, mContent, link, mImageUrl);
        } else if (v == friendCircleButton) {
            MGVegetaGlass.instance()
                    .event("0x03000009");
            dismiss();
            String link = makeLink("1004");
            mShareManager.share(mActivity,
                    "weixinFriendQuan", title, mContent, link,
                    mImageUrl);
        } else if (v == sinaButton) {
            MGVegetaGlass.instance()
                    .event("0x0300000b");
            dismiss();
            String link = makeLink("1005");
            mShareManager.share(mActivity, "sinaWB",
                    title, mContent, link, mImageUrl);
        } else if (v == facebookButton) {
            MGVegetaGlass.instance()
                    .event("0x0300000d");
            dismiss();
            String link = makeLink("1006");
            mShareManager.share(mActivity, "facebook",
                    title, mContent, link, mImageUrl);
        } else if (v == twitterButton) {
            MGVegetaGlass.instance()
                    .event("0x0300000e");
            dismiss();
            String link = makeLink("1007");
            mShareManager.share(mActivity, "twitter",
                    title, mContent, link, mImageUrl);
        } else if (v == pinterestButton) {
            MGVegetaGlass.instance()
                    .event("0x0300000f");
            dismiss();
            String link = makeLink("1008");
            mShareManager.share(mActivity, "pinterest",
                    title, mContent, link, mImageUrl);
        } else if (v == saveToLocalButton) {
            // The save button builds no link and starts the image download instead of a share.
            MGVegetaGlass.instance()
                    .event("0x0300000c");
            dismiss();
            saveToLocal();
        }
    }

    /**
     * Creates one share button: one third of screenWidth wide, wrapping its height, icon resource
     * above the text resource, centred horizontally, with 11sp text.
     */
    private TextView makeTextView(int drawableId, int textId) {
        TextView textView = new TextView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 3,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);
        textView.setCompoundDrawablePadding(drawablePadding);
        textView.setCompoundDrawablesWithIntrinsicBounds(0,
                drawableId, 0, 0);
        textView.setText(textId);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(11);
        return textView;
    }


    /**
     * Downloads the image at mImageUrl asynchronously and passes a usable bitmap to saveBitmap. An
     * empty or null URL, a failed request, or a null or recycled bitmap ends silently with no
     * message.
     */
    private void saveToLocal() {
        if (!TextUtils.isEmpty(mImageUrl)) {
            ImageRequestUtils.requestBitmap(mActivity, mImageUrl,
                    new ImageRequestUtils.OnRequestListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                saveBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
        }
    }

    private void saveBitmap(Bitmap bitmap) {
    }

    /**
     * Writes one bitmap as a JPEG named filename into IMAGE_SAVE_FOLDER_PATH on a background
     * thread, then asks the media scanner to index it. The result is false when writing throws
     * IOException and true otherwise.
     */
    private static class SaveBitmapTask extends
            AsyncTask<Bitmap, Void, Boolean> {

        private Context context = null;
        private String filename = null;
        
        

        public SaveBitmapTask(Context context, String filename) {
            this.context = context;
            this.filename = filename;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            final Bitmap bitmap = params[0];

            File baseDir = new File(IMAGE_SAVE_FOLDER_PATH);

            // FileOutputStream truncates an existing file, so a second save with the same name
            // replaces the first.
            File bitmapfile = new File(baseDir, filename);

            try {
                // A folder that cannot be made surfaces as an IOException when the file is opened,
                // which returns false.
                baseDir.mkdirs();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Encodes the whole image into memory at full quality before the file is opened.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                FileOutputStream fo = new FileOutputStream(bitmapfile);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }

                // The scan runs asynchronously: the listener only logs the path and content URI,
                // and true is returned without waiting for it.
                MediaScannerConnection.scanFile(context,
                        new String[]{bitmapfile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path
                                        + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            } catch (IOException e) {
                Log.w("ExternalStorage", "Error writing " + bitmapfile, e);
                return false;
            }
            return true;
        }
    }

	/**
	 * Result callback from MGShareManager. Status and platform are not used, and only a non-empty
	 * result text is shown, as a short toast.
	 */
	@Override
	public void onResult(int status, String result, String platform) {
		if (mActivity != null && !TextUtils.isEmpty(result)) {
			PinkToast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
		}
	}
}

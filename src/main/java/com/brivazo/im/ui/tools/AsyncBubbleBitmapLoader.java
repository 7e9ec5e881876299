/*
 * Builds chat image thumbnails shaped into a bubble and hands them to an ImageCallBack, doing the
 * cache and decode work on a shared fixed thread pool. loadBubbleBitmap resolves a local path,
 * looks for a finished bubble in BitmapCache under type 2, and otherwise shapes one from the
 * cached or decoded original. If neither exists, it reports an unfinished null result and posts
 * downloadBitmap to the UI handler. downloadBitmap fetches a small image with Picasso, saves it,
 * shapes it and caches the bubble before a finished callback. The other public methods reuse the
 * same cache and shaping steps synchronously on the calling thread.
 */
package com.brivazo.im.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.brivazo.im.adapter.MessageAdapter.ImageMessageHolder;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.bitmap.BitmapConfig;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.log.Logger;
import com.brivazo.im.ui.tools.BubbleImageHelper.ImageAttr;
import com.brivazo.im.utils.CommonUtil;
import com.brivazo.im.utils.StringUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * @Description
 * 	说明:异步加载气泡的加载器
 *  每次执行图片消息刷新UI的时候,检查缓存中是否有气泡,
 *  如果有气泡,获取气泡的图片,执行刷新图片消息UI
 *  如果无气泡,执行加载图片,下载完成之后,执行加工气泡和刷新图片消息UI
 *
 */
public class AsyncBubbleBitmapLoader {
	private final static String TAG = "AsyncBubbleBitmapLoader";
	/**
	 * Pool size is the processor count plus one, so a 4-core device runs 5 worker threads.
	 */
	private static final int THREAD_MAX_COUNT = Runtime.getRuntime().availableProcessors() + 1;

	/**
	 * Created by the first getInstance call, and created again by loadBubbleBitmap if it is null
	 * or has been shut down.
	 */
	private static ExecutorService mThreadPoolExecutor = null;

	private static AsyncBubbleBitmapLoader mAsyncBubbleBitmapLoader = null;

	/**
	 * The first call creates both the loader and its pool; later calls return the same loader and
	 * leave the pool alone.
	 */
	public static AsyncBubbleBitmapLoader getInstance() {
		if (mAsyncBubbleBitmapLoader == null) {
			mAsyncBubbleBitmapLoader = new AsyncBubbleBitmapLoader();
			mThreadPoolExecutor = Executors.newFixedThreadPool(THREAD_MAX_COUNT);
		}
		return mAsyncBubbleBitmapLoader;
	}

	/**
	 * isFinish false means a download has started and a second call will follow; true marks the
	 * final result, whose bitmap may still be null.
	 */
	public interface ImageCallBack {
		public void callBack(ImageMessageHolder imageMessageHolder, Bitmap bitmap,
				ImageMessage msgInfo, boolean isFinish);
	}

	/**
	 * On a cache hit the callback runs once on a pool thread; on a miss it runs once there with no
	 * bitmap and again later on the UI handler's thread.
	 */
	public void loadBubbleBitmap(final ImageMessageHolder holder, final ImageMessage msgInfo,
			final boolean isMine, final Handler uiHandler, final ImageCallBack callBack) throws Exception {
		final Runnable loadBubbleBitmapThread = new Runnable() {
			@Override
			public void run() {
				final Context context = APPEntrance.getInstance().getContext();
				if(context ==null){
					Logger.e(TAG, "loadBubbleBitmap context is null");
					return;
				}
				// The message's save path is preferred; when it is empty, a path derived from the
				// URL is used as the cache key instead.
				String path = msgInfo.getSavePath();
				Bitmap tempBitmap = null;
				if (TextUtils.isEmpty(path)) {
					path = CommonUtil.getLocalImagePathByUrl(msgInfo.getUrl());
				}

				// An empty path skips both cache lookups and falls through to the download branch
				// below.
				if (!TextUtils.isEmpty(path)) {
					// 先从气泡缓存中检测
					tempBitmap = BitmapCache.getInstance(context).get(path, 2);
					// 缓存中没有气泡,用原图加工气泡
					if (tempBitmap == null) {
						// getCommon returns the cached type 1 display image if there is one,
						// otherwise it decodes the file and caches the result as type 0.
						Bitmap commonBitmap = BitmapCache.getInstance(context).getCommon(path);
						// Width and height come from the URL when they can be parsed from it,
						// otherwise from the original bitmap itself; with no original, the
						// attributes keep their defaults.
						ImageAttr imageAttr = null;
						if(!TextUtils.isEmpty(msgInfo.getUrl())){
							imageAttr = StringUtil.getImageAttrFromBaseUrl(msgInfo
									.getUrl());
							if(imageAttr ==null){
								imageAttr = new ImageAttr();
								if(commonBitmap!=null){
									imageAttr.setWidth(commonBitmap.getWidth());
									imageAttr.setHeight(commonBitmap.getHeight());
								}
							}
						}else{
							imageAttr = new ImageAttr();
							if(commonBitmap!=null){
								imageAttr.setWidth(commonBitmap.getWidth());
								imageAttr.setHeight(commonBitmap.getHeight());
							}
						}

						// Shaping needs the original, and the bubble is stored as type 2 so the
						// next load for this path is a direct cache hit.
						if (commonBitmap != null) {
							imageAttr.setBitmap(commonBitmap);
							if (isMine) {
								tempBitmap = BubbleImageHelper.getInstance(
										context).getBubbleImageBitmap(imageAttr,
										true);
							} else {
								tempBitmap = BubbleImageHelper.getInstance(
										context).getBubbleImageBitmap(imageAttr,
										false);
							}
							BitmapCache.getInstance(context).set(path, 2,
									tempBitmap);
						}
					}
				}

				// Without a URL nothing can be downloaded, so this returns without calling the
				// callback at all.
				if (tempBitmap == null) {
					if(TextUtils.isEmpty(msgInfo.getUrl())){
						Logger.e(TAG, "MessageAdapter load Bitmap,but url is null");
						return;
					}
					if (callBack != null) {
						// Lets the holder show its loading state before the download starts.
						callBack.callBack(holder, null, msgInfo, false);
					}

					final String finalPath = path;
					// Picasso's into with a Target must be called on the main thread, so the
					// download is started through the UI handler rather than from this pool
					// thread.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							downloadBitmap(context, holder, msgInfo, isMine,
									finalPath, callBack);
						}
					});

				} else {
					if (callBack != null) {
						callBack.callBack(holder, tempBitmap, msgInfo, true);
					}
				}
			}
		};
		if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown()) {
			mThreadPoolExecutor = Executors.newFixedThreadPool(THREAD_MAX_COUNT);
		}
		mThreadPoolExecutor.execute(loadBubbleBitmapThread);
	}

	/**
	 * Reads only the type 2 bubble entry and never shapes one, so it returns null until a bubble
	 * has been cached for this path.
	 */
	public Bitmap getCacheBubbleBitmap(ImageMessage msgInfo){
		Bitmap bitmap = null;
		Context context = APPEntrance.getInstance().getContext();
		if(context ==null || msgInfo==null){
			Logger.e(TAG, "getCacheBubbleBitmap context is null");
			return null;
		}
		String path = msgInfo.getSavePath();
		if (TextUtils.isEmpty(path)) {
			path = CommonUtil.getLocalImagePathByUrl(msgInfo.getUrl());
		}
		if (!TextUtils.isEmpty(path)) {
			// 从气泡缓存中检测
			bitmap = BitmapCache.getInstance(context).get(path, 2);
		}
		return bitmap;
	}

	/**
	 * Shapes from the cached or decoded original using dimensions parsed from the URL only, then
	 * stores the result as type 2.
	 */
	public Bitmap getDiskBubbleBitmap(ImageMessage msgInfo,boolean isMine){
		Bitmap bitmap = null;
		Context context = APPEntrance.getInstance().getContext();
		if(context ==null || msgInfo==null){
			Logger.e(TAG, "getDiskBubbleBitmap context is null");
			return null;
		}
		String path = msgInfo.getSavePath();
		if (TextUtils.isEmpty(path)) {
			path = CommonUtil.getLocalImagePathByUrl(msgInfo
					.getUrl());
		}
		if (!TextUtils.isEmpty(path)) {
			Bitmap commonBitmap = BitmapCache.getInstance(context).getCommon(path);
			ImageAttr imageAttr = StringUtil.getImageAttrFromBaseUrl(msgInfo
					.getUrl());

			if (commonBitmap != null) {
				imageAttr.setBitmap(commonBitmap);
				if (isMine) {
					bitmap = BubbleImageHelper.getInstance(
							context).getBubbleImageBitmap(imageAttr,
							true);
				} else {
					bitmap = BubbleImageHelper.getInstance(
							context).getBubbleImageBitmap(imageAttr,
							false);
				}
				// 将加工好的气泡放进缓存中，方便后续调用
				BitmapCache.getInstance(context).set(path, 2,
						bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Always shapes the image as the sender's own bubble (true) and stores it under the given save
	 * path.
	 */
	public void setCacheBubbleBitmap(Bitmap bitmap ,String savePath,String url){
		final Context context = APPEntrance.getInstance().getContext();
		if(context ==null){
			Logger.e(TAG, "setCacheBubbleBitmap context is null");
			return;
		}
		ImageAttr imageAttr = StringUtil.getImageAttrFromBaseUrl(url);
		imageAttr.setBitmap(bitmap);
		Bitmap tempBitmap = BubbleImageHelper.getInstance(context)
				.getBubbleImageBitmap(imageAttr, true);
		BitmapCache.getInstance(context).set(savePath, 2,
				tempBitmap);
	}

	/**
	 * Shapes a bubble from the URL's attributes without setting any bitmap on them, and does not
	 * cache the result.
	 */
	public Bitmap getDefaultBubbleBitmap(ImageMessage msgInfo,boolean isMine){
		Bitmap bitmap = null;
		Context context = APPEntrance.getInstance().getContext();
		if(context ==null || msgInfo==null){
			Logger.e(TAG, "loadBubbleBitmap context is null");
			return null;
		}
		ImageAttr imageAttr = StringUtil.getImageAttrFromBaseUrl(msgInfo
				.getUrl());
		bitmap = BubbleImageHelper.getInstance(context)
				.getBubbleImageBitmap(imageAttr, isMine);
		return bitmap;
	}

	/**
	 * 加载网络图片，并缓存图片
	 */
	private void downloadBitmap(final Context context, final ImageMessageHolder holder,
			final ImageMessage message, final boolean isMine, final String path, final ImageCallBack callBack) {
		if (context == null || message == null) {
			return;
		}
		try {
			// The smaller link and its local path replace the save path on the message, so later
			// lookups for this message resolve to the small file.
			String url = StringUtil.getSmallerImageLink(message.getUrl());
			String savePat = CommonUtil.getSmallerImagePath(message.getUrl());
			message.setSavePath(savePat);
			File file = new File(savePat);
			// If the small file is already on disk, the network is skipped and the bubble is built
			// from that file.
			if (!file.exists()) {
				final ImageMessage messageInfoFinal = message;
				// Picasso scales the download to 160 by 160 pixels before delivering it to the
				// target.
				Picasso.with(context).load(url).resize(160, 160).into(new Target() {
					@Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						//	缓存图片
						if(bitmap!=null){
						        //save bitmap to file
							BitmapConfig.saveBitmap(bitmap, messageInfoFinal.getSavePath());

							// The bubble is cached under the path resolved by loadBubbleBitmap,
							// which was fixed before setSavePath ran above, so it can differ from
							// the file just written.
							ImageAttr imageAttr = StringUtil.getImageAttrFromBaseUrl(messageInfoFinal.getUrl());
							imageAttr.setBitmap(bitmap);
							Bitmap tempBitmap;
							if (isMine) {
								tempBitmap = BubbleImageHelper.getInstance(
										context).getBubbleImageBitmap(imageAttr,
										true);
							} else {
								tempBitmap = BubbleImageHelper.getInstance(
										context).getBubbleImageBitmap(imageAttr,
										false);
							}
							// The callback receives the shaped bubble; a null download passes null
							// with isFinish true.
							bitmap = tempBitmap;
							BitmapCache.getInstance(context)
									.set(path, 2, bitmap);
						}
						if (callBack != null) {
							callBack.callBack(holder, bitmap, messageInfoFinal, true);
						}
					}
					// On failure the callback is called as finished with a null bitmap.
					@Override public void onBitmapFailed(Drawable errorDrawable) {
						if (callBack != null) {
							callBack.callBack(holder, null, messageInfoFinal, true);
						}
					}
					@Override public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
				});
			} else {
				Bitmap bitmap = getDiskBubbleBitmap(message,isMine);
				if (callBack != null) {
					callBack.callBack(holder, bitmap, message, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during setup still ends in a finished callback with no bitmap.
			if (callBack != null) {
				callBack.callBack(holder, null, message, true);
			}
		}
	}
}

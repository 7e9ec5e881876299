/*
 * Keeps one process-wide memory cache of bitmaps, keyed by file path and then by image type,
 * holding soft references so the garbage collector can reclaim them under memory pressure. get and
 * getCommon look up an entry and, on a miss, decode from disk and store what they decoded; set
 * stores images produced elsewhere, such as bubbles. getInstance is synchronized on the class and
 * every instance method on the instance, so pool threads and the UI thread can share it. clear
 * recycles every live bitmap and drops the instance, so the next getInstance builds a fresh cache.
 */
package com.brivazo.im.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brivazo.im.bitmap.BitmapConfig;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * @Description
 * 	说明:Bitmap缓存管理器,缓存:原始图,大图,气泡图
 *  管理思路:
 *  不管是哪种类型的图片,都是根据savePath来进行查找
 *
 */
public class BitmapCache {
	// map结构 Map<savePath,Map<imageType,Bitmap>>
	// imageType: 0 原始图, 1 用于显示的大图, 2 气泡图
	private HashMap<String, Map<Integer, SoftReference<Bitmap>>> map = null;

	/**
	 * Used only by get to build the type 1 display image.
	 */
	private Context context;
	private static BitmapCache instance = null;

	private BitmapCache(Context context) {
		map = new HashMap<String, Map<Integer, SoftReference<Bitmap>>>();
		this.context = context;
	}

	/**
	 * Returns null until it is called with a non-null context; that first context is kept for the
	 * life of the instance.
	 */
	public synchronized static BitmapCache getInstance(Context context) {
		if (instance == null) {
			if (context != null) {
				instance = new BitmapCache(context);
			}
		}
		return instance;
	}

	/**
	 * An empty path or null bitmap is ignored; otherwise any earlier entry for the same path and
	 * type is replaced.
	 */
	public synchronized void set(String path, int type, Bitmap bitmap) {
		try {
			if (!TextUtils.isEmpty(path) && bitmap != null) {
				// 判断map中是否存在如若存在，再判断是否有type缓存，如有更新原有缓存
				if (map.containsKey(path)) {
					Map<Integer, SoftReference<Bitmap>> valueMap = map
							.get(path);
					if (valueMap == null) {
						valueMap = new HashMap<Integer, SoftReference<Bitmap>>();
						SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
								bitmap);
						valueMap.put(type, softBitmap);
						map.put(path, valueMap);
					} else {
						SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
								bitmap);
						valueMap.put(type, softBitmap);
					}
				} else {
					HashMap<Integer, SoftReference<Bitmap>> valueMap = new HashMap<Integer, SoftReference<Bitmap>>();
					SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
							bitmap);
					valueMap.put(type, softBitmap);
					map.put(path, valueMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * A soft reference whose bitmap was collected counts as a miss. On a miss a null placeholder
	 * is recorded, then type 0 decodes the file, type 1 builds the display image, and any other
	 * type returns null. For example, get(p, 2) with no bubble cached leaves {p: {2: null}} and
	 * returns null.
	 */
	public synchronized Bitmap get(String path, int type) {
		Bitmap bmp = null;
		try {
			if (map.containsKey(path)) {
				Map<Integer, SoftReference<Bitmap>> valueMap = map.get(path);
				if (valueMap == null) {
					valueMap = new HashMap<Integer, SoftReference<Bitmap>>();
					valueMap.put(type, null);
					map.put(path, valueMap);
				}
				if (valueMap.containsKey(type)) {
					SoftReference<Bitmap> softBitmap = valueMap.get(type);
					if (softBitmap != null && softBitmap.get() != null) {
						bmp = softBitmap.get();
						return bmp;
					}
				}
			} else {
				Map<Integer, SoftReference<Bitmap>> valueMap = new HashMap<Integer, SoftReference<Bitmap>>();
				valueMap.put(type, null);
				map.put(path, valueMap);
			}
			boolean isBigger = false;
			switch (type) {
			case 0:
				bmp = BitmapConfig.decodeBitmapFromFile(path);
				break;
			case 1:
				bmp =  ImageTools.getBigBitmapForDisplay(path,context);
				if(bmp!=null){
					isBigger = true;
				}
				break;
			default:
				break;
			}
			// 读取之后判断是否加载成功，存入缓存
			if (bmp != null) {
				// This entry is never null here, because both branches above create one for the
				// path when it is missing.
				Map<Integer, SoftReference<Bitmap>> valueMap = map.get(path);
				SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
						bmp);
				valueMap.put(type, softBitmap);
				map.put(path, valueMap);
				//如果生成了大图，清空气泡的value;
				if(isBigger){
					// Building a new display image clears the cached bubble, so the next type 2
					// lookup for this path misses.
					map.get(path).put(2, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			bmp = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Prefers a cached type 1 display image; a cached type 0 entry is not read here, so without a
	 * type 1 image the file is decoded again and stored as type 0.
	 */
	public synchronized Bitmap getCommon(String path) {
		Bitmap bmp = null;
		try {
			if (map.containsKey(path)) {
				Map<Integer, SoftReference<Bitmap>> valueMap = map.get(path);
				if (valueMap == null) {
					valueMap = new HashMap<Integer, SoftReference<Bitmap>>();
					valueMap.put(0, null);
					map.put(path, valueMap);
				}
				if (valueMap.containsKey(1)) {
					SoftReference<Bitmap> softBitmap = valueMap
							.get(1);
					if (softBitmap != null && softBitmap.get() != null) {
						bmp = softBitmap.get();
						return bmp;
					}
				}
			} else {
				Map<Integer, SoftReference<Bitmap>> valueMap = new HashMap<Integer, SoftReference<Bitmap>>();
				valueMap.put(0, null);
				map.put(path, valueMap);
			}
			bmp = BitmapConfig.decodeBitmapFromFile(path);
			// 读取之后判断是否加载成功，存入缓存
			if (bmp != null) {
				Map<Integer, SoftReference<Bitmap>> valueMap = map.get(path);
				SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(
						bmp);
				valueMap.put(0, softBitmap);
			}

		} catch (Exception e) {
			e.printStackTrace();
			bmp = null;
		}
		return bmp;
	}

	/**
	 * 清理缓存中bitmap
	 */
	public synchronized void clear() {
		try{
			Iterator<Map<Integer, SoftReference<Bitmap>>> it = map.values().iterator();
			while (it.hasNext()) {
				Iterator<SoftReference<Bitmap>> it2 = it.next().values().iterator();
				while (it2.hasNext()) {
					SoftReference<Bitmap> softBmp = it2.next();
					// Only bitmaps still referenced and not yet recycled are recycled; any caller
					// still holding one gets a recycled bitmap.
					if(softBmp!=null && softBmp.get()!=null && !softBmp.get().isRecycled()){
					softBmp.get().recycle();
				}
			}
			}
			map.clear();
			// The next getInstance call creates a new, empty cache with whatever context it is
			// given.
			instance = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

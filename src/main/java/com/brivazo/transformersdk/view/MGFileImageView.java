/*
 * Displays an image loaded by Picasso from a local file path, with either fit-to-view or a
 * fixed-size resize, an optional fallback drawable, and an optional fixed ratio between height and
 * width. The setters store the path and options in fields, and a load starts only while the view
 * is attached. onAttachedToWindow replays the stored path through setImagePath and beginProcess,
 * and onDetachedFromWindow cancels the request and clears the bitmap. Separate static helpers
 * fetch a bitmap without any view, either through callbacks or by blocking, and a shared static
 * map holds the pending callback targets.
 */
package com.brivazo.transformersdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.brivazo.mgimagesdk.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MGFileImageView extends ImageView {
	// view是否onAttachedToWindow
	protected boolean isAttachedOnWindow;

	public enum RESIZE_TYPE {
		CENTER_CROP, CENTER_INSIDE
	}

	/**
	 * Keeps each pending CancelableTarget reachable from fetchBitmap until its success or failure
	 * callback removes it, keyed by the target's toString(). The map is created lazily on the
	 * first fetchBitmap call.
	 */
	private static HashMap<String, Target> mTargetMap;

	private boolean needFit;
	private boolean needResize;
	private int targetWidth;
	private int targetHeight;
	private RESIZE_TYPE mResizeType = RESIZE_TYPE.CENTER_CROP;
	protected String mPath;
	/**
	 * Ratio of the dependent side to the measured side, used in onMeasure. The XML default of 0
	 * turns the ratio off.
	 */
	private float proportion;
	/**
	 * When true, the width follows the height; when false, the height follows the width.
	 */
	private boolean heightBased;

	private Drawable mDefaultDrawable;

	public MGFileImageView(Context context) {
		this(context, null);
	}

	public MGFileImageView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public MGFileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MGFileImageView);
		proportion = a.getFloat(
				R.styleable.MGFileImageView_fileImageView_proportion, 0.0f);
		heightBased = a.getBoolean(
				R.styleable.MGFileImageView_fileImageView_heightBased, false);
		// The TypedArray must be recycled once proportion and heightBased have been read from it.
		a.recycle();
	}

	/**
	 * Applies the stored sizing options and fallback drawable to the request, then starts it into
	 * this view. Fit and resize cannot be combined, and resize needs both target sides nonzero;
	 * breaking either rule throws IllegalArgumentException before the request is changed.
	 */
	protected void beginProcess(RequestCreator creator) {
		if (needFit && needResize) {
			throw new IllegalArgumentException("fit and resize can not be "
					+ "use in same time!");
		}

		if (needResize && (targetWidth == 0 || targetHeight == 0)) {
			throw new IllegalArgumentException("You need resize the bitmap "
					+ "but set target width(target height) zero. Do you "
					+ "really want do this?");
		}

		if (needFit) {
			creator.fit();
		} else if (needResize) {
			if (mResizeType == RESIZE_TYPE.CENTER_CROP) {
				creator.resize(targetWidth, targetHeight).centerCrop();
			} else {
				creator.resize(targetWidth, targetHeight).centerInside();
			}
		}
		if (mDefaultDrawable != null) {
			// The same drawable serves as the placeholder during loading and as the image shown
			// when the load fails.
			creator.placeholder(mDefaultDrawable).error(mDefaultDrawable);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			creator.noFade();
		}
		creator.into(MGFileImageView.this);
	}

	public void setImagePath(String path) {
		// A null or empty path is only logged, and any earlier path stays in place.
		if (TextUtils.isEmpty(path)) {
			Log.w("MGFileImageView.java", "Empty path input!");
			return;
		}
		mPath = path;
		// While detached, the path is only stored; onAttachedToWindow loads it later.
		if (isAttachedOnWindow) {
			RequestCreator creator = Picasso.with(getContext()).load(
					new File(path));
			beginProcess(creator);
		}
	}

	public void setImageUriNeedFit(String path) {
		// needFit stays true for every later call on this view, so a later resize call on the same
		// view makes beginProcess throw.
		needFit = true;
		setImagePath(path);
	}

	public void setImageUriNeedResize(String path, int targetWidth,
			int targetHeight) {
		setImageUriNeedResize(path, targetWidth, targetHeight,
				RESIZE_TYPE.CENTER_CROP);
	}

	public void setImageUriNeedResize(String path, int targetWidth,
			int targetHeight, RESIZE_TYPE resizeType) {
		needResize = true;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		mResizeType = resizeType;
		setImagePath(path);
	}

	/**
	 * Ids of 0 or below are ignored and keep any earlier default drawable.
	 */
	public void setDefaultImageResId(int bitmapResId) {
		if (bitmapResId > 0) {
			mDefaultDrawable = getResources().getDrawable(bitmapResId);
		}
	}

	public void setDefaultImageDrawable(Drawable drawable) {
		if (drawable != null) {
			mDefaultDrawable = drawable;
		}
	}

	public void setDefaultImageBitmap(Bitmap defaultBitmap) {
		// A null or recycled bitmap is ignored.
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			mDefaultDrawable = new BitmapDrawable(getResources(), defaultBitmap);
		}
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newWidthSpec = widthMeasureSpec;
		int newHeightSpec = heightMeasureSpec;

		// The dependent side is forced to EXACTLY the measured side times the ratio, truncated to
		// int. For example, a width of 300 with a proportion of 0.75 gives a height spec of
		// EXACTLY 225. A result of 0 becomes UNSPECIFIED instead, and the other spec passes
		// through unchanged.
		if (proportion != 0.0f) {
			if (!heightBased) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = (int) (width * proportion);
				newHeightSpec = MeasureSpec.makeMeasureSpec(height,
						height == 0 ? MeasureSpec.UNSPECIFIED
								: MeasureSpec.EXACTLY);
			} else {
				int height = MeasureSpec.getSize(heightMeasureSpec);
				int width = (int) (height * proportion);
				newWidthSpec = MeasureSpec.makeMeasureSpec(width,
						width == 0 ? MeasureSpec.UNSPECIFIED
								: MeasureSpec.EXACTLY);
			}
		}

		super.onMeasure(newWidthSpec, newHeightSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		// The flag must be set before setImagePath runs, because that method only loads while the
		// flag is true. A null mPath, meaning nothing has been set yet, just logs.
		isAttachedOnWindow = true;
		setImagePath(mPath);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling first keeps a result that arrives after detaching out of this view.
		Picasso.with(getContext()).cancelRequest(this);
		isAttachedOnWindow = false;
		setImageBitmap(null);
		super.onDetachedFromWindow();
	}

	public interface TargetCallback {
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom);

		public void onBitmapFailed(Drawable errorDrawable);

		public void onPrepareLoad(Drawable placeHolderDrawable);
	}

	/**
	 * Forwards every Target callback to the caller's TargetCallback. On success or failure it
	 * first removes itself from mTargetMap and cancels its own request; onPrepareLoad leaves the
	 * map alone.
	 */
	private static class CancelableTarget implements Target {

		private Context mContext;
		private TargetCallback mCallback;

		public CancelableTarget(Context context, TargetCallback callback) {
			mContext = context;
			mCallback = callback;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			mTargetMap.remove(this.toString());
			Picasso.with(mContext).cancelRequest(this);
			mCallback.onBitmapLoaded(bitmap, loadedFrom);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			mTargetMap.remove(this.toString());
			Picasso.with(mContext).cancelRequest(this);
			mCallback.onBitmapFailed(errorDrawable);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			mCallback.onPrepareLoad(placeHolderDrawable);
		}
	};

	/**
	 * Just fetch bitmap here. And list(view) can be drag/scrolled/hide etc.
	 * while bitmap loading/loaded. Picasso holds only weak references to
	 * targets, so each target is kept in a static map until its load finishes
	 * or fails, and the request is cancelled then.
	 */
	public static void fetchBitmap(Context context, String path,
			TargetCallback callback) {
		// A null callback or an empty path returns without loading and without calling back.
		if (callback == null || TextUtils.isEmpty(path)) {
			return;
		}
		if (mTargetMap == null) {
			mTargetMap = new HashMap<String, Target>();
		}
		CancelableTarget target = new CancelableTarget(context, callback);
		// The key is the same toString() value that the callbacks use to remove the target.
		mTargetMap.put(target.toString(), target);
		Picasso.with(context).load(new File(path)).into(target);
	}

	/**
	 * Blocks until the file is decoded, and IOException from the load propagates. Picasso's get()
	 * must not be called on the main thread.
	 */
	public static Bitmap fetchBitmapSync(Context context, String path)
			throws IOException {
		return Picasso.with(context).load(new File(path)).get();
	}
}

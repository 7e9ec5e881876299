// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, in the fork the app was built
// with; the served stock library lacks the fork's LayOrientation/getLayOritention/getAnimationStyle/
// setHeaderBgImage). Written from the app's calls: a loading header above the refreshable view, shown
// while the user pulls down from the top and while refreshing; a pull past the header's height starts
// a refresh and calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public enum AnimationStyle { ROTATE, FLIP }

    /** Fork addition: how the header lays out its icon and label. */
    public enum LayOrientation { LAYOUT_VERTICAL, LAYOUT_HORIZONTAL }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final Mode mMode;
    /**
     * The style is only stored and handed back by getAnimationStyle(); unlike the library, the
     * header icon is never rotated or flipped by it, and only a drawable that is Animatable moves,
     * started and stopped by setRefreshing.
     */
    private final AnimationStyle mAnimationStyle;
    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeader;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing = false;
    private boolean mOverScrollEnabled = true;
    private boolean mLayoutVisibilityChangesEnabled = true;
    private float mDownY;
    private boolean mPulling = false;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode, AnimationStyle.ROTATE);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, null, mode, animStyle);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode, AnimationStyle animStyle) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMode = mode;
        mAnimationStyle = animStyle;
        mHeader = new LoadingLayout(context, getLayOritention());
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeader.setVisibility(GONE);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public LayOrientation getLayOritention() {
        return LayOrientation.LAYOUT_VERTICAL;
    }

    public AnimationStyle getAnimationStyle() {
        return mAnimationStyle;
    }

    public final Mode getMode() {
        return mMode;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public void setHeaderBgImage(String url, int defaultResId, int errorResId) {
        mHeader.setHeaderBgImage(url, defaultResId, errorResId);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Unlike the library, where setting either listener clears the other, both are kept here, and
     * when both are set only the OnRefreshListener is called.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * The flag is stored but never read in this stub, so over-scroll behaves the same whatever is
     * passed; the library uses it for its over-scroll bounce.
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    /** Shows the header as refreshing and calls the refresh listener. */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setRefreshing(true);
        setHeaderHeight(getHeaderSize());
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        }
    }

    /**
     * Unlike the library, which resets only while a refresh is running, this always hides the
     * header and restores its label.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setRefreshing(false);
        mLayoutVisibilityChangesEnabled = true;
        setHeaderHeight(0);
    }

    /**
     * A fixed 60 dp, for example 180 px at density 3; the library takes the header's measured
     * content size instead.
     */
    protected final int getHeaderSize() {
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    /** Keeps the header shown as it is while the list jumps (until the next refresh ends). */
    protected void disableLoadingLayoutVisibilityChanges() {
        mLayoutVisibilityChangesEnabled = false;
    }

    /** Moves the content by value: a negative value uncovers that much of the header. */
    protected final void setHeaderScroll(int value) {
        setHeaderHeight(Math.max(0, -value));
    }

    /**
     * The header height changes at once with no animation, unlike the library's animated smooth
     * scroll.
     */
    protected final void smoothScrollTo(int scrollValue) {
        setHeaderScroll(mRefreshing ? -getHeaderSize() : scrollValue);
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        if (mLayoutVisibilityChangesEnabled || height > 0) {
            mHeader.setVisibility(height > 0 ? VISIBLE : GONE);
        }
        mHeader.requestLayout();
    }

    /**
     * Only a pull down from the top is ever detected, so PULL_FROM_END never pulls and BOTH acts
     * like PULL_FROM_START, unlike the library, which also pulls up from the end.
     */
    private boolean canPullStart() {
        return (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && !mRefreshing && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (event.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && canPullStart()) {
                mPulling = true;
            }
            break;
        default:
            break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return false;
        }
        int pulled = (int) Math.max(0, (event.getY() - mDownY) / 2);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mHeader.setPulled(pulled >= getHeaderSize());
            setHeaderScroll(-pulled);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPulling = false;
            if (pulled >= getHeaderSize() && event.getActionMasked() == MotionEvent.ACTION_UP) {
                setRefreshing();
            } else {
                smoothScrollTo(0);
            }
            return true;
        default:
            return true;
        }
    }

    /** The header: an icon and a label, with an optional background image. */
    static final class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final ImageView mIcon;
        private final TextView mLabel;
        private Target mBgTarget;

        LoadingLayout(Context context, LayOrientation orientation) {
            super(context);
            setOrientation(orientation == LayOrientation.LAYOUT_HORIZONTAL ? HORIZONTAL : VERTICAL);
            setGravity(Gravity.CENTER);
            mIcon = new ImageView(context);
            addView(mIcon);
            mLabel = new TextView(context);
            addView(mLabel);
            setPulled(false);
        }

        /**
         * A string name missing from the app package gives an empty label here, where the library
         * has its own label strings.
         */
        private String label(String name) {
            int id = getResources().getIdentifier(name, "string", getContext().getPackageName());
            return id == 0 ? "" : getResources().getString(id);
        }

        void setPulled(boolean releaseToRefresh) {
            mLabel.setText(label(releaseToRefresh ? "pull_to_refresh_release_label" : "pull_to_refresh_pull_label"));
        }

        void setRefreshing(boolean refreshing) {
            if (refreshing) {
                mLabel.setText(label("pull_to_refresh_refreshing_label"));
            } else {
                setPulled(false);
            }
            Drawable d = mIcon.getDrawable();
            if (d instanceof android.graphics.drawable.Animatable) {
                if (refreshing) {
                    ((android.graphics.drawable.Animatable) d).start();
                } else {
                    ((android.graphics.drawable.Animatable) d).stop();
                }
            }
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mIcon.setImageDrawable(drawable);
        }

        @Override
        public void setHeaderBgImage(String url, final int defaultResId, final int errorResId) {
            if (defaultResId != 0) {
                setBackgroundResource(defaultResId);
            }
            if (url == null || url.length() == 0) {
                return;
            }
            mBgTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    if (errorResId != 0) {
                        setBackgroundResource(errorResId);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.with(getContext()).load(url).into(mBgTarget);
        }
    }
}

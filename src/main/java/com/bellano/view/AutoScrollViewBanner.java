/*
 * A banner that pages through a list of ImageData in a ViewPager and shows one indicator dot per
 * item. initData builds the adapter and dots. The adapter reports about 1000 times as many pages
 * as there are items and reduces each position modulo the list size, which makes the pager appear
 * to loop. While attached, a Timer ticks every PERIOD ms. After count ticks without a page change,
 * it posts to a handler on the UI thread, which calls flipperShowNext. Any page selection resets
 * the tick count, so a manual swipe restarts the countdown.
 */
package com.bellano.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixronex.utils.ScreenTools;
import com.bellano.model.ImageData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动滚动的视图, 通用的Banner实现,适配器使用ViewPager实现的,自己实现了指示器效果.
 */
public class AutoScrollViewBanner extends RelativeLayout
{
    TGPageAdapter pageAdapter;
    /**
     * 最大的单击的延迟时间
     */
    private final static int VIEW_BANNER_CLICK_MAX_LENGTH = 40;

    /**
     * 定时器
     */
    private AutoScrollTimerTask myTimerTask;
    private Context mCtx;
    private List<ImageView> mIndicatorList;

    /**
     * Raw pager position, not a data index; getCurIndex and updateIndicator reduce it modulo the
     * list size.
     */
    private int mCurIndex;

    private LinearLayout mIndicatorLayout;

    private ViewPager mViewFlipper;

    private List<ImageData> loopListImg;
    private int mTotal = 0;
    /**
     * Previous raw position, reported modulo the list size as lastIndex to OnChangeListener.
     */
    private int mLastIndex = 0;

    /**
     * 标准宽高比
     */
    private float mStrandardRatio;

    /**
     * 每个view指示器的图标
     */
    private int mIndicatorBg;

    /**
     * 指示器layout的背景
     */
    private int mIndicatorLyBg;

    /**
     * 是否需要自动滚动
     */
    private boolean mNeedAuto = true;
    /**
     * 是否可以滚动，false则自动滚动也不执行
     */
    private boolean mCanScroll = true;
    /**
     * MyHandler advances only while this is true. When false, one timer message is consumed and
     * the flag is set back to true.
     */
    boolean mIsFirst;

    /**
     * 定时器的周期(毫秒), 经过count个周期后自动翻页
     */
    private static long PERIOD = 500;
    /**
     * Ticks counted before a flip. It is static, so setTimerCounter changes it for every banner.
     * With 500 ms and 12, the task sends on its 13th run: first at 6000 ms (the first run is at
     * 0), then every 6500 ms.
     */
    private static int count = 12;
    public boolean isLoop = false;
    private Timer mTimer;


    /**
     * 驱动自动翻页的Handler
     */
    private Handler myHandler;

    private OnChangeListener mChangeListenr;
    private OnItemClickListener mOnItemClickListener;

    /**
     * 设置可以监听到banner移动到哪个index的Lisener
     *
     * @param onChangeListener
     */
    public void setOnChangeListener(OnChangeListener onChangeListener)
    {
        mChangeListenr = onChangeListener;
    }

    /**
     * 设置可以监听到banner的item被哪个index的item被点击的lisener
     *
     * @param paramOnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener paramOnItemClickListener)
    {
        mOnItemClickListener = paramOnItemClickListener;
    }

    public AutoScrollViewBanner(Context ctx)
    {
        this(ctx, null);
    }

    public AutoScrollViewBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mCtx = context;

        mCurIndex = 0;
        mIsFirst = true;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.autoscroll_banner, this, true);
        mViewFlipper = (ViewPager) findViewById(R.id.auto_scroll_banner);
        mIndicatorLayout = (LinearLayout) findViewById(R.id.auto_scroll_view_indicator);
        mIndicatorList = new ArrayList<ImageView>();

    }

    /**
     * 开启或是关闭自动滚动
     *
     * @param paramBoolean
     */
    public void setAuto(boolean paramBoolean)
    {
        this.mNeedAuto = paramBoolean;
    }

    /**
     * 开启或是控制自动滚动不可用
     *
     * @param flag
     */
    public void setCanScroll(boolean flag)
    {
        mCanScroll = flag;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // mNeedAuto is read only here, so setAuto takes effect at the next attach.
        if (mNeedAuto)
        {
            startFlipperTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stopped before super so no timer message arrives for a detached view.
        stopFlipperTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Writes the static field, affecting all instances.
     */
    public void setTimerCounter(int count)
    {
        AutoScrollViewBanner.count = count;
    }

    /**
     * 设置指示器每一个图标的bg
     * @param res
     */
    public void setIndicatorImg(int res)
    {
        this.mIndicatorBg = res;
    }

    /**
     * 设置指示器layout在右边
     */
    public void setIndicatorOnRight()
    {
        RelativeLayout.LayoutParams lp = (LayoutParams) mIndicatorLayout.getLayoutParams();
        if (lp != null)
        {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    /**
     * 设置指示器layout在中间
     */
    public void setIndicatorOnCenter()
    {
        RelativeLayout.LayoutParams lp = (LayoutParams) mIndicatorLayout.getLayoutParams();
        if (lp != null)
        {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    /**
     * 设置指示器layout的背景
     * @param res
     */
    public void setIndicatorLyBg(int res)
    {
        mIndicatorLyBg = res;
    }


    /**
     * 用于加载含有图片资源和标签资源的数据源
     *
     * @param paramArrayList
     */
    public void initData(List<ImageData> paramArrayList)
    {
        // mIndicatorBg and mIndicatorLyBg are applied while building the dots below, so set them
        // before calling this. The list is kept by reference and shared with the adapter.
        this.loopListImg = paramArrayList;

        //防止数据更改的时候不能刷新
        this.mViewFlipper.removeAllViews();
        this.mIndicatorLayout.removeAllViews();
        this.mIndicatorList.clear();

        this.mTotal = 0;

        this.pageAdapter = new TGPageAdapter(this.loopListImg);
        this.mViewFlipper.setAdapter(this.pageAdapter);
        this.mViewFlipper.setOnPageChangeListener(this.onPageChangeListener);

        //生成每个图片的index的小圆点的图标
        this.mTotal = this.loopListImg.size();
        // One dot per item, each with an 8dp right margin, kept in mIndicatorList in data order so
        // updateIndicator can index it.
        for (int i = 0; i < this.mTotal; i++)
        {
            ScreenTools localScreenTools = ScreenTools.instance(this.getContext().getApplicationContext());
            ImageView localImageView = new ImageView(this.getContext());
            LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            localLayoutParams.rightMargin = localScreenTools.dip2px(8);
            localImageView.setImageResource(this.mIndicatorBg);
            mIndicatorLayout.addView(localImageView, localLayoutParams);
            mIndicatorList.add(localImageView);
        }
        this.mIndicatorLayout.setBackgroundResource(this.mIndicatorLyBg);

        // With several items the pager starts mid-range so it can be swiped either way. For 3
        // items getCount is 3000 and the start is 1500, and 1500 % 3 = 0 shows item 0. A single
        // item hides the dots.
        if (paramArrayList.size() != 1)
        {
            this.mIndicatorLayout.setVisibility(View.VISIBLE);
            this.mViewFlipper.setCurrentItem(paramArrayList.size() * 500, false);
        }
        else
        {
            this.mIndicatorLayout.setVisibility(View.GONE);
        }

        // Selects dot 0, matching the start position, which is always a multiple of the list size.
        updateIndicator(0, 0);

    }


    public void startFlipperTimer()
    {
        // Cancels any earlier timer so repeated starts never run two tasks.
        stopFlipperTimer();

        // A Handler built without a Looper binds to the calling thread, so flips run there rather
        // than on the Timer thread.
        myHandler = new MyHandler(this);

        mTimer = new Timer();


        myTimerTask = new AutoScrollTimerTask();
        // Runs on the Timer's own thread with no initial delay, then every PERIOD ms.
        mTimer.scheduleAtFixedRate(myTimerTask, 0, PERIOD);

    }

    public void stopFlipperTimer()
    {
        if (myTimerTask != null)
        {
            myTimerTask.mCount = 0;
            myTimerTask.cancel();
            myTimerTask = null;
        }

        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }


    }

    public void resetTimer()
    {
        if (myTimerTask != null)
        {
            // run() is synchronized on the task too, so this reset cannot interleave with an
            // increment or send.
            synchronized (myTimerTask)
            {
                myTimerTask.mCount = 0;
            }
        }

    }

    public void flipperShowNext()
    {


        //总数为0
        if (mTotal == 0)
        {
            return;
        }

        //不能自动滚动
        if (!mCanScroll)
        {
            return;
        }
        int i = mCurIndex;
        // Wraps at the adapter count. For 3 items, 2999 goes to 0.
        mCurIndex = (mCurIndex + 1) % pageAdapter.getCount();
        // This selection also reaches onPageSelected, which updates the dots again and resets the
        // tick count.
        mViewFlipper.setCurrentItem(mCurIndex);
        updateIndicator(i, mCurIndex);
    }

    /**
     * 指示器滑动的效果
     */
    private void updateIndicator(int paramInt1, int paramInt2)
    {
        //没有数据时没有指示器
        if (loopListImg == null || loopListImg.isEmpty())
        {
            return;
        }
        // Raw pager positions map to dots modulo the list size. For 3 items, 1501 maps to dot 1.
        int index_x = paramInt1 % loopListImg.size();
        int index_y = paramInt2 % loopListImg.size();

        ImageView indicator_old = mIndicatorList.get(index_x);
        ImageView indicator_new = mIndicatorList.get(index_y);
        indicator_old.setSelected(false);
        indicator_new.setSelected(true);
    }

    /***
     * 获得总共图片的数量
     * @return
     */
    public int getTotal()
    {
        return mTotal;
    }


    /**
     * 获取当前的index
     *
     * @return
     */
    public int getCurIndex()
    {
        int index = 0;
        // Returns 0 when there is no data, avoiding a modulo by zero.
        if (loopListImg == null || loopListImg.size() == 0)
        {
            return 0;
        }
        index = mCurIndex % loopListImg.size();
        return index;
    }

    /**
     * Pager切换的效果
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
    {
        public void onPageSelected(int index)
        {

            // Uses the stored position before it is overwritten, so the old dot is deselected.
            updateIndicator(mCurIndex, index);
            mCurIndex = index;
            // Restarting the count here means a swipe delays the next auto flip by a full cycle.
            resetTimer();
            if (mChangeListenr != null)
            {
                // Both indexes are reduced to data indexes.
                mChangeListenr.onChange(mLastIndex % loopListImg.size(), index % loopListImg.size());
            }
            mLastIndex = index;
        }
    };

    /**
     * PagerAdapter，对entry加载和显示的地方
     */
    class TGPageAdapter extends PagerAdapter
    {
        /**
         * 每一张Image的实体
         */
        private List<ImageData> listImage;

        public TGPageAdapter(List<ImageData> paramImage)
        {
            this.listImage = paramImage;
        }

        public int getCount()
        {
            int i;
            // Exactly one item gives a single page with no looping. Otherwise the count is 1000
            // per item, so an empty list gives 0.
            if (this.listImage.size() != 1)
            {
                i = 1000 * this.listImage.size();
            } else
            {
                i = 1;
            }
            return i;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Maps the virtual position to a data item. For 3 items, position 1502 uses item 2.
            final int index = position % listImage.size();
            final MGWebImageView downloadImageView = new MGWebImageView(getContext());
            downloadImageView.setBackgroundColor(Color.parseColor("#f5f5f5"));

            downloadImageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    if (mOnItemClickListener != null)
                    {
                        // Reports the data index, not the pager position.
                        mOnItemClickListener.onItemClick(index);
                    }

                }
            });

            ImageData itemData = listImage.get(index);
            //当前宽高比例
            float current_ratio;
            //标准宽高比例
            if (index == 0)
            {
                // Item 0's height/width becomes the reference ratio whenever a page for it is
                // created. Until then the field is 0.
                mStrandardRatio = itemData.getH() / (float) itemData.getW();
            }
            if (!TextUtils.isEmpty(itemData.getImg()))
            {
                downloadImageView.setImageUrl(itemData.getImg());
                // A 750x300 reference gives 0.4. A 600x300 item gives 0.5, which differs, so it is
                // cropped. An equal ratio is stretched with FIT_XY.
                current_ratio = itemData.getH() / (float) itemData.getW();
                //不符合标准的宽高比就缩减图片
                if (current_ratio != mStrandardRatio)
                {
                    downloadImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else
                {
                    downloadImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }

            }
            else if (itemData.getImgRes() > 0)
            {
                // Used only when there is no URL. With neither a URL nor a positive resource id,
                // the page shows just the grey background.
                downloadImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                downloadImageView.setImageResource(itemData.getImgRes());

            }

            // The view returned below is also the key object that isViewFromObject compares by
            // identity.
            container.addView(downloadImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return downloadImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (null != object)
            {
                container.removeView((View) object);
            }

        }
    }

    /**
     * Static and holding the banner weakly, so queued messages do not keep a discarded banner
     * reachable.
     */
    static class MyHandler extends Handler
    {

        WeakReference<AutoScrollViewBanner> mBanner;

        MyHandler(AutoScrollViewBanner banner)
        {


            mBanner = new WeakReference<AutoScrollViewBanner>(banner);

        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            //如果WeakReference不为空
            if (mBanner.get() != null)
            {
                if (mBanner.get().mIsFirst)
                {
                    mBanner.get().flipperShowNext();
                }
                else
                {
                    mBanner.get().mIsFirst = true;
                }
            }
        }


    }

    class AutoScrollTimerTask extends TimerTask
    {
        public int mCount = 0;


        @Override
        public synchronized void run()
        {
            // Counts up to count, then sends one message and starts over. myHandler must have been
            // created first, as startFlipperTimer does.
            if (mCount >= count)
            {
                Message message = new Message();


                myHandler.sendMessage(message);
                mCount = 0;
            }
            else
            {
                mCount++;
            }
        }

    }

    public interface OnChangeListener
    {
        /**
         * Both values are data indexes, reduced modulo the list size.
         */
        void onChange(int lastIndex, int curIndex);
    }

    public interface OnItemClickListener
    {
        public abstract void onItemClick(int position);
    }

}

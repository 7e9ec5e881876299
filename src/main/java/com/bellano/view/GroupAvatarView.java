/*
 * Builds a grouped avatar as a grid of image cells inside a vertical LinearLayout, one horizontal
 * row layout per grid row. setAvatarUrls drives the whole flow. It clears the old children, stores
 * the URLs and has calcParams choose the column count, row count and cell size. initAvatarsLayout
 * then adds the rows, with any partial row on top, and loadAvatarImages binds each URL to the cell
 * at the same index. Size, padding and column limit are read only during that rebuild, so set them
 * before calling setAvatarUrls.
 */
package com.bellano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixronex.utils.ScreenTools;

import java.util.ArrayList;

public class GroupAvatarView extends LinearLayout {
    /**
     * Fallback width in px, used by calcParams only while the view has not been measured yet.
     */
    private int mViewSize = 0;
    private int mCellSize = 0; // 每个头像格子的边长

    private int mMargin = 0; // 格子之间的间距，不开放设置
    private int mPadding = 0; // 允许开放
    private static final int DEFAULT_VIEW_SIZE_DIP = 50;
    private static final int DEFAULT_MARGIN_DIP = 2;
    private static final int DEFAULT_PADDING_DIP = 2;

    private int mAvatarCount = 0;
    private int mColumnMaxSize = 0; // 每行的最大列数
    private int mRowSize = 0; // 最大行数
    /**
     * Static, so its value is shared by every GroupAvatarView and is read by getColumnMaxSize on
     * each rebuild.
     */
    private static int DEFAULT_MAX_COLUMN_SIZE = 3;

    private ArrayList<MGWebImageView> mAvatarImages = new ArrayList<>();
    private ArrayList<String> mImageUrls = new ArrayList<>();

    public GroupAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public GroupAvatarView(Context context) {
        this(context, null);
    }

    private void initData() {
        // 背景
        setBackgroundResource(R.drawable.shape_group_avatar_bg);
        // With CENTER gravity, a top row holding fewer cells than the rows below it is centered
        // horizontally.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // 计算padding、margin和默认的整体大小
        mPadding = ScreenTools.instance(getContext()).dip2px(DEFAULT_PADDING_DIP);
        mMargin = ScreenTools.instance(getContext()).dip2px(DEFAULT_MARGIN_DIP);
        mViewSize = ScreenTools.instance(getContext()).dip2px(DEFAULT_VIEW_SIZE_DIP);

        // calcParams subtracts 2 * mPadding from the width, so this padding must stay equal to
        // mPadding.
        setPadding(mPadding, mPadding, mPadding, mPadding);
    }

    /**
     * Stores the size without relayout; it only matters on the next setAvatarUrls, and only while
     * getMeasuredWidth() is still 0.
     */
    public void setViewSize(int viewSize) {
        if (viewSize > 0) {
            mViewSize = viewSize;
        }
    }

    public void setPaddingSize(int paddingSize) {
        if (paddingSize >= 0) {
            mPadding = paddingSize;
            setPadding(mPadding, mPadding, mPadding, mPadding);
            // A copy is passed because setAvatarUrls clears mImageUrls before addAll; passing the
            // field itself would empty the list first. With fewer than two stored URLs the rebuild
            // returns early.
            setAvatarUrls(new ArrayList<>(mImageUrls));
        }
    }

    // 设置每行最大列数目
    public void setMaxColumnSize(int maxColumnSize) {
        // Writes the static field, so every instance is affected, and nothing is relaid out until
        // setAvatarUrls runs again.
        GroupAvatarView.DEFAULT_MAX_COLUMN_SIZE = maxColumnSize;
    }

    /**
     * 这个方法是用来初始化一开始所有头像的布局，所以使用之前请使用 setViewSize 方法初始化头像布局大小，如果不需要改变头像大小，可以不做任何设置
     *
     * @param avatarUrls 头像地址列表
     */
    public void setAvatarUrls(ArrayList<String> avatarUrls) {
        // 群头像需要有两个及以上，否则默认为单个头像
        if (avatarUrls == null || avatarUrls.size() <= 1) {
            // Null or single-URL input leaves the current children and stored URLs untouched.
            return;
        }
        // 重置
        removeAllViews();
        // Both lists are reset together so cell index i keeps matching URL index i.
        mAvatarImages.clear();
        mImageUrls.clear();

        mImageUrls.addAll(avatarUrls);
        calcParams(avatarUrls.size());

        // 动态创建布局
        initAvatarsLayout();
        // 根据 url 给布局添加头像
        loadAvatarImages();
    }

    /**
     * 根据传入的头像个数和内容宽度，计算出各种间距大小，并计算出头像存储空间的大小
     *
     * @param avatarCount 头像个数
     */
    private void calcParams(int avatarCount) {
        mAvatarCount = avatarCount;
        // 个数转换最适宜的每行个数
        mColumnMaxSize = getColumnMaxSize(mAvatarCount);

        if (mColumnMaxSize > 0) {
          // Ceiling division, e.g. 5 avatars in 3 columns gives (5 + 2) / 3 = 2 rows.
          mRowSize = (mAvatarCount + mColumnMaxSize - 1) / mColumnMaxSize; // 向上取整
        }

        // Prefers the real measured width; before the first layout pass it falls back to
        // mViewSize.
        int realViewWidth = getMeasuredWidth() > 0 ? getMeasuredWidth() : mViewSize;
        // Example: width 150px, padding 6, margin 6, 3 columns gives (150 - 12 - 12) / 3 = 42px
        // per cell.
        if (mColumnMaxSize > 0) {
            // 每个头像的大小
            mCellSize = (realViewWidth - 2 * mPadding - (mColumnMaxSize - 1) * mMargin) / mColumnMaxSize;
        }
    }

    // 按行创建头像布局
    private void initAvatarsLayout() {
        // 第一行放不满一整行时剩余的头像个数
        int firstRowCount = mAvatarCount - (mRowSize - 1) * mColumnMaxSize;
        // Example: 5 avatars, 3 columns, 2 rows gives firstRowCount = 5 - 1 * 3 = 2, so rows hold
        // 2 then 3.
        for (int i = 0; i < mRowSize; i++) {
            // 第一行放余下的个数，其余行都放满mColumnMaxSize(每行最大的个数)
            initOneRow(i == 0, i == 0 ? firstRowCount : mColumnMaxSize);
        }
    }

    /**
     * 创建一行头像
     *
     * @param isFirst   是否是第一行，第一行需要上边界margin为0
     * @param columnSize 这一行内有多少头像
     */
    private void initOneRow(boolean isFirst, int columnSize) {
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Row width wraps its cells; row height is exactly one cell.
        LayoutParams rowParam = new LayoutParams(LayoutParams.WRAP_CONTENT, mCellSize);
        if (!isFirst) {
            rowParam.topMargin = mMargin;
        }
        addView(rowLayout, rowParam);

        for (int i = 0; i < columnSize; i++) {
            // 设置头像，需要默认背景图
            MGWebImageView avatarView = new MGWebImageView(getContext());
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The background acts as a placeholder until the image is loaded over it.
            avatarView.setBackgroundResource(R.drawable.icon_default_avatar);
            LayoutParams imageParams = new LayoutParams(mCellSize, mCellSize);

            // 第一列不需要设置左边界
            imageParams.leftMargin = i == 0 ? 0 : mMargin;
            rowLayout.addView(avatarView, imageParams);

            // 将头像控件储存起来，加载图片时使用
            mAvatarImages.add(avatarView);
        }
    }

    private void loadAvatarImages() {
        // Rows are built top to bottom and cells left to right, so list order matches URL order.
        // Nothing is bound when the two counts differ.
        if (mAvatarImages.size() == mImageUrls.size()) {
            for (int i = 0; i < mAvatarImages.size(); i++) {
                MGWebImageView  avatar = mAvatarImages.get(i);
                avatar.setRoundCornerImageUrl(mImageUrls.get(i), ScreenTools.instance(getContext()).dip2px(2));
            }
        }
    }


    // 在最多列数目为3时，头像个数为7时，每行列数为3，各行依次显示1，3，3。
    // 找不到合适的列数时返回1。
    private int getColumnMaxSize(int avatarCount) {
        int i;
        // Tries column counts from the limit down to 2. Example with limit 3: 4 avatars at i=3
        // gives 2 rows with 1 in the first, and |3 - 1| = 2 fails. At i=2 there are 2 rows, so it
        // stops with a 2x2 grid. For 2 avatars, i=2 gives 1 row holding 2, which passes. If
        // nothing passes, the loop ends with i = 1.
        for (i = DEFAULT_MAX_COLUMN_SIZE; i > 1; i--) {
            int optRow = (avatarCount + i - 1) / i;
            int optColunm = avatarCount - (optRow - 1) * i;
            // 行列数允许相差1
            if (i == optRow || (Math.abs(i - optRow) == 1 && Math.abs(i - optColunm) <= 1)) {
                break;
            }
        }
        return i;
    }
}

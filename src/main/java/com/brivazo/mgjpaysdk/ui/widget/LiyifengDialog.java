/*
 * Builds an image dialog whose positive button, negative button and background are web images
 * loaded from URLs given to DialogBuilder. build creates the dialog with R.style.Dialog, inflates
 * the layout, points both buttons at the dialog's onClick, and hands the inflated view and the
 * inverse flag to the dialog. show attaches that view after super.show and clears the dim flag.
 * Clicks go to an OnButtonClickListener; inverseButton swaps which button reports OK and which
 * reports cancel, and only the cancel path dismisses.
 */
package com.brivazo.mgjpaysdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixronex.utils.ScreenTools;
import com.brivazo.mgjpaysdk.R;
import com.squareup.picasso.Callback;

/**
 * 图片Dialog。<br>
 * 包含两个Button和一个背景图:
 * 1. 确认按钮。 背景由用户指定url设定
 * 2. 取消按钮。 背景由用户指定url设定
 * 3. 背景图。 图片由用户指定url设定
 * 确认按钮距离左、右、下边可以通过Setter设定
 */
public class LiyifengDialog extends Dialog implements View.OnClickListener {
    /**
     * Null until setOnButtonClickListener; without a listener, button clicks do nothing, not even
     * dismiss.
     */
    private OnButtonClickListener mOnButtonClickListener;

    /**
     * Filled only by the builder and attached in show, so a dialog made with the public
     * constructors and shown directly gets no view from here.
     */
    protected View mDialogContentView;

    /**
     * When true, the positive button reports cancel and the negative button reports OK.
     */
    private boolean mButtonInverse;

    public LiyifengDialog(Context context) {
        super(context);
    }

    public LiyifengDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class DialogBuilder {
        protected Context context;
        protected LayoutInflater mInflater;
        protected View dialogLayout;
        protected LiyifengDialog dialog;

        private String positiveButtonUrl;
        private String negativeButtonUrl;
        private String dialogBgUrl;
        private Callback positiveImgCallback, negativeImgCallback, dialogImgCallback;
        /**
         * Margins in dp for the positive button, default 0; setupViews converts them with dip2px.
         */
        private int leftMargin, rightMargin, bottomMargin;
        private boolean buttonInverse;

        public DialogBuilder(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The callback goes to setImageUrl together with the URL; with a null or empty URL neither
         * is used and the view keeps its layout image.
         */
        public DialogBuilder setPositiveButtonUrl(String positiveButtonUrl, Callback cb) {
            this.positiveImgCallback = cb;
            this.positiveButtonUrl = positiveButtonUrl;
            return this;
        }

        public DialogBuilder setNegativeButtonUrl(String negativeButtonUrl, Callback cb) {
            this.negativeImgCallback = cb;
            this.negativeButtonUrl = negativeButtonUrl;
            return this;
        }

        public DialogBuilder setDialogBgUrl(String dialogBgUrl, Callback cb) {
            this.dialogImgCallback = cb;
            this.dialogBgUrl = dialogBgUrl;
            return this;
        }

        public DialogBuilder setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
            return this;
        }

        public DialogBuilder setRightMargin(int rightMargin) {
            this.rightMargin = rightMargin;
            return this;
        }

        public DialogBuilder setBottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
            return this;
        }

        public DialogBuilder inverseButton() {
            this.buttonInverse = true;
            return this;
        }

        /**
         * Reads the dialog field, so build must assign the dialog before calling this.
         */
        protected void setupViews() {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            // Colour 0 gives a transparent window background, so only the inflated images show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            this.dialogLayout = mInflater.inflate(R.layout.paysdk_liyifeng_dialog_base, null);
            LiyifengWebImageView positiveBtn = (LiyifengWebImageView) dialogLayout.findViewById(R.id.liyifeng_positive_btn);
            if (!TextUtils.isEmpty(positiveButtonUrl)) {
                positiveBtn.setImageUrl(positiveButtonUrl, positiveImgCallback);
            }

            // Assumes the positive button's parent gives MarginLayoutParams; the margins are
            // changed in place on that object.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) positiveBtn.getLayoutParams();
            ScreenTools.instance(context).dip2px(rightMargin);
            params.rightMargin = ScreenTools.instance(context).dip2px(rightMargin);
            params.leftMargin = ScreenTools.instance(context).dip2px(leftMargin);
            params.bottomMargin = ScreenTools.instance(context).dip2px(bottomMargin);
            // The dialog itself handles clicks and tells the buttons apart by view id.
            positiveBtn.setOnClickListener(dialog);

            LiyifengWebImageView negativeBtn = (LiyifengWebImageView) dialogLayout.findViewById(R.id.liyifeng_negative_btn);
            if (!TextUtils.isEmpty(negativeButtonUrl)) {
                negativeBtn.setImageUrl(negativeButtonUrl, negativeImgCallback);
            }
            negativeBtn.setOnClickListener(dialog);


            LiyifengWebImageView dialogBg = (LiyifengWebImageView) dialogLayout.findViewById(R.id.liyifeng_dialog_bg);
            if (!TextUtils.isEmpty(dialogBgUrl)) {
                dialogBg.setImageUrl(dialogBgUrl, dialogImgCallback);
            }

            // The view is only stored here; show attaches it.
            dialog.mDialogContentView = dialogLayout;
            dialog.mButtonInverse = buttonInverse;
        }

        public LiyifengDialog build() {

            // Each build call makes a new dialog, and the builder's dialog field then points at
            // the latest one.
            dialog = new LiyifengDialog(context, R.style.Dialog);

            setupViews();

            return dialog;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Example: with inverseButton set, tapping positive calls onCancelButtonClick and
        // dismisses; tapping negative calls onOKButtonClick and leaves the dialog open.
        if (viewId == R.id.liyifeng_positive_btn) {
            if (mOnButtonClickListener != null) {
                if (mButtonInverse) {
                    mOnButtonClickListener.onCancelButtonClick(this);
                    this.dismiss();
                } else {
                    // The OK path never dismisses, so the listener must dismiss if it wants the
                    // dialog closed.
                    mOnButtonClickListener.onOKButtonClick(this);
                }
            }
        } else if (viewId == R.id.liyifeng_negative_btn) {
            if (mOnButtonClickListener != null) {
                if (mButtonInverse) {
                    mOnButtonClickListener.onOKButtonClick(this);
                } else {
                    mOnButtonClickListener.onCancelButtonClick(this);
                    this.dismiss();
                }
            }
        }
    }

    public interface OnButtonClickListener {
        void onCancelButtonClick(LiyifengDialog dialog);

        void onOKButtonClick(LiyifengDialog dialog);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The content view is set after super.show, on every show call.
        setContentView(mDialogContentView);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

}

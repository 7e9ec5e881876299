/*
 * A vertical LinearLayout that inflates pay_mg_progress into itself and keeps its ProgressBar.
 * showProgress and hideProgress switch the bar between VISIBLE and GONE, so while hidden it takes
 * no layout space.
 */
package com.brivazo.mgjpaysdk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brivazo.mgjpaysdk.R;

public class MGProgressbar extends LinearLayout {

    private ProgressBar mProgressBar;

    public MGProgressbar(Context context) {
        this(context, null);
    }

    public MGProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated views become children of this layout before the
        // lookup below.
        layoutInflater.inflate(R.layout.pay_mg_progress, this, true);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // The bar starts hidden; callers must call showProgress to make it appear.
        hideProgress();
    }

    /**
     * Passes the drawable straight to the inner ProgressBar's indeterminate animation.
     */
    public void setIndeterminateDrawable(Drawable dw) {
        (mProgressBar).setIndeterminateDrawable(dw);
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

}

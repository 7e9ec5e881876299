package com.brivazo.mgjpaysdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * A part of the image dialog (LiyifengDialog): shows a network image and tells the caller whether
 * it loaded, so the dialog is only used once all its images are there.
 */
public class LiyifengWebImageView extends ImageView {

    public LiyifengWebImageView(Context context) {
        super(context);
    }

    public LiyifengWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, Callback callback) {
        Picasso.with(getContext()).load(url).into(this, callback);
    }
}

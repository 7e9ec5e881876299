/*
 * Adds no behaviour of its own; both constructors pass their arguments straight to
 * WebImageViewWithCover, so it works from code and from XML layouts.
 */
package com.bellano.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixronex.image.WebImageViewWithCover;

public class MGWebImageView extends WebImageViewWithCover {

    public MGWebImageView(Context context) {
        super(context);
    }

    public MGWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

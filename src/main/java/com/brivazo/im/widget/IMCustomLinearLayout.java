package com.brivazo.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The chat's bottom bar: input row and its panels.
 */
public class IMCustomLinearLayout extends LinearLayout {

    public IMCustomLinearLayout(Context context) {
        super(context);
    }

    public IMCustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * An EditText that adds no behaviour, with the two constructors for creation in code and inflation
 * from layout attributes.
 */
package com.brivazo.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat's text input.
 */
public class CustomEditView extends EditText {

    public CustomEditView(Context context) {
        super(context);
    }

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

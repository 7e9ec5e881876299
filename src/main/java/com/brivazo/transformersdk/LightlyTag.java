/*
 * Builds a white-on-dark text tag and puts it on a stage at a position given in percent of the
 * stage's boundary; saveData hands back the same data object the tag was attached with.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivazo.transformersdk.data.LightlyTagData;

/**
 * A text tag on the stage, placed at its data's position (percent of the image).
 */
public class LightlyTag extends Spirit {
    private LightlyTagData mData;

    public LightlyTag(Context context) {
        super(context);
    }

    void attach(Stage stage, LightlyTagData data, boolean editable) {
        mStage = stage;
        mData = data;
        mContainerBoundary = stage.getBoundary();
        if (editable) {
            enableEdit();
        } else {
            disableEdit();
        }
        TextView text = new TextView(getContext());
        text.setText(data.text);
        text.setTextColor(Color.WHITE);
        // Semi-transparent black behind the white text.
        text.setBackgroundColor(0x99000000);
        addView(text);
        stage.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts percent to pixels: x = 25 on an 800-pixel-wide boundary gives 25 * 800 / 100 =
        // 200, and a boundary of zero size leaves the tag at the stage's corner.
        setTranslationX(data.x * mContainerBoundary.width() / 100f);
        setTranslationY(data.y * mContainerBoundary.height() / 100f);
    }

    @Override
    protected void onEditStateChange() {
        invalidate();
    }

    @Override
    public Object saveData() {
        return mData;
    }
}

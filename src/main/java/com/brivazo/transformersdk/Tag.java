/*
 * Wraps a tag bitmap in an ImageView sized to the bitmap's pixels and puts it on a stage at a
 * position given in percent of the stage's boundary; saveData returns the TagData it was attached
 * with.
 */
package com.brivazo.transformersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivazo.transformersdk.data.TagData;

/**
 * A tag image on the stage, placed at its data's position (percent of the image).
 */
public class Tag extends Spirit {
    private TagData mTagData;

    public Tag(Context context) {
        super(context);
    }

    void attach(Stage stage, Bitmap bitmap, TagData tagData, boolean editable) {
        mStage = stage;
        mTagData = tagData;
        mContainerBoundary = stage.getBoundary();
        if (editable) {
            enableEdit();
        } else {
            disableEdit();
        }
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        // The bitmap must not be null, since its width and height size the image view.
        addView(image, new LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
        stage.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // y = 10 on a 600-pixel-high boundary places the tag 60 pixels down.
        setTranslationX(tagData.x * mContainerBoundary.width() / 100f);
        setTranslationY(tagData.y * mContainerBoundary.height() / 100f);
    }

    @Override
    protected void onEditStateChange() {
        invalidate();
    }

    @Override
    public Object saveData() {
        return mTagData;
    }
}

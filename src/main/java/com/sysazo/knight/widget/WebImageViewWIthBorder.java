/*
 * Web image view that draws as its parent does and then, on each draw, prepares an antialiased
 * stroke paint in color_382b40. The stroke width comes from ScreenTools.dip2px(6), and the paint
 * is applied as the paint of a software layer.
 */
package com.sysazo.knight.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.R;
import com.bellano.view.MGWebImageView;

public class WebImageViewWIthBorder extends MGWebImageView {

    private Drawable drawableRes;

    public WebImageViewWIthBorder(Context context) {
        super(context);
    }

    public WebImageViewWIthBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only loads the drawable into drawableRes; it does not trigger a redraw.
     */
    public void setCoverDrawable(int res){
        drawableRes = getContext().getResources().getDrawable(res);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paintBorder = new Paint();
        paintBorder.setColor(getContext().getResources().getColor(R.color.color_382b40));
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setAntiAlias(true);
        paintBorder.setStrokeWidth(ScreenTools.instance(getContext()).dip2px(6));

        setLayerType(View.LAYER_TYPE_SOFTWARE, paintBorder);
        final int radius = getWidth() / 2;
    }
}

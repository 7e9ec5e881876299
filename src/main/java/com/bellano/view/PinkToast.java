/*
 * Builds a toast whose view is a centred TextView, padded and backed by a rounded pink
 * GradientDrawable, with sizes scaled by the screen density. The resource-id overload looks up the
 * text and delegates.
 */
package com.bellano.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: white text on a rounded pink box.
 */
public class PinkToast extends Toast {
	private static final int PINK = Color.parseColor("#ff5777");

	public PinkToast(Context context) {
		super(context);
	}

	public static PinkToast makeText(Context context, CharSequence text, int duration) {
		// The views and the toast are built from the application context, not the one passed in.
		Context appContext = context.getApplicationContext();
		float density = appContext.getResources().getDisplayMetrics().density;
		TextView view = new TextView(appContext);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setTextSize(14);
		view.setGravity(Gravity.CENTER);
		// The padding is 12 dp top and bottom and 24 dp at the sides, so at density 2 that is 24
		// px and 48 px.
		int pad = (int) (12 * density);
		view.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(PINK);
		background.setCornerRadius(6 * density);
		view.setBackgroundDrawable(background);

		PinkToast toast = new PinkToast(appContext);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

	public static PinkToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}

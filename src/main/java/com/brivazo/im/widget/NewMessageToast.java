package com.brivazo.im.widget;

import android.content.Context;
import android.widget.Toast;

import com.brivazo.im.R;

/**
 * A short notice that a new message arrived below the visible rows of the chat.
 */
public class NewMessageToast {
    private static NewMessageToast instance;
    private final Context context;

    private NewMessageToast(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NewMessageToast getInstance(Context context) {
        if (instance == null) {
            instance = new NewMessageToast(context);
        }
        return instance;
    }

    public void show() {
        Toast.makeText(context, R.string.im_new_message, Toast.LENGTH_SHORT).show();
    }
}

package com.sysazo.knight.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sysazo.knight.R;
import com.sysazo.knight.init.data.ConfigData;
import com.sysazo.knight.widget.KNDialog;

/**
 * Offers the update the server's config announces: its title, message and size, a button to put it
 * off (leftBtn) and one to update (rightBtn), which hands the new package's link to the system to
 * download and install, and tells the listener.
 */
public class SmartUpdateDialog extends KNDialog {

    public interface OnStartInstallListener {
        void onStartInstall();
    }

    private final ConfigData.UpdateInfo mUpdate;
    private final OnStartInstallListener mListener;

    public SmartUpdateDialog(Context context, ConfigData.UpdateInfo update, OnStartInstallListener listener) {
        super(context, R.style.KNDialog);
        mUpdate = update;
        mListener = listener;
        ConfigData.Info info = update.info;
        if (info != null) {
            show(R.id.dialog_title, info.title);
            show(R.id.dialog_message, TextUtils.isEmpty(info.size) ? info.msg : info.msg + "\n" + info.size);
            show(R.id.negative_button, info.leftBtn);
            show(R.id.positive_button, info.rightBtn);
        }
    }

    private void show(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.positive_button && !TextUtils.isEmpty(mUpdate.url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdate.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            if (mListener != null) {
                mListener.onStartInstall();
            }
        }
    }
}

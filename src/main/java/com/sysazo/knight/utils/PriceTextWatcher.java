package com.sysazo.knight.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a price field to money form: at most two digits after the point, and a leading point
 * becomes "0.". The third argument is passed as null by every caller and is not used.
 */
public class PriceTextWatcher implements TextWatcher {
    private final EditText mEditText;

    public PriceTextWatcher(Context ctx, EditText editText, Object unused) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String fixed = text.startsWith(".") ? "0" + text : text;
        int point = fixed.indexOf('.');
        if (point >= 0 && fixed.length() - point > 3) {
            fixed = fixed.substring(0, point + 3);
        }
        if (!fixed.equals(text)) {
            // Setting the text calls this watcher again, which then finds nothing to change.
            mEditText.setText(fixed);
            mEditText.setSelection(fixed.length());
        }
    }
}

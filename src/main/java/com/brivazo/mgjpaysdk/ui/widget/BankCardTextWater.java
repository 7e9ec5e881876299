/*
 * Reformats a card number field as the user types, then sets the Next button's state. Every change
 * reduces the text to its digits, regroups them, writes the grouped text back, and moves the
 * cursor to the end. Writing the text back triggers the watcher again, which the mFormatting flag
 * stops.
 */
package com.brivazo.mgjpaysdk.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Keeps a card number field in groups of four digits ("6222 0200 1234 5678") and enables the Next
 * button only while it holds a card number's length, 16 to 19 digits.
 */
public class BankCardTextWater implements TextWatcher {
    public static final int MIN_DIGITS = 16;
    public static final int MAX_DIGITS = 19;

    private final Button mNextBtn;
    private final EditText mEditText;
    private boolean mFormatting;

    public BankCardTextWater(Button nextBtn, EditText editText) {
        mNextBtn = nextBtn;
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
        // s.replace below calls afterTextChanged again synchronously, and the flag turns that
        // nested call into a no-op.
        if (mFormatting) {
            return;
        }
        // Spaces and any other non-digit are dropped, so "6222-0200" becomes "62220200".
        String digits = s.toString().replaceAll("[^0-9]", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before every fourth digit after the first, so "62220200123" becomes
            // "6222 0200 123".
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        // Writing only when the text differs keeps an already grouped field untouched, so the
        // cursor stays where the user put it.
        if (!grouped.toString().equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), grouped);
            mFormatting = false;
            // After a reformat the cursor jumps to the end, even when the user edited in the
            // middle.
            mEditText.setSelection(s.length());
        }
        // For example, 16 digits enables the button, while 15 or 20 digits disables it.
        boolean valid = digits.length() >= MIN_DIGITS && digits.length() <= MAX_DIGITS;
        mNextBtn.setClickable(valid);
        mNextBtn.setEnabled(valid);
    }
}

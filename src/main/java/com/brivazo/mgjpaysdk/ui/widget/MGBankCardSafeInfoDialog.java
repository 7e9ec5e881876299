/*
 * An info-only MGDialog that shows bank_card_safe_info_content_view: the builder runs the base
 * setupViews, sets the keyboard mode, fills the content container with that layout and dismisses
 * the dialog on a tap on the root layout. onClick does nothing extra for either button and passes
 * every click to MGDialog.
 */
package com.brivazo.mgjpaysdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bellano.view.MGDialog;
import com.brivazo.mgjpaysdk.R;

public class MGBankCardSafeInfoDialog extends MGDialog {

    public MGBankCardSafeInfoDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.positiveButton) {
        } else if (viewId == R.id.negativeButton) {

        }
        // Both branches are empty; MGDialog's onClick does all the work.
        super.onClick(view);
    }

    public static class DialogBuilder extends MGDialog.DialogBuilder {

        public DialogBuilder(Context context) {
            super(context);
        }

        /**
         * A no-op when build has not been called yet.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public MGBankCardSafeInfoDialog build() {
            // Created before the base setup; dialogLayout is read only after setupViews returns.
            dialog = new MGBankCardSafeInfoDialog(context);
            super.setupViews();
            Window win = dialog.getWindow();
            // Resize for the soft keyboard and keep it hidden on open.
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            LinearLayout container = (LinearLayout) dialogLayout
                    .findViewById(R.id.content);
            // Without a sub title the title's bottom margin is cleared to 0.
            if (TextUtils.isEmpty(subTitleText)) {// no bottom margin under title without sub title
                ((ViewGroup.MarginLayoutParams) dialogLayout.findViewById(R.id.title)
                        .getLayoutParams()).bottomMargin = 0;
            }
            // Inflated straight into the content container, since attachToRoot is true.
            mInflater.inflate(R.layout.bank_card_safe_info_content_view, container, true);

            // Any tap on the root layout dismisses the dialog directly.
            dialogLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The cast is valid because build created this subclass.
            return (MGBankCardSafeInfoDialog) dialog;
        }

    }

}

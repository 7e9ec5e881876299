/*
 * Gives the SDK's screens their common setup. It applies the SDK theme, and if that theme defines
 * a progress bar background attribute, it uses that resource as the inherited progress bar's
 * indeterminate drawable.
 */
package com.brivazo.mgjpaysdk.ui.act;

import android.os.Bundle;
import android.util.TypedValue;

import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpfbasesdk.activity.FundBaseAct;

abstract public class PaySDKBaseAct extends FundBaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views created there are inflated
        // under it.
        setTheme(R.style.PaySDKTheme);
        super.onCreate(savedInstanceState);

        TypedValue progressDrawable = new TypedValue();
        boolean found = getTheme().resolveAttribute(R.attr.progressbar_bg, progressDrawable, true);
        if (found) {
            mProgressBar.setIndeterminateDrawable(getResources().getDrawable(progressDrawable.resourceId));
        }
    }
}

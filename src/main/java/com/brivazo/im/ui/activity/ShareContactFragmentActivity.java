/*
 * Only inflates the share-contact layout on creation; anything else comes from IMBaseActivity or
 * that layout's views.
 */
package com.brivazo.im.ui.activity;

import android.os.Bundle;

import com.brivazo.im.R;
import com.brivazo.im.ui.base.IMBaseActivity;

public class ShareContactFragmentActivity extends IMBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_fragment_activity_share_contact);
    }
}

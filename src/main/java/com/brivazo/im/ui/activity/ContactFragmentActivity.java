/*
 * Shows the contact screen, calling ContactFragment.needShowLeft(true) before setContentView so
 * the flag is set before the layout is inflated.
 */
package com.brivazo.im.ui.activity;

import android.os.Bundle;

import com.brivazo.im.R;
import com.brivazo.im.ui.base.IMBaseActivity;
import com.brivazo.im.ui.fragment.ContactFragment;

public class ContactFragmentActivity extends IMBaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactFragment.needShowLeft(true);
		setContentView(R.layout.im_fragment_activity_contact);
	}

}

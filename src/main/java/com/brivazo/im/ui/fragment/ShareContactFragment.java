/*
 * Shows the contacts a shared link can be sent to and lets the user pick one. onCreateView builds
 * the screen in a fixed order: top bar, tip area, a contact load request, then the list and
 * adapter, where an empty share list shows the load-failed tip. Confirming a tapped contact passes
 * the activity's intent data and that user to MessageHelper and shows progress; cancelling shows a
 * toast and closes the activity. The adapter and tip views are static, so all instances share them
 * until onDestroy clears them.
 */
package com.brivazo.im.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.im.R;
import com.brivazo.im.adapter.ShareContactAdapter;
import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.ui.base.IMBaseFragment;
import com.bellano.view.MGDialog;

import java.text.ParseException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShareContactFragment extends IMBaseFragment implements AdapterView.OnItemClickListener {
    private static Handler uiHandler = null;
    private static Handler msgHandler = null;
    private View curView = null;
    private ListView contactListView;
    private static ShareContactAdapter contactAdapter;
    private static LinearLayout tipView;
    private static TextView tipTextView;

    /**
     * With force the dialog always shows. Otherwise it shows only when an adapter exists and is
     * empty: a count of 0 shows it, 3 does not, and a null adapter shows nothing.
     */
    private void showProgress(boolean force) {
        if (force) {
            showProgressDialog();
        } else {
            if (contactAdapter != null && contactAdapter.getCount() < 1)
                showProgressDialog();
        }
    }

    private void hideIMProgress() {
        hideProgressDialog();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent first, so reusing it
        // does not fail for already having a parent.
        if (curView != null && curView.getParent() != null) {
            ((ViewGroup) curView.getParent()).removeView(curView);
        }
        if (mTopContentView != null) {
            // Inflating with a non-null root attaches the layout to mTopContentView and returns
            // that root, so curView is the top content view and later lookups search all of it.
            curView = inflater.inflate(R.layout.im_fragment_share_contact, mTopContentView);
            initTopView();
            initTipView();
            initContactList();
            initContactListView();
            return curView;
        }
        // Without mTopContentView, no view is built and none of the init steps run.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing the static fields stops them outliving this fragment; the null checks in
        // showTips and hideTips then make later calls do nothing.
        tipView = null;
        tipTextView = null;
        contactAdapter = null;
        hideProgressDialog();
        super.onDestroy();
    }

    private void initTopView() {
        setLeftButton(-1);
        setLeftText(getString(R.string.im_cancel));
        mTopLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initTipView() {
        tipView = (LinearLayout) curView.findViewById(R.id.ContactTipsView);
        tipTextView = (TextView) curView.findViewById(R.id.ContactTipsTextView);
        // Starts hidden; initContactListView decides whether to show it.
        tipView.setVisibility(View.INVISIBLE);
    }

    private void hideTips() {
        if (tipTextView != null && tipView != null) {
            tipTextView.setText("");
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    private void showTips(String tips) {
        if (tipTextView != null && tipView != null) {
            tipTextView.setText(tips);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    private void initContactListView() {
        try {
            if (curView != null) {
                contactListView = (ListView) curView.findViewById(R.id.ShareContactListView);
                contactListView.setOnItemClickListener(this);
                contactAdapter = new ShareContactAdapter(getActivity());
                contactListView.setAdapter(contactAdapter);

                // A null or empty share list here shows the load-failed tip.
                if (ContactHelper.getInstance().getShareContactsList() != null && !ContactHelper.getInstance().getShareContactsList().isEmpty())
                    hideTips();
                else
                    showTips(getActivity().getString(R.string.load_contacts_failed));
            }
        } catch (ParseException e) {
            // The exception is only printed, so the screen keeps whatever was set before it was
            // thrown.
            e.printStackTrace();
        }
    }

    private void initContactList() {
        ContactHelper.getInstance().loadContactsList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BaseUser toUser = contactAdapter.getItem(position);
        MGDialog.DialogBuilder builder = new MGDialog.DialogBuilder(getActivity());
        builder.setTitleText(getString(R.string.confirm_to_send))
                .setContentText(toUser.getName())
                .setPositiveButtonText(getString(R.string.im_confirm))
                .setNegativeButtonText(getString(R.string.im_cancel));
        final MGDialog dialog = builder.build();
        dialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {
            @Override
            public void onOKButtonClick(MGDialog dialog) {
                /**
                 * convert a share link into sharecontent entity
                 */
                MessageHelper.getInstance().convertUriFromShareDetailPage(getActivity().getIntent()
                        .getData(), toUser, uiHandler);
                dialog.dismiss();
                // This progress dialog stays up after the confirmation closes, until
                // hideProgressDialog runs, for example in onDestroy.
                showProgress(true);
            }

            @Override
            public void onCancelButtonClick(MGDialog dialog) {
                showPinkToast(getString(R.string.im_share_cancle), false);
                dialog.dismiss();
                // Cancelling closes the whole activity instead of returning to the list.
                getActivity().finish();
            }
        });
        dialog.show();
    }

}

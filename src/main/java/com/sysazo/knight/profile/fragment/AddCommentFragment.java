/*
 * Loads the tags offered for the order into a grid and keeps mChosen as the tags tapped on, in tap
 * order, with the adapter's selection marks mirroring it. The host calls submit, which sends
 * mChosen with the order id; on success, the host activity is ended.
 */
package com.sysazo.knight.profile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sysazo.knight.R;
import com.sysazo.knight.order.act.RateCustomerAct;
import com.sysazo.knight.order.adpater.RateCustomerTagsAdapter;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.RateBuyerData;
import com.sysazo.knight.profile.api.MyProfileApi;
import com.sysazo.knight.profile.data.CustomerTagData;
import com.bellano.api.UICallback;

import java.util.ArrayList;

/**
 * The seller's rating of a buyer (in RateCustomerAct): the evaluation tags the server offers for
 * the order, tapped on and off; submit() sends the chosen ones and closes the screen with
 * RateCustomerAct.RESULT_CODE.
 */
public class AddCommentFragment extends Fragment {

    private String mOrderId;
    private RateCustomerTagsAdapter mAdapter;
    /**
     * Holds no duplicates: a second tap on a tag removes it rather than adding it again.
     */
    private final ArrayList<String> mChosen = new ArrayList<String>();

    /** The framework's, when it restores the screen; the order id comes back from the arguments. */
    public AddCommentFragment() {
    }

    /**
     * The id goes into the arguments rather than a field so it survives the framework recreating
     * the fragment through the empty constructor.
     */
    public AddCommentFragment(String orderId) {
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read only here, so submit must run after the view is created; before that, mOrderId is
        // null.
        mOrderId = getArguments().getString("orderId");
        View view = inflater.inflate(R.layout.add_comment_fragment, container, false);
        mAdapter = new RateCustomerTagsAdapter(getActivity(), null);
        mAdapter.setmItemAddListener(new RateCustomerTagsAdapter.OnItemAddClickListener() {
            @Override
            public void OnItemAdd(int position) {
                String tag = mAdapter.getData().get(position);
                // remove returns whether the tag was chosen, so this one call both tests and
                // clears it.
                if (mChosen.remove(tag)) {
                    mAdapter.unselectTag(tag);
                } else {
                    mChosen.add(tag);
                    mAdapter.selectTag(tag);
                }
            }
        });
        ((GridView) view.findViewById(R.id.tag_grid)).setAdapter(mAdapter);
        MyProfileApi.getCustomerTag(mOrderId, new UICallback<CustomerTagData>() {
            @Override
            public void onSuccess(CustomerTagData data) {
                // Until this reply arrives, the grid is empty, because the adapter was built with
                // null data; a failure leaves it empty.
                mAdapter.setData(data.getResult());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        return view;
    }

    public void submit() {
        MyOrderApi.rateBuyer(mOrderId, mChosen, new UICallback<RateBuyerData>() {
            @Override
            public void onSuccess(RateBuyerData data) {
                // The reply can arrive after the user left the screen, so the activity is checked
                // before the result is set and the screen finished.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().setResult(RateCustomerAct.RESULT_CODE);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
}

/*
 * Dialog built from two arguments, the skill id and whether the viewer owns it, which decide the
 * buttons shown. onCreateView wires the buttons and requests the skill; show fills the views when
 * the reply comes, if the dialog is still attached. delete disables its button during the request
 * and reports success through the Action set by the caller.
 */
package com.sysazo.knight.profile.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellano.api.UICallback;
import com.bellano.view.MGWebImageView;
import com.bellano.view.PinkToast;
import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.profile.api.MyProfileApi;
import com.sysazo.knight.profile.data.DeleteSkillData;
import com.sysazo.knight.profile.data.SkillDetailData;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.utils.KN2Uri;

import java.text.DecimalFormat;

/**
 * One skill of a profile: its owner, title, price, region, description, photos and ratings. On the
 * owner's own profile it offers delete (Action.delectSuccess() after the server removed it) and
 * edit (EditSkillAct); otherwise reserve (ReserveOrderAct, or login first).
 */
public class SkillDetailDialogFragment extends DialogFragment {

    public interface Action {
        void delectSuccess();
    }

    private static final String SKILL_ID = "skillId";
    private static final String IS_SELF = "isSelf";

    /**
     * Kept only in a field, not in the arguments, so after the framework recreates the dialog it
     * stays null until setAction is called again.
     */
    private Action mAction;
    private String mSkillId;
    private View mDeleteBtn;

    /**
     * Use this factory: both values go into the arguments so they survive recreation, which needs
     * the no-argument constructor.
     */
    public static SkillDetailDialogFragment instance(String skillId, boolean isSelf) {
        SkillDetailDialogFragment fragment = new SkillDetailDialogFragment();
        Bundle args = new Bundle();
        args.putString(SKILL_ID, skillId);
        args.putBoolean(IS_SELF, isSelf);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAction(Action action) {
        mAction = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.skill_detail_dialog, container, false);
        mSkillId = getArguments().getString(SKILL_ID);
        boolean isSelf = getArguments().getBoolean(IS_SELF);
        // The owner's delete and edit buttons and the visitor's reserve button are mutually
        // exclusive.
        view.findViewById(R.id.self_btns).setVisibility(isSelf ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.reserve_btn).setVisibility(isSelf ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDeleteBtn = view.findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        view.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor through a link carrying the skill id as a query, then closes
                // the dialog.
                KN2Uri.toUriAct(getActivity(), "kksh://editskill?skillId=" + mSkillId);
                dismiss();
            }
        });
        view.findViewById(R.id.reserve_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out viewer is sent to the login screen instead; the dialog closes in
                // both cases.
                if (KNUserManager.getInstance(getActivity()).isLogin()) {
                    KN2Act.toReserveAct(getActivity(), mSkillId);
                } else {
                    KN2Act.toLoginAct(getActivity(), -1);
                }
                dismiss();
            }
        });
        MyProfileApi.getSkillDetail(mSkillId, new UICallback<SkillDetailData>() {
            @Override
            public void onSuccess(SkillDetailData data) {
                // When the reply arrives after the dialog was detached, getActivity() is null and
                // the views are left unfilled.
                if (data != null && getActivity() != null) {
                    show(view, data.getResult());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getActivity() != null) {
                    PinkToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * The user row is skipped when the skill has no user. The price uses the pattern 0.##, so 12.5
     * shows as ¥12.5 and 30.0 as ¥30, and a non-empty unit is appended after a slash.
     */
    private void show(View view, SkillDetailData.Result skill) {
        if (skill.user != null) {
            ((MGWebImageView) view.findViewById(R.id.head_img)).setCircleImageUrl(skill.user.avatar);
            ((TextView) view.findViewById(R.id.name)).setText(skill.user.uname);
        }
        ((TextView) view.findViewById(R.id.skill_title)).setText(skill.title);
        ((TextView) view.findViewById(R.id.skill_price)).setText("¥" + new DecimalFormat("0.##").format(skill.price)
                + (skill.unit == null || skill.unit.isEmpty() ? "" : "/" + skill.unit));
        ((TextView) view.findViewById(R.id.skill_region)).setText(skill.region);
        ((TextView) view.findViewById(R.id.skill_desc)).setText(skill.desc);
        // Photos are square thumbnails of 64 dip, for example 192 px at density 3.0, with a right
        // gap of a tenth of that, which integer division makes 19 px.
        int size = ScreenTools.instance(getActivity()).dip2px(64);
        LinearLayout images = (LinearLayout) view.findViewById(R.id.skill_images);
        // A null image list shows no photos, since the null test is part of the loop condition.
        for (int i = 0; skill.images != null && i < skill.images.size(); i++) {
            MGWebImageView image = new MGWebImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageUrl(skill.images.get(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 10;
            images.addView(image, lp);
        }
        LinearLayout comments = (LinearLayout) view.findViewById(R.id.evaluations);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; skill.evaluations != null && i < skill.evaluations.size(); i++) {
            SkillDetailData.Comment comment = skill.evaluations.get(i);
            // Inflated against the parent to get its layout params, but attached separately below.
            View row = inflater.inflate(R.layout.skill_detail_comment_item, comments, false);
            ((MGWebImageView) row.findViewById(R.id.head_img)).setCircleImageUrl(comment.avatar);
            ((TextView) row.findViewById(R.id.name)).setText(comment.uname);
            ((TextView) row.findViewById(R.id.content)).setText(comment.content);
            LinearLayout stars = (LinearLayout) row.findViewById(R.id.ll_rate);
            // Adds one star image per point of rate; a rate of 0 or less shows no stars.
            for (int j = 0; j < comment.rate; j++) {
                ImageView star = new ImageView(getActivity());
                star.setImageResource(R.drawable.skill_detail_dialog_ico_star);
                stars.addView(star);
            }
            comments.addView(row);
        }
    }

    /** Deletes the skill; the profile is told once the server has removed it. */
    private void delete() {
        // Disabled so repeated taps send no further deletes while one is pending; the button is
        // re-enabled only on failure.
        mDeleteBtn.setEnabled(false);
        MyProfileApi.deleteSkillDetail(mSkillId, new UICallback<DeleteSkillData>() {
            @Override
            public void onSuccess(DeleteSkillData data) {
                // The dialog does not dismiss itself here; what happens next is left to the
                // Action.
                if (mAction != null) {
                    mAction.delectSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Re-enabled so the user can retry after the error message.
                mDeleteBtn.setEnabled(true);
                if (getActivity() != null) {
                    PinkToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

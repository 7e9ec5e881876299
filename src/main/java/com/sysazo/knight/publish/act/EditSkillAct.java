/*
 * Reuses the publish-skill screen to edit an existing skill. It loads the skill by id, fills the
 * inherited form fields and image grid, and saves changes back under the same id. initData is
 * overridden to change the title, find the id and fetch the skill. saveSkill receives the uploaded
 * image list and sends everything to PublishApi.saveSkillInfo. On a successful save, an
 * "edit_skill_success" intent is posted on the event bus before the screen closes.
 */
package com.sysazo.knight.publish.act;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixronex.mgevent.MGEvent;
import com.sysazo.knight.R;
import com.sysazo.knight.login.act.ImagePickerAct;
import com.sysazo.knight.publish.adapter.PublishImgGridAdapter;
import com.sysazo.knight.publish.api.PublishApi;
import com.sysazo.knight.publish.data.EditSkillData;
import com.bellano.api.RawCallback;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

import java.util.ArrayList;

/**
 * Keynote: edit skill detail
 */
public class EditSkillAct extends PublishSkillAct implements PublishImgGridAdapter.OnImgItemClickListener {
	public static final String EDIT_SKILL_ID = "skillId";
	private String             mSkillId;
	@Override
	protected void initData() {
		setKNTitle(getResources().getString(R.string.edit_title));
		if(mAdapter != null){
			mAdapter.setOnImgItemClickListener(this);
		}
		if(getIntent() != null){
			Uri uri = getIntent().getData();
			if(uri != null){
				// An id in the launch Uri's query takes precedence over the intent extra of the
				// same name.
				mSkillId = uri.getQueryParameter(EDIT_SKILL_ID);
			}else{
				mSkillId = getIntent().getStringExtra(EDIT_SKILL_ID);
			}
			// With no id, nothing is fetched and the form stays blank apart from the new title.
			if(!TextUtils.isEmpty(mSkillId)){
				showProgress();
				PublishApi.getSkillInfo(mSkillId, new UICallback<EditSkillData>() {
					@Override
					public void onSuccess(final EditSkillData editSkillData) {
						hideProgress();
						if(editSkillData != null){
							populateViewContent(editSkillData);
						}
					}

					@Override
					public void onFailure(final int errorCode,final String message) {
						hideProgress();
					}
				});
			}
		}
	}

	private void populateViewContent(EditSkillData data){
		if(data != null){
			mSkillName.setText(data.getResult().getTitle());
			mCategoryTxt.setText(data.getResult().getTypeName());
			mCategoryId = String.valueOf(data.getResult().getType());
			mPriceEt.setText(data.getResult().getPrice());
			mUnitTxt.setText(data.getResult().getUnit());
			mDescEt.setText(data.getResult().getDesc());
			mSelectedCityTxt.setText(data.getResult().getRegion());
			// mUnit is derived from the displayed unit text: 2 for the hour string and 1 for the
			// times string. Any other text leaves it unchanged.
			if(mUnitTxt.getText().toString().equals(getResources().getString(R.string.unit_hour))){
				mUnit = 2;
			}
			if(mUnitTxt.getText().toString().equals(getResources().getString(R.string.unit_times))){
				mUnit = 1;
			}
			mSelectedCityTxt.setText(data.getResult().getRegion());
			if(mImgData == null){
				mImgData = new ArrayList<>();
			}
			// Server images are appended to whatever mImgData already holds. The add tile goes
			// last only while there are fewer than nine entries.
			mImgData.addAll(data.getResult().getImages());
			if(mImgData.size() < 9){
				mImgData.add(mAddTag);
			}
			setUpImgGrid();
		}
	}

	@Override
	protected void saveSkill(ArrayList<String> imgs){
		String skillName = "";
		// Defaults apply when parsing fails: an empty or non-numeric price sends 0, and a missing
		// or non-integer category id sends 1.
		double price = 0;
		int category = 1;
		String unit = "";
		String desc = "";
		String city = mSelectedCityTxt.getText().toString().trim();
		if(mSkillName.getText() != null){
			skillName = mSkillName.getText().toString().trim();
		}
		if(mPriceEt.getText() != null && !TextUtils.isEmpty(mPriceEt.getText().toString().trim())){
			try{
				price = Double.valueOf(mPriceEt.getText().toString().trim());
			}catch (Exception e){

			}
		}
		if(!TextUtils.isEmpty(mCategoryId)){
			try{
				category = Integer.valueOf(mCategoryId);
			}catch (Exception e){

			}
		}
		unit = mUnitTxt.getText().toString().trim();
		if(mDescEt.getText() != null){
			desc = mDescEt.getText().toString().trim();
		}
		PublishApi.saveSkillInfo(
				mSkillId,skillName, price, category, unit, imgs, "", desc, city,
				new RawCallback() {
					@Override
					public void onSuccess(final String s) {
						hideUploadingProgress();
						PinkToast.makeText(EditSkillAct.this,R.string.edit_skill_success,Toast.LENGTH_SHORT).show();
						//post an event that the skill was edited
						Intent intent = new Intent();
						intent.setAction("edit_skill_success");
						// Other screens can listen on the bus for this action to learn that the
						// skill changed.
						MGEvent.getBus().post(intent);
						finish();
					}

					@Override
					public void onFailure(final int errorCode,final String message) {
						hideUploadingProgress();
						// On failure the screen stays open with the form intact, so the user can
						// retry.
						PinkToast.makeText(EditSkillAct.this,R.string.edit_skill_fail,Toast.LENGTH_SHORT).show();

					}
				}
		);
	}

	@Override
	public void onImgItemClick(final int pos) {
		// The add tile is recognised by its image value "add"; taps on real images do nothing
		// here.
		if(mImgData.get(pos).getImg().equals("add")){
			Intent intent = new Intent(this,ImagePickerAct.class);
			intent.putExtra("selection_mode", 1);
			intent.putExtra("limit_flag",
					9 - mImgData.size()+1);
			intent.putExtra("jump_flag", getJumpUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onImgItemDelete(final int pos) {
		super.onImgItemDelete(pos);
	}

	@Override
	protected String getJumpUrl() {
		return "kksh://editskill";
	}

	@Override
	protected void setUpImgGrid() {
		// Re-attaches this activity as the click listener on whatever adapter the parent's setup
		// leaves in mAdapter.
		super.setUpImgGrid();
		if(mAdapter != null){
			mAdapter.setOnImgItemClickListener(this);
		}
	}

	@Override
	protected String getConfirmTitle() {
		return getResources().getString(R.string.quit_edit_msg);
	}
}

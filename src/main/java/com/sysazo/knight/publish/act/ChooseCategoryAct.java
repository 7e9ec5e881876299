/*
 * Lets the user pick one publishing category from a server-provided list and returns it to the
 * caller. onCreate reads a preselected id and name from the intent, then fetches categories with a
 * progress indicator shown until the callback runs. On success, a three-column grid is built with
 * an adapter that receives the preselection. The adapter calls back onCategorySelect, and the
 * first selected item is sent back as the activity result.
 */
package com.sysazo.knight.publish.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.R;
import com.sysazo.knight.profile.adapter.GridSpacingItemDecoration;
import com.sysazo.knight.publish.adapter.CategoryAdapter;
import com.sysazo.knight.publish.api.PublishApi;
import com.sysazo.knight.publish.data.CategoryData;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

import java.util.ArrayList;

public class ChooseCategoryAct extends KNBaseAct implements CategoryAdapter.OnCategorySelectedListener {
	public static final String CATEGORY_ID   = "category_id";
	public static final String CATEGORY_NAME = "category_name";
	private RecyclerView mCategoryContainer;
	private CategoryAdapter mAdapter;
	private String mDefaultCatID   = "";
	private String mDefaultCatName = "";
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_choose_category);
		if(getIntent() != null){
			// If the extra is missing, getStringExtra returns null, which replaces the
			// empty-string default that the adapter later receives.
			mDefaultCatID = getIntent().getStringExtra(CATEGORY_ID);
			mDefaultCatName = getIntent().getStringExtra(CATEGORY_NAME);
		}
		initTitle();
		initView();
		initData();
	}

	private void initTitle(){
		mLeftBtn = (TextView)findViewById(R.id.left_btn);
		mTitleTxt = (TextView)findViewById(R.id.middle_text);
		setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
		setKNTitle(getResources().getString(R.string.publish_category));
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView(){
		mCategoryContainer = (RecyclerView)findViewById(R.id.category_container);
	}

	private void initData(){
		showProgress();
		PublishApi.getCategories(new UICallback<CategoryData>() {
			@Override
			public void onSuccess(final CategoryData categoryData) {
				//get categories
				hideProgress();
				// A response without a result builds no grid, so the screen stays empty with only
				// the back button working.
				if(categoryData != null && categoryData.getResult() != null){
					populateCategories(categoryData);
				}
			}

			@Override
			public void onFailure(final int errorCode,final String message) {
				// On failure the grid is never populated, leaving the same empty screen.
				hideProgress();
			}
		});
	}

	private void populateCategories(CategoryData data){
		if(data != null){
			mAdapter = new CategoryAdapter(this,data.getResult().getCategories(),mDefaultCatID,mDefaultCatName);
			mAdapter.setCategoryClickListener(this);
			GridLayoutManager layoutMangere = new GridLayoutManager(this,3);
			// Both spacing arguments are 10dp converted to pixels for the current screen.
			mCategoryContainer.addItemDecoration(new GridSpacingItemDecoration(3, ScreenTools.instance(this).dip2px(10), ScreenTools.instance(this).dip2px(10),this));
			mCategoryContainer.setLayoutManager(layoutMangere);
			mCategoryContainer.setAdapter(mAdapter);
		}
	}

	@Override
	public void onCategorySelect() {
		setSelectedCategoryAndQuit();
	}

	//choose category and quit
	private void setSelectedCategoryAndQuit(){
		if(mAdapter != null){
			ArrayList<CategoryData.Category> selectedIds = mAdapter.getSelectedItems();
			// An empty selection keeps the screen open and shows a prompt instead of returning a
			// result.
			if(selectedIds == null || selectedIds.size() == 0){
				PinkToast.makeText(this,R.string.choose_category_empty_tip,Toast.LENGTH_SHORT).show();
			}else{
				String selectedId = selectedIds.get(0).getCategoryId();
				Intent intent = new Intent();
				// The result keys differ from CATEGORY_ID and CATEGORY_NAME, which are used for
				// input, so callers must read "get_category" and "get_category_name". Only the
				// first selected item is returned.
				intent.putExtra("get_category",selectedId);
				intent.putExtra("get_category_name",selectedIds.get(0).getCategoryName());
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	}
}

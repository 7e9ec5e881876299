/*
 * Shows a fast-scrolling, sectioned city list fetched from the server and returns the tapped city
 * name as the activity result. initData shows progress and calls PublishApi.getCities; on success,
 * populateCityList flattens the hot cities and the grouped cities into one list for
 * ContactListAdapter. Three header rows sit above that list: the current GPS city, a whole-country
 * row and a hot-cities title. The click listener maps each list position back to a header or to
 * the flattened list, and setCity finishes the screen with the chosen name.
 */
package com.sysazo.knight.publish.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.publish.api.PublishApi;
import com.sysazo.knight.publish.data.CityData;
import com.sysazo.knight.publish.data.CityItem;
import com.sysazo.knight.publish.widget.ContactItemInterface;
import com.sysazo.knight.publish.widget.ContactListAdapter;
import com.sysazo.knight.publish.widget.ContactListViewImpl;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

import java.util.ArrayList;
import java.util.List;

public class CityListAct extends KNBaseAct {
	public static final String CITY_CHOSEN = "city_chosen";
	private ContactListAdapter mAdapter;
	private ContactListViewImpl mCityList;
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_choose_city);
		initTitle();
		initView();
		initData();

	}

	private void initTitle(){
		mLeftBtn = (TextView)findViewById(R.id.left_btn);
		mRightBtn = (TextView)findViewById(R.id.right_btn);
		mTitleTxt = (TextView)findViewById(R.id.middle_text);
		setKNTitle(getResources().getString(R.string.city_title));
		setLeftBtnInfo(getResources().getString(R.string.back), R.drawable.left_arrow);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView(){
		mCityList = (ContactListViewImpl)findViewById(R.id.city_list);
	}

	private void initData(){
		showProgress();
		PublishApi.getCities(new UICallback<CityData>() {
			@Override
			public void onSuccess(CityData cityData) {
				hideProgress();
				if(cityData != null){
					populateCityList(cityData);
				}
			}

			@Override
			public void onFailure(int errorCode, String message) {
				// A failed request leaves the list with no adapter and no headers.
				hideProgress();
			}
		});
	}

	private void populateCityList(CityData data){
		if(data != null && data.getResult() != null){
			final ArrayList<CityData.CityGroup> allCities = data.getResult().getAll();
			// A missing or empty group list stops here, so no headers or click handling are set up
			// even if hot cities exist.
			if(allCities != null && allCities.size() != 0){
				final List<ContactItemInterface> cities = new ArrayList<ContactItemInterface>();
				// Hot cities come first, each under the same section key, so they appear before
				// all the grouped cities.
				for(int i=0;i<data.getResult().getHot().size();i++){
					//add hot items
					CityItem item = new CityItem("热门城市",data.getResult().getHot().get(i));
					cities.add(item);
				}
				for(int i=0;i<allCities.size();i++){
					for(int j=0;j<allCities.get(i).getCities().size();j++){
						// Each city takes its group's key as its section label, in the order the
						// server sends them.
						CityItem item = new CityItem(allCities.get(i).getKey(),allCities.get(i).getCities().get(j).getName());
						cities.add(item);
					}
				}
				mAdapter = new ContactListAdapter(this,R.layout.city_item,cities);
				mCityList.setFastScrollEnabled(true);

				//add gps locate
				View locateContainer = LayoutInflater.from(this).inflate(R.layout.city_item_first_row,null);
				final TextView gpsLocate = (TextView)locateContainer.findViewById(R.id.cityName);
				String city = "";
				LBSManager lbsManager = KNApp.lbsManager;
				// The location is read once, when the list is built. With no manager, no location
				// or no city, the GPS row shows an empty name.
				Location location = lbsManager != null ? lbsManager.currentLocation : null;
				if (null != lbsManager && null != location) {
					if(location.city != null){
						city = location.city;
					}
				}
				gpsLocate.setText(city);
				//add line
				View seperator = new View(this);
				seperator.setBackgroundColor(getResources().getColor(R.color.color_e0e0e0));
				LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenTools.instance(this).dip2px(1));
				seperator.setLayoutParams(lps);
				//add whole country
				View wholeCountryC = LayoutInflater.from(this).inflate(R.layout.city_item,null);
				TextView whole = (TextView)wholeCountryC.findViewById(R.id.cityName);
				whole.setText(getResources().getString(R.string.loc_china));
				//add hot city title
				View hotTitle = LayoutInflater.from(this).inflate(R.layout.city_item,null);
				TextView hot = (TextView)hotTitle.findViewById(R.id.sectionTextView);
				hot.setVisibility(View.VISIBLE);
				hot.setText(getResources().getString(R.string.loc_hot_places));
				//add line again
				View seperator2 = new View(this);
				seperator2.setBackgroundColor(getResources().getColor(R.color.color_e0e0e0));
				seperator2.setLayoutParams(lps);
				// Only this row's section title is visible; its city row is hidden, so it acts as
				// a heading.
				hotTitle.findViewById(R.id.infoRowContainer).setVisibility(View.GONE);
				// The order in which headers are added fixes the click positions below: 0 is the
				// GPS row, 1 is the whole-country row, 2 is the hot title, and the adapter rows
				// start at 3.
				mCityList.addHeaderView(locateContainer);
				mCityList.addHeaderView(wholeCountryC);
				mCityList.addHeaderView(hotTitle);
				mCityList.setAdapter(mAdapter);

				mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//locate
						if(position == 0 && gpsLocate.getText() != null && !TextUtils.isEmpty(gpsLocate.getText().toString())){
							setCity(gpsLocate.getText().toString());
						}
						//whole country
						if(position == 1){
							setCity("全国");
						}
						// Subtracting the three headers maps a position into the flattened list.
						// Example: with two hot cities, position 3 gives the first hot city and
						// position 5 gives the first city of the first group.
						if(position-3 >= 0 && position-3 < cities.size()){
							String cityName = cities.get(position-3).getDisplayInfo();
							setCity(cityName);
						}
					}
				});


			}
		}
	}

	private void setCity(String city){
		// An empty name shows a prompt and keeps the screen open; otherwise the name is returned
		// under CITY_CHOSEN.
		if(TextUtils.isEmpty(city)){
			PinkToast.makeText(CityListAct.this,"请选择城市",Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent();
			intent.putExtra(CITY_CHOSEN,city);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

}

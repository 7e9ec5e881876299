/*
 * Shows a bottom popup with two linked wheels, provinces and their cities. The data comes from a
 * province-to-cities JSON map, cached in preferences after the first read from assets. Changing
 * the province reloads the city wheel and resets it to its first entry. A changing flag set during
 * province scrolls delays that reload until the scroll ends. City scroll ends and province reloads
 * report the current names to the change listener. Any dismissal reports the final pair, with
 * wheel positions as ids, to the dismiss listener.
 */
package com.bellano.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixronex.utils.MGPreferenceManager;
import com.bellano.model.location.LocationCode;
import com.bellano.model.location.LocationData2DimenAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location2DimenSelector {

    private WheelView provinceWh;
    private WheelView cityWh;

    private List<String> cityList;
    private List<String> provinceList;
    private Map<String, List<String>> locations;
    private LocationData2DimenAdapter provinceNameAdapter;
    private LocationData2DimenAdapter cityNameAdapter;

    private PopupWindow locationSelPop;
    private OnDismissListener dismissListener;
    private LocationChangeListener locationChangeListener;

    private Context context;
    /**
     * True only while the province wheel is being scrolled; it stops onChanged from reloading
     * cities on every intermediate step.
     */
    private boolean isScrolling = false;

    public interface LocationChangeListener {
        void onLocationChanged(String province, String city);
    }

    public interface OnDismissListener {
        void onDissmiss(LocationCode loactionCode);
    }

    public static final String KEY_LOCATION_LIST = "keyLocationList";
    /**
     * Set once in initLocationPop to the first entries of the wheel lists, which follow HashMap
     * iteration order.
     */
    public String firstProvince = "";
    public String firstCity = "";

    public Location2DimenSelector(Context context) {
        // initLocationPop works from its parameter because the context field is assigned only
        // after it returns.
        this.initLocationPop(context);
        this.context = context;
    }

    public void show(ViewGroup parentView) {
        if (locationSelPop != null) {
            // Below API 21 the popup sits flush at the bottom; from 21 on it is lifted by 48dp
            // converted to pixels with the display metrics.
            if (Build.VERSION.SDK_INT < 21) {
                locationSelPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            } else {
                int heightOfStatusBar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        48F, context.getResources().getDisplayMetrics());
                locationSelPop.showAtLocation(parentView, Gravity.BOTTOM, 0, heightOfStatusBar);
            }
            locationSelPop.update();
        }
    }

    public boolean isShowing() {
        // Reports false when no popup exists.
        return locationSelPop != null ? locationSelPop.isShowing() : false;
    }

    public void dismiss() {
        if (locationSelPop != null) {
            locationSelPop.dismiss();
        }
    }

    public void setLocationChangeListener(LocationChangeListener locationChangeListener) {
        this.locationChangeListener = locationChangeListener;
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void initLocationPop(Context context) {

        View locationSel = LayoutInflater.from(context).inflate(R.layout.location_2dimen_pop, null);
        // Tapping the top area dismisses the popup, which also fires the dismiss listener below.
        View popTopLy = locationSel.findViewById(R.id.location_pop_top_ly);
        popTopLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationSelPop.isShowing()) {
                    locationSelPop.dismiss();
                }
            }
        });
        // Full width, with height taken from the inflated content.
        locationSelPop = new PopupWindow(locationSel, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画效果
        locationSelPop.setAnimationStyle(R.style.PopupAnimation);
        // 设置外部可点击
        locationSelPop.setOutsideTouchable(true);
        // 监听消失 并回传当前选中的值
        locationSelPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    // Fires on every dismissal route, whether by tap, outside touch or dismiss(),
                    // and passes the selection current at that moment.
                    dismissListener.onDissmiss(parseLocationCode());
                }

            }
        });

        // A background drawable is set together with focusable and outside-touchable so the popup
        // takes input and reacts to touches outside it.
        locationSelPop.setBackgroundDrawable(new BitmapDrawable());
        locationSelPop.setFocusable(true);
        // 初始化数据
        locations = getLocationList(context);

        // 省直辖市WheelView
        provinceWh = (WheelView) locationSel.findViewById(R.id.w_province);
        // Provinces are listed in the HashMap's key order, not the JSON order, and the ids in
        // parseLocationCode are positions in this order.
        provinceList = new ArrayList<>(locations.keySet().size());
        provinceList.addAll(locations.keySet());
        provinceNameAdapter = new LocationData2DimenAdapter(context);
        provinceNameAdapter.setData(provinceList);
        provinceWh.setViewAdapter(provinceNameAdapter);
        // Needs at least one province; an empty map makes get(0) throw IndexOutOfBoundsException.
        firstProvince = provinceList.get(0);

        // 城市WheelView
        cityWh = (WheelView) locationSel.findViewById(R.id.w_city);
        cityNameAdapter = new LocationData2DimenAdapter(context);
        // getLocationList keeps only provinces with non-empty city lists, so the get(0) below has
        // an element whenever a province exists.
        cityList = locations.get(provinceList.get(0));
        cityNameAdapter.setData(cityList);
        cityWh.setViewAdapter(cityNameAdapter);
        firstCity = cityList.get(0);
        // 添加省改变监听
        provinceWh.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Changes that come outside a scroll reload the cities at once; during a scroll
                // the reload waits for onScrollingFinished.
                if (!isScrolling) {
                    changeCity(provinceList.get(newValue));
                }
            }
        });

        // 添加省滑动监听
        provinceWh.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                isScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                isScrolling = false;
                // Reloads once for whichever province the wheel settled on.
                changeCity(provinceList.get(provinceWh.getCurrentItem()));
            }
        });

        // 添加城市改变监听
        cityWh.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        // 添加城市滑动监听
        cityWh.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The city wheel only reports a selection when a scroll ends; its changing
                // listener does nothing.
                updateLocationTxt();
            }
        });
    }

    /**
     * 初始化地区二维数据源，优先读取本地缓存，没有缓存时从assets读取并缓存。
     *
     * @param context 用于读取assets
     * @return 省份到城市列表的映射
     */
    public static Map<String, List<String>> getLocationList(Context context) {
        Map<String, List<String>> locations = new HashMap<>();
        String locationListJson = MGPreferenceManager.instance().getString(KEY_LOCATION_LIST);
        // An empty cache triggers the asset read; a cached string skips the asset entirely.
        if (TextUtils.isEmpty(locationListJson)) {
            BufferedReader bufReader = null;
            try {
                InputStreamReader inputReader = new InputStreamReader(context.getAssets().open("location2dimen.json"));
                bufReader = new BufferedReader(inputReader);
                // Only the first line is read, so the asset's whole JSON must sit on one line; it
                // is cached only when that line is non-empty.
                if (!TextUtils.isEmpty((locationListJson = bufReader.readLine()))) {
                    MGPreferenceManager.instance().setString(KEY_LOCATION_LIST, locationListJson);
                } else {
                    locationListJson = "";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufReader != null) {
                    try {
                        bufReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {

            // Expects an object keyed by province name whose values are arrays of city name
            // strings. A JSONException is caught and the empty map is returned.
            JSONObject jsonObject = new JSONObject(locationListJson.toString());
            if (jsonObject != null) {
                locations = new HashMap<>(jsonObject.length());
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray citysJsonArray = (JSONArray) jsonObject.get(key);

                    ArrayList<String> citys = new ArrayList<String>(citysJsonArray.length());
                    for (int i = 0; i < citysJsonArray.length(); i++) {
                        citys.add((String) citysJsonArray.get(i));
                    }
                    // Provinces whose city array is empty are left out of the map.
                    if (key != null && !citys.isEmpty()) {
                        locations.put(key, citys);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locations;
    }

    private void changeCity(String province) {
        if (province == null || TextUtils.isEmpty(province))
            return;
        // Swaps in the new province's cities and resets to the first city before notifying, so the
        // listener gets a consistent pair.
        cityList = locations.get(province);
        cityNameAdapter.setData(cityList);
        cityWh.setViewAdapter(cityNameAdapter);
        cityWh.setCurrentItem(0);
        updateLocationTxt();
    }

    private void updateLocationTxt() {
        if (locationChangeListener != null) {
            // Both names are looked up by current wheel position in the lists the wheels display.
            String province = provinceList.get(provinceWh.getCurrentItem());
            String city = cityList.get(cityWh.getCurrentItem());
            locationChangeListener.onLocationChanged(province, city);
        }

    }

    private LocationCode parseLocationCode() {
        LocationCode.LocationCell province = new LocationCode.LocationCell();
        LocationCode.LocationCell city = new LocationCode.LocationCell();

        province.name = provinceList.get(provinceWh.getCurrentItem());
        // Ids are wheel positions as strings, e.g. "0" for the first entry of provinceList, not
        // codes from the data.
        province.id = String.valueOf(provinceWh.getCurrentItem());
        city.name = cityList.get(cityWh.getCurrentItem());
        city.id = String.valueOf(cityWh.getCurrentItem());

        return new LocationCode(province, city, null);
    }

    private void setWheel(String provinc, String city) {
        if (provinc == null || TextUtils.isEmpty(provinc))
            return;
        // There is no break, so with duplicate names the last match wins; an unknown name leaves
        // the wheel where it was.
        int proIndex = provinceList.size();
        for (int i = 0; i < proIndex; i++) {
            if (provinceList.get(i).equals(provinc)) {
                provinceWh.setCurrentItem(i);
            }
        }
        if (TextUtils.isEmpty(city)) {
            return;
        }
        // The city is searched in whatever cityList holds after the province step; the province
        // wheel's change listener, through changeCity, is what swaps it to the new province's
        // cities.
        int citIndex = cityList.size();
        for (int i = 0; i < citIndex; i++) {
            if (cityList.get(i).equals(city)) {
                cityWh.setCurrentItem(i);
            }
        }
    }

    /**
     * Presets both wheels by name; an empty province skips everything and an empty city keeps only
     * the province.
     */
    public void setDefaultLocation(String provinc, String city) {
        setWheel(provinc, city);
    }
}

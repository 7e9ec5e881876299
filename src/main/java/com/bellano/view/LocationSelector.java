/*
 * Shows a bottom popup with three linked wheels for choosing a province, city and area from a
 * location tree read from JSON. The tree is a map from a parent id to its children, with key "0"
 * holding the provinces. Moving one wheel reloads the lists below it from that map and resets them
 * to their first entry. The province and city wheels put this reload off while a scroll is
 * running, and the area wheel reports the chosen names when it stops. Closing the popup passes the
 * current three selections, with their ids, to the dismiss listener.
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

import com.google.gson.Gson;
import com.bellano.model.location.LocationCode;
import com.bellano.model.location.LocationData;
import com.bellano.model.location.LocationDataAdapter;
import com.bellano.model.location.LocationListData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class LocationSelector {

    /**
     * Receives the province, city and area selected at the moment the popup closes, whether it was
     * closed by a tap, by dismiss() or from outside.
     */
    public interface OnDismissListener {
        public void onDissmiss(LocationCode code);
    }

    public static final String KEY_ADDRESS_LIST = "keyAddressList";
    /**
     * Maps a parent id to its children: "0" lists the provinces, a province's id lists its cities,
     * and a city's id lists its areas. It is set once in initLocationPop and only read afterwards.
     */
    private Map<String, List<LocationData>> locations;

    private PopupWindow locationSelPop;
    private WheelView provinceWh;
    private WheelView cityWh;
    private WheelView areaWh;
    private LocationDataAdapter provinceNameAdapter;
    private LocationDataAdapter cityNameAdapter;
    private LocationDataAdapter areaNameAdapter;
    public interface LocationChangeListener {
        void onLocationChanged(String province, String city, String area);
    }
    private LocationChangeListener locationChangeListener;

    /**
     * Holds the lists the wheels currently show, and wheel positions index into them, so each list
     * must be swapped together with its adapter.
     */
    private List<LocationData> provinceList;
    private List<LocationData> cityList;
    private List<LocationData> addrList;
    /**
     * True while the province wheel is being scrolled, so its change listener skips reloading
     * cities at every position it passes and reloads once when scrolling finishes. cs does the
     * same for the city wheel.
     */
    private boolean ps = false;
    private boolean cs = false;
    /**
     * Names of the first province, its first city and that city's first area, captured during
     * construction.
     */
    public String firstProvince = "";
    public String firstCity = "";
    public String firstArea = "";

    private Context context;

    private OnDismissListener dismissListener;

    /**
     * initLocationPop runs before the context field is stored, so it uses its parameter and not
     * the field; show() relies on the field.
     */
    public LocationSelector(Context context) {
        initLocationPop(context);
        this.context = context;
    }

    /**
     * From API 21 on, the popup is raised by 48 dp converted to pixels with the display density
     * (for example 96 px at density 2.0); earlier versions anchor it flush to the bottom.
     */
    public void show(ViewGroup vp) {
        if (locationSelPop != null) {
            if (Build.VERSION.SDK_INT < 21) {
                locationSelPop.showAtLocation(vp, Gravity.BOTTOM, 0, 0);
            } else {
                int three_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
                locationSelPop.showAtLocation(vp, Gravity.BOTTOM, 0, three_dp);
            }
            locationSelPop.update();
        }
    }

    public boolean isShowing() {
        if (locationSelPop != null) {
            return locationSelPop.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (locationSelPop != null) {
            locationSelPop.dismiss();
        }
    }

    public void setLocationChangeListener(LocationChangeListener listener) {
        locationChangeListener = listener;
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Builds the popup and fills the wheels with the first province, its first city and that
     * city's first area. It needs getAddressList to return a map with key "0" and a non-empty list
     * at each step of that chain, otherwise get(0) throws.
     */
    private void initLocationPop(Context context) {
        View locationSel = LayoutInflater.from(context).inflate(R.layout.location_pop, null);
        View popTopLy = locationSel.findViewById(R.id.location_pop_top_ly);
        // Tapping the strip above the wheels closes the popup, which in turn fires the dismiss
        // listener set below.
        popTopLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationSelPop.isShowing()) {
                    locationSelPop.dismiss();
                }
            }
        });
        locationSelPop = new PopupWindow(locationSel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        locationSelPop.setAnimationStyle(R.style.PopupAnimation);
        locationSelPop.setOutsideTouchable(true);
        locationSelPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDissmiss(parseLocationCode());
                }
            }
        });
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, and focusable lets the popup receive key events such as back.
        locationSelPop.setBackgroundDrawable(new BitmapDrawable());
        locationSelPop.setFocusable(true);

        locations = getAddressList(context);
        provinceWh = (WheelView) locationSel.findViewById(R.id.w_province);
        provinceList = locations.get("0");
        provinceNameAdapter = new LocationDataAdapter(context);
        provinceNameAdapter.setData(provinceList);
        provinceWh.setViewAdapter(provinceNameAdapter);
        firstProvince = provinceList.get(0).getName();

        cityWh = (WheelView) locationSel.findViewById(R.id.w_city);
        cityNameAdapter = new LocationDataAdapter(context);
        // Each level's list is looked up by the id of the first entry one level up.
        cityList = locations.get(provinceList.get(0).getId());
        cityNameAdapter.setData(cityList);
        cityWh.setViewAdapter(cityNameAdapter);
        firstCity = cityList.get(0).getName();

        areaWh = (WheelView) locationSel.findViewById(R.id.w_area);
        areaNameAdapter = new LocationDataAdapter(context);
        addrList = locations.get(cityList.get(0).getId());
        areaNameAdapter.setData(addrList);
        areaWh.setViewAdapter(areaNameAdapter);
        firstArea = addrList.get(0).getName();

        // Reloads cities on a position change only when no scroll is running, for example after a
        // setCurrentItem call; during a scroll ps is true and the reload waits for
        // onScrollingFinished.
        provinceWh.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!ps) {
                    changeCity(provinceList.get(newValue).getId());
                }
            }
        });

        provinceWh.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                ps = true;
            }

            // Clears the flag and reloads cities once, for the position where the wheel came to
            // rest.
            public void onScrollingFinished(WheelView wheel) {
                ps = false;
                changeCity(provinceList.get(provinceWh.getCurrentItem()).getId());

            }
        });

        cityWh.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!cs) {
                    changeArea(cityList.get(newValue).getId());
                }
            }
        });

        cityWh.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                cs = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                cs = false;
                changeArea(cityList.get(cityWh.getCurrentItem()).getId());
            }
        });

        areaWh.addChangingListener(new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        areaWh.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }

            // The area wheel has nothing below it, so finishing a scroll only reports the current
            // triple.
            public void onScrollingFinished(WheelView wheel) {
                updateLocationTxt();
            }
        });

    }

    /**
     * Reads the location tree from the downloaded file under the app's files directory when it
     * exists, otherwise from the bundled asset. Only the first line is read, so the JSON must sit
     * on a single line. Returns null when reading fails or the JSON parses to null.
     */
    public static Map<String, List<LocationData>> getAddressList(Context ctx) {
        Gson gson = new Gson();
        LocationListData.Result result = null;
        BufferedReader bufReader = null;
        try {
            File file = new File(ctx.getFilesDir().getPath() + "addressList", "location.json");
            // Until a list has been downloaded, the one that ships with the app is read.
            InputStreamReader inputReader = new InputStreamReader(file.exists() ? new FileInputStream(file) : ctx.getAssets().open("location.json"));
            bufReader = new BufferedReader(inputReader);
            String addressStr = bufReader.readLine();
            LocationListData data = gson.fromJson(addressStr, LocationListData.class);
            if (data != null) {
                result = data.getResult();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the outer reader also closes the stream it wraps.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result == null ? null : result.getAddress();
    }

    /**
     * Swaps in the cities for a province id, resets the city wheel to its first city, then loads
     * that city's areas. A null or empty key leaves everything as it was.
     */
    private void changeCity(String key) {
        if (key == null || TextUtils.isEmpty(key)) {
            return;
        }
        cityList = locations.get(key);

        cityNameAdapter.setData(cityList);
        cityWh.setViewAdapter(cityNameAdapter);
        cityWh.setCurrentItem(0);
        changeArea(cityList.get(0).getId());
    }

    /**
     * Swaps in the areas for a city id, selects the first one and reports the new triple.
     */
    private void changeArea(String key) {
        if (key == null || TextUtils.isEmpty(key)) {
            return;
        }
        addrList = locations.get(key);
        areaNameAdapter.setData(addrList);
        areaWh.setViewAdapter(areaNameAdapter);
        areaWh.setCurrentItem(0);
        updateLocationTxt();
    }

    /**
     * Reads the names at the current wheel positions; each position must fall within the list that
     * wheel currently shows.
     */
    private void updateLocationTxt() {
        if (locationChangeListener != null) {
            String province = provinceList.get(provinceWh.getCurrentItem()).getName();
            String city = cityList.get(cityWh.getCurrentItem()).getName();
            String area = addrList.get(areaWh.getCurrentItem()).getName();
            locationChangeListener.onLocationChanged(province, city, area);
        }
    }

    /**
     * Builds the value passed to the dismiss listener from each wheel's current position, pairing
     * every name with its id.
     */
    private LocationCode parseLocationCode() {
        LocationCode.LocationCell provinceCell = new LocationCode.LocationCell();
        LocationCode.LocationCell cityCell = new LocationCode.LocationCell();
        LocationCode.LocationCell areaCell = new LocationCode.LocationCell();
        provinceCell.name = provinceList.get(provinceWh.getCurrentItem()).getName();
        provinceCell.id = provinceList.get(provinceWh.getCurrentItem()).getId();
        cityCell.name = cityList.get(cityWh.getCurrentItem()).getName();
        cityCell.id = cityList.get(cityWh.getCurrentItem()).getId();
        areaCell.name = addrList.get(areaWh.getCurrentItem()).getName();
        areaCell.id = addrList.get(areaWh.getCurrentItem()).getId();
        return new LocationCode(provinceCell, cityCell, areaCell);

    }

    /**
     * Selects entries by exact name match and stops at the first empty argument: a null or empty
     * province changes nothing, and an empty city keeps only the province match. A name that is
     * not found leaves that wheel where it was. The locals ps and cs here are list sizes and
     * shadow the scroll flags.
     */
    private void setWheel(String province, String city, String area) {
        if (province == null || TextUtils.isEmpty(province)) {
            return;
        }
        int ps = provinceList.size();
        for (int pi = 0; pi < ps; pi++) {
            if (provinceList.get(pi).getName().equals(province)) {
                provinceWh.setCurrentItem(pi);
                break;
            }
        }
        if (TextUtils.isEmpty(city)) {
            return;
        }
        // cityList is searched as it stands after the province wheel moved, so the city is found
        // only if the province change listener has already swapped in that province's cities; the
        // same holds for addrList below.
        int cs = cityList.size();
        for (int ci = 0; ci < cs; ci++) {
            if (cityList.get(ci).getName().equals(city)) {
                cityWh.setCurrentItem(ci);
                break;
            }
        }
        if (TextUtils.isEmpty(area)) {
            return;
        }
        int as = addrList.size();
        for (int ai = 0; ai < as; ai++) {
            if (addrList.get(ai).getName().equals(area)) {
                areaWh.setCurrentItem(ai);
                break;
            }
        }
    }

    public void setDefaultLocation(String province, String city, String area) {
        setWheel(province, city, area);
    }

}

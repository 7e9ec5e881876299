/*
 * Lets the user book a skill and pay for it. onCreate reads the skill id from the intent, loads
 * the skill's header data, and pre-fills the phone number from the stored user and the address
 * from the cached location. The user picks a time within the next seven days and may write a
 * message of up to 256 characters. Submitting checks the phone and time, places the order and
 * opens the cashier with the returned pay id. The shared field mOrderId is set when the order call
 * succeeds and is read by the payment listener to open the order detail screen.
 */
package com.sysazo.knight.order.act;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronex.image.WebImageView;
import com.ixronex.utils.ScreenTools;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.order.api.MyOrderApi;
import com.sysazo.knight.order.data.PlaceOrderData;
import com.sysazo.knight.order.data.ReserveSkillData;
import com.sysazo.knight.pay.utils.PaySDKUtil;
import com.sysazo.knight.utils.KN2Act;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.data.model.PayType;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.utils.MGVegetaGlass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReserveOrderAct extends FragmentActivity {
    /**
     * Intent extra key for the skill id; if it is missing, initData loads nothing and
     * submitReserve stops after the phone check.
     */
    public static final String RESERVE_SKILL_ID = "reserve_skill_id";
    /**
     * Maximum message length; the message watcher cuts longer text back to this many characters.
     */
    public static final int CHAR_NUM_LIMIT = 256;

    private TextView mLeftBtn;
    private TextView mRightBtn;
    private TextView mTitleTxt;

    private WebImageView mHeadImg;
    private TextView mSkillTitle;
    private TextView mNameTxt;
    private TextView mAgeGender;
    private TextView mPriceTxt;
    private EditText mPhoneEt;
    private EditText mAddrssEt;
    private View mLocatBtn;
    private TextView mTimeBtn;
    private EditText mMessageEt;
    private View mReserveBtn;

    private String mSkillId;
    /**
     * Stays empty until doOrder succeeds; every payment outcome opens the order detail screen only
     * when this is non-empty.
     */
    private String mOrderId = "";

    /**
     * Formats the picked time with minute precision on a 24-hour clock; the formatted text on
     * mTimeBtn is exactly what submitReserve sends as the time.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_reserve_order);

        if (getIntent() != null) {
            // mSkillId stays null when the extra is absent.
            mSkillId = getIntent().getStringExtra(RESERVE_SKILL_ID);
        }

        // initViews must run before initData, because populateViewContent writes into views that
        // initViews looks up.
        initTitle();
        initViews();
        initData();
    }

    private void initViews() {
        mHeadImg = (WebImageView) findViewById(R.id.head_img);
        mSkillTitle = (TextView) findViewById(R.id.serv_title);
        mNameTxt = (TextView) findViewById(R.id.name);
        mAgeGender = (TextView) findViewById(R.id.age_gender);
        mPriceTxt = (TextView) findViewById(R.id.serv_price);
        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mAddrssEt = (EditText) findViewById(R.id.address_et);
        mLocatBtn = findViewById(R.id.btn_locate);
        mTimeBtn = (TextView) findViewById(R.id.time_btn);
        mMessageEt = (EditText) findViewById(R.id.message);
        mReserveBtn = findViewById(R.id.reserve_btn);

        // The pre-filled mobile can be edited; submitReserve refuses an empty value after
        // trimming.
        mPhoneEt.setText(KNUserManager.getInstance(this).getUserData().getMobile());

        mLocatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locatePos();
            }
        });

        mTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker range runs from now to seven days ahead, computed with Calendar.add
                // on today's date; the first maxDate value is replaced before use.
                Date minDate = new Date();

                Date maxDate = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 7);
                maxDate = calendar.getTime();

                // The chosen date reaches the field listener, which writes the formatted time onto
                // mTimeBtn.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(new Date())
                        .setMinDate(minDate)
                        .setMaxDate(maxDate)
                        .build()
                        .show();
            }
        });

        mReserveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is recorded on every tap with the skill id, before validation, so taps
                // that fail validation are counted too.
                MGVegetaGlass.instance().event("401", "skillId", mSkillId);
                submitReserve();
            }
        });

        mMessageEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // When the trimmed text goes past 256 characters, the text is replaced by its
                    // first 256 characters; that setText fires this watcher again, which then
                    // finds the text within the limit and stops.
                    if (s.toString().trim().length() > CHAR_NUM_LIMIT) {
                        if (mMessageEt != null) {
                            mMessageEt.setText(s.toString().substring(0, CHAR_NUM_LIMIT));
                        }
                    }
                }
            }
        });

        // Fills the address from the cached location when the screen opens; the locate button
        // repeats the same lookup.
        locatePos();
    }

    private void initTitle() {
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mRightBtn = (TextView) findViewById(R.id.right_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);

        mLeftBtn.setText(getResources().getString(R.string.back));
        mLeftBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.left_arrow), null, null, null);

        mTitleTxt.setText(getResources().getString(R.string.reserve_title));

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Without a skill id no request is made, and the header keeps its layout defaults.
        if (!TextUtils.isEmpty(mSkillId)) {
            showProgress();
            MyOrderApi.getReserveSkillData(mSkillId, new UICallback<ReserveSkillData>() {
                @Override
                public void onSuccess(ReserveSkillData data) {
                    hideProgress();
                    // A null result and a failure both leave the header unchanged.
                    if (data != null) {
                        populateViewContent(data);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    hideProgress();
                }
            });
        }
    }

    private void populateViewContent(ReserveSkillData data) {
        if (data != null) {
            // The avatar gets rounded corners with a 4dp radius, converted to pixels for the
            // current screen.
            mHeadImg.setRoundCornerImageUrl(data.getAvatar(), ScreenTools.instance(this).dip2px(4));
            mSkillTitle.setText(data.getSkillTitle());
            mPriceTxt.setText(data.getSkillPrice());
            mNameTxt.setText(data.getUName());
            populateAgeInfo(data.getAge(), data.getSex());
        }
    }

    /**
     * Sex 1 gets male styling and 2 gets female styling; any other value leaves the view
     * untouched, including its age text.
     */
    private void populateAgeInfo(int age, int sex) {
        if (sex == 1) {
            mAgeGender.setText("" + age);
            mAgeGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_male_bk));
            mAgeGender.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gender_male_profile), null, null, null);
        } else if (sex == 2) {
            mAgeGender.setText("" + age);
            mAgeGender.setBackgroundDrawable(getResources().getDrawable(R.drawable.gender_female_bk));
            mAgeGender.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gender_femail_profile), null, null, null);
        }
    }

    private void submitReserve() {
        // Each field defaults to an empty string, so null widget text counts as empty in the
        // checks below.
        String phoneNum = "";
        String address = "";
        String time = "";
        String message = "";
        if (mPhoneEt.getText() != null) {
            phoneNum = mPhoneEt.getText().toString().trim();
        }
        if (mAddrssEt.getText() != null) {
            address = mAddrssEt.getText().toString().trim();
        }
        if (mTimeBtn.getText() != null) {
            time = mTimeBtn.getText().toString().trim();
        }
        if (mMessageEt.getText() != null) {
            message = mMessageEt.getText().toString().trim();
        }
        // Checks run in order: phone, then skill id (silently skipped when missing), then time.
        if (TextUtils.isEmpty(phoneNum)) {
            PinkToast.makeText(this, R.string.reserve_phont_tip, 0).show();
        } else if (!TextUtils.isEmpty(mSkillId)) {
            // mTimeBtn starts with this default label and only changes through the picker
            // listener, so equal text means no time was chosen.
            String defaultTime = getResources().getString(R.string.reserve_time);
            if (time.equals(defaultTime)) {
                PinkToast.makeText(this, R.string.reserve_tiem_tip, 0).show();
            } else {
                showProgress();

                // The listener is built before the order request but reads mOrderId only when
                // payment finishes, and by then onSuccess has set it.
                final OnPayListener listener = new OnPayListener() {
                    @Override
                    public void onPayFinished(Context context, PaymentResult result) {
                        ResultStatus resultStatus = result.resultStatus;
                        switch (resultStatus) {
                            // Each of success, failure and cancel shows its own message, then
                            // opens the order detail screen and closes this one if an order id
                            // exists; on success the message also needs that id, and other
                            // statuses are ignored.
                            case SUCCESS:
                                if (!TextUtils.isEmpty(mOrderId)) {
                                    PinkToast.makeText(ReserveOrderAct.this, R.string.pay_success_tip, 0).show();
                                    KN2Act.toOrderDetailAct(ReserveOrderAct.this, mOrderId);
                                    finish();
                                }
                                break;
                            case FAIL:
                                PinkToast.makeText(ReserveOrderAct.this, R.string.pay_fail_tip, 0).show();
                                if (!TextUtils.isEmpty(mOrderId)) {
                                    KN2Act.toOrderDetailAct(ReserveOrderAct.this, mOrderId);
                                    finish();
                                }
                                break;
                            case CANCEL:
                                PinkToast.makeText(ReserveOrderAct.this, R.string.pay_cancel_tip, 0).show();
                                if (!TextUtils.isEmpty(mOrderId)) {
                                    KN2Act.toOrderDetailAct(ReserveOrderAct.this, mOrderId);
                                    finish();
                                }
                                break;
                            default:
                                break;
                        }

                    }
                };

                MyOrderApi.doOrder(mSkillId, phoneNum, time, address, message, new UICallback<PlaceOrderData>() {
                    @Override
                    public void onSuccess(PlaceOrderData data) {
                        hideProgress();
                        if (data != null) {
                            // The order id is stored before the cashier opens so the payment
                            // listener can use it.
                            mOrderId = data.getOrderId();
                            String payId = data.getPayId();
                            // Without a pay id the cashier is not opened and the user stays on
                            // this screen, though mOrderId is already set.
                            if (!TextUtils.isEmpty(payId)) {
                                ArrayList<String> orders = new ArrayList<String>();
                                orders.add(mOrderId);
                                // The cashier receives a one-element list holding the new order
                                // id, plus the pay id and the result listener.
                                PaySDKUtil.instance().gotoCashierDest(ReserveOrderAct.this, orders,
                                        false,
                                        0,
                                        false,
                                        PayType.Other,
                                        payId,
                                        listener);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        hideProgress();
                    }
                });
            }
        }
    }

    /**
     * Created with the activity and handed to every picker built by the time button.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            if (date != null) {
                // The darker text colour sets a picked time apart from the default label.
                mTimeBtn.setTextColor(getResources().getColor(R.color.color_333333));
                mTimeBtn.setText(mFormatter.format(date));
            }
        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel() {
        }
    };

    private void showProgress() {

    }

    private void hideProgress() {

    }

    /**
     * Reads only the location already cached on the app-level manager and starts no lookup; the
     * address stays unchanged if the manager, the location or its address is missing.
     */
    private void locatePos() {
        LBSManager lbsManager = KNApp.lbsManager;
        Location location = lbsManager != null ? lbsManager.currentLocation : null;
        if (lbsManager != null && location != null && !TextUtils.isEmpty(location.address)) {
            mAddrssEt.setText(location.address);
        }

    }


}

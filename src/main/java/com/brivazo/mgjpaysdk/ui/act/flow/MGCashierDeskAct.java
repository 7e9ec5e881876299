/*
 * Shows a cashier desk. The pay id, pay type, modou amount and pid come from the launching Intent,
 * either as URI query parameters or as extras. The screen then asks the server for checkout data
 * and builds a list of selectable payment rows, with a price, an optional banner and an optional
 * countdown. Selecting a row updates the shown price and the shared PayDataKeeper price. The pay
 * button, or the OK button of the back-press dialog, sends the selected row's type into a matching
 * PayTask payment. Closing always posts a close event on the MGEvent bus. A CANCEL result goes to
 * the desk listener only when the close came neither from a bus success or fail event nor from the
 * external pay-URL path.
 */
package com.brivazo.mgjpaysdk.ui.act.flow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.HtmlTools;
import com.ixronex.utils.ScreenTools;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiPay;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.brivazo.mgjpaysdk.data.keeper.SDKDataKeeper;
import com.brivazo.mgjpaysdk.data.model.CheckoutDataV4;
import com.brivazo.mgjpaysdk.data.model.CheckoutParams;
import com.brivazo.mgjpaysdk.data.model.PayType;
import com.brivazo.mgjpaysdk.data.sys.OnPayListener;
import com.brivazo.mgjpaysdk.data.sys.PaymentResult;
import com.brivazo.mgjpaysdk.data.sys.ResultStatus;
import com.brivazo.mgjpaysdk.data.sys.SDKParams;
import com.brivazo.mgjpaysdk.instance.SDKInstance;
import com.brivazo.mgjpaysdk.instance.pay.PayTask;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.AliPayParams;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.BasePayParams;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.MoguPayParams;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.MoguPayType;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.UpPayParams;
import com.brivazo.mgjpaysdk.instance.pay.factory.payment.WeChatPayParams;
import com.brivazo.mgjpaysdk.ui.act.PaySDKBaseAct;
import com.brivazo.mgjpaysdk.ui.act.flow.shortcut.MGBankcardNumberAct;
import com.brivazo.mgjpaysdk.ui.widget.LiyifengDialog;
import com.bellano.view.MGDialog;
import com.bellano.view.MGWebImageView;
import com.bellano.util.MG2Uri;
import com.brivazo.mgjpaysdk.util.ServerTimeUtil;
import com.brivazo.mgjpaysdk.util.UserManager;
import com.brivazo.mgjpfbasesdk.utils.SMSCaptchaUtils;
import com.brivazo.utils.MGVegetaGlass;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MGCashierDeskAct extends PaySDKBaseAct {
    /**
     * Looked up only when the server sends a positive countdown, so it stays null otherwise.
     */
    TextView countdownTv;
    private TextView mPriceTv;
    private RelativeLayout mTipBar;
    private Button mPayBtn;
    private String mPayId;
    private int mModouUse;
    private PayType mPayType;
    private LinearLayout mPayItemContainer;
    private PayTask mPayTask;
    private View mShowMoreBtn;
    /**
     * Becomes true at the first item flagged isStartFold. From then on, every later item row and
     * its separator line is hidden and collected in mHiddenViews.
     */
    private boolean mHasBeginFolding;
    /**
     * Row whose checkbox is currently selected, used to unselect it when another row is tapped.
     * Null means nothing is selected, which also lets initItem preselect the first server-checked
     * row.
     */
    private View mLastSelectedItemView;
    /**
     * Item that toPay dispatches on. While it is null, the pay button and dialog OK buttons only
     * show a toast.
     */
    private CheckoutDataV4.Item mSelectedItem;
    private TextView mPriceLabel;
    /**
     * Rows and separator lines hidden behind the show-more button, made visible together by
     * showHiddenItmes.
     */
    private ArrayList<View> mHiddenViews = new ArrayList<>();

    private MGDialog mDialog;

    /**
     * Final price from the checkout data, shown again whenever the selection is cleared.
     */
    private String mOrderPrice;

    protected Uri mUri;

    private String mPid;

    /**
     * Holds the start time, then the elapsed time of super.onCreate, before being reset to 0.
     */
    private long _initTime = 0;

    private final static int CODE_PAY = 100;

    private final static int CODE_PAY_WITH_CARD_NEED_PWD = 1001;
    /**
     * Set when a bus success or fail event closes the screen, so finish does not also report a
     * cancel.
     */
    private boolean isFinishFromEvent = false;
    /**
     * Set on the external pay-URL path, which also suppresses the cancel report in finish.
     */
    private boolean isFromSajiaoPay = false;
    /**
     * Set by the image-load callbacks in initLiyifengDialog. The image dialog is used on back
     * press only when all three flags are true.
     */
    private boolean isDialogBgLoadDone;
    private boolean isOkBtnImgLoadDone;
    private boolean isCancelBtnImgLoadDone;
    private LiyifengDialog mLiyifengDialog;
    private CountDownTimer mCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Times super.onCreate in milliseconds and reports the duration under a tracking event.
        _initTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);

        _initTime = System.currentTimeMillis() - _initTime;
        MGVegetaGlass.instance().event("91014", "time", "" + _initTime);
        _initTime = 0;

        // Paired with stopMonitorSMSEvent in onDestroy.
        SMSCaptchaUtils.startMonitorSMSEvent(this);
    }

    @Override
    protected void initDataFromIntent(Intent intent) {
        // Two launch forms are supported: a URI carrying query parameters, or plain Intent extras.
        mUri = intent.getData();
        if (mUri != null) {
            mPayId = mUri.getQueryParameter("payId");
            // A missing payType parameter defaults to "bill". Any value other than "bill" maps to
            // PayType.Order.
            String payType = "bill";
            String uriPayType = mUri.getQueryParameter("payType");
            if (uriPayType != null)
                payType = uriPayType;
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric
            // parameter, so either case falls back to 0.
            try {
                mModouUse = Integer.parseInt(mUri.getQueryParameter("modouUse"));
            } catch (Exception e) {
                e.printStackTrace();
                mModouUse = 0;
            }

            if (payType.equals("bill")) {
                mPayType = PayType.Bill;
            } else
                mPayType = PayType.Order;

            mPid = mUri.getQueryParameter("pid");
        } else {
            // In the extras form, payType must be a serialized PayType. An absent extra leaves
            // mPayType null.
            mPayId = intent.getStringExtra("payId");
            mModouUse = intent.getIntExtra("modouUse", 0);
            mPayType = (PayType) intent.getSerializableExtra("payType");
            mPid = intent.getStringExtra("pid");
        }

        // Without a pay id or pay type, only a toast is shown. mPayTask stays null and no network
        // progress callback is installed.
        if (mPayId == null || mPayType == null) {
            PinkToast.makeText(this, R.string.cashier_data_error_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Stores pid in the shared SDK keeper so other SDK screens can read it.
        SDKDataKeeper.ins().pid = mPid;

        // PayTask reports results to the desk listener held in SDKDataKeeper. It is stopped in
        // onDestroy.
        mPayTask = new PayTask(this, SDKDataKeeper.ins().deskOnPayListener);
        mPayTask.start();

        // Makes network tasks run through SDKInstance show the submit progress on this screen and
        // hide it afterwards.
        SDKInstance.instance(this).setNetTaskUICallback(new SDKParams.AsyncNetTaskUICallback() {
            @Override
            public void beforeTask() {
                showProgressWhenSubmitted();
            }

            @Override
            public void afterTask() {
                hideProgress();
            }
        });
    }

    @Override
    protected int getActTitleId() {
        return R.string.cashier_title;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_cashier_desk_ly;
    }

    @Override
    protected void setupSubViews() {
        mPriceTv = (TextView) mLayoutBody.findViewById(R.id.cashier_bill_price);
        mTipBar = (RelativeLayout) mLayoutBody.findViewById(R.id.cashier_tip_bar);
        mPayBtn = (Button) mLayoutBody.findViewById(R.id.cashier_pay_button);
        mPayItemContainer = (LinearLayout) mLayoutBody.findViewById(R.id.pay_item_container);
        mPriceLabel = (TextView) mLayoutBody.findViewById(R.id.cashier_bill_price_label);
    }

    @Override
    protected void onLeftTitleBtnClicked() {
        // Bill and Order payments ask for confirmation before leaving. The image dialog is used
        // once its three images have loaded, otherwise the plain dialog. Any other type closes
        // directly.
        if (mPayType == PayType.Bill || mPayType == PayType.Order) {
            MGVegetaGlass.instance().event("21001");
            if (isDialogBgLoadDone && isOkBtnImgLoadDone && isCancelBtnImgLoadDone) {
                showLiyifengDialog();
            } else {
                showDialog();
            }
        } else
            finish();
    }

    @Override
    protected String buildPageUrl() {
        return "mgjpay://cashdesk";
    }

    @Override
    protected Map<String, Object> buildPageEventExtras() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("payId", mPayId);
        params.put("modouUse", mModouUse);
        // The key "isCreditPay" carries the PayType value itself.
        params.put("isCreditPay", mPayType);
        return params;
    }

    @Override
    protected void requestDataFromServer() {
        showProgress();

        CheckoutParams cParams = new CheckoutParams();
        cParams.setPayId(mPayId);
        cParams.setModouUse(mModouUse);
        ApiPay.instance(this).initCashier(cParams, new UICallback<CheckoutDataV4>() {
            @Override
            public void onSuccess(CheckoutDataV4 checkoutData) {
                hideProgress();
                // Stores the server-minus-device clock offset in seconds. For example, a server ts
                // of 1000 against a device time of 990 s stores 10.
                ServerTimeUtil.setDiff(MGCashierDeskAct.this, checkoutData.getResult().ts - System.currentTimeMillis() / 1000);
                initViews(checkoutData);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only the progress is hidden, and the screen stays without payment
                // rows.
                hideProgress();
            }
        });
    }

    private void initViews(CheckoutDataV4 checkoutData) {
        if (checkoutData == null)
            return;

        // The order's final price is shown before any row is selected. A preselected row in
        // initItem then overrides it.
        mOrderPrice = checkoutData.getResult().getPrice().getFinalPrice();
        updateFinalPrice(mOrderPrice);

        // init banner
        initTipBar(checkoutData);

        // init timer
        initTimeCountDown(checkoutData);

        initLiyifengDialog(checkoutData);

        mPayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedItem == null) {
                    PinkToast.makeText(MGCashierDeskAct.this, R.string.cashier_payment_choose_error_msg, Toast.LENGTH_SHORT).show();
                } else {
                    toPay();
                }
            }
        });

        ScreenTools screenTools = ScreenTools.instance(this);

        List<List<CheckoutDataV4.Item>> itemList = checkoutData.getResult().getItemList();
        // Each inner list is a group of rows. A 0.5dp grey divider with a 15dp top margin comes
        // before each group, except a group made of one null-data item. For example, [null] gets
        // no divider, while [null, real] does.
        for (int i = 0; i < itemList.size(); i++) {
            List<CheckoutDataV4.Item> items = itemList.get(i);
            if (items.size() != 1 || !items.get(0).getData().mIsNull) {
                View view = new View(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenTools.dip2px(0.5f));
                lp.setMargins(0, screenTools.dip2px(15), 0, 0);
                view.setLayoutParams(lp);
                view.setBackgroundColor(Color.parseColor("#d1d1d1"));
                mPayItemContainer.addView(view);
            }

            for (int j = 0; j < items.size(); j++) {
                final CheckoutDataV4.Item item = items.get(j);
                // Items whose data is flagged mIsNull get no row.
                if (!item.getData().mIsNull) {
                    // The show-more button is inserted once, just before the first fold-start
                    // item. Because mHasBeginFolding is set first, that item is hidden too, along
                    // with every later one.
                    if (item.getData().isStartFold && !mHasBeginFolding) {
                        mHasBeginFolding = true;
                        mShowMoreBtn = LayoutInflater.from(MGCashierDeskAct.this).inflate(R.layout.layout_show_more_payment, mPayItemContainer, false);
                        mShowMoreBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mShowMoreBtn.setVisibility(View.GONE);
                                showHiddenItmes();
                            }
                        });
                        mPayItemContainer.addView(mShowMoreBtn);
                    }

                    View itemView = initItem(item);
                    mPayItemContainer.addView(itemView);
                    ImageView slash = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenTools.dip2px(0.5f));
                    int margin = 0;
                    // The last row of a group gets a full-width line. Other rows get a line inset
                    // by 17dp on both sides.
                    if (j != items.size() - 1) {
                        margin = ScreenTools.instance(this).dip2px(17);
                    }
                    slash.setPadding(margin, 0, margin, 0);
                    slash.setLayoutParams(lp);
                    slash.setImageDrawable(getResources().getDrawable(R.drawable.shape_grey));
                    slash.setScaleType(ImageView.ScaleType.FIT_XY);
                    slash.setBackgroundColor(Color.parseColor("#ffffff"));
                    mPayItemContainer.addView(slash);
                    // Lines after folding began are hidden with their rows and revealed by the
                    // show-more button.
                    if (mHasBeginFolding) {
                        slash.setVisibility(View.GONE);
                        mHiddenViews.add(slash);
                    }
                }
            }
        }
    }

    private void initTipBar(CheckoutDataV4 checkoutData) {
        CheckoutDataV4.Banner banner = checkoutData.getResult().getBanner();

        // Nothing in the banner is touched unless the server marks it shown. Icon, text and
        // background image each appear only when their value is non-empty.
        if (banner.isShow) {
            MGWebImageView iconIv = (MGWebImageView) mTipBar.findViewById(R.id.cashier_tips_banner_icon);
            TextView descTv = (TextView) mTipBar.findViewById(R.id.cashier_tips_banner_txt);
            MGWebImageView bgdImg = (MGWebImageView) mTipBar.findViewById(R.id.cashier_tips_banner_bg);

            mTipBar.setBackgroundColor(Color.parseColor(banner.getBgdColor()));

            if (!TextUtils.isEmpty(banner.getIcon())) {
                iconIv.setImageUrl(banner.getIcon());
                iconIv.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(banner.getDesc())) {
                descTv.setText(banner.getDesc());
                descTv.setTextColor(Color.parseColor(banner.getDescFontColor()));
                descTv.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(banner.getBgdImg())) {
                int width = ScreenTools.instance(this).getScreenWidth();
                // Scales the bar height to keep the banner's aspect ratio at full screen width.
                // The multiplication comes first in integer math: a 750x150 banner on a 1080px
                // screen gives 150*1080/750 = 216.
                int height = banner.getHeight() * width / banner.getWidth();
                mTipBar.getLayoutParams().height = height;

                bgdImg.setImageUrl(banner.getBgdImg());
                bgdImg.setVisibility(View.VISIBLE);
            }

            mTipBar.setVisibility(View.VISIBLE);
        }
    }

    private void initTimeCountDown(CheckoutDataV4 checkoutData) {
        // Countdown length in seconds. Zero or less skips the timer and centers the price label
        // immediately.
        long time = checkoutData.getResult().payTimeCountdown;

        if (time > 0) {
            countdownTv = (TextView) mLayoutBody.findViewById(R.id.cashier_countdown);
            countdownTv.setVisibility(View.VISIBLE);

            // Runs for time seconds in total and ticks once per second.
            mCountDownTimer = new CountDownTimer(1000 * time, 1000) {
                String currentTime = "";

                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into h:m:s. For example, 3725000 ms is 3725 s,
                    // giving 1 h, 2 min, 5 s. Hours wrap at 24.
                    long second = (millisUntilFinished / 1000) % 60;
                    long minute = (millisUntilFinished / 1000 / 60) % 60;
                    long hour = (millisUntilFinished / 1000 / 3600) % 24;

                    countdownTv.setText(getString(R.string.cashier_pay_time_countdown, hour, minute, second));
                }

                @Override
                public void onFinish() {
                    countdownTv.setVisibility(View.GONE);
                    // When time runs out, the countdown disappears and the price label moves to
                    // the center, matching the no-countdown layout.
                    setPriceLabelInCenter();
                }
            }.start();
        } else {
            setPriceLabelInCenter();
        }
    }

    private void setPriceLabelInCenter() {
        // Relies on the price label's parent being a RelativeLayout, since the layout params are
        // cast to that type.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPriceLabel.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPriceLabel.setLayoutParams(layoutParams);
    }

    private View initItem(final CheckoutDataV4.Item item) {
        final View itemView = LayoutInflater.from(this).inflate(R.layout.cashier_desk_item_ly, mPayItemContainer, false);
        MGWebImageView iconIv = (MGWebImageView) itemView.findViewById(R.id.item_left_icon);
        TextView titleTv = (TextView) itemView.findViewById(R.id.item_title);
        TextView descTv = (TextView) itemView.findViewById(R.id.item_desc);

        // Bound-card rows show bank logo, bank name and card number. Default shortcut rows fill
        // the price into the title. All others show icon, title and description.
        if (item.getType().equals("shortCutPayBank")) {
            iconIv.setImageUrl(item.getData().getBankLogo());
            titleTv.setText(item.getData().getBankName());
            descTv.setText(Html.fromHtml(item.getData().getCardNo()));
        } else if (item.getType().equals("shortCutPayDefault")) {
            iconIv.setImageUrl(item.getData().getIcon());

            String title = item.getData().getTitle();
            // Each "%s" in the server title is replaced with the item price wrapped as colored
            // HTML, then the result is rendered.
            titleTv.setText(Html.fromHtml(title.replace("%s", HtmlTools.makeHtmlStr(item.getData().getPrice(), "#ff5777"))));

            descTv.setText(Html.fromHtml(item.getData().getDesc()));
        } else {
            iconIv.setImageUrl(item.getData().getIcon());
            titleTv.setText(item.getData().getTitle());
            descTv.setText(Html.fromHtml(item.getData().getDesc()));
        }

        MGWebImageView tagIv = (MGWebImageView) itemView.findViewById(R.id.item_tag);
        // The tag and ad images are loaded only when their URL is non-empty.
        String tagUrl = item.getData().getTagImg().getImg();
        if (!TextUtils.isEmpty(tagUrl))
            tagIv.setImageUrl(tagUrl);

        MGWebImageView adIv = (MGWebImageView) itemView.findViewById(R.id.item_ad_img);
        String adUrl = item.getData().getAdImg();
        if (!TextUtils.isEmpty(adUrl)) {
            adIv.setImageUrl(adUrl);
        }

        final ImageView checkboxIv = (ImageView) itemView.findViewById(R.id.item_checkbox);

        // Disabled rows are greyed out. setOnClickListener below makes the row clickable again, so
        // a tap still reaches the listener, which then clears the selection.
        if (item.getData().isDisabled) {
            titleTv.setTextColor(Color.parseColor("#bbbbbb"));
            descTv.setTextColor(Color.parseColor("#bbbbbb"));
            itemView.setClickable(false);
            checkboxIv.setClickable(false);
            checkboxIv.setEnabled(false);
        } else if (item.getData().isChecked && mLastSelectedItemView == null) {
            checkboxIv.setSelected(true);
            updateSelectedItem(itemView, item);
        }

        ImageView recommendIv = (ImageView) itemView.findViewById(R.id.item_recommend_flag);
        if (item.getData().isRecommand)
            recommendIv.setVisibility(View.VISIBLE);
        else
            recommendIv.setVisibility(View.GONE);

        // mHasBeginFolding is already set for the fold-start item itself, so that row is hidden as
        // well.
        if (mHasBeginFolding) {
            itemView.setVisibility(View.GONE);
            mHiddenViews.add(itemView);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a disabled row unchecks the previous row and clears the selection, which
                // puts the price back to the order price.
                if (item.getData().isDisabled) {
                    if (mLastSelectedItemView != null)
                        mLastSelectedItemView.findViewById(R.id.item_checkbox).setSelected(false);
                    updateSelectedItem(null, null);
                } else {
                    // Enabled rows act like radio buttons: the previous checkbox is cleared before
                    // this one is set.
                    if (mLastSelectedItemView != null)
                        mLastSelectedItemView.findViewById(R.id.item_checkbox).setSelected(false);
                    itemView.findViewById(R.id.item_checkbox).setSelected(true);
                    updateSelectedItem(itemView, item);
                }

                // The add-more row is also selected, and the card number screen is opened. payId
                // and modou are handed over through PayDataKeeper.
                if (item.getType().equals("shortCutPayAddMore")) {
                    PayDataKeeper.ins().payId = mPayId;
                    PayDataKeeper.ins().mModouUse = mModouUse;
                    MGBankcardNumberAct.show(MGCashierDeskAct.this);
                }
            }
        });

        return itemView;
    }

    private void updateSelectedItem(View itemView, CheckoutDataV4.Item item) {
        mLastSelectedItemView = itemView;
        mSelectedItem = item;
        // The price shown follows the selected item's own price, or falls back to mOrderPrice when
        // the selection is cleared.
        updateFinalPrice(mSelectedItem == null ? mOrderPrice : mSelectedItem.getData().getPrice());
    }

    private void updateFinalPrice(String finalPrice) {
        mPriceTv.setText(getString(R.string.money_symbol) + finalPrice);
        mPriceTv.getPaint().setFakeBoldText(true);

        // Keeps the shown price in the shared keeper so other SDK screens read the same value.
        PayDataKeeper.ins().finalPrice = finalPrice;
    }

    private void showHiddenItmes() {
        for (View view : mHiddenViews) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void toPay() {
        // Dispatches on the selected item's type string. Callers check that mSelectedItem is
        // non-null first. Each in-app branch builds params with the pay id, current user and modou
        // amount, then hands them to mPayTask, which was created in initDataFromIntent.
        switch (mSelectedItem.getType()) {
            case "shortCutPayDefault":
            case "shortCutPayAddMore":
                // The default shortcut row and the add-more row both pay through the addNew type.
                BasePayParams addNewParams = new MoguPayParams.Builder(MoguPayType.addNew, mPayId, UserManager.instance().getCurrentUserInfo())
                        .setModouUse(mModouUse)
                        .build();
                mPayTask.pay(addNewParams);
                break;
            case "overagePay":
                BasePayParams balanceParams = new MoguPayParams.Builder(MoguPayType.balance, mPayId, UserManager.instance().getCurrentUserInfo())
                        .setModouUse(mModouUse)
                        .build();
                mPayTask.pay(balanceParams);
                break;
            case "financing":
                BasePayParams fundParams = new MoguPayParams.Builder(MoguPayType.fund, mPayId, UserManager.instance().getCurrentUserInfo())
                        .setModouUse(mModouUse)
                        .build();
                mPayTask.pay(fundParams);
                break;
            case "mailoPay":
                BasePayParams mailoParams = new MoguPayParams.Builder(MoguPayType.MAILO, mPayId, UserManager.instance().getCurrentUserInfo())
                        .setModouUse(mModouUse)
                        .build();
                mPayTask.pay(mailoParams);
                break;
            case "shortCutPayBank":
                // A bound card also passes its bindId so the payment uses that card.
                BasePayParams cardParams = new MoguPayParams.Builder(MoguPayType.card, mPayId,
                        UserManager.instance().getCurrentUserInfo())
                        .setModouUse(mModouUse)
                        .setBindId(mSelectedItem.getData().getBindId())
                        .build();
                mPayTask.pay(cardParams);
                break;
            case "otherPayment":
                // For this out-pay type, the item's payUrl is opened through MG2Uri instead of
                // PayTask. The flag is set before finish so finish skips the cancel report, and a
                // success event follows the close event on the bus.
                if (mSelectedItem.getData().getOutPayType().equals("200000")) {
                    MG2Uri.toUriAct(this, mSelectedItem.getData().getPayUrl());
                    isFromSajiaoPay = true;
                    finish();
                    Intent intent = new Intent();
                    intent.setAction("paysdk_action_success");
                    MGEvent.getBus().post(intent);
                    break;
                } else {
                    String paymentId = mSelectedItem.getData().getOutPayType();
                    if (paymentId.equals("40000")) { //up pay
                        BasePayParams upParams = new UpPayParams.Builder(mPayId,
                                UserManager.instance().getCurrentUserInfo())
                                .setModouUse(mModouUse)
                                .build();
                        mPayTask.pay(upParams);
                    } else if (paymentId.equals("50000")) {//weixin
                        BasePayParams weChatParams = new WeChatPayParams.Builder(mPayId, UserManager.instance().getCurrentUserInfo())
                                .setModouUse(mModouUse)
                                .build();
                        mPayTask.pay(weChatParams);
                    } else if (paymentId.equals("170000")) {//ali pay
                        BasePayParams aliParams = new AliPayParams.Builder(mPayId, UserManager.instance().getCurrentUserInfo())
                                .setModouUse(mModouUse)
                                .build();
                        mPayTask.pay(aliParams);
                    }
                }
                break;
            default:
                break;
        }
        // Logged on every call, including types that started no payment.
        MGVegetaGlass.instance().event("80008");
    }

    @Override
    protected boolean needMGEvent() {
        return true;
    }

    @Subscribe
    public void onEvent(Intent intent) {
        // Either a success or a fail event closes the desk. isFinishFromEvent keeps finish from
        // reporting a cancel on top of it.
        if (intent.getAction().equals("paysdk_action_success") || intent.getAction().equals("paysdk_action_fail")) {
            isFinishFromEvent = true;
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Posts the close event on every finish, whatever the reason.
        Intent intent = new Intent();
        intent.setAction("paysdk_action_close");
        MGEvent.getBus().post(intent);
        // Only a close that is not from a bus event and not from the external pay path counts as a
        // user cancel. It is reported with the SDK result PayType other, a different type from the
        // imported model PayType.
        if (!isFinishFromEvent && !isFromSajiaoPay) {
            OnPayListener mOnPayListener = SDKDataKeeper.ins().deskOnPayListener;
            if (mOnPayListener != null)
                mOnPayListener.onPayFinished(this, new PaymentResult(ResultStatus.CANCEL, com.brivazo.mgjpaysdk.data.sys.PayType.other));
        }
    }

    @Override
    protected void onBackPressedWhenNotProgressing() {
        // Mirrors onLeftTitleBtnClicked: Bill and Order ask for confirmation, other types fall
        // back to the default back handling.
        if (mPayType == PayType.Bill || mPayType == PayType.Order) {
            MGVegetaGlass.instance().event("21001");
            if (isDialogBgLoadDone && isOkBtnImgLoadDone && isCancelBtnImgLoadDone) {
                showLiyifengDialog();
            } else {
                showDialog();
            }
        } else
            super.onBackPressedWhenNotProgressing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPayTask is null when initDataFromIntent returned early on missing data.
        if (mPayTask != null)
            mPayTask.stop();

        // Cancelling stops further ticks from writing to countdownTv after the screen is gone.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

        SMSCaptchaUtils.stopMonitorSMSEvent(this);
    }

    private void showDialog() {
        // A dialog still showing is dismissed before a new one is built, so at most one is on
        // screen.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();

        BackPressDialogBuilder builder = new BackPressDialogBuilder(this);
        builder.setSubTitleText(getResources().getString(R.string.cashier_dialog_title))
                .setNegativeButtonText(getResources().getString(R.string.cashier_dialog_cancel_btn))
                .setPositiveButtonText(getResources().getString(R.string.cashier_dialog_ok_btn));
        mDialog = builder.build();
        // OK goes on to pay with the current selection, or shows a toast when nothing is selected.
        // Cancel closes the desk, and finish then reports a cancel.
        mDialog.setOnButtonClickListener(new MGDialog.OnButtonClickListener() {
            @Override
            public void onOKButtonClick(MGDialog dialog) {
                MGVegetaGlass.instance().event("21002");
                mDialog.dismiss();
                if (mSelectedItem == null) {
                    PinkToast.makeText(MGCashierDeskAct.this, R.string.cashier_payment_choose_error_msg, Toast.LENGTH_SHORT).show();
                } else {
                    toPay();
                }
            }

            @Override
            public void onCancelButtonClick(MGDialog dialog) {
                MGVegetaGlass.instance().event("21003");
                mDialog.dismiss();
                finish();
            }
        });
        mDialog.show();
    }

    /**
     * Plain back-press dialog that restyles the subtitle and the negative button after the base
     * builder has set up its views.
     */
    class BackPressDialogBuilder extends MGDialog.DialogBuilder {

        public BackPressDialogBuilder(Context context) {
            super(context);
        }

        @Override
        protected void setupViews() {
            super.setupViews();

            TextView subTitle = (TextView) dialogLayout.findViewById(R.id.subTitle);
            subTitle.setTextColor(Color.parseColor("#666666"));
            // Adds 12px of extra line spacing with a multiplier of 1.
            subTitle.setLineSpacing(12, 1);

            Button cancel = (Button) dialogLayout.findViewById(R.id.negativeButton);
            cancel.setTextColor(Color.parseColor("#666666"));
        }
    }

    private void initLiyifengDialog(CheckoutDataV4 checkoutData) {
        // The image dialog is built only when the server marks it shown. Otherwise mLiyifengDialog
        // stays null and all three flags stay false, so back press uses showDialog.
        if (checkoutData.getResult().getLiyifengbanner().isShow) {
            CheckoutDataV4.LiyifengDialog liyifengDialog = checkoutData.getResult().getLiyifengbanner();
            String dialogImg = liyifengDialog.getDialogImg();
            String okBtnImg = liyifengDialog.getOkBtnImg();
            String cancelBtnImg = liyifengDialog.getCancelBtnImg();
            LiyifengDialog.DialogBuilder builder = new LiyifengDialog.DialogBuilder(this);
            // The three margins come from the server and position the OK button image inside the
            // dialog.
            builder.setLeftMargin(liyifengDialog.getOkBtnLeftMargin())
                    .setRightMargin(liyifengDialog.getOkBtnRightMargin())
                    .setBottomMargin(liyifengDialog.getOkBtnBottomMargin())
                    .setDialogBgUrl(dialogImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            isDialogBgLoadDone = true;
                        }

                        @Override
                        public void onError() {
                            isDialogBgLoadDone = false;
                        }
                    })
                    .setNegativeButtonUrl(cancelBtnImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            isOkBtnImgLoadDone = true;
                        }

                        @Override
                        public void onError() {
                            isOkBtnImgLoadDone = false;
                        }
                    })
                    .setPositiveButtonUrl(okBtnImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            isCancelBtnImgLoadDone = true;
                        }

                        @Override
                        public void onError() {
                            isCancelBtnImgLoadDone = false;
                        }
                    });
            mLiyifengDialog = builder.build();
            // The buttons behave like those in showDialog: OK pays if a row is selected, cancel
            // closes the desk.
            mLiyifengDialog.setOnButtonClickListener(new LiyifengDialog.OnButtonClickListener() {
                @Override
                public void onOKButtonClick(LiyifengDialog dialog) {
                    MGVegetaGlass.instance().event("21002");
                    mLiyifengDialog.dismiss();
                    if (mSelectedItem == null) {
                        PinkToast.makeText(MGCashierDeskAct.this, R.string.cashier_payment_choose_error_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        toPay();
                    }
                }

                @Override
                public void onCancelButtonClick(LiyifengDialog dialog) {
                    MGVegetaGlass.instance().event("21003");
                    mLiyifengDialog.dismiss();
                    finish();
                }
            });
        }
    }

    private void showLiyifengDialog() {
        // Dismisses a dialog still on screen before showing it again. Callers reach this only once
        // all three flags are true, which happens only after initLiyifengDialog has built the
        // dialog.
        if (mLiyifengDialog != null && mLiyifengDialog.isShowing()) {
            mLiyifengDialog.dismiss();
        }
        mLiyifengDialog.show();
    }
}

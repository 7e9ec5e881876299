/*
 * Runs a form screen where the user fills in a skill listing (name, category, price, unit,
 * description, up to nine images and a city) and publishes it. Pressing publish calls
 * checkInputStatus(). If it passes, the picked images are uploaded through UploadHelper, and the
 * upload result is posted to mHandler, which passes the uploaded URLs to saveSkill(). saveSkill()
 * sends the listing with PublishApi.createSkill(). mImgData holds the picked images plus a
 * trailing "add" placeholder while there is room for more. mIsPublishing is set while an upload or
 * save is in flight, and it blocks the cancel button, the publish button and back.
 */
package com.sysazo.knight.publish.act;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.login.act.ImagePickerAct;
import com.sysazo.knight.profile.data.ImageInfoFromServer;
import com.sysazo.knight.profile.data.PickerImgData;
import com.sysazo.knight.profile.widget.draggridview.CoolDragAndDropGridView;
import com.sysazo.knight.publish.adapter.PublishImgGridAdapter;
import com.sysazo.knight.publish.api.PublishApi;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.utils.PriceTextWatcher;
import com.sysazo.knight.utils.queue.ImgItem;
import com.sysazo.knight.utils.queue.OnUploadCompleteListener;
import com.sysazo.knight.utils.queue.UploadHelper;
import com.sysazo.knight.widget.KNDialog;
import com.sysazo.knight.widget.KNSingleChoiceDialog;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.RawCallback;
import com.bellano.view.PinkToast;

import java.util.ArrayList;

public class PublishSkillAct extends KNBaseAct implements CoolDragAndDropGridView.DragAndDropListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PublishImgGridAdapter.OnImgItemClickListener {

	/**
	 * Image value that marks the placeholder tile; doPublish(), onImgItemClick() and the list
	 * upkeep compare each entry's getImg() against it.
	 */
	public static final String ADD_TAG = "add";
    /**
     * Request codes that onActivityResult() uses to tell the category picker's result apart from
     * the city list's result.
     */
    public static final int REQ_CAT = 1001;
    public static final int REQ_CITY = 1002;
	public static final String GET_CATEGORY_NAME="get_category_name";
    public static final String GET_CATEGORY_ID="get_category";
    /**
     * Ids of the two unit choices offered in chooseUnit(); mUnit holds one of them.
     */
    public static final int UNIT_TIMES = 1;
    public static final int UNIT_HOUR = 2;
    /**
     * Message codes that the upload listener sends to mHandler: RETRY_PUBLISH after a failed
     * upload, PERFORM_PUBLISH after a successful one.
     */
    private static final int RETRY_PUBLISH = 1;
    /**
     * Maximum number of real images; once mImgData holds this many, no placeholder tile is kept.
     */
    public final static int IMG_NUM_LIMIT = 9;
    private static final int PERFORM_PUBLISH=18;
    /**
     * Maximum description length; the description watcher cuts longer text back to this many
     * characters.
     */
    private static final int CHAR_NUM_LIMIT = 300;


    protected EditText mSkillName;
    protected TextView mCategoryTxt;
    protected EditText mPriceEt;
    protected TextView mUnitTxt;
    protected EditText mDescEt;
    protected CoolDragAndDropGridView mImgGrid;
    protected View mChooseLocationBtn;
    protected View mPublishBtn;
    protected TextView mSelectedCityTxt;
    protected PublishImgGridAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; while it holds fewer than IMG_NUM_LIMIT entries, its last
     * entry is expected to be mAddTag.
     */
    protected ArrayList<ImageInfoFromServer> mImgData=new ArrayList<ImageInfoFromServer>();
    /**
     * Empty until a category is picked; getStringExtra can later set it to null, which the
     * TextUtils.isEmpty checks also treat as missing.
     */
    protected String mCategoryId="";
    protected String mCategoryName="";
    protected int mUnit=UNIT_TIMES;
    /**
     * One shared placeholder instance, re-appended by reference wherever the list drops below the
     * limit.
     */
    protected ImageInfoFromServer mAddTag=new ImageInfoFromServer(ADD_TAG,"");
    protected View mUploadingProgress;
    /**
     * True from showUploadingProgress() until hideUploadingProgress(); while true, cancel, back
     * and publish do nothing.
     */
    protected boolean mIsPublishing=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_skill);
        // Views must be looked up in initViews() before initData() fills the city label and builds
        // the image grid adapter.
        initTitle();
        initViews();
        initData();
        pageEvent();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PickerImgData imgDatas=intent.getParcelableExtra("selection_imgs");
        updateImgData(imgDatas);
    }

    protected void initTitle()
    {
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        setLeftBtnTitle(getResources().getString(R.string.cancel));
        setKNTitle(getResources().getString(R.string.publish_title));
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // While a publish is running, the cancel button is ignored, so the screen cannot
                // be left mid-upload.
                if(!mIsPublishing)
                {
                    showQuitDialog();

                }

            }


        });
    }

    protected void initViews()
    {
        mSkillName = (EditText) findViewById(R.id.skill_name);
        mCategoryTxt = (TextView) findViewById(R.id.category_name);
        mPriceEt = (EditText) findViewById(R.id.price);
        // PriceTextWatcher filters what can be typed into the price field; checkInputStatus()
        // still rejects a price of zero or one that does not parse.
        mPriceEt.addTextChangedListener(new PriceTextWatcher(this,mPriceEt,null));
        mUnitTxt = (TextView) findViewById(R.id.unit_name);
        String txt=getResources().getString(R.string.unit_times);
        mUnitTxt.setText(txt);
        mDescEt = (EditText) findViewById(R.id.publish_desc);
        mImgGrid = (CoolDragAndDropGridView) findViewById(R.id.img_grid);
        mChooseLocationBtn = findViewById(R.id.locate_btn);
        mPublishBtn = findViewById(R.id.publish_btn);
        mSelectedCityTxt = (TextView) findViewById(R.id.selected_city);
        mUploadingProgress=findViewById(R.id.progress_ly);
        mCategoryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PublishSkillAct.this,ChooseCategoryAct.class);
                // Passes the current category only when one is already chosen, so the picker can
                // show the existing selection.
                if(!TextUtils.isEmpty(mCategoryId))
                {
                    intent.putExtra("category_id",mCategoryId);
                    intent.putExtra("category_name",mCategoryName);
                }
                startActivityForResult(intent,REQ_CAT);

            }
        });
        mUnitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseUnit();
            }
        });
        mChooseLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishSkillAct.this,
                        CityListAct.class);
                startActivityForResult(intent, REQ_CITY);
            }
        });
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mIsPublishing)
                {
                    doPublish();
                }
            }
        });

        //解决EditText无法滑动的问题
        mDescEt.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event) {
                if (v != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        mDescEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Truncating with setText fires this watcher again, but the new text is exactly
                // CHAR_NUM_LIMIT long, so the second pass changes nothing and the loop ends.
                if(s!=null&&s.toString().length()>CHAR_NUM_LIMIT&&mDescEt!=null)
                {
                    mDescEt.setText(s.toString().substring(0,CHAR_NUM_LIMIT));
                }
            }
        });
        mSkillName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mDescEt.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mDescEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done or an Enter key-down only hides the keyboard. Returning true consumes
                // every editor action on this field.
                if(actionId==EditorInfo.IME_ACTION_SEND
                        ||actionId==EditorInfo.IME_ACTION_DONE
                        || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN  ) )
                {
                    hideKeyboard();
                }

                return true;
            }
        });
    }

    protected void initData()
    {
        setUpImgGrid();
        setupLocation();
    }

    /**
     * Shows the last located city in the city label when a location is known; otherwise the label
     * keeps its layout text until the user picks a city.
     */
    protected void setupLocation() {
        LBSManager mLbsManager = KNApp.lbsManager;
        Location currentLocation = mLbsManager != null ? mLbsManager.currentLocation : null;

        if (null != mLbsManager && null != currentLocation) {

            String cityName = "";
            if (null != currentLocation.city) {
                cityName = currentLocation.city;
            }

            if (!TextUtils.isEmpty(cityName)) {

                mSelectedCityTxt.setText(cityName);


            }
        }
    }

    /**
     * Checks the fields in a fixed order: name, price present, price parseable and non-zero,
     * category, unit label, city. It shows the toast for the first failure only and returns true
     * only when every check passes. For example, price "0.00" parses to 0 and gets the
     * invalid-price toast, while "abc" throws and gets the same toast.
     */
    protected boolean checkInputStatus()
    {
        boolean result=false;
        String location="";
        if(mSelectedCityTxt.getText()!=null)
        {
            location=mSelectedCityTxt.getText().toString().trim();
        }
        if(mSkillName.getText()==null)
        {
            PinkToast.makeText(this,R.string.publish_skill_no_title_tip,Toast.LENGTH_SHORT).show();
        }else {
            String name="";
            if(mSkillName.getText()!=null)
            {
                name=mSkillName.getText().toString().trim();
            }
            if(TextUtils.isEmpty(name))
            {
                PinkToast.makeText(this,R.string.publish_skill_no_title_tip,Toast.LENGTH_SHORT).show();
            }else if(mPriceEt.getText()==null||TextUtils.isEmpty(mPriceEt.getText().toString()))
            {
                PinkToast.makeText(this,R.string.publish_no_price_tip,Toast.LENGTH_SHORT).show();
            }else {
                boolean validPrice=true;
                if(mPriceEt.getText()!=null)
                {
                    String str=mPriceEt.getText().toString().trim();
                    if(!TextUtils.isEmpty(str))
                    {
                        try
                        {
                            // Only zero and unparseable values are rejected here; any other number
                            // that parses is accepted.
                            double price=Double.valueOf(mPriceEt.getText().toString().trim());
                            if(price==0)
                            {
                                validPrice=false;
                                PinkToast.makeText(this,R.string.publish_skill_price_invalid,Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            validPrice=false;
                            PinkToast.makeText(this,R.string.publish_skill_price_invalid,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if(validPrice)
                {
                    if(TextUtils.isEmpty(mCategoryId))
                    {
                        PinkToast.makeText(this,R.string.publish_no_category_tip,Toast.LENGTH_SHORT).show();
                    }else if(mUnitTxt.getText()==null)
                    {
                        PinkToast.makeText(this,R.string.publish_no_unit_tip,Toast.LENGTH_SHORT).show();
                    }else if(mUnitTxt.getText()!=null&&TextUtils.isEmpty(mUnitTxt.getText().toString().trim()))
                    {
                        PinkToast.makeText(this,R.string.publish_no_unit_tip,Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(location)){
                        PinkToast.makeText(this,R.string.publish_region_tip,Toast.LENGTH_SHORT).show();
                    }else {
                        result=true;
                    }
                }



            }
        }

        return result;
    }
    /**
     * Adds nothing when validation fails. On success it shows the progress view first, so
     * mIsPublishing blocks repeated taps during the upload. Images go through UploadHelper, and
     * saving continues in mUploadlistener. With no adapter, or with only the placeholder, it skips
     * uploading and saves with no images.
     */
    protected void doPublish()
    {
        if(checkInputStatus())
        {
            showUploadingProgress();
            ArrayList<ImageInfoFromServer> imgs=new ArrayList<ImageInfoFromServer>();
            if(mAdapter!=null)
            {
                imgs.addAll(mAdapter.getImgs());
                if(imgs!=null&&imgs.size()>0)
                {
                    ArrayList<ImgItem> uploadImgs=new ArrayList<ImgItem>();
                    // Strips the trailing "add" placeholder so it is never uploaded. For example,
                    // 3 images plus the placeholder (size 4) become the 3 real images.
                    if(imgs.size()<=IMG_NUM_LIMIT&&imgs.get(imgs.size()-1).getImg().equals(ADD_TAG))
                    {
                        imgs.remove(imgs.size()-1);

                    }
                    if(imgs.size()>0)
                    {
                        for(int i=0;i<imgs.size();i++)
                        {
                            ImgItem newItem=new ImgItem();
                            // Each item carries the image value in imgStr and its path in url;
                            // after upload, onImgUploadSuccess() reads url from the returned
                            // items.
                            newItem.imgStr=imgs.get(i).getImg();
                            newItem.url=imgs.get(i).getPath();
                            uploadImgs.add(newItem);

                        }
                        UploadHelper.instance().startUpload(this,uploadImgs,mUploadlistener);
                    }else {
                        saveSkill(null);
                    }


                }
            }else {
                saveSkill(null);
            }
        }
    }



    /**
     * Drops the last entry, which it assumes is the placeholder, then appends each picked image
     * with an empty path. It re-adds the placeholder only when there is still room. For example, 2
     * images plus the placeholder, with 3 picked, gives 5 images plus the placeholder (6 entries).
     */
    protected void updateImgData(PickerImgData data)
    {
        if(data!=null&&data.getImgs()!=null&&data.getImgs().length>0)
        {
            mImgData.remove(mImgData.size()-1);
            for (int i=0;i<data.getImgs().length;i++)
            {
                mImgData.add(new ImageInfoFromServer(data.getImgs()[i],""));
            }
            if(mImgData.size()<IMG_NUM_LIMIT)
            {
                mImgData.add(mAddTag);
            }
            mAdapter.setDatas(mImgData);
        }
    }

    /**
     * Sets the grid padding to total minus half of minDividerW, keeping the default of 5 if the
     * result is smaller. For example, if dip2px(15) returns 30, the padding is 30 - 15 = 15. It
     * then ensures the list ends with the placeholder before attaching the adapter.
     */
    protected void setUpImgGrid() {
        int padding=5;
        ScreenTools st = ScreenTools.instance(this);
        int minDividerW=st.dip2px(15);
        int total=st.dip2px(15);
        if(total-minDividerW/2>=padding)
        {
            padding=total-minDividerW/2;

        }
        mImgGrid.setPadding(padding, padding, padding, padding);
        
        // An empty list gets just the placeholder, so the grid always shows an add tile at first.
        if(mImgData.size()==0)
        {
            mImgData.add(mAddTag);
        }else if(mImgData.size()<IMG_NUM_LIMIT)
        {
            if(!mImgData.get(mImgData.size()-1).getImg().equals(ADD_TAG))
            {
                mImgData.add(mAddTag);
            }
        }
        mAdapter = new PublishImgGridAdapter(getApplicationContext(), mImgData);
        mAdapter.setOnImgItemClickListener(this);
        mImgGrid.setAdapter(mAdapter);
    }

    @Override
    public void onDragItem(int dragPosition) {

    }

    @Override
    public void onDraggingItem(int to, int upTo) {

    }

    @Override
    public void onDropItem(int upPosition, int dragPosition) {

    }

    /**
     * Dragging is turned off for every position, so the three drag callbacks above never have work
     * to do.
     */
    @Override
    public boolean isDragAndDropEnabled(int position) {
        return false;
    }

    /**
     * Taps are handled through the adapter's onImgItemClick() callback rather than this grid
     * listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        return false;
    }



    /**
     * Only the placeholder tile opens the picker; tapping a real image does nothing.
     */
    @Override
    public void onImgItemClick(int pos) {

        if(mImgData.get(pos).getImg().equals(ADD_TAG))
        {
            Intent intent=new Intent(this,ImagePickerAct.class);
            intent.putExtra("selection_mode", 1);
            // Allows as many picks as slots remain: the list size includes the placeholder, hence
            // the +1. With 3 images plus the placeholder (size 4), the limit is 9 - 4 + 1 = 6.
            intent.putExtra("limit_flag",IMG_NUM_LIMIT-mImgData.size()+1);
            intent.putExtra("jump_flag",getJumpUrl());

            startActivity(intent);
        }

    }

    @Override
    public void onImgItemDelete(int pos) {
        if(mImgData!=null)
        {
            // After a removal drops the list below the limit, the placeholder is appended again if
            // it is missing. For example, a full grid of 9 images with one deleted leaves 8 images
            // plus the placeholder.
            mImgData.remove(pos);
            if(mImgData.size()<IMG_NUM_LIMIT)
            {
                if(!mImgData.get(mImgData.size()-1).getImg().equals(ADD_TAG))
                {
                    mImgData.add(mAddTag);
                }
            }
            mAdapter.setDatas(mImgData);
        }
    }
    /**
     * Builds the request from the current form state: the name, the price (0 if it fails to
     * parse), the category id (1 if it fails to parse), the unit's display text and the trimmed
     * description. It also sends the city label as the region and the located coordinates and city
     * as strings, or empty strings when there is no location. imgs is null when there are no
     * images. On success it opens the current user's profile and closes this screen; on failure it
     * only clears the progress view, so publish can be tried again.
     */
    protected void saveSkill(ArrayList<String> imgs)
    {
        String skillName="";
        double price=0;
        int categoryId=1;
        String unitsStr="";
        String desc="";
        String region=mSelectedCityTxt.getText().toString().trim();
        if(mSkillName.getText()!=null)
        {
            skillName=mSkillName.getText().toString().trim();
        }
        if(mPriceEt.getText()!=null&&!TextUtils.isEmpty(mPriceEt.getText().toString().trim()))
        {
            try
            {
                price=Double.valueOf(mPriceEt.getText().toString().trim());
            }catch (Exception e)
            {

            }
        }
        if(!TextUtils.isEmpty(mCategoryId))
        {
            try
            {
                categoryId=Integer.valueOf(mCategoryId);
            }catch (Exception e)
            {

            }
        }
        // The unit is sent as the visible label text, not as the mUnit id.
        unitsStr=mUnitTxt.getText().toString().trim();

        if(mDescEt.getText()!=null)
        {
            desc=mDescEt.getText().toString().trim();
        }
        String latitude = "";
        String longitude = "";
        String geoAddress = "";
        LBSManager mLbsManager=KNApp.lbsManager;
        Location currentLocation = mLbsManager != null ? mLbsManager.currentLocation : null;
        if(null != mLbsManager &&null!=currentLocation)
        {
            latitude=currentLocation.latitude+"";
            longitude=currentLocation.longitude+"";
            // geoAddress comes from the located city, while region comes from the label; the two
            // differ when the user picked another city.
            if(null!=currentLocation.city)
            {
                geoAddress=currentLocation.city;
            }
        }
        PublishApi.createSkill(skillName,price,categoryId,unitsStr,imgs,"",desc,region,latitude,longitude,geoAddress,new RawCallback() {
            @Override
            public void onSuccess(String res) {
                hideUploadingProgress();
                PinkToast.makeText(PublishSkillAct.this,R.string.publish_skill_success,Toast.LENGTH_SHORT).show();
                KN2Act.toProfileAct(PublishSkillAct.this, KNUserManager.getInstance(PublishSkillAct.this).getUserId());
                finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                hideUploadingProgress();
                PinkToast.makeText(PublishSkillAct.this,R.string.publish_skill_fail,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK)
        {
           // Both category fields are stored whenever a result arrives, but the label is updated
           // only when the id is non-null and the name is non-empty.
           if(requestCode==REQ_CAT&&data!=null)
           {
               mCategoryId=data.getStringExtra(GET_CATEGORY_ID);
               mCategoryName=data.getStringExtra(GET_CATEGORY_NAME);
               if(mCategoryId!=null&&!TextUtils.isEmpty(mCategoryName))
               {
                   mCategoryTxt.setText(mCategoryName);
               }
           }
            if(requestCode==REQ_CITY&&data!=null)
            {
                String city_chosen = data.getStringExtra("city_chosen");
                //接下来要修改选中城市
                if (!TextUtils.isEmpty(city_chosen)) {

                    mSelectedCityTxt.setText(city_chosen);


                }
            }
        }
    }
    /**
     * 选择计量单位 控件
     */
    private void chooseUnit(){
        // Offers hour and times, with the current mUnit preselected. Picking an item stores its id
        // in mUnit and sets the matching label; an id matching neither constant would leave the
        // label empty.
        ArrayList<KNSingleChoiceDialog.ChoiceItem> mItems=new ArrayList<KNSingleChoiceDialog.ChoiceItem>();
        mItems.add(new KNSingleChoiceDialog.ChoiceItem(getResources().getString(R.string.unit_hour),UNIT_HOUR));
        mItems.add(new KNSingleChoiceDialog.ChoiceItem(getResources().getString(R.string.unit_times),UNIT_TIMES));
        final KNSingleChoiceDialog dialog=new KNSingleChoiceDialog(this, R.style.KNDialog,getResources().getString(R.string.unit_choose_title),mUnit);
        dialog.setData(mItems);
        dialog.mChoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                mUnit=dialog.getItemId(pos);
                String txt="";
                if(mUnit==UNIT_TIMES)
                {
                    txt=getResources().getString(R.string.unit_times);

                }else if(mUnit==UNIT_HOUR)
                {
                    txt=getResources().getString(R.string.unit_hour);
                }
                mUnitTxt.setText(txt);
                dialog.dismiss();
            }
        });
        dialog.show();



    }

    /**
     * Sets the flag together with showing the overlay; hideUploadingProgress() clears both, and it
     * is called on every save or upload failure and on save success.
     */
    protected void showUploadingProgress()
    {
        mIsPublishing=true;
        mUploadingProgress.setVisibility(View.VISIBLE);

    }
    protected void hideUploadingProgress()
    {
        mIsPublishing=false;
        mUploadingProgress.setVisibility(View.GONE);

    }

    /**
     * Any failed image routes to RETRY_PUBLISH, even if other images uploaded. Both outcomes are
     * sent through mHandler so that the follow-up runs on the thread that created the handler.
     */
    private OnUploadCompleteListener mUploadlistener=new OnUploadCompleteListener() {
        @Override
        public void onComplete(ArrayList<ImgItem> uploadSuccUrl, ArrayList<ImgItem> failedUrl) {
            if(failedUrl.isEmpty())
            {
                Message msg=new Message();
                msg.what=PERFORM_PUBLISH;
                msg.obj=uploadSuccUrl;
                mHandler.sendMessage(msg);
            }else
            {
                Message msg=new Message();
                msg.what=RETRY_PUBLISH;
                msg.obj=failedUrl;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void onUpdate() {

        }
    };
    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to that thread's looper; the casts rely on the listener putting an ArrayList of ImgItem in
     * msg.obj.
     */
    private Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what==PERFORM_PUBLISH)
            {
                ArrayList<ImgItem> urlList=(ArrayList<ImgItem>)msg.obj;
                onImgUploadSuccess(urlList);

            }else if(msg.what==RETRY_PUBLISH)
            {
                ArrayList<ImgItem> failedUrl=(ArrayList<ImgItem>)msg.obj;
                onImgUploadFail(failedUrl);

            }

        }

    };

    /**
     * Collects the url of each returned item in order and saves with that list; a null list saves
     * nothing and leaves the progress view shown.
     */
    private void onImgUploadSuccess(ArrayList<ImgItem> uploadSuccUrl)
    {
        if(uploadSuccUrl!=null)
        {
            ArrayList<String> imgs=new ArrayList<String>();
            for(int i=0;i<uploadSuccUrl.size();i++)
            {
                imgs.add(uploadSuccUrl.get(i).url);
            }
            saveSkill(imgs);
        }
    }
    /**
     * Only clears the progress view and the publishing flag, so the user can press publish again;
     * nothing is retried automatically.
     */
    private void onImgUploadFail(ArrayList<ImgItem> failedUrl)
    {
        hideUploadingProgress();
    }

    /**
     * Passed to the image picker as jump_flag; subclasses can override it.
     */
    protected String getJumpUrl()
    {
        return   "kksh://post";
    }

    Dialog mDialog;

    /**
     * The dialog cannot be dismissed with back or an outside touch; only its confirm button
     * finishes the screen.
     */
    protected void showQuitDialog() {
        KNDialog.Builder builder = new KNDialog.Builder(this).setMessageText(
                getConfirmTitle()).setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .setOnButtonClickListener(new KNDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Dialog dialog) {
                        dialog.dismiss();
                        PublishSkillAct.this.finish();
                    }

                    @Override
                    public void onNegativeNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
        mDialog = builder.create();
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
    /**
     * Message text for the quit dialog; subclasses can override it.
     */
    protected String getConfirmTitle(){
        return getResources().getString(R.string.quit_publish_msg);

    }

    @Override
    public void onBackPressed() {
        if(!mIsPublishing)
        {
            showQuitDialog();
        }
    }
}

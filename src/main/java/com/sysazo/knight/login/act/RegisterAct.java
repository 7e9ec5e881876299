/*
 * Creates an account for a phone number already identified by "check" and "mobile" values. These
 * come from the query of the data Uri, which a login jump URI can supply, or otherwise from Intent
 * extras. The user enters a nickname, picks a gender from a dialog and a birthday from a date
 * picker, and sets an avatar. The avatar goes from ImagePickerAct to the system crop activity,
 * which writes a file; that file is decoded and uploaded, and the uploaded image URL is kept in
 * mImgUrl. The Done button checks every field in turn, adds the location, calls LoginApi.register
 * and, on success, hands the result to KNUserManager and closes. The flag mIsUploadingImg makes
 * the avatar picker and Done ignore taps while an upload runs.
 */
package com.sysazo.knight.login.act;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.login.api.LoginApi;
import com.sysazo.knight.login.data.LoginData;
import com.sysazo.knight.utils.BitmapUtil;
import com.sysazo.knight.utils.FileUtil;
import com.sysazo.knight.utils.UtilsApi;
import com.sysazo.knight.widget.KNSingleChoiceDialog;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.cyvolia.lbs.LBSManager;
import com.cyvolia.lbs.Location;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 注册页面
 */
public class RegisterAct extends KNBaseAct {
    /**
     * Extra keys read when the page is opened without a data Uri.
     */
    public static final String REGISTER_CHECK = "r_check";
    public static final String REGISTER_MOBILE = "r_mobile";
    public static final String HEAD_URL = "img_url";
    /**
     * Empty until an avatar upload succeeds. Done refuses to register while it is empty.
     */
    private String mImgUrl = "";
    /**
     * Holds the crop target file between the picker result and the crop result, which arrive in
     * separate onActivityResult calls.
     */
    Uri outUri = null;
    /**
     * The picked image, kept as a fallback source if no crop target was set.
     */
    Uri uri = null;
    public static final int REQUEST_PICKER = 1001;
    public static final int REQUEST_CROP = 1002;
    private EditText et_nickname;

    private ImageView mPicker;

    /**
     * Birthday as yyyyMMdd; it stays empty until a date is chosen.
     */
    String mBirthday = "";
    private TextView mChooseBirth;
    private TextView mChooseGender;
    /**
     * -1 means no gender has been chosen. The dialog sets it to its item id, 1 or 2.
     */
    int mGender = -1;
    private String mobile = "";
    private String check = "";
    /**
     * Set to -1 when request_code is not a number. It stays at its default of zero when the query
     * has no request_code.
     */
    private int mRequestCode;

    /**
     * True from the start of an avatar upload until either upload callback runs.
     */
    private boolean mIsUploadingImg = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        if (getIntent() != null) {
            // When a data Uri is present, check and mobile come only from its query, and the
            // extras are not read.
            Uri uri = getIntent().getData();
            if (uri != null) {
                check = uri.getQueryParameter("check");
                mobile = uri.getQueryParameter("mobile");

                String requestCOde = uri.getQueryParameter("request_code");
                if (!TextUtils.isEmpty(requestCOde)) {
                    try {
                        // A value like "abc" throws NumberFormatException, which is caught here
                        // and stored as -1.
                        mRequestCode = Integer.valueOf(uri.getQueryParameter("request_code"));
                    } catch (Exception e) {
                        mRequestCode = -1;
                    }
                }
            } else {
                check = getIntent().getStringExtra(REGISTER_CHECK);
                mobile = getIntent().getStringExtra(REGISTER_MOBILE);
            }
        }
        initView();
        pageEvent();
    }

    private void initView() {
        mTitleTxt = (TextView) findViewById(R.id.middle_text);
        mRightBtn = (TextView) findViewById(R.id.btn_right);
        mPicker = (ImageView) findViewById(R.id.iv_title);
        mChooseGender = (TextView) findViewById(R.id.choose_gender);
        mChooseBirth = (TextView) findViewById(R.id.choose_birth);

        setRightBtnTitle(getResources().getString(R.string.done));
        setKNTitle(getResources().getString(R.string.register));
        et_nickname = (EditText) findViewById(R.id.et_nickname);

        mChooseGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGender();
            }
        });

        mChooseBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBirthday();
            }
        });

        mPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored during an upload, so a second pick cannot replace outUri or uri
                // mid-upload.
                if (!mIsUploadingImg) {
                    Intent intent = new Intent(RegisterAct.this, ImagePickerAct.class);
                    startActivityForResult(intent, REQUEST_PICKER);
                }
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting waits for any upload to finish, so mImgUrl is not read while it may
                // still change.
                if (mIsUploadingImg) {
                    return;
                }
                String uname = "";
                if (et_nickname.getText() != null) {
                    uname = et_nickname.getText().toString().trim();
                }

                if (TextUtils.isEmpty(uname)) {
                    PinkToast.makeText(RegisterAct.this, R.string.nickname_empty_tip,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The length counts the trimmed name. " ab " becomes "ab", which is 2 characters
                // long and is rejected.
                if (uname.length() < 3) {
                    PinkToast.makeText(RegisterAct.this, R.string.nickname_length_short_tip,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The initial -1 fails this check, so a gender must be picked in the dialog.
                if (mGender != 1 && mGender != 2) {
                    PinkToast.makeText(RegisterAct.this, R.string.gender_tip,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mBirthday)) {
                    PinkToast.makeText(RegisterAct.this, R.string.birth_tip,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mImgUrl)) {
                    PinkToast.makeText(RegisterAct.this, R.string.avatar_tip,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress shown here is hidden in both register callbacks.
                showProgress();

                String latitude = "";
                String longitude = "";
                String city = "";
                LBSManager lbsManager = KNApp.lbsManager;
                Location location = lbsManager != null ? lbsManager.currentLocation : null;
                if (lbsManager != null && location != null) {
                    latitude = location.latitude + "";
                    longitude = location.longitude + "";
                    if (location.city != null)
                        city = location.city;
                }

                LoginApi.
                        register(latitude, longitude, city, mobile, uname, mImgUrl,
                                mGender, mBirthday,
                                check, new UICallback<LoginData>() {
                                    @Override
                                    public void onSuccess(LoginData loginData) {
                                        hideProgress();
                                        if (loginData != null) {
                                            // As in login, the request code is stored before
                                            // registerComplete, unless it is -1.
                                            if (mRequestCode != -1) {
                                                KNUserManager.getInstance(RegisterAct.this).
                                                        setmRequestCode(mRequestCode);
                                            }
                                            KNUserManager.getInstance(RegisterAct.this).
                                                    registerComplete(loginData);
                                            RegisterAct.this.finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        hideProgress();
                                    }
                                });
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker and crop results are ignored, so the avatar stays as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_PICKER && data != null) {
                uri = data.getData();

                // The crop target is a fixed file, crop.jpg, in a KN folder on external storage.
                // Each crop writes to the same path.
                File cropFile = FileUtil.createNewFile(Environment.getExternalStorageDirectory().toString()
                        + "/KN", "crop.jpg");

                outUri = Uri.fromFile(cropFile);
                // Asks for a 500 by 500 crop. Its result comes back as REQUEST_CROP.
                doCropPictures(this, uri, outUri, 500, 500);
            }

            if (requestCode == REQUEST_CROP) {
                // The cropped file at outUri is decoded first. The picked image is used only when
                // no crop target exists.
                Bitmap bitmap = null;
                if (outUri != null) {
                    bitmap = BitmapUtil.getOriginBitmapFromUri(this, outUri);
                } else if (uri != null) {
                    bitmap = BitmapUtil.getOriginBitmapFromUri(this, uri);
                }
                if (bitmap != null) {
                    showProgress();
                    // The flag is set before the upload starts and cleared in both callbacks. The
                    // preview and mImgUrl change only on success.
                    mIsUploadingImg = true;
                    final Bitmap finalBitmap = bitmap;
                    UtilsApi.uploadSingleImage(bitmap, new UICallback<UtilsApi.UploadResultData>() {
                        @Override
                        public void onSuccess(UtilsApi.UploadResultData uploadResultData) {
                            hideProgress();
                            mPicker.setImageBitmap(finalBitmap);
                            mImgUrl = uploadResultData.getResult().getImg();
                            mIsUploadingImg = false;
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            hideProgress();
                            mIsUploadingImg = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts the system crop activity on uri and grants it read and write access. aspectX and
     * aspectY use width and height, so 500 and 500 give a 1:1 square, and the output is width by
     * height pixels. The result is written to outputUri, or back over the source uri when
     * outputUri is null. With return-data false no bitmap comes back in the result, so the caller
     * must decode the file. If no activity handles the crop action, the exception is caught and
     * printed, and no REQUEST_CROP result ever arrives.
     */
    public static void doCropPictures(Activity activity, Uri uri, Uri outputUri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);


        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", false);               //黑边

        if (outputUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException ane) {
            ane.printStackTrace();
        }
    }

    private void chooseBirthday() {
        Calendar canlendar = Calendar.getInstance();
        // monthOfYear is zero-based, so one is added. Picking January 5, 1997 gives mBirthday
        // "19970105" and displays "1997-01-05".
        DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mBirthday = year + String.format("%02d", monthOfYear + 1)
                        + String.format("%02d", dayOfMonth);
                mChooseBirth.setText(year + "-" + String.format("%02d", monthOfYear + 1)
                        + "-" + String.format("%02d", dayOfMonth));
            }
        }, canlendar.get(Calendar.YEAR), canlendar.get(Calendar.MONTH), canlendar.get(Calendar.DAY_OF_MONTH));
        // The calendar holds the current time, so dates after today cannot be picked.
        dateDialog.getDatePicker().setMaxDate(canlendar.getTimeInMillis());
        // The picker opens on January 1, 1997, not today.
        dateDialog.updateDate(1997, 0, 1);
        dateDialog.show();
    }

    private void chooseGender() {
        ArrayList<KNSingleChoiceDialog.ChoiceItem> mItems = new ArrayList<>();
        mItems.add(new KNSingleChoiceDialog.ChoiceItem("男", 1));
        mItems.add(new KNSingleChoiceDialog.ChoiceItem("女", 2));
        // The current mGender is passed so that the dialog can show the earlier choice. On the
        // first open it is -1.
        final KNSingleChoiceDialog dialog = new KNSingleChoiceDialog(this, R.style.KNDialog, getResources().
                getString(R.string.choose_gender_tip), mGender);
        dialog.setData(mItems);
        dialog.mChoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gender comes from the item id and not from the position, so the stored
                // values are 1 and 2, not 0 and 1.
                mGender = dialog.getItemId(position);
                mChooseGender.setText(dialog.getItemTitle(position));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returning true marks this page as needing events from the base activity.
     */
    @Override
    protected boolean needMGEvent() {
        return true;
    }
}

/*
 * Lets the user edit their name, birthday and a grid of up to IMG_NUM_LIMIT profile photos, then
 * saves them. onCreate fills the name and birthday from KNUserManager, and initData fetches the
 * current photos into mImgData, adding the mAddTag tile while below the limit, before binding the
 * grid. Tapping the tile opens ImagePickerAct; a new intent carrying "selection_imgs" appends the
 * picked images, tapping a photo deletes it after confirmation, and long-press starts drag
 * reordering. Saving sends the adapter's list to UploadHelper, whose result reaches mHandler,
 * which saves the profile only if no image failed. mIsUploading blocks back, quit and save while
 * an upload runs.
 */
package com.sysazo.knight.profile.act;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.Base.KNUserData;
import com.sysazo.knight.Base.KNUserManager;
import com.sysazo.knight.R;
import com.sysazo.knight.login.act.ImagePickerAct;
import com.sysazo.knight.profile.adapter.EditProfileImageAdapter;
import com.sysazo.knight.profile.api.MyProfileApi;
import com.sysazo.knight.profile.data.ImageInfoFromServer;
import com.sysazo.knight.profile.data.PickerImgData;
import com.sysazo.knight.profile.data.ProfileImgData;
import com.sysazo.knight.profile.widget.draggridview.CoolDragAndDropGridView;
import com.sysazo.knight.utils.queue.ImgItem;
import com.sysazo.knight.utils.queue.OnUploadCompleteListener;
import com.sysazo.knight.utils.queue.UploadHelper;
import com.sysazo.knight.widget.KNDialog;
import com.cyvolia.knsdk.activity.KNBaseAct;
import com.bellano.api.RawCallback;
import com.bellano.api.UICallback;
import com.bellano.view.PinkToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditProfileAct extends KNBaseAct
		implements
			CoolDragAndDropGridView.DragAndDropListener,
			AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener {

	/**
	 * Maximum number of photos; the add tile is appended only while the list holds fewer entries
	 * than this.
	 */
	public static final int IMG_NUM_LIMIT = 8;
	/**
	 * Sentinel img value marking the add tile; entries are recognised as the tile by comparing
	 * getImg() with it.
	 */
	public static final String ADD_TAG = "add";

	private CoolDragAndDropGridView mImgGrid;
	private EditText mNameEt;
	private TextView mChooseAgeBtn;
	/**
	 * Birthday as eight digits yyyyMMdd, e.g. "19900105"; sent to the server and parsed back to an
	 * int after a save.
	 */
	private String mBirthday = "";
	private EditProfileImageAdapter mAdapter;
	private ArrayList<ImageInfoFromServer> mImgData;
	private ImageInfoFromServer mAddTag = new ImageInfoFromServer(ADD_TAG, "");

	/**
	 * Set by showUploadingProgress and cleared by hideUploadingProgress; while true the back key,
	 * left button and save button do nothing.
	 */
	private boolean mIsUploading = false;

	/**
	 * Message codes for mHandler: RETRY_PUBLISH carries the failed items, PERFORM_PUBLISH the
	 * uploaded ones.
	 */
	private static final int RETRY_PUBLISH = 1;
	private static final int PERFORM_PUBLISH = 18;

	protected View mUploadingProgress;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_edit_profile);
		mImgGrid = (CoolDragAndDropGridView) findViewById(R.id.img_grid);
		mNameEt = (EditText) findViewById(R.id.et_name);
		mChooseAgeBtn = (TextView) findViewById(R.id.choose_age_btn);
		mChooseAgeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseBirthday();
			}
		});
		mUploadingProgress = findViewById(R.id.progress_ly);

		// The stored birthday is an int, so 19900105 becomes "19900105"; a value of fewer than
		// eight digits makes the substring calls in initBirthday throw, and it is then left
		// unchanged.
		mBirthday = String.valueOf(KNUserManager.getInstance(this)
				.getUserData().getBirthday());
		mNameEt.setText(KNUserManager.getInstance(this).getUname());
		// Puts the cursor after the existing name.
		mNameEt.setSelection(mNameEt.getText().length());
		initBirthday();

		mLeftBtn = (TextView) findViewById(R.id.left_btn);
		mRightBtn = (TextView) findViewById(R.id.btn_right);
		mTitleTxt = (TextView) findViewById(R.id.middle_text);

		setLeftBtnInfo("", R.drawable.left_arrow);
		setRightBtnTitle(getResources().getString(R.string.save));
		setKNTitle(getResources().getString(R.string.edit_title));

		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsUploading) {
					showQuitDialog();
				}
			}
		});

		mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsUploading) {
					startUploadImgs();
				}
			}
		});

		mNameEt.setImeOptions(EditorInfo.IME_ACTION_SEND);
		mNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Send, Done or a hardware Enter key-down only hide the keyboard; returning true
				// consumes every editor action, so none of them submits the form.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
								&& KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event
								.getAction() == KeyEvent.ACTION_DOWN)) {
					hideKeyboard();
				}
				return true;
			}
		});
		// Runs after the views exist, because the callback builds the grid adapter on mImgGrid.
		initData();
		pageEvent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			PickerImgData imgDatas = intent
					.getParcelableExtra("selection_imgs");
			updateImgData(imgDatas);
		}
	}

	private void setUpImgGrid() {
		ScreenTools screenTools = ScreenTools.instance(EditProfileAct.this);
		int dividerW = screenTools.dip2px(3);
		int defaultPadding = screenTools.dip2px(10);
		// Outer padding is the default padding minus half the divider, but never below 5 px; if
		// dip2px(3) is 6 and dip2px(10) is 20, the margin is 17.
		int margin = defaultPadding - dividerW / 2 >= 5 ? defaultPadding
				- dividerW / 2 : 5;
		mImgGrid.setPadding(margin, margin, margin, margin);
		mAdapter = new EditProfileImageAdapter(getApplicationContext(),
				mImgData);
		mImgGrid.setAdapter(mAdapter);

		mImgGrid.setOnItemClickListener(this);
		mImgGrid.setDragAndDropListener(this);
		mImgGrid.setOnItemLongClickListener(this);
		mAdapter.setOnItemClickListener(new EditProfileImageAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int pos) {
				// The tile opens the picker; any other entry asks to be deleted.
				if (mImgData.get(pos).getImg().equals(ADD_TAG)) {
					Intent intent = new Intent(EditProfileAct.this,
							ImagePickerAct.class);
					intent.putExtra("selection_mode", 1);
					// mImgData.size() includes the tile, so adding one back gives the free slots:
					// 5 photos plus the tile is size 6, and 8 - 6 + 1 = 3 more images.
					intent.putExtra("limit_flag", IMG_NUM_LIMIT
							- mImgData.size() + 1);
					intent.putExtra("jump_flag", "kksh://editProfile");
					startActivity(intent);
				} else {
					deleteImg(pos);
				}
			}
		});
	}

	private void initData() {
		showProgress();
		// A failed fetch closes the screen, since there is no list to edit.
		MyProfileApi.getProfileImg(new UICallback<ProfileImgData>() {

			@Override
			public void onSuccess(ProfileImgData data) {
				hideProgress();
				if (data != null && data.getResult() != null) {
					if (mImgData == null) {
						mImgData = new ArrayList<ImageInfoFromServer>();
					}
					// The list is replaced, not appended to, and a new adapter is built on each
					// success.
					mImgData.clear();
					mImgData.addAll(data.getResult().getImages());
					if (mImgData.size() < IMG_NUM_LIMIT) {
						mImgData.add(mAddTag);
					}
					setUpImgGrid();
				}
			}

			@Override
			public void onFailure(int networkStatusCode, String networkMessage) {
				hideProgress();
				finish();
			}
		});
	}

	private void updateImgData(PickerImgData data) {
		if (data != null && data.getImgs() != null && data.getImgs().length > 0) {
			// Drops the last entry, which is the add tile whenever the picker was opened from it,
			// so the new images go before it.
			mImgData.remove(mImgData.size() - 1);
			for (int i = 0; i < data.getImgs().length; i++) {
				mImgData.add(new ImageInfoFromServer(data.getImgs()[i], ""));
			}
			// The tile is put back only if the new images left room below the limit.
			if (mImgData.size() < IMG_NUM_LIMIT) {
				mImgData.add(mAddTag);
			}
			mAdapter.setDatas(mImgData);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onDragItem(int from) {

	}

	@Override
	public void onDraggingItem(int from, int to) {

	}

	@Override
	public void onDropItem(int from, int to) {
		mAdapter.changeItemPos(from, to);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		mImgGrid.startDragAndDrop();
		return false;
	}

	@Override
	public boolean isDragAndDropEnabled(int position) {
		// The add tile stays last because it can never be dragged.
		return !mImgData.get(position).getImg().equals(ADD_TAG);
	}

	public void chooseBirthday() {
		// Today's date is both the picker's default and its maximum, so no future birthday can be
		// chosen.
		final Calendar canlendar = Calendar.getInstance();
		DatePickerDialog dateDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// monthOfYear is zero-based: (1990, 0, 5) gives "19900105" and the label
						// "1990-01-05".
						mBirthday = year + String.format("%02d", (monthOfYear + 1))
								+ String.format("%02d", (dayOfMonth));
						mChooseAgeBtn.setText(year + "-"
								+ String.format("%02d", (monthOfYear + 1)) + "-"
								+ String.format("%02d", (dayOfMonth)));
					}
				}, canlendar.get(Calendar.YEAR),
				canlendar.get(Calendar.MONTH),
				canlendar.get(Calendar.DAY_OF_MONTH));
		// Opens the picker on the current birthday, turning the stored one-based month back into
		// the picker's zero-based month.
		if (!TextUtils.isEmpty(mBirthday)) {
			try {
				String yearStr = mBirthday.substring(0, 4);
				String mongthStr = mBirthday.substring(4, 6);
				String dayStr = mBirthday.substring(6, 8);
				int yearNum = Integer.valueOf(yearStr);
				int mongthNum = Integer.valueOf(mongthStr) - 1;
				int dayNum = Integer.valueOf(dayStr);
				dateDialog.updateDate(yearNum, mongthNum, dayNum);
			} catch (Exception e) {
				// unparsable birthday: keep today's date in the picker
			}
		}
		dateDialog.getDatePicker().setMaxDate(canlendar.getTimeInMillis());
		dateDialog.show();
	}

	private void startUploadImgs() {
		if (mAdapter != null) {
			List<ImageInfoFromServer> imgs = new ArrayList<ImageInfoFromServer>();
			// Works on a copy so that removing the tile below leaves the displayed list untouched.
			imgs.addAll(mAdapter.getDatas());
			if (imgs != null) {
				ArrayList<ImgItem> uploadImgs = new ArrayList<ImgItem>();
				// Strips the trailing add tile so that only real images are uploaded.
				if (imgs.size() > 0
						&& imgs.get(imgs.size() - 1).getImg().equals(ADD_TAG)) {
					imgs.remove(imgs.size() - 1);
				}
				for (int i = 0; i < imgs.size(); i++) {
					ImgItem newItem = new ImgItem();
					newItem.imgStr = imgs.get(i).getImg();
					newItem.url = imgs.get(i).getPath();
					uploadImgs.add(newItem);
				}
				// Sets mIsUploading before the upload starts, so a second tap on save is ignored.
				showUploadingProgress();
				UploadHelper.instance().startUpload(EditProfileAct.this,
						uploadImgs, mUploadlistener);
			}
		}
	}

	private void deleteImg(final int pos) {
		// A tap on the add tile is never treated as a delete.
		if (mImgData.size() <= 8 && mImgData.get(pos).getImg().equals(ADD_TAG)) {
			return;
		}
		// Below the limit the tile is always present, so a size of 2 means one photo plus the
		// tile; the last photo cannot be deleted.
		if (mImgData.size() <= 2) {
			PinkToast.makeText(this, R.string.profile_delete_img_tip,
					Toast.LENGTH_SHORT).show();
			return;
		}
		final KNDialog.Builder builder = new KNDialog.Builder(this)
				.setMessageText("确定删除照片？").setPositiveButtonText("确定")
				.setNegativeButtonText("取消");
		Dialog mDialog = builder
				.setOnButtonClickListener(new KNDialog.OnButtonClickListener() {

					@Override
					public void onPositiveButtonClick(Dialog dialog) {
						dialog.dismiss();
						// Removing a photo from a full list of 8 leaves 7 with no tile, so the
						// tile is appended again.
						mImgData.remove(pos);
						if (mImgData.size() > 0
								&& !mImgData.get(mImgData.size() - 1).getImg()
										.equals(ADD_TAG)) {
							mImgData.add(mAddTag);
						}
						if (mAdapter != null) {
							mAdapter.setDatas(mImgData);
						}
					}

					@Override
					public void onNegativeNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				}).create();
		// The dialog closes only through its buttons.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * Sends the trimmed name, mBirthday and the uploaded image urls; an empty name skips the
	 * request with no message, and a failed request leaves the screen open with no feedback.
	 */
	private void saveUserInfo(String[] imgs) {
		if (imgs != null) {
			String uname = "";
			if (mNameEt.getText() != null) {
				uname = mNameEt.getText().toString().trim();
			}
			if (!TextUtils.isEmpty(uname)) {
				final String finalUname = uname;
				MyProfileApi.saveProfile(uname, mBirthday, imgs,
						new RawCallback() {

							@Override
							public void onSuccess(String json) {
								PinkToast.makeText(EditProfileAct.this,
										R.string.edit_profile_success,
										Toast.LENGTH_SHORT).show();
								KNUserData userData = KNUserManager
										.getInstance(EditProfileAct.this)
										.getUserData();
								userData.setUname(finalUname);
								// Mirrors the saved values into the locally stored user, e.g.
								// "19900105" becomes the int 19900105, and then closes the screen.
								userData.setBirthday(Integer.valueOf(mBirthday));
								KNUserManager.getInstance(EditProfileAct.this)
										.updateLoginUser(userData);
								finish();
							}

							@Override
							public void onFailure(int networkStatusCode,
									String networkMessage) {

							}
						});
			}
		}
	}

	/**
	 * Builds the url array in the order of the success list returned by the uploader.
	 */
	private void onImgUploadSuccess(ArrayList<ImgItem> array) {
		hideUploadingProgress();
		String[] finalImgs = new String[array.size()];
		for (int i = 0; i < finalImgs.length; i++) {
			finalImgs[i] = new String();
			finalImgs[i] = array.get(i).url;
		}
		saveUserInfo(finalImgs);
	}

	private void onImgUploadFail(ArrayList<ImgItem> array) {
		hideUploadingProgress();
		PinkToast.makeText(EditProfileAct.this, "照片上传失败，请重试",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The Handler is created with the activity on the main thread, so upload results are handled
	 * there whichever thread reports them.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PERFORM_PUBLISH) {
				ArrayList<ImgItem> array = (ArrayList<ImgItem>) msg.obj;
				onImgUploadSuccess(array);
			} else if (msg.what == RETRY_PUBLISH) {
				ArrayList<ImgItem> array = (ArrayList<ImgItem>) msg.obj;
				onImgUploadFail(array);
			}
		}
	};

	private OnUploadCompleteListener mUploadlistener = new OnUploadCompleteListener() {

		@Override
		public void onUpdate() {

		}

		@Override
		public void onComplete(ArrayList<ImgItem> success,
				ArrayList<ImgItem> fail) {
			// A single failed item sends the failed list to the retry path; the profile is saved
			// only when every image uploaded.
			if (fail.isEmpty()) {
				Message msg = new Message();
				msg.what = PERFORM_PUBLISH;
				msg.obj = success;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = RETRY_PUBLISH;
				msg.obj = fail;
				mHandler.sendMessage(msg);
			}
		}
	};

	protected void showUploadingProgress() {
		mIsUploading = true;
		mUploadingProgress.setVisibility(View.VISIBLE);
	}

	protected void hideUploadingProgress() {
		mIsUploading = false;
		mUploadingProgress.setVisibility(View.GONE);
	}

	protected void showQuitDialog() {
		KNDialog.Builder builder = new KNDialog.Builder(EditProfileAct.this)
				.setMessageText(
						getResources().getString(R.string.quie_edit_profile_tip))
				.setPositiveButtonText("确定")
				.setNegativeButtonText("取消")
				.setOnButtonClickListener(new KNDialog.OnButtonClickListener() {
					@Override
					public void onPositiveButtonClick(Dialog dialog) {
						dialog.dismiss();
						finish();
					}

					@Override
					public void onNegativeNegativeClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		Dialog mDialog = builder.create();
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	@Override
	public void onBackPressed() {
		if (!mIsUploading) {
			showQuitDialog();
		}
	}

	/**
	 * Rewrites the stored digits as yyyyMMdd with zero padding and shows them as yyyy-MM-dd; the
	 * month stays one-based here because it is not passed to the picker.
	 */
	private void initBirthday() {
		if (!TextUtils.isEmpty(mBirthday)) {
			try {
				String yearStr = mBirthday.substring(0, 4);
				String mongthStr = mBirthday.substring(4, 6);
				String dayStr = mBirthday.substring(6, 8);
				int yearNum = Integer.valueOf(yearStr);
				int mongthNum = Integer.valueOf(mongthStr);
				int dayNum = Integer.valueOf(dayStr);
				mBirthday = yearNum + String.format("%02d", (mongthNum))
						+ String.format("%02d", (dayNum));
				mChooseAgeBtn.setText(yearNum + "-"
						+ String.format("%02d", (mongthNum)) + "-"
						+ String.format("%02d", (dayNum)));
			} catch (Exception e) {
				// unparsable birthday: leave it as it is
			}
		}
	}

}

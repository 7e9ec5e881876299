/*
 * Builds the shared gallery screen that subclasses extend to pick images, either from a grid of
 * albums or with the camera. onCreate restores the camera path and selection limit, then
 * setupViews inflates the layout and sizes the album popup. It ends by starting onFillGridData,
 * which loads albums on a background thread and wires the grid and album adapters on the UI
 * thread. Grid clicks feed the selection list, camera capture runs through takeCamera and
 * onActivityResult, and the abstract hooks hand results, button clicks and limit events to the
 * subclass. mSelectImagePathArray is created lazily and shared by every selection path.
 */
package com.brivazo.transformer.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronex.utils.ScreenTools;
import com.bellano.activity.MGBaseAct;
import com.bellano.view.PinkToast;
import com.brivazo.remote.photo.PhotoData;
import com.brivazo.remote.photo.PhotoServiceLocal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ImagePickerBase extends MGBaseAct implements View.OnClickListener {
    /**
     * Default selection limit, used until a subclass calls setSelectionCntMax or a saved state
     * restores another value.
     */
    private static final int SELECTION_CNT_MAX_DEF = 30;
    /**
     * Fallback album list height in dp, converted to pixels only when the display height reads as
     * zero or less.
     */
    private static final int ALBUM_LIST_HEIGHT_DEF = 375;
    /**
     * Request code matched in onActivityResult to recognise the camera capture result.
     */
    private static final int IMAGE_PICKER_USE_CAMERA_REQUEST_CODE = 0x101;
    private static final int COLUM_NUM_DEF = 3;
    /**
     * Fraction of the height below the top bar that the album list may fill.
     */
    private static final float GOLD_PROPOTION = 0.618f;
    private static final String SELECTION_CNT_MAX_KEY = "selection_cnt_max_key";
    /**
     * Folder where each camera capture is written; takeCamera creates it on demand.
     */
    private static final String IMAGE_CAMERA_FOLDER_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/brivazo/transformer/camera/";
    private static final String IMAGE_MIXED_FOLDER_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/brivazo/transformer/mixed/";
    // expand dir
    private static final String DEFAULT_EXPAND_GROUP_NAME = Environment.DIRECTORY_DCIM;
    protected TextView mTxtView;
    /**
     * Passed to the grid adapter when it is built; onGridClick reads the mode back from the
     * adapter, 1 meaning multiple and 0 single selection.
     */
    protected int mSelectionMode;
    protected View mTxtContainer;
    private int mSelectionCntMax = SELECTION_CNT_MAX_DEF;
    private int mColumNum = COLUM_NUM_DEF;
    /**
     * Paths picked so far, in click order; stays null until the first selection or capture, and
     * getSelectedImagePath reports that as null.
     */
    private List<String> mSelectImagePathArray;
    /**
     * Grid spacing in dp, converted to pixels when the grid adapter is created.
     */
    private int mGridSpacing = 4;
    /**
     * Target file of the pending camera capture; kept in the saved state because onActivityResult
     * needs it even if the activity was recreated while the camera app was in front.
     */
    private String mImagePathFromCamera;
    /**
     * Full-window view that swallows touches while the camera is being launched; created once and
     * reused.
     */
    private View mDisableAllMask;
    /**
     * Whether the album popup is showing; flipped by title taps and cleared on any dismiss.
     */
    private boolean mAlbumExpanded;
    private AlbumListAdapter mAlbumAdapter;
    private PopupWindow mAlbumPopupWindow;
    private TextView mTopbarTitle;
    private TextView mTopbarImageCount;
    private View mMask;
    private GalleryGridAdapter mGalleryGridAdapter;
    /**
     * Album key to photos, filled on the loader thread and read on the UI thread afterwards.
     */
    private Map<String, List<PhotoData>> mAlbumCollection;

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before setupViews so the saved limit and capture path are in place before the
        // grid is wired.
        if (savedInstanceState != null) {
            mImagePathFromCamera = savedInstanceState.getString("mImagePathFromCamera");
            mSelectionCntMax = savedInstanceState.getInt(SELECTION_CNT_MAX_KEY,
                    SELECTION_CNT_MAX_DEF);
        }
        // 0: single selection mode
        mSelectionMode = 0;
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.activity_image_picker);

        initTopbarLeftButton();
        initTopbarRightButton();
        initTopbarTitle();
        mTxtContainer = findViewById(R.id.bottom_bar);
        mTxtView = (TextView) findViewById(R.id.txt_indicator);

        View content = LayoutInflater.from(this).inflate(R.layout.album_list, null);
        AlbumListView albumListView = (AlbumListView)content.findViewById(R.id.album_list);

        // Calculate the proper height of album list

        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        // The height below the top bar is scaled by 0.618; for example, a 1920 px display with a
        // 144 px top bar gives round(1776 × 0.618) = 1098 px.
        if (displaySize.y > 0) {
            int height = displaySize.y - getResources().getDimensionPixelSize(R.dimen.gallery_topbar_height);
            height = Math.round(height*GOLD_PROPOTION);
            albumListView.setMaxHeight(height);
        } else {
            albumListView.setMaxHeight(ScreenTools.instance(this).dip2px(ALBUM_LIST_HEIGHT_DEF));
        }

        mAlbumAdapter = new AlbumListAdapter(this);
        albumListView.setAdapter(mAlbumAdapter);
        albumListView.setOnItemClickListener(mAlbumAdapter);
        // The trailing true makes the popup focusable; together with the transparent background
        // and outside touch, a tap outside the popup dismisses it.
        mAlbumPopupWindow = new PopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        mAlbumPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mAlbumPopupWindow.setOutsideTouchable(true);
        mAlbumPopupWindow.setTouchable(true);
        mAlbumPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes, including taps outside, so the expanded flag,
                // arrow icon and mask stay in step with the title toggle.
                mAlbumExpanded = false;
                mTopbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_shrinked, 0);
                mMask.setVisibility(View.GONE);
            }
        });

        GridView galleryGridView = (GridView) findViewById(R.id.gallery_gridview);
        galleryGridView.setNumColumns(mColumNum);
        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Forwards the position to the grid adapter; the grid has no adapter, and so no
                // items, until onFillGridData finishes.
                mGalleryGridAdapter.onItemClick(i);
            }
        });

        mMask = findViewById(R.id.gallery_mask);

        // Runs last because the loader's UI step uses mTopbarTitle, mAlbumAdapter and
        // mAlbumPopupWindow, which are set above.
        onFillGridData(galleryGridView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("mImagePathFromCamera", mImagePathFromCamera);
        outState.putInt(SELECTION_CNT_MAX_KEY, mSelectionCntMax);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Only the two top bar buttons register this listener; any other id is ignored.
        int viewID = view.getId();

        if (viewID == R.id.gallery_topbar_left_button) {
            onCloseButtonClick();
        } else if (viewID == R.id.gallery_topbar_right_text_button) {
            onNextStepButtonClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onImageSelectionChanged(int newSelectionCnt) {

    }

    /**
     * Runs the onCameraTake hook first, then either reports the limit or launches the system
     * camera writing to a new timestamped file.
     */
    private void takeCamera() {
        onCameraTake();
        // A null list counts as no selection, so the limit check only applies once something has
        // been picked.
        if (mSelectImagePathArray != null && mSelectImagePathArray.size() >= getSelectionCntMax()) {
            onReachSelectionCntMax();
        } else {
            final Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The name is unique per millisecond, of the form <millis>_camera.png inside the
            // camera folder.
            mImagePathFromCamera = IMAGE_CAMERA_FOLDER_PATH + System.currentTimeMillis() + "_camera" + ".png";
            final File imageFromCamera = new File(mImagePathFromCamera);
            // The parent folder must exist before the camera app writes there; mkdirs does nothing
            // when it already exists.
            imageFromCamera.getParentFile().mkdirs();
            // The authority is the package name plus .fileprovider, which must match a
            // FileProvider declared in the manifest; the write grant lets the camera app write
            // through this content URI.
            Uri saveUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFromCamera);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Checks that some activity can handle the capture intent, so a device without a
            // camera app shows a toast instead of failing to start an activity.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(
                    intent, PackageManager.GET_ACTIVITIES);

            if (resInfoList != null && resInfoList.size() > 0) {
                // Progress and the touch-blocking mask stay up while the camera is released off
                // the UI thread; both are removed on the UI thread once the capture activity has
                // been started.
                showProgress();
                addMask();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GalleryCameraPreview.releaseCamera();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                startActivityForResult(intent, IMAGE_PICKER_USE_CAMERA_REQUEST_CODE);
                                deleteMask();
                            }
                        });
                    }
                });
                thread.setName("user-thread");
                thread.start();

            } else {
                PinkToast.makeText(this, getString(R.string.no_camera_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads every album on a background thread, then on the UI thread fills the album list, builds
     * the grid adapter, opens the default album and attaches the adapter; progress stays visible
     * until then.
     */
    private void onFillGridData(final GridView gridView) {
        showProgress();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Written on this worker thread and read only inside the runOnUiThread block that
                // follows.
                mAlbumCollection = PhotoServiceLocal.getInstance().fetchAll(50, 50);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mAlbumAdapter.setData(mAlbumCollection);
                        // Picking an album swaps the grid's list, shows the last path segment as
                        // the title and closes the popup, whose dismiss listener resets the arrow
                        // and mask.
                        mAlbumAdapter.setAlbumSelectListener(new AlbumListAdapter.OnAlumSelectListener() {
                            @Override
                            public void onAlumSelect(String albumName) {
                                mGalleryGridAdapter.setImageList(mAlbumCollection.get(albumName));
                                mTopbarTitle.setText(ImageScanHelper.getAlbumName(albumName));
                                mAlbumPopupWindow.dismiss();
                            }
                        });

                        // The album listener above uses this adapter, which works because both are
                        // set in this one UI-thread step, before any click can be handled.
                        mGalleryGridAdapter = new GalleryGridAdapter(
                                ImagePickerBase.this,
                                mColumNum,
                                ScreenTools.instance(ImagePickerBase.this).dip2px(mGridSpacing),
                                getWindowManager().getDefaultDisplay().getRotation(),
                                mSelectionMode
                        );
                        // An empty name means no albums were loaded; the title then keeps its
                        // placeholder and the grid gets no list.
                        String albumName = getDefaultAlbum();
                        if (!TextUtils.isEmpty(albumName)) {
                            // The title is the last path segment; for example, the key DCIM/Camera
                            // shows Camera.
                            String[] splitName = albumName.split(File.separator);
                            mTopbarTitle.setText(splitName[splitName.length - 1]);
                            mGalleryGridAdapter.setImageList(mAlbumCollection.get(albumName));
                        }
                        mGalleryGridAdapter
                                .setOnGridClickListener(new GalleryGridAdapter.OnGridClickListener() {
                                    @Override
                                    public void onGridClick(String file, boolean unSelected) {

                                        // 1: multiple selection mode, 0: single selection mode
                                        if (mGalleryGridAdapter.getmSelectionMode() == 1) {
                                            // In multiple mode a click toggles the path in the
                                            // selection; in single mode only selections count and
                                            // unselect clicks are ignored.
                                            if (unSelected) {
                                                onGridUnselect(file, mGalleryGridAdapter);
                                            } else {
                                                onGridSelect(file, mGalleryGridAdapter);
                                            }
                                        } else if (mGalleryGridAdapter.getmSelectionMode() == 0) {
                                            if (!unSelected) {
                                                onGridSingleSelect(file, mGalleryGridAdapter);
                                            }
                                        }
                                    }
                                });

                        mGalleryGridAdapter.setOnTakeCamera(new GalleryGridAdapter.OnTakeCameraListener() {
                            @Override
                            public void onTakeCamera() {
                                takeCamera();
                            }
                        });

                        // Attaching the adapter last means grid clicks can only arrive once every
                        // listener is in place.
                        gridView.setAdapter(mGalleryGridAdapter);
                        hideProgress();
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Adds a path in multiple mode unless the list already holds the limit; in that case the
     * adapter is told the limit is reached and the path is not added. For example, with limit 30
     * and 30 picked, a 31st click leaves the list at 30 and the indicator at (30/30).
     */
    private void onGridSelect(String file, GalleryGridAdapter listener) {
        if (mSelectImagePathArray == null) {
            mSelectImagePathArray = new ArrayList<String>();
        }
        if (mSelectImagePathArray.size() == getSelectionCntMax()) {
            listener.reachLimit();
            onReachSelectionCntMax();
        } else {
            listener.unReachLimit();
            mSelectImagePathArray.add(file);
            onImageSelectionChanged(mSelectImagePathArray.size());
        }
        // The indicator is refreshed on both branches with the current size and limit.
        mTxtView.setText("已选(" + mSelectImagePathArray.size() + "/" + getSelectionCntMax() + ")");
    }

    /**
     * Single mode keeps exactly one path, replacing any earlier pick; the indicator text is not
     * touched.
     */
    private void onGridSingleSelect(String file, GalleryGridAdapter listener) {
        if (mSelectImagePathArray == null) {
            mSelectImagePathArray = new ArrayList<String>();
        }
        mSelectImagePathArray.clear();
        mSelectImagePathArray.add(file);
        onImageSelectionChanged(mSelectImagePathArray.size());
    }

    /**
     * With no list yet there is nothing to remove, so the adapter's limit state is left unchanged;
     * otherwise the limit is cleared even when the path was not in the list.
     */
    private void onGridUnselect(String file, GalleryGridAdapter listener) {
        if (mSelectImagePathArray == null) {
            return;
        }
        listener.unReachLimit();
        if (mSelectImagePathArray.contains(file)) {
            mSelectImagePathArray.remove(file);
            onImageSelectionChanged(mSelectImagePathArray.size());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture with this request code is handled; a cancelled capture leaves
        // the selection unchanged.
        if ((requestCode == IMAGE_PICKER_USE_CAMERA_REQUEST_CODE) && (resultCode == RESULT_OK)) {
            // Asks the media scanner to index the new file so it can appear in later album loads.
            ImageScanHelper.makeSystemScan((new File(mImagePathFromCamera)), ImagePickerBase.this);
            // The captured photo replaces any earlier selection, so onJump sees just that one
            // path.
            if (mSelectImagePathArray == null) {
                mSelectImagePathArray = new ArrayList<String>();
            } else {
                mSelectImagePathArray.clear();
            }
            mSelectImagePathArray.add(mImagePathFromCamera);
            onJump();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTopbarLeftButton() {
        TextView close = (TextView) findViewById(R.id.gallery_topbar_left_button);
        close.setOnClickListener(this);
    }

    private void initTopbarRightButton() {
        TextView nextStep = (TextView) findViewById(R.id.gallery_topbar_right_text_button);
        nextStep.setText(R.string.gallery_topbar_right_text);
        nextStep.setOnClickListener(this);
    }

    private void initTopbarTitle() {
        mTopbarTitle = (TextView) findViewById(R.id.gallery_topbar_title);
        // Placeholder title, shown until the default album has been loaded.
        mTopbarTitle.setText("扫描中...");
        mTopbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each title tap toggles the popup; closing it here also fires the dismiss
                // listener, which repeats the same resets.
                mAlbumExpanded = !mAlbumExpanded;
                mTopbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        mAlbumExpanded ? R.drawable.ic_expanded : R.drawable.ic_shrinked, 0);
                if (mAlbumExpanded) {
                    // Drops the popup below the top bar; a subclass that overrides getTopBar
                    // changes the anchor.
                    mAlbumPopupWindow.showAsDropDown(getTopBar());
                    mMask.setVisibility(View.VISIBLE);
                }
                else {
                    mAlbumPopupWindow.dismiss();
                    mMask.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Picks the album to open first. It takes the first key, in the map's iteration order, that
     * contains the DCIM folder name and whose last segment is 100media or camera, ignoring case;
     * otherwise it takes the first key. For example, keys [Pictures/Screenshots, DCIM/Camera] give
     * DCIM/Camera. A null or empty map gives an empty string.
     */
    private String getDefaultAlbum() {
        String dirName = "";

        // get default dir name
        if (mAlbumCollection != null && mAlbumCollection.size() > 0) {
            String[] dirArr = new String[mAlbumCollection.size()];
            int i = 0;
            for (Map.Entry<String, List<PhotoData>> entry : mAlbumCollection.entrySet()) {
                dirArr[i] = entry.getKey();
                i++;
            }

            // expand the default dir
            int expandPos = 0;
            for (i = 0; i < dirArr.length; i++) {
                String dir = dirArr[i];
                if (dir.contains(DEFAULT_EXPAND_GROUP_NAME)) {
                    String str[] = dir.split(File.separator);
                    if (str[str.length - 1].equalsIgnoreCase("100media") || str[str.length - 1].equalsIgnoreCase("camera")) {
                        expandPos = i;
                        break;
                    }
                }
            }
            dirName = dirArr[expandPos];
        }

        return dirName;
    }

    /**
     * Negative limits are clamped to 0; with 0, onGridSelect reports the limit on every click.
     */
    protected void setSelectionCntMax(int max) {
        mSelectionCntMax = max;
        if (mSelectionCntMax < 0) {
            mSelectionCntMax = 0;
        }
    }

    protected int getSelectionCntMax() {
        return mSelectionCntMax;
    }

    /**
     * Returns the selection as a new array, or null if nothing has ever been selected; a list that
     * was emptied yields an empty array.
     */
    protected String[] getSelectedImagePath() {
        return mSelectImagePathArray == null ? null : mSelectImagePathArray.
                toArray(new String[mSelectImagePathArray.size()]);
    }

    /**
     * Used for file pick result action.
     */
    protected abstract void onJump();

    /**
     * Used for top bar right button click action.
     */
    protected abstract void onNextStepButtonClick();

    /**
     * Used for top bar left button click action.
     */
    protected abstract void onCloseButtonClick();


    /**
     * Used for camera button click action.
     */
    protected abstract void onCameraTake();

    /**
     * On reach select count max.
     */
    protected abstract void onReachSelectionCntMax();

    protected View getTopBar() {
        View topBar = findViewById(R.id.gallery_topbar);
        return topBar;
    }

    /**
     * Values below 1 become 1; the grid reads this when the views are built in onCreate, so it
     * must be set before then to affect the column count.
     */
    protected void setColumNum(int columNum) {
        mColumNum = columNum < 1 ? 1 : columNum;
    }

    /**
     * Covers the window with a view that consumes every touch; the view is made once and added
     * only when not already attached, so repeated calls never stack overlays.
     */
    protected void addMask() {
        if (mDisableAllMask == null) {// 禁止用户操作
            mDisableAllMask = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mDisableAllMask.setLayoutParams(lp);
            mDisableAllMask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        if (mDisableAllMask.getParent() == null) {
            ((ViewGroup)getWindow().getDecorView()).addView(mDisableAllMask);
        }
    }

    /**
     * Detaches the overlay if it is attached; calling this without a prior addMask does nothing.
     */
    protected void deleteMask() {
        if (mDisableAllMask != null && mDisableAllMask.getParent() != null) {
            ((ViewGroup) mDisableAllMask.getParent()).removeView(mDisableAllMask);
        }
    }

}

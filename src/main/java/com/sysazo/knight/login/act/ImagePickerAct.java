/*
 * Image picker built on ImagePickerBase and set up from intent extras: selection mode, maximum
 * count, publish count and a jump URI. In single mode (0), the next-step button returns the first
 * selected file as a URI in the activity result. In multi mode (1), it wraps all selected paths in
 * PickerImgData and opens the jump URI with them. An empty selection does nothing in either mode.
 */
package com.sysazo.knight.login.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sysazo.knight.profile.data.PickerImgData;
import com.brivazo.transformer.gallery.ImagePickerBase;

import java.io.File;

public class ImagePickerAct extends ImagePickerBase {
    /**
     * These intent extra keys are shared with callers; the limit and publish-count keys are also
     * read from saved state in onCreate.
     */
    public static final String EDIT_JUMP_URI_FLAG = "jump_flag";
    public static final String IMAGE_COUNT_LIMIT_FLAG = "limit_flag";
    public static final String IMAGE_COUNT_IN_PUBLISH_FLAG = "in_publish_flag";
    public static final String SELECTION_MODE = "selection_mode";
    public static final String SELECTION_IMGS = "selection_imgs";

    private Uri inUri;

    /**
     * These defaults apply when no extra is given: 1 image and 0 in publishing.
     */
    private int mImageCountLimit = 1;
    private int mCountInPublishing = 0;
    private String mJumpUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0: single selection, 1: multi selection
        mSelectionMode = 0;
        // On restore, the limit and publish count are read back, falling back to the intent. The
        // mode and mJumpUri come from the intent, and setSelectionCntMax is applied again.
        if (savedInstanceState != null) {
            Intent restoreIntent = this.getIntent();
            mSelectionMode = restoreIntent.getIntExtra(SELECTION_MODE, 0);
            mImageCountLimit = savedInstanceState.getInt(IMAGE_COUNT_LIMIT_FLAG,
                    restoreIntent.getIntExtra(IMAGE_COUNT_LIMIT_FLAG, 1));
            mCountInPublishing = savedInstanceState.getInt(IMAGE_COUNT_IN_PUBLISH_FLAG,
                    restoreIntent.getIntExtra(IMAGE_COUNT_IN_PUBLISH_FLAG, 0));
            setSelectionCntMax(mImageCountLimit);
            mJumpUri = restoreIntent.getStringExtra(EDIT_JUMP_URI_FLAG);

        } else {
            Intent intent = this.getIntent();
            // With a null intent the defaults stay, and setSelectionCntMax is not called from
            // here.
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String s = uri.toString();
                }
                mSelectionMode = intent.getIntExtra(SELECTION_MODE, 0);
                mImageCountLimit = intent.getIntExtra(IMAGE_COUNT_LIMIT_FLAG, 1);
                mCountInPublishing = intent.getIntExtra(IMAGE_COUNT_IN_PUBLISH_FLAG, 0);
                // setup selection count
                setSelectionCntMax(mImageCountLimit);

                mJumpUri = intent.getStringExtra(EDIT_JUMP_URI_FLAG);
            }
        }

        // Multi mode shows the selected-count label starting at zero over the maximum; a limit of
        // 9 shows 已选(0/9).
        if (mSelectionMode == 1) {
            mTxtContainer.setVisibility(View.VISIBLE);
            mTxtView.setText("已选(0/" + getSelectionCntMax() + ")");
        }
    }

    @Override
    public void showProgress() {

    }

    protected void onCloseButtonClick() {
        finish();
    }

    protected void onNextStepButtonClick() {
        onJump();
    }

    protected void onCameraTake() {

    }

    protected void onReachSelectionCntMax() {

    }

    protected void onJump() {
        String[] path = getSelectedImagePath();
        // The selected paths must hold at least one entry, or the button does nothing.
        if (checkSelection(path)) {
            if (mSelectionMode == 0) {
                // Single mode uses only the first selected path and turns it into a file URI.
                inUri = Uri.fromFile(new File(path[0]));

                Intent inIntent = new Intent();
                inIntent.setData(inUri);
                // The caller receives RESULT_OK with the image URI as the result intent's data.
                setResult(RESULT_OK, inIntent);
                finish();
            } else if (mSelectionMode == 1){
                // In multi mode with no jump URI, nothing happens and the picker stays open.
                if (!TextUtils.isEmpty(mJumpUri)) {
                    PickerImgData selection = new PickerImgData(path);
                    //  to edit activity
                    Uri target = Uri.parse(mJumpUri);
                    // ACTION_VIEW on the jump URI, so whichever activity the system matches to
                    // that URI receives the SELECTION_IMGS extra.
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    intent.putExtra(SELECTION_IMGS, selection);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * True only for a non-null array with at least one path.
     */
    private boolean checkSelection(String[] select) {
        return select == null || select.length == 0 ? false : true;
    }
}

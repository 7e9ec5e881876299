/*
 * Full-screen preview of one message. The intent's type extra picks one of three views: text with
 * emoji rendered by Emoparser (0, also used when the extra is missing), a static emoji drawable
 * (1), or an animated GIF (2). The content extra supplies what is shown in each case. Tapping the
 * content's parent view closes the screen. The GIF animation is stopped in onPause and restarted
 * in onResume while the GIF view is visible.
 */
package com.brivazo.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.im.R;
import com.brivazo.im.libs.emoji.GifImageView;
import com.brivazo.im.libs.emoji.utils.EmojiParser;
import com.brivazo.im.ui.tools.Emoparser;

public class PreviewTextActivity extends Activity {

    private TextView mContentText = null;
    private ImageView mEmojeImage = null;
    private GifImageView mGifImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_preview_text);

        this.mContentText = (TextView) this.findViewById(R.id.content);
        this.mEmojeImage = (ImageView) this.findViewById(R.id.message_emotion_image);
        this.mGifImage = (GifImageView) this.findViewById(R.id.message_emotion_gif);

        Intent intent = getIntent();
        if (null != intent) {
            int contentType = intent.getIntExtra("type", 0);
            String displayText = intent.getStringExtra("content");
            // Any other type value changes no visibility and sets no content, but the tap-to-close
            // listener below is still attached.
            if (contentType == 0) {
                this.mContentText.setVisibility(View.VISIBLE);
                this.mEmojeImage.setVisibility(View.GONE);
                this.mGifImage.setVisibility(View.GONE);
                mContentText.setText(Emoparser.getInstance(PreviewTextActivity.this).emoCharsequenceForPreview(
                        displayText));
            }
            else if (contentType == 1) {
                this.mContentText.setVisibility(View.GONE);
                this.mEmojeImage.setVisibility(View.VISIBLE);
                this.mGifImage.setVisibility(View.GONE);
                showImage(displayText);
            }
            else if (contentType == 2) {
                this.mContentText.setVisibility(View.GONE);
                this.mEmojeImage.setVisibility(View.GONE);
                this.mGifImage.setVisibility(View.VISIBLE);
                showGifImage(displayText);
            }

            ((View) mContentText.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewTextActivity.this.finish();
                }
            });
        }
    }

    private void showImage(String displayText) {
        // Errors from looking up the drawable are printed and swallowed, leaving the image view
        // unset.
        try {
            Drawable drawable = EmojiParser.getInstance(this).getDrawable(displayText);
            this.mEmojeImage.setImageDrawable(drawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGifImage(String content) {
        try {
            // The GIF is loaded from raw bytes and started at once; on failure the error is
            // printed and the view gets no data.
            byte[] bt = EmojiParser.getInstance(this).getBytesOfGif(content);
            this.mGifImage.setBytes(bt);
            mGifImage.startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only when the GIF view is shown and currently stopped, so text and static
        // previews do nothing here.
        if(null != mGifImage && mGifImage.getVisibility() == View.VISIBLE && !mGifImage.isAnimating()){
            mGifImage.startAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(null != mGifImage && mGifImage.getVisibility() == View.VISIBLE && mGifImage.isAnimating()){
            mGifImage.stopAnimation();
        }
    }



}

/*
 * Shows the pictures of every album bucket in a three-column grid, lets the user mark several, and
 * hands them to the open chat. Taps toggle membership in the picked list, and the adapter reads
 * that list to dim marked cells. The send button turns the picked items into image messages in the
 * order they were marked, posts them as one set to the chat's UI handler and closes.
 */
package com.brivazo.im.ui.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivazo.im.R;
import com.brivazo.im.adapter.album.AlbumHelper;
import com.brivazo.im.adapter.album.ImageBucket;
import com.brivazo.im.adapter.album.ImageItem;
import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.ui.base.IMBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Picks pictures of the gallery for the chat: tapping marks or unmarks one, the button sends the marked ones as
 * image messages (1025 to the chat) and closes.
 */
public class PickPhotoActivity extends IMBaseActivity {
    /**
     * All pictures of every bucket, in bucket order; grid positions index into this list.
     */
    private final List<ImageItem> items = new ArrayList<>();
    /**
     * Marked pictures in tap order; shared by the adapter, the tap listener and sendPicked.
     */
    private final List<ImageItem> picked = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Buckets are read once here, so the grid does not follow later changes to the album.
        for (ImageBucket bucket : AlbumHelper.getHelper(this).getImagesBucketList(true)) {
            items.addAll(bucket.imageList);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView v = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(PickPhotoActivity.this);
                v.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options o = new BitmapFactory.Options();
                // Decodes the thumbnail at one eighth of each side, e.g. 400x400 becomes 50x50,
                // keeping the grid's memory small.
                o.inSampleSize = 8;
                v.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getThumbnailPath(), o));
                // Marked pictures are drawn at half opacity; this is the only sign of marking the
                // user sees.
                v.setAlpha(picked.contains(items.get(position)) ? 0.5f : 1f);
                return v;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = items.get(position);
                // remove returns false when the picture was not marked, and only then is it added,
                // so a second tap on the same cell unmarks it.
                if (!picked.remove(item)) {
                    picked.add(item);
                }
                adapter.notifyDataSetChanged();
            }
        });
        Button send = new Button(this);
        send.setText(R.string.im_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPicked();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(send);
        setContentView(root);
    }

    private void sendPicked() {
        TreeSet<BaseMessage> messages = new TreeSet<>();
        int i = 0;
        for (ImageItem item : picked) {
            ImageMessage message = MessageHelper.getInstance().getMessageInfoByImageItem(item);
            if (message != null) {
                // Offsets each id by its place among the sent messages (0, 1, 2, ...), so three
                // messages that came back with id 500 become 500, 501 and 502 and stay apart.
                message.setMsgId(message.getMsgId() + i++);
                messages.add(message);
            }
        }
        Handler ui = MessageActivity.getUiHandler();
        // With nothing picked or no open chat handler nothing is posted, yet the activity still
        // reports RESULT_OK and closes.
        if (!messages.isEmpty() && ui != null) {
            ui.sendMessage(ui.obtainMessage(HandlerConstant.HANDLER_SEND_IMAGE, messages));
        }
        setResult(RESULT_OK);
        finish();
    }
}

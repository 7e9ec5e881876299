/*
 * Shows each album of a map from album key to photo list as one row, with a cover image and a name
 * followed by the photo count, and reports the tapped album's key to an OnAlumSelectListener. Rows
 * have no index of their own: getAlbumKey walks the map's entry set to the position-th key.
 * getAlbum, getItem, getView and onItemClick all go through it, so row order is the HashMap
 * iteration order. setData replaces the contents and calls notifyDataSetChanged to refresh the
 * rows.
 */
package com.brivazo.transformer.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.remote.photo.PhotoData;
import com.brivazo.transformersdk.view.MGFileImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Filled only by setData from the caller's entries; the map itself is copied, but the photo
     * lists inside it are the caller's own.
     */
    Map<String, List<PhotoData>> mAlbumCollection = new HashMap<>();
    private int mAlbumCoverSize;

    private OnAlumSelectListener mAlbumSelectListener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAlbumSelectListener != null) {
            mAlbumSelectListener.onAlumSelect(getAlbumKey(position));
        }
    }

    private static class AlumViewHolder {
        ViewGroup mAlbumItem;
        MGFileImageView mAlbumCoverImage;
        TextView mAlbumName;
    }

    public AlbumListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Cover images are decoded to this square size in pixels, which comes from a dimension
        // resource.
        mAlbumCoverSize = context.getResources().getDimensionPixelSize(R.dimen.album_cover_size);
    }

    public void setData(Map<String, List<PhotoData>> albumCollection) {
        // Because the map is cleared first, a null or empty argument leaves the adapter with zero
        // rows.
        mAlbumCollection.clear();
        if (albumCollection != null && albumCollection.size() > 0) {
            mAlbumCollection.putAll(albumCollection);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAlbumCollection.size();
    }

    @Override
    public List<PhotoData> getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlumViewHolder viewHolder = null;
        // A fresh row is inflated only when there is no recycled view; the holder kept in the tag
        // stops the findViewById lookups from repeating when a view is reused.
        if (convertView == null) {
            viewHolder = new AlumViewHolder();
            convertView = mInflater.inflate(R.layout.album_list_item, parent, false);
            viewHolder.mAlbumItem = (ViewGroup) convertView.findViewById(R.id.gallery_album_item);
            viewHolder.mAlbumCoverImage = (MGFileImageView) convertView.findViewById(R.id.gallery_album_cover);
            viewHolder.mAlbumName = (TextView) convertView.findViewById(R.id.gallery_album_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlumViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            // The first photo of the album serves as its cover.
            PhotoData photoData = getAlbum(position).get(0);
            if (photoData != null) {
                viewHolder.mAlbumCoverImage.setImageUriNeedResize(photoData.path, mAlbumCoverSize, mAlbumCoverSize);
            }
            // The label is the album name from ImageScanHelper plus the count in parentheses, so
            // an album of 12 photos shows the name followed by (12).
            viewHolder.mAlbumName.setText(ImageScanHelper.getAlbumName(getAlbumKey(position)) + "("
                    + getAlbum(position).size() + ")");
        }
        return convertView;
    }

    public void setAlbumSelectListener(OnAlumSelectListener onAlumSelectListener) {
        this.mAlbumSelectListener = onAlumSelectListener;
    }

    public interface OnAlumSelectListener {
        void onAlumSelect(String albumKey);
    }

    /**
     * Returns the key at the given position in the map's iteration order, or "" if out of range.
     */
    private String getAlbumKey(int position) {
        // Each call scans from the first entry, so one lookup takes up to as many steps as the map
        // has entries, and getView performs three lookups per row.
        String key = "";
        int index = 0;
        for (Map.Entry<String, List<PhotoData>> entry : mAlbumCollection.entrySet()) {
            if (index == position) {
                key = entry.getKey();
                break;
            }
            index++;
        }
        return key;
    }

    private List<PhotoData> getAlbum(int position) {
        String key = getAlbumKey(position);
        return mAlbumCollection.get(key);
    }
}

/*
 * Feeds a grid whose first cell is a camera entry and whose remaining cells show the images of the
 * current list, and tracks which cells are checked. Adapter position p maps to image index p - 1.
 * Check states live in a SparseBooleanArray keyed by adapter position, not by image index. The
 * host calls setImageList to load images and onItemClick on taps. onItemClick sends the camera
 * cell to OnTakeCameraListener, updates an image cell's check state by selection mode and limit
 * flag, then calls notifyDataSetChanged so getView redraws every checkbox from the record.
 */
package com.brivazo.transformer.gallery;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivazo.remote.photo.PhotoData;
import com.brivazo.transformersdk.view.MGFileImageView;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Side length in pixels of every square cell, used both for the camera preview and for image
     * decoding.
     */
    private final int mGridSize;
    private final int mOrientation;

    private static final int VIEW_TYPE_CAMERA = 0;
    private static final int VIEW_TYPE_IMAGE = 1;
    private static final int VIEW_TYPE_CNT = 2;

    public static final int SELECTION_MODE_SINGLE = 0;
    public static final int SELECTION_MODE_MULTIPLE = 1;

    // cameraPreview
    private boolean mEnableCameraPreview;

    private List<PhotoData> mImageList = new ArrayList<>();
    /**
     * Stays null until setImageList receives a non-empty list; image cells at position 1 and up
     * exist only then, so code reading it for those positions finds it set.
     */
    private SparseBooleanArray mGridCheckStateRecord;

    // 1：multiple selection；0：single selection
    private int mSelectionMode = SELECTION_MODE_SINGLE;

    private OnGridClickListener mOnGridClickListener;

    private OnTakeCameraListener mOnTakeCameraListener;

    /**
     * Set by reachLimit and cleared by unReachLimit; while it is set, multiple mode lets a tap
     * only uncheck a cell.
     */
    private boolean mReachLimit;

    private static class GridViewHolder {
    }

    private static class GridCameraViewHolder extends GridViewHolder {
        ViewGroup mCameraContainer;
    }

    private static class GridImageViewHolder extends GridViewHolder {
        MGFileImageView mGridImage;
        View mGridCheckbox;
    }

    public GalleryGridAdapter(Context context, int colNum,
            int spaceSize, int orientation, int selectMode) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Screen width minus colNum + 1 gaps, split across colNum columns with integer division: a
        // 1080 px screen with 3 columns and 10 px spacing gives (1080 - 40) / 3 = 346.
        this.mGridSize = (dm.widthPixels - (colNum + 1) * spaceSize) / colNum;

        this.mOrientation = orientation;
        this.mEnableCameraPreview = true;
        this.mSelectionMode = selectMode;
    }

    public void setImageList(List<PhotoData> imageList) {
        mImageList.clear();
        if (imageList != null && imageList.size() > 0) {
            mImageList.addAll(imageList);
        }
        notifyDataSetChanged();

        // Check states from an earlier list are dropped, since their positions would now point at
        // different images; the capacity of the image count plus one covers positions 1 through
        // the image count.
        mGridCheckStateRecord = null;
        if (mImageList.size() > 0) {
            mGridCheckStateRecord = new SparseBooleanArray(mImageList.size() + 1);
        }
    }

    /**
     * One extra cell at position 0 holds the camera entry.
     */
    @Override
    public int getCount() {
        return mImageList.size() + 1;
    }

    @Override
    public PhotoData getItem(int position) {
        // Position 0 and any position past the list yield a new placeholder PhotoData rather than
        // null.
        int index = position - 1;
        return (index >= 0 && index <= mImageList.size() - 1) ? mImageList.get(index)
                : new PhotoData("", 0, 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        GridViewHolder viewHolder = null;
        switch (type) {
            case VIEW_TYPE_CAMERA:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.grid_item_camera, parent, false);
                    viewHolder = new GridCameraViewHolder();
                    ((GridCameraViewHolder)viewHolder).mCameraContainer =
                            (ViewGroup)convertView.findViewById(R.id.grid_camera);

                    // Setting the inflated cell's layout params to mGridSize makes it square;
                    // inflating with the parent but without attaching is what supplies those
                    // params.
                    convertView.getLayoutParams().width = mGridSize;
                    convertView.getLayoutParams().height = mGridSize;

                    // The preview is built once per inflated camera cell; a recycled camera view
                    // already holds its preview and goes through the else branch untouched.
                    if (mEnableCameraPreview) {
                        GalleryCameraPreview cameraPreview = new GalleryCameraPreview(mContext, mOrientation, mGridSize,
                                mGridSize);
                        ((GridCameraViewHolder)viewHolder).mCameraContainer.addView(cameraPreview, 0);
                    }
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (GridViewHolder) convertView.getTag();
                }
                break;
            case VIEW_TYPE_IMAGE:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.grid_item_image, parent, false);
                    viewHolder = new GridImageViewHolder();
                    ((GridImageViewHolder)viewHolder).mGridImage =
                            (MGFileImageView)convertView.findViewById(R.id.grid_image);
                    ((GridImageViewHolder)viewHolder).mGridCheckbox = convertView.findViewById(R.id.grid_checkbox);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (GridViewHolder) convertView.getTag();
                }
                break;
            default:
                break;
        }

        if (viewHolder != null) {
            if (viewHolder instanceof GridImageViewHolder) {
                GridImageViewHolder gridImageViewHolder = (GridImageViewHolder) viewHolder;
                gridImageViewHolder.mGridImage.setImageUriNeedResize(
                        getItem(position).path, mGridSize, mGridSize);
                // An absent key reads as false, so cells never tapped show unchecked.
                gridImageViewHolder.mGridCheckbox.setSelected(mGridCheckStateRecord.get(position));
            } else if (viewHolder instanceof GridCameraViewHolder) {
                GridCameraViewHolder gridCameraViewHolder = (GridCameraViewHolder) viewHolder;
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_CNT;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_CAMERA : VIEW_TYPE_IMAGE;
    }

    public void setOnGridClickListener(OnGridClickListener listener) {
        this.mOnGridClickListener = listener;
    }

    public interface OnGridClickListener {
        void onGridClick(String path, boolean selected);
    }

    public void setOnTakeCamera(OnTakeCameraListener onTakeCameraListener) {
        this.mOnTakeCameraListener = onTakeCameraListener;
    }

    public interface OnTakeCameraListener {
        void onTakeCamera();
    }

    public void reachLimit() {
        mReachLimit = true;
    }

    public void unReachLimit() {
        mReachLimit = false;
    }

    public void onItemClick(int position) {
        if (getItemViewType(position) == VIEW_TYPE_CAMERA) {
            if (mOnTakeCameraListener != null) {
                mOnTakeCameraListener.onTakeCamera();
            }
            return;
        } else if (getItemViewType(position) == VIEW_TYPE_IMAGE) {
            if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
                if (mOnGridClickListener != null) {
                    // The listener receives the state from before this tap, not the new one.
                    mOnGridClickListener.onGridClick(mImageList.get(position - 1).path,
                            mGridCheckStateRecord.get(position));
                }
                // When the limit is reached, only deselection is allowed
                if (mReachLimit) {
                    // At the limit, a checked cell becomes unchecked and an unchecked one stays
                    // unchecked. Below the limit, every tap flips the state, for example true to
                    // false at position 3.
                    if (mGridCheckStateRecord.get(position)) {
                        mGridCheckStateRecord.put(position, false);
                    }
                } else {
                    mGridCheckStateRecord.put(position,
                            !mGridCheckStateRecord.get(position));
                }
                notifyDataSetChanged();
            } else if (mSelectionMode == SELECTION_MODE_SINGLE) {
                if (mOnGridClickListener != null) {
                    mOnGridClickListener.onGridClick(mImageList.get(position - 1).path,
                            mGridCheckStateRecord.get(position));
                }
                // Clearing first leaves at most one checked cell; tapping the cell that is already
                // checked keeps it checked instead of toggling it.
                mGridCheckStateRecord.clear();
                mGridCheckStateRecord.put(position, true);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Existing check states are kept when the mode changes.
     */
    public void setmSelectionMode(int mSelectionMode) {
        this.mSelectionMode = mSelectionMode;
    }

    public int getmSelectionMode() {
        return mSelectionMode;
    }
}

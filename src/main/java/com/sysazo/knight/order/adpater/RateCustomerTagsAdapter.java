/*
 * Shows each tag string as a selectable label whose selected state comes from a map keyed by the
 * tag text. selectTag and unselectTag update that map and redraw the list. A tap only reports the
 * row position to the registered OnItemAddClickListener, which decides what to select and can read
 * the tag back through getData.
 */
package com.sysazo.knight.order.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.knight.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RateCustomerTagsAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<String> mDatas = new ArrayList<String>();

	/**
	 * Keyed by tag text rather than position, so equal tags share one state and the state survives
	 * setData; a tag never put here is drawn unselected.
	 */
	private HashMap<String, Boolean> mSelected = new HashMap<String, Boolean>();


	private OnItemAddClickListener mItemAddListener;

	public RateCustomerTagsAdapter(Context ctx,ArrayList<String> datas){
		if(datas != null){
			mDatas.addAll(datas);
		}
		this.mContext = ctx;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list; unlike the
	 * constructor, a null list is not checked and addAll throws.
	 */
	public void setData(ArrayList<String> data){
		mDatas.clear();
		mDatas.addAll(data);
	}

	public List<String> getData(){
		return mDatas;
	}

	public void unselectTag(String tag){
		mSelected.put(tag, false);
		this.notifyDataSetChanged();
	}

	public void selectTag(String tag){
		mSelected.put(tag, true);
		this.notifyDataSetChanged();
	}

	public void setmItemAddListener(OnItemAddClickListener mItemAddListener) {
		this.mItemAddListener = mItemAddListener;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With no Context and no recycled view, nothing is inflated and getView returns null.
		if(this.mContext != null && convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.old_comment_tag_item, null);
		}
		if(convertView != null){
			final TextView text = (TextView)convertView.findViewById(R.id.tag_text);
			if(position < mDatas.size() && mDatas.get(position) != null){
				text.setText(mDatas.get(position));
			}
			if(mSelected.get(mDatas.get(position)) != null && mSelected.get(mDatas.get(position))){
				text.setSelected(true);
			}else{
				text.setSelected(false);
			}


			// Only the position is passed, so the listener must look the tag up through getData to
			// know which one was tapped.
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mItemAddListener != null){
						mItemAddListener.OnItemAdd(position);
					}
				}
			});
		}
		return convertView;
	}


	public interface OnItemAddClickListener {
		public void OnItemAdd(int position);
	}
}

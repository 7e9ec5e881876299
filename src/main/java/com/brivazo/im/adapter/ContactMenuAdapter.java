/*
 * Supplies a list with one text row per string in the menu array, inflating im_item_contact_menu
 * for new rows. Each row keeps its title view in a MenuViewHolder set as the view's tag, so
 * recycled rows skip findViewById.
 */
package com.brivazo.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivazo.im.R;
import com.brivazo.im.entity.BaseUser;

public class ContactMenuAdapter extends BaseAdapter {

	private String[] menuTextList;
	private BaseUser contactInfo;
	private LayoutInflater inflater = null;
	private Context context;

	public ContactMenuAdapter(BaseUser contact, String[] list, Context cxt) {
		this.menuTextList = list;
		this.contactInfo = contact;
		this.context = cxt;
		this.inflater = LayoutInflater.from(cxt);
	}

	@Override
	public int getCount() {
		// Each array element is one row; getItem returns its string and getItemId its position.
		return this.menuTextList.length;
	}

	@Override
	public Object getItem(int i) {
		return this.menuTextList[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup viewGroup) {

		try {

			MenuViewHolder holder = null;
			// A new row is inflated only when there is none to recycle; otherwise the holder comes
			// back from the tag.
			if (convertView == null && this.inflater != null) {
				convertView = this.inflater.inflate(
						R.layout.im_item_contact_menu, null);

				if (convertView != null) {
					holder = new MenuViewHolder();
					holder.menuTitle = (TextView) convertView
							.findViewById(R.id.menu_title);
					convertView.setTag(holder);
				}

			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}

			// No holder means no usable row, so null is returned.
			if (holder == null)
				return null;

			String content = menuTextList[position];
			holder.menuTitle.setText(content);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return convertView;
	}

	public final class MenuViewHolder {

		public TextView menuTitle;
	}

}

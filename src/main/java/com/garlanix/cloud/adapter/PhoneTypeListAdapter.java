/*
 * Shows plain strings in the same menu row layout that PhoneListAdapter uses, each next to the
 * fixed device icon. Each bind scales the row to a height of 94 and the icon to 44 by 44 through
 * UIHelper.computerBigScaleForHeight. The string is written as the title and also set as the
 * title's tag, so a click handler can read the chosen type from the row view.
 */
package com.garlanix.cloud.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.helper.UIHelper;

import java.util.ArrayList;

public class PhoneTypeListAdapter extends BaseAdapter {
	
	// 资源文件加载
	private LayoutInflater flater;

	// 上下文
	private Context mContext;

	private ArrayList<String> mData = new ArrayList<String>();

	public PhoneTypeListAdapter(Context context, ArrayList<String> data) {
		flater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem is never asked for an index.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If the row is recycled, the holder kept in its tag replaces this new one.
		ItemView holder = new ItemView();

		if (convertView == null) {
			convertView = flater.inflate(R.layout.push_menu_list_item, null);

			holder.headerImage = (ImageView) convertView.findViewById(R.id.menu_image);
			holder.title = (TextView) convertView.findViewById(R.id.menu_title);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.menu_item);

			convertView.setTag(holder);
		} else {
			holder = (ItemView) convertView.getTag();
		}

		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		para.height = UIHelper.computerBigScaleForHeight(mContext, 94);
		holder.headerImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 44);
		holder.headerImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 44);

		String mType = mData.get(position);

		holder.title.setText(mType);
		// The tag holds the same string, so a click handler can read it back from the title view.
		holder.title.setTag(mType);

		holder.headerImage.setImageResource(R.drawable.device_flag_image);

		return convertView;
	}

	private class ItemView {
		private ImageView headerImage;
		private TextView title;
		private RelativeLayout itemLayout;
	}
}

/*
 * Fills a menu-style list with one row per PhoneInfo, showing the device name next to a fixed
 * device icon. Each bind rescales the row height and the icon size through
 * UIHelper.computerBigScaleForHeight. Each bind also tags the title with its PhoneInfo, so a click
 * handler can read the chosen device from the row view.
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
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.helper.UIHelper;

import java.util.ArrayList;

public class PhoneListAdapter extends BaseAdapter {
	
	// 资源文件加载
	private LayoutInflater flater;

	// 上下文
	private Context mContext;

	private ArrayList<PhoneInfo> mData = new ArrayList<PhoneInfo>();

	public PhoneListAdapter(Context context, ArrayList<PhoneInfo> data) {
		flater = LayoutInflater.from(context);
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are not called for it.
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
		// For a recycled row this fresh holder is replaced by the one stored in the row's tag.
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

		// Row height 94 and an icon of 44 by 44 units are applied on every bind, so new and
		// recycled rows get the same size.
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		para.height = UIHelper.computerBigScaleForHeight(mContext, 94);
		holder.headerImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 44);
		holder.headerImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 44);

		PhoneInfo phone = mData.get(position);

		holder.title.setText(phone.name);
		// The PhoneInfo stored here is how a click handler finds the chosen device.
		holder.title.setTag(phone);

		holder.headerImage.setImageResource(R.drawable.device_flag_image);

		return convertView;
	}

	private class ItemView {
		private ImageView headerImage;
		private TextView title;
		private RelativeLayout itemLayout;
	}
}

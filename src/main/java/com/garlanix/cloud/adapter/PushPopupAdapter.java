/*
 * Supplies the rows of a popup menu list. The constructor picks four localized labels according to
 * a menu flag. getView inflates a row, scales its height and icon, and pairs the label at a
 * position with the icon array for that flag. Row order in mData and in the icon arrays must
 * match, because position indexes both. The firmware-update row shows a tip image only while the
 * stored "update_fw" value equals "1", so the badge follows that setting each time the rows are
 * redrawn.
 */
package com.garlanix.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.AppRes;
import com.garlanix.cloud.helper.UIHelper;

import java.util.ArrayList;

public class PushPopupAdapter extends BaseAdapter {
	private LayoutInflater flater;
	private Context mContext;
	private ArrayList<String> mData;
	/**
	 * Icons for flag 0 rows, indexed by the same position as mData; all four entries are the same
	 * drawable.
	 */
	private int[] mMenuIcons = {
			R.drawable.flag_image,
			R.drawable.flag_image,
			R.drawable.flag_image,
			R.drawable.flag_image
		};
	
	/**
	 * Icons for flag 4 rows, in the order the labels are added for that flag: password, wifi name,
	 * clear cache, firmware update.
	 */
	private int[] mMainMoreMenuIcon = {
			R.drawable.main_more_menu_password,
			R.drawable.main_more_menu_wifi,
			R.drawable.main_more_menu_clear_cache,
			R.drawable.main_more_menu_wifi_update
			
		};
	
	/**
	 * Selects both the labels built in the constructor and the icon array and text colour used in
	 * getView.
	 */
	private int mMenuFlag = 0;

	// flag 0: contact menu, flag 4: main "more" menu
	public PushPopupAdapter(Context context, int flag) {
		flater = LayoutInflater.from(context);
		mContext = context;
		mMenuFlag = flag;
		mData = new ArrayList<String>();
		// Any flag other than 0 or 4 adds no labels, so getCount returns 0 and no row is drawn.
		if(flag == 0){
			mData.add(context.getResources().getString(R.string.delete));
			mData.add(context.getResources().getString(R.string.modify));
			mData.add(context.getResources().getString(R.string.dail));
			mData.add(context.getResources().getString(R.string.send_sms));
		}else if(flag == 4){
			mData.add(context.getResources().getString(R.string.main_more_menu_set_wifi_password));
			mData.add(context.getResources().getString(R.string.main_more_menu_set_wifi_name));
			mData.add(AppRes.getString(R.string.main_more_menu_clear_cache));
			mData.add(AppRes.getString(R.string.check_need_udpate_fw));
		}
	}

	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rows are recycled: a new row stores its child views in a holder tag and a reused row reads
	 * them back. Every row property is then set again, since a reused view keeps the previous
	 * row's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView holder = new  ItemView();
		if (convertView == null) {
			convertView = flater.inflate(R.layout.push_menu_list_item, null);
			holder.headerImage = (ImageView) convertView.findViewById(R.id.menu_image);
			holder.title = (TextView) convertView.findViewById(R.id.menu_title);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.menu_item);
			holder.flagImage = (ImageView) convertView.findViewById(R.id.update_image_tip);
			convertView.setTag(holder);
		} else {
			holder = (ItemView) convertView.getTag();
		}
		
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		// The row height of 94 and the icon side of 44 are both passed through UIHelper's
		// height-based scaling.
		para.height = UIHelper.computerBigScaleForHeight(mContext, 94);
		holder.headerImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 44);
		holder.headerImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 44);
		String menuTitle = mData.get(position);
		holder.title.setText(menuTitle);
		// The label is also stored as the title's tag, so code holding that view can read which
		// item it shows.
		holder.title.setTag(menuTitle);
		
		int imageRes = 0;
		// Flag 4 rows set black text; flag 0 rows keep the layout's colour.
		if(mMenuFlag == 4){
			holder.title.setTextColor(mContext.getResources().getColor(R.color.black));
			imageRes = mMainMoreMenuIcon[position];
		}else if(mMenuFlag == 0){
			imageRes = mMenuIcons[position];
		}
		
		holder.headerImage.setImageResource(imageRes);
		
		// The firmware-update row is found by comparing its label text, not by its position.
		if(menuTitle.equals(AppRes.getString(R.string.check_need_udpate_fw))){
			if(AppConfig.getUpdateInfo(mContext, "update_fw").equals("1")){
				AppContext.writeLog("dev_trace", "检测固件更新标记" + menuTitle);
				holder.flagImage.setVisibility(View.VISIBLE);
			}else{
				holder.flagImage.setVisibility(View.GONE);
			}
		}else{
			// Hidden in every other case, so a recycled row that showed the tip does not keep it.
			holder.flagImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ItemView{
		private ImageView headerImage;
		private TextView title;
		private ImageView flagImage;
		private RelativeLayout itemLayout;
	}
	
}

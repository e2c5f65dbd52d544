/*
 * Renders one list of backup records (PhoneInfo) as a timeline in which each row shows the day,
 * the month, the per-type counts, the device name and the time. Each row compares its date with
 * the entry just before it, so grouping relies on records of the same day being adjacent. A date
 * header appears only at the first entry of a day, and a month divider appears where the month
 * changes. In selection mode, set through setSelectOpen and setAllSelect, a check box takes the
 * header's place. HistoryListAdapter pushes these flags and the list in before each
 * notifyDataSetChanged.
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
import com.garlanix.cloud.observer.InputDialogObserver;
import com.garlanix.cloud.widget.PushPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("DefaultLocale")
public class HistoryDayListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Replaced by the caller's list in the constructor and in setPhoneList, without a copy;
	 * remove() edits that list in place.
	 */
	private ArrayList<PhoneInfo> mData = new ArrayList<PhoneInfo>();

	private View mParentView;

	// 输入框回调接口
	private InputDialogObserver mObserver;

	// 弹出菜单
	private PushPopupMenu mPushPopupMenu;

	/**
	 * mSelectOpen swaps the date header for a check box, and mAllSelect shows every box as
	 * selected whatever each record's own check flag is.
	 */
	private boolean mSelectOpen = false;
	private boolean mAllSelect = false;

	public HistoryDayListAdapter(Context context, ArrayList<PhoneInfo> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	// 设置弹出框回调
	public void setObserver(InputDialogObserver observer) {
		mObserver = observer;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(int position) {
		mData.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.day_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.day = (TextView) convertView.findViewById(R.id.history_item_day);
			viewHolder.month = (TextView) convertView.findViewById(R.id.history_item_month);
			viewHolder.contact = (TextView) convertView.findViewById(R.id.history_item_recode_contacts_info);
			viewHolder.sms = (TextView) convertView.findViewById(R.id.history_item_recode_sms_info);
			viewHolder.photo = (TextView) convertView.findViewById(R.id.history_item_recode_photo_info);
			viewHolder.video = (TextView) convertView.findViewById(R.id.history_item_recode_video_info);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.history_item_recode_device_name);
			viewHolder.lastTime = (TextView) convertView.findViewById(R.id.history_item_recode_lasttime);
			viewHolder.flagImage = (ImageView) convertView.findViewById(R.id.history_item_recode_flag_image);
			viewHolder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.history_item_recode_header);
			viewHolder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.history_item_recode_info);
			viewHolder.splitImage = (ImageView) convertView.findViewById(R.id.history_item_month_split);
			viewHolder.headerFlagLayout = (RelativeLayout) convertView.findViewById(R.id.history_item_recode_header_flag);
			viewHolder.headerFlagImage = (ImageView) convertView.findViewById(R.id.history_item_recode_header_flag_image);

			mParentView = convertView;

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PhoneInfo mContent = (PhoneInfo) mData.get(position);

		// Uses the default time zone. Calendar months are 0-based, so a March date gives MONTH 2
		// and is shown as 3.
		Calendar c = Calendar.getInstance();
		c.setTime(mContent.dateTime);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Sizes are set on every bind from units 108, 35 and 31 scaled by
		// UIHelper.computerBigScaleForHeight, so new and recycled rows match.
		viewHolder.headerLayout.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 108);
		viewHolder.headerFlagLayout.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 108);
		viewHolder.headerFlagImage.getLayoutParams().height = viewHolder.headerFlagImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 35);
		viewHolder.flagImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 31);
		viewHolder.flagImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 31);

		// The int is turned into a String first, because TextView.setText(int) would treat the
		// number as a resource id.
		viewHolder.day.setText(day + "");
		viewHolder.month.setText(month + mContext.getResources().getString(R.string.month));

		//如果非第一条数据,进行数据对比
		if (position > 0) {
			// Same year, month and day as the previous entry hides the header with INVISIBLE,
			// which keeps its width so the info column stays aligned. For example, two records on
			// 5 June show the date header only on the first one.
			PhoneInfo mTempContent = (PhoneInfo) mData.get(position - 1);

			Calendar cTemp = Calendar.getInstance();
			cTemp.setTime(mTempContent.dateTime);
			int yearTemp = cTemp.get(Calendar.YEAR);
			int monthTemp = cTemp.get(Calendar.MONTH) + 1;
			int dayTemp = cTemp.get(Calendar.DAY_OF_MONTH);

			if (yearTemp == year && monthTemp == month && dayTemp == day) {
				viewHolder.headerLayout.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.headerLayout.setVisibility(View.VISIBLE);
			}

			// A divider appears above each entry whose month differs from the previous entry's
			// month; the year takes no part in this check.
			if (monthTemp == month) {
				viewHolder.splitImage.setVisibility(View.GONE);
			} else {
				viewHolder.splitImage.setVisibility(View.VISIBLE);
			}
		} else {
			// 显示顶部日期
			viewHolder.headerLayout.setVisibility(View.VISIBLE);
			// The first row always shows its date and never has a divider above it.
			viewHolder.splitImage.setVisibility(View.GONE);
		}

		// contacts, sms, photo and video must be non-null; each line shows the count and then the
		// localized label, for example "12" followed by the contacts string.
		String info = mContent.contacts.number + " " + mContext.getResources().getText(R.string.contacts);
		viewHolder.contact.setText(info);

		info = mContent.sms.number + " " + mContext.getResources().getText(R.string.sms);
		viewHolder.sms.setText(info);

		info = mContent.photo.number + " " + mContext.getResources().getText(R.string.photo);
		viewHolder.photo.setText(info);

		info = mContent.video.number + " " + mContext.getResources().getText(R.string.video);
		viewHolder.video.setText(info);

		viewHolder.deviceName.setText(mContent.name);

		String minStr = "";

		// Minutes are padded to two digits by hand, so 9:05 is not shown as 9:5; hours are not
		// padded.
		if (c.get(Calendar.MINUTE) < 10) {
			minStr = "0" + c.get(Calendar.MINUTE);
		} else {
			minStr += c.get(Calendar.MINUTE);
		}

		viewHolder.lastTime.setText(c.get(Calendar.HOUR_OF_DAY) + ":" + minStr);

		// HistoryListAdapter's click listener reads the PhoneInfo back from this tag on the
		// clicked row.
		viewHolder.infoLayout.setTag(mContent);

		// 设置选择框样式
		if (mSelectOpen) {
			// This overrides the header visibility chosen above, so in selection mode every row
			// shows a box and no date header.
			viewHolder.headerFlagLayout.setVisibility(View.VISIBLE);
			viewHolder.headerLayout.setVisibility(View.GONE);

			if (mAllSelect) {
				viewHolder.headerFlagImage.setBackgroundResource(R.drawable.record_opt_selected);
			} else {
				// Without select-all, the box follows the record's own check flag; both cases set
				// a drawable, so recycled rows carry no stale state.
				if (mContent.check) {
					viewHolder.headerFlagImage.setBackgroundResource(R.drawable.record_opt_selected);
				}

				if (!mContent.check) {
					viewHolder.headerFlagImage.setBackgroundResource(R.drawable.record_opt_normal);
				}
			}
		} else {
			// Resetting to the normal drawable leaves no selected mark on a recycled row once
			// selection mode is off.
			viewHolder.headerFlagLayout.setVisibility(View.GONE);
			viewHolder.headerFlagImage.setBackgroundResource(R.drawable.record_opt_normal);
		}

		return convertView;
	}

	public void setSelectOpen(boolean selectOpen) {
		mSelectOpen = selectOpen;
	}

	public void setAllSelect(Boolean allSelect) {
		mAllSelect = allSelect;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged, as HistoryListAdapter
	 * does right after.
	 */
	public void setPhoneList(ArrayList<PhoneInfo> phoenList) {
		mData = phoenList;
	}

	private static class ViewHolder {
		TextView day;
		TextView month;
		TextView contact;
		TextView sms;
		TextView photo;
		TextView video;
		TextView deviceName;
		TextView lastTime;
		ImageView flagImage;
		RelativeLayout headerLayout;
		RelativeLayout infoLayout;
		RelativeLayout headerFlagLayout;
		ImageView splitImage;
		ImageView headerFlagImage;
	}

}

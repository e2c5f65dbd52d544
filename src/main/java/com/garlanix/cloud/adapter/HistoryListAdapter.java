/*
 * Groups backup records by year: each row holds a year label and a nested PullToRefreshListView
 * backed by a HistoryDayListAdapter over that year's PhoneInfo list. This adapter owns the
 * selection state, which is the selection mode, the select-all flag and a running count, and
 * copies the mode flags into each nested adapter on every bind. A click on a nested row either
 * opens the record or toggles its check flag. The click then reports the select-all flag and the
 * count to the Handler given at construction.
 */
package com.garlanix.cloud.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.YearInfo;
import com.garlanix.cloud.helper.PhoneHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.InputDialogObserver;
import com.garlanix.cloud.widget.PullToRefreshListView;
import com.garlanix.cloud.widget.PushPopupMenu;

import java.util.ArrayList;

/**
 * 通话记录主页列表
 *
 */
@SuppressLint("DefaultLocale")
public class HistoryListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	// 按年份分组的数据
	private ArrayList<YearInfo> mData = new ArrayList<YearInfo>();

	// 每个item的布局
	private View mParentView;

	// 输入框回调接口
	private InputDialogObserver mObserver;

	// 弹出菜单
	private PushPopupMenu mPushPopupMenu;

	private boolean mSelectOpen = false;
	private boolean mAllSelect = false;

	private int mSelectStatus = -1;
	/**
	 * Count of checked records, changed by each click in selection mode; setSelectCount overwrites
	 * it from outside.
	 */
	private int mSelectCount = 0;

	/**
	 * Full record list set through setPhoneList; its size restarts the count when select-all is
	 * broken by unchecking one entry.
	 */
	private ArrayList<PhoneInfo> mAllPhoneList = new ArrayList<PhoneInfo>();

	/**
	 * Must be non-null, since every nested click sends a message through it.
	 */
	private Handler mHandler;

	public HistoryListAdapter(Context context, ArrayList<YearInfo> data, Handler handler) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
		mHandler = handler;
	}

	/**
	 * 设置输入编辑框回调观察者
	 *
	 * @param observer
	 */
	public void setObserver(InputDialogObserver observer) {
		mObserver = observer;
	}

	public void setYearList(ArrayList<YearInfo> list) {
		mData = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_list_item, null);
			viewHolder = new ViewHolder();

			viewHolder.year = (TextView) convertView.findViewById(R.id.history_item_year);
			viewHolder.historyList = (PullToRefreshListView) convertView.findViewById(R.id.history_item_year_list);

			mParentView = convertView;
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		YearInfo mContent = (YearInfo) mData.get(position);

		if (mContent.phoneList.size() > 0) {
			viewHolder.year.setText(mContent.year + "");
		}

		// 初始化列表
		if (viewHolder.historyList != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.historyList.getLayoutParams();
			// Left and right margins of 10 units are scaled and applied on each bind, which also
			// covers recycled rows.
			lp.leftMargin = lp.rightMargin = UIHelper.computerBigScaleForHeight(mContext, 10);

			// 设置每条数据点击事件
			viewHolder.historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The record comes from the tag HistoryDayListAdapter put on the row's info
					// layout rather than from the click position, so any offset in the nested list
					// does not change which record is used.
					PhoneInfo mContent = (PhoneInfo) view.findViewById(R.id.history_item_recode_info).getTag();

					// 没有选择操作,单击事件为查看对应的通话记录,否则只是选择
					if (!mSelectOpen) {
						if (mContent != null) {
							// 查看当前连接手机通话记录
							if (PhoneHelper.getLocalMacAddress(mContext, false).equals(mContent.mac)) {
								UIHelper.callCloudDiskInfo(mContext, mContent);
							}
							// 查看其他手机通话记录
							else {
								UIHelper.callCloudDiskInfo(mContext, mContent);
							}
						}
					} else {
						// When a checked entry is unchecked while select-all is on, select-all
						// goes off and the count becomes the total minus one, so 20 records in all
						// give 19. Otherwise the count moves by one in either direction.
						boolean check = mContent.check;
						ImageView cbImage = (ImageView) view.findViewById(R.id.history_item_recode_header_flag_image);

						// 选择当前选项
						if (check) {
							mContent.check = false;

							cbImage.setBackgroundResource(R.drawable.opt_normal);

							if (mAllSelect) {
								mAllSelect = false;

								// 计算用户当前设备所有的通话记录
								mSelectCount = mAllPhoneList.size();
								mSelectCount--;
							}
							//没有全选,只是选择单条记录
							else {
								mSelectCount--;
								mAllSelect = false;
							}
						} else {
							mContent.check = true;

							cbImage.setBackgroundResource(R.drawable.opt_selected);

							mSelectCount++;
						}
					}

					// Sent after every click in both modes. what 6400 marks the event, arg1
					// carries the count and obj carries the select-all Boolean.
					Message msg = new Message();
					msg.obj = mAllSelect;
					msg.arg1 = mSelectCount;
					msg.what = 6400;

					mHandler.sendMessage(msg);
				}
			});

			// The first bind of a row shows that year's own entries; later binds of a recycled row
			// show the entries of the year now bound.
			if (viewHolder.adapter == null) {
				viewHolder.adapter = new HistoryDayListAdapter(mContext, mContent.phoneList);
				viewHolder.adapter.setObserver(mObserver);
				// The flags are copied at bind time, so a later setSelectOpen or setAllSelect
				// reaches a nested list only when its row is bound again.
				viewHolder.adapter.setSelectOpen(mSelectOpen);
				viewHolder.adapter.setAllSelect(mAllSelect);
				viewHolder.historyList.setAdapter(viewHolder.adapter);
				viewHolder.adapter.notifyDataSetChanged();
			}
			//设置当年通话记录列表
			else {
				viewHolder.adapter.setPhoneList(mContent.phoneList);
				viewHolder.adapter.setObserver(mObserver);
				viewHolder.adapter.setSelectOpen(mSelectOpen);
				viewHolder.adapter.setAllSelect(mAllSelect);
				viewHolder.adapter.notifyDataSetChanged();
			}

			// Called last, once the nested list has its adapter and this year's data.
			UIHelper.setListViewHeightBasedOnChildren(viewHolder.historyList);
		}

		return convertView;
	}

	/**
	 * Also changes what a nested click does right away, because the listener reads this field when
	 * the click happens.
	 */
	public void setSelectOpen(boolean selectOpen) {
		mSelectOpen = selectOpen;
	}

	public void setSelectCount(int selectCount) {
		mSelectCount = selectCount;
	}

	public void setAllSelect(Boolean allSelect) {
		mAllSelect = allSelect;
	}

	/**
	 * Sets only the all-records list used for counting; the per-year data comes from setYearList.
	 */
	public void setPhoneList(ArrayList<PhoneInfo> phoenList) {
		mAllPhoneList = phoenList;
	}

	private static class ViewHolder {
		TextView year;
		PullToRefreshListView historyList;
		HistoryDayListAdapter adapter;
	}

}

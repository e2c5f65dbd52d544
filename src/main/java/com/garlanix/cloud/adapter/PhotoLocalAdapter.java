/*
 * Binds a pinned-section photo list: each row is either a date header or a grid of that date's
 * photos, and the grids are filled by a nested PhotoSubAdapter. The caller supplies the rows with
 * setTimeLineList or refresh, the flat photo list with setPhotoInfoList or refresh, and the
 * PinnedSectionListView with setListView before rows are bound. Selection state (open flag,
 * status, count, all-select flag) lives in this adapter and on each PhotoInfo.check. The header
 * button, the select-all bar and grid taps change that state and report it through the Handler
 * with message codes 4098, 6400 and 6473.
 */
package com.garlanix.cloud.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.TimeLineInfo;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.widget.OptimizeGridView;
import com.garlanix.cloud.widget.PinnedSectionListView;

import java.util.ArrayList;

public class PhotoLocalAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private ArrayList<TimeLineInfo> list;
	/**
	 * Flat list of every photo, used for the select-all total and for check lookups; it stays null
	 * until setPhotoInfoList or refresh runs, so one of them must precede binding a row in select
	 * mode.
	 */
	private ArrayList<PhotoInfo> mPhotoInfoList;
	private Context mContext;
	private Handler handler;

	private boolean mSelectOpen = false;
	/**
	 * 0 after leaving select mode, 1 while selecting without all-select, 2 after select-all
	 * checked everything.
	 */
	private int mSelectStatus = 0;
	/**
	 * Count of checked photos; changed in place by the click listeners and compared against
	 * mPhotoInfoList.size() to decide the all-select image.
	 */
	private int mSelectCount;

	public boolean mAllSelect = false;

	public int itemPosition = 0;

	private PinnedSectionListView mSelectionListView;
	/**
	 * Adapter position of the row whose edit button is currently shown, so hideOptButton can hide
	 * it when another row becomes the pinned one.
	 */
	private int mLastPosition = 0;

	/**
	 * Passed on to the opt-mode observer: 1 and 0 send different arguments, and any other value
	 * skips the observer call.
	 */
	private int from = -1;

	/**
	 * Grid adapter of whichever row was bound most recently, not of a particular section.
	 */
	private PhotoSubAdapter subAdapter = null;

	private PhoneInfo mPhoneInfo;

	public PhotoLocalAdapter(Context context, ArrayList<TimeLineInfo> list, Handler handler, PhoneInfo pPhoneInfo,
			int pfrom) {
		setTimeLineList(list);
		mContext = context;
		this.handler = handler;
		mPhoneInfo = pPhoneInfo;
		from = pfrom;
	}

	public ArrayList<TimeLineInfo> getList() {
		return list;
	}

	public ArrayList<PhotoInfo> getPhotoInfoList() {
		return mPhotoInfoList;
	}

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of throwing.
	 */
	public void setTimeLineList(ArrayList<TimeLineInfo> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<TimeLineInfo>();
		}
	}

	public void setPhotoInfoList(ArrayList<PhotoInfo> mList) {
		if (mList != null) {
			mPhotoInfoList = mList;
		} else {
			mPhotoInfoList = new ArrayList<PhotoInfo>();
		}
	}

	public void setAllSelect(Boolean pAllSelec) {
		this.mAllSelect = pAllSelec;
	}

	public void setSelectCount(int pCount) {
		mSelectCount = pCount;
	}

	public void setSelectStatus(int pStatus) {
		mSelectStatus = pStatus;
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public TimeLineInfo getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Turning selection off also resets the status to 0; turning it on leaves the status as it
	 * was.
	 */
	public void setSelectMode(boolean flag) {
		mSelectOpen = flag;
		if (!flag) {
			mSelectStatus = 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGrop) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item, null);

			holder.time = (TextView) convertView.findViewById(R.id.photo_list_item_time);
			holder.opt = (Button) convertView.findViewById(R.id.photo_list_item_opt_button);
			holder.imageSelect = (ImageView) convertView.findViewById(R.id.photo_list_item_time_select_all_image);
			holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.photo_list_item_time_layout);

			holder.timeLayoutSelect = (RelativeLayout) convertView
					.findViewById(R.id.photo_list_item_time_layout_sub1);
			holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.photo_list_item_time_layout_sub2);
			holder.gridView = (OptimizeGridView) convertView.findViewById(R.id.photo_list_item_list);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获取显示数据
		TimeLineInfo bean = getItem(position);
		// Row 0 always shows the edit button, and it takes over the button from the previously
		// tracked row.
		if (position == 0) {
			hideOptButton(mLastPosition);
			mLastPosition = 0;
			holder.opt.setVisibility(View.VISIBLE);
			if (mSelectOpen) {
				holder.timeLayoutSelect.setVisibility(View.VISIBLE);
				if (mSelectStatus == 1) {
					holder.opt.setText(R.string.select_cancel);
					holder.imageSelect.setBackgroundResource(R.drawable.opt_normal);
					mAllSelect = false;
				} else {
					holder.opt.setText(R.string.cancel);
					holder.imageSelect.setBackgroundResource(R.drawable.opt_selected);
					mAllSelect = true;
					// With 10 photos and mSelectCount 7, the bar falls back to the unselected
					// image and mAllSelect becomes false, even though status is not 1.
					if (mSelectCount < mPhotoInfoList.size()) {
						holder.imageSelect.setBackgroundResource(R.drawable.opt_normal);
						mAllSelect = false;
					}
				}
			} else {
				holder.opt.setText(R.string.opt_edit);
				holder.timeLayoutSelect.setVisibility(View.GONE);
			}
		} else {
			// Relies on mSelectionListView from setListView; hideOptButton needs it as well, so
			// even row 0 fails to bind before setListView is called.
			int firstVisible = mSelectionListView.getFirstVisiblePosition();
			int firstVisibleSection = mSelectionListView.findCurrentSectionPosition(firstVisible);

			if (position == firstVisibleSection) {
				// A recycled view may still hold GONE from an earlier row, so the button is shown
				// again whenever this row is bound as the pinned section.
				if (position != mLastPosition) {
					hideOptButton(mLastPosition);
				}
				holder.opt.setVisibility(View.VISIBLE);
				holder.timeLayoutSelect.setVisibility(View.VISIBLE);

				mLastPosition = position;

				if (mSelectOpen) {
					holder.timeLayoutSelect.setVisibility(View.VISIBLE);
					if (mSelectStatus == 1) {
						holder.opt.setText(R.string.select_cancel);
						holder.imageSelect.setBackgroundResource(R.drawable.opt_normal);
						mAllSelect = false;
					} else {
						holder.opt.setText(R.string.cancel);
						holder.imageSelect.setBackgroundResource(R.drawable.opt_selected);
						mAllSelect = true;
						if (mSelectCount < mPhotoInfoList.size()) {
							holder.imageSelect.setBackgroundResource(R.drawable.opt_normal);
							mAllSelect = false;
						}
					}
				} else {
					holder.opt.setText(R.string.opt_edit);
					holder.timeLayoutSelect.setVisibility(View.GONE);
				}
			} else {
				holder.opt.setVisibility(View.GONE);
				holder.timeLayoutSelect.setVisibility(View.GONE);
			}

			// When selection is off, every row other than row 0 ends up with the edit label and a
			// hidden select-all bar, whichever branch ran above.
			if (!mSelectOpen) {
				holder.opt.setText(R.string.opt_edit);
				holder.timeLayoutSelect.setVisibility(View.GONE);
			}
		}

		// Sizes are set on every bind, so recycled views get the same scaled heights and margins
		// as fresh ones.
		holder.titleLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 100);
		// 初始化所有的布局大小
		holder.timeLayoutSelect.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 40);

		holder.timeLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 40);

		RelativeLayout.LayoutParams layoutlp = (RelativeLayout.LayoutParams) holder.timeLayoutSelect.getLayoutParams();
		layoutlp.topMargin = UIHelper.computerBigScaleForHeight(mContext, 10);

		RelativeLayout.LayoutParams layoutlp1 = (RelativeLayout.LayoutParams) holder.timeLayout.getLayoutParams();
		layoutlp1.bottomMargin = UIHelper.computerBigScaleForHeight(mContext, 10);

		holder.opt.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 120);
		holder.opt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 70);

		// 初始化所有的布局显示
		holder.time.setText(bean.date);

		// 判断是否显示头
		if (bean.type == 1) {
			// Type 1 rows show only the date header; every other type shows only the photo grid.
			holder.gridView.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.VISIBLE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			holder.titleLayout.setVisibility(View.GONE);
		}

		// Each row's object must be an ArrayList of PhotoInfo; the same list instance goes to the
		// grid adapter, so check flags set there are shared with this adapter.
		final ArrayList<PhotoInfo> photo2 = (ArrayList<PhotoInfo>) bean.object;

		// 列表时间选择
		holder.opt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the adapter position set at the end of getView; findViewById on
				// the button returns the button itself.
				int position = (Integer) v.findViewById(R.id.photo_list_item_opt_button).getTag();

				Message msg = Message.obtain();
				String title = ((Button) v).getText().toString();

				mAllSelect = false;
				// The action is chosen by the button's current label: the edit label opens
				// selection at status 1, the select-cancel label closes it, and the cancel label
				// changes only mAllSelect.
				if (title.equals(mContext.getString(R.string.opt_edit))) {
					mSelectOpen = true;
					mSelectStatus = 1;

					if (AppContext.mCloudFileOptObserver != null) {
						if (from == 1) {
							AppContext.mCloudFileOptObserver.onCloudOptMode(1, 1, 1);

						} else if (from == 0) {
							AppContext.mCloudFileOptObserver.onCloudOptMode(1, 0, 1);
						}

					}
					Const.isOptModePhotos = true;
				} else if (title.equals(mContext.getString(R.string.select_cancel))) {
					mSelectStatus = 1;
					mSelectOpen = false;
				}
				// The message carries the state after the click: obj is the open flag, arg1 the
				// count and arg2 the status.
				msg.what = 4098;
				msg.obj = mSelectOpen;
				msg.arg1 = mSelectCount;
				msg.arg2 = mSelectStatus;

				handler.sendMessage(msg);
			}
		});

		// 全选按钮操作
		holder.timeLayoutSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				if (mSelectOpen) {
					// Select-all toggles the counter for the whole photo list and the check flag
					// of every section's photos.
					mAllSelect = !mAllSelect;
					// With 12 photos, checking all sets the count to 12 and status 2, and
					// unchecking sets the count to 0 and status 1.
					if (mAllSelect) {
						mSelectStatus = 2;
						mSelectCount = mPhotoInfoList.size();
					} else {
						mSelectCount = 0;
						mSelectStatus = 1;
					}

					setAllSelect(mAllSelect);
					setSelectCount(mSelectCount);

					// The check flag is written on every photo of every section, so grids show the
					// new state once they are rebound.
					for (int i = 0; i < list.size(); i++) {
						ArrayList<PhotoInfo> sectionList = (ArrayList<PhotoInfo>) list.get(i).object;
						for (int j = 0; j < sectionList.size(); j++) {
							sectionList.get(j).check = mAllSelect;
						}
					}

					msg.what = 4098;
					msg.obj = mSelectOpen;
					msg.arg1 = mSelectCount;
					msg.arg2 = mSelectStatus;
					handler.sendMessage(msg);
				}
			}
		});

		// 子标签点击事件
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				PhotoInfo photo = (PhotoInfo) itemView.findViewById(R.id.photo_image).getTag();

				ArrayList<String> mListStr = new ArrayList<String>();
				mListStr = new ArrayList<String>();
				// Builds the URLs of all sections in display order, skipping null or empty ones,
				// so the viewer gets one sequence across dates.
				for (int i = 0; i < list.size(); i++) {
					ArrayList<PhotoInfo> objectList = (ArrayList<PhotoInfo>) list.get(i).object;
					if (objectList.size() > 0) {
						for (int j = 0; j < objectList.size(); j++) {
							if (objectList.get(j).url != null && !objectList.get(j).url.equals("")) {
								mListStr.add(objectList.get(j).url);
							}
						}
					}
				}

				// The grid position is replaced by the index of the last matching URL; if no URL
				// matches, the grid position is sent unchanged.
				for (int i = 0; i < mListStr.size(); i++) {
					if (mListStr.get(i).equals(photo.url)) {
						position = i;
					}
				}

				if (!mSelectOpen) {
					Message msgDisPhoto = new Message();
					msgDisPhoto.what = 6473;
					msgDisPhoto.obj = mListStr;
					msgDisPhoto.arg1 = position;
					// The file name test is case sensitive, so only a lowercase .gif suffix sets
					// arg2 to 806.
					if (photo.fileName.endsWith(".gif")) {
						// 发送动消息
						msgDisPhoto.arg2 = 806;
					}

					handler.sendMessage(msgDisPhoto);
				} else {
					boolean mCheck = photo.check;
					ImageView check = (ImageView) itemView.findViewById(R.id.photo_opt_image);
					if (mCheck) {
						photo.check = false;
						check.setVisibility(View.GONE);

						// If all 12 photos were selected, unchecking one sets the count to 12 and
						// then to 11 and clears mAllSelect.
						if (mAllSelect) {
							mSelectCount = mPhotoInfoList.size();
							mSelectCount--;
							mAllSelect = false;
						} else {
							mSelectCount--;
						}
						// The position here is the flat URL index, not a grid index, so the photo
						// is looked up in mPhotoInfoList by itself.
						mPhotoInfoList.get(mPhotoInfoList.indexOf(photo)).check = false;
					} else {
						photo.check = true;
						check.setVisibility(View.VISIBLE);
						mSelectCount++;

						Log.e("photo_debug", "mPhotoInfoList.size = " + mPhotoInfoList.size());
						// indexOf must find the photo in mPhotoInfoList by equals, because a
						// result of -1 makes get throw.
						mPhotoInfoList.get(mPhotoInfoList.indexOf(photo)).check = true;
					}

					Message msg2 = new Message();
					msg2.arg1 = mSelectCount;
					msg2.obj = mPhotoInfoList;
					msg2.what = 6400;
					handler.sendMessage(msg2);
				}
			}
		});

		// Each recycled holder keeps its grid adapter, and later binds only swap in the row's
		// photos and the select flag.
		if (holder.gridViewAdapter == null) {
			holder.gridViewAdapter = new PhotoSubAdapter(mContext, photo2, mSelectOpen, mPhoneInfo);
			holder.gridViewAdapter.notifyDataSetChanged();
			holder.gridView.setAdapter(holder.gridViewAdapter);

		} else {
			holder.gridViewAdapter.setLocalList(photo2);
			holder.gridViewAdapter.setSelectOpen(mSelectOpen);
			holder.gridViewAdapter.notifyDataSetChanged();
		}

		// Calling this on every bind means getSubAdapter returns the grid of the last row bound.
		setSubAdapter(holder.gridViewAdapter);

		// Set last so the button's click listener reads this row's position.
		holder.opt.setTag(Integer.valueOf(position));
		return convertView;
	}

	public void setSubAdapter(PhotoSubAdapter pAdapter) {
		subAdapter = pAdapter;
	}

	public PhotoSubAdapter getSubAdapter() {
		return subAdapter;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns bean.type, so every row type must be 0 or 1 to fit within this
		// count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	public class ViewHolder {
		ImageView image;
		RelativeLayout mImageLayout;
		TextView time;
		Button opt;
		ImageView imageSelect;
		RelativeLayout timeLayoutSelect;
		RelativeLayout timeLayout;
		RelativeLayout titleLayout;
		OptimizeGridView gridView;
		PhotoSubAdapter gridViewAdapter;
	}

	public void refresh(ArrayList<TimeLineInfo> arr, ArrayList<PhotoInfo> mPhotoList) {
		setTimeLineList(arr);
		setPhotoInfoList(mPhotoList);
		notifyDataSetChanged();
	}

	public void setListView(PinnedSectionListView mListView) {
		if (mListView != null) {
			mSelectionListView = mListView;
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows (type 1) stay pinned at the top while scrolling.
		return viewType == 1;
	}

	public void hideOptButton(int position) {
		// Turns an adapter position into a child index: with first visible position 5, position 7
		// becomes child 2; rows above the screen give a negative index and are skipped, and rows
		// past the last child return null.
		int visiblePos = mSelectionListView.getFirstVisiblePosition();
		int lastVisiblePos = position - visiblePos;
		if (lastVisiblePos >= 0) {
			View view = mSelectionListView.getChildAt(lastVisiblePos);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					holder.opt.setVisibility(View.GONE);
					holder.timeLayoutSelect.setVisibility(View.GONE);
				}
			}
		}
	}
}

/*
 * Feeds a PinnedSectionListView with TimeLineInfo rows of two kinds that share one layout: type 1
 * rows are pinned headers with the date and an option button, and other rows show the entry's
 * photos in an OptimizeGridView through a PhotoSubAdapter. The adapter holds the selection mode,
 * the select-all flag and the selected count. It changes them from button clicks and grid taps and
 * reports them to the Handler given at construction. setListView must be called before rows past
 * position 0 bind. refresh swaps both data lists and redraws.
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

import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.TimeLineInfo;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.widget.OptimizeGridView;
import com.garlanix.cloud.widget.PinnedSectionListView;

import java.util.ArrayList;

public class PhotoCloudAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
{
	private Context mContext;
	/**
	 * Flat list of all photos, set through setPhotoInfoList or refresh. Its size becomes the
	 * selected count on select-all, so it must be set before the option button is used.
	 */
	private ArrayList<PhotoInfo> mPhotoInfoList;
	private ArrayList<TimeLineInfo> list;
	private boolean mSelectOpen = false;
	public boolean mAllSelect = false;
	private Handler handler;
	private int mSelectCount;
	private PinnedSectionListView mSelectionListView;
	public int itemPosition = 0;

	/**
	 * Position of the header whose option button was last shown, so that button can be hidden when
	 * another header takes over the pinned spot.
	 */
	private int mLastPosition = 0;

	public static class ViewHolder
	{
		TextView time;
		Button opt;
		RelativeLayout titleLayout;
		PhotoSubAdapter gridViewAdapter;
		OptimizeGridView gridView;
		ImageView image;
		RelativeLayout mImageLayout;
	}

	public PhotoCloudAdapter(final Context context, ArrayList<TimeLineInfo> mList, Handler handler)
	{
		setTimeLineList(mList);
		mContext = context;
		this.handler = handler;
	}

	public ArrayList<TimeLineInfo> getList()
	{
		return list;
	}

	public ArrayList<PhotoInfo> getPhotoInfoList()
	{
		return mPhotoInfoList;
	}

	public void setTimeLineList(ArrayList<TimeLineInfo> mList)
	{
		if (mList != null)
		{
			this.list = mList;
		}
		else
		{
			this.list = new ArrayList<TimeLineInfo>();
		}
	}

	public void setPhotoInfoList(ArrayList<PhotoInfo> mList)
	{
		if (mList != null)
		{
			mPhotoInfoList = mList;
		}
		else
		{
			mPhotoInfoList = new ArrayList<PhotoInfo>();
		}
	}

	public void setAllSelect(Boolean mAllSelect)
	{
		this.mAllSelect = mAllSelect;
	}

	public void setSelectCount(int count)
	{
		mSelectCount = count;
	}

	@Override
	public int getCount()
	{
		return getList().size();
	}

	@Override
	public TimeLineInfo getItem(int position)
	{
		return getList().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setSelectMode(boolean flag)
	{
		mSelectOpen = flag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGrop)
	{
		final ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.photo_list_item_time);
			holder.opt = (Button) convertView.findViewById(R.id.photo_list_item_opt_button);
			holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.photo_list_item_time_layout);
			holder.gridView = (OptimizeGridView) convertView.findViewById(R.id.photo_list_item_list);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final TimeLineInfo bean = getItem(position);

		if (position == 0)
		{
			mLastPosition = 0;
			holder.opt.setVisibility(View.VISIBLE);

			if (mSelectOpen)
			{
				holder.opt.setText(R.string.select_unit);
			}
			else
			{
				holder.opt.setText(R.string.opt_edit);
			}
		}
		else
		{

			// Only the header of the section holding the first visible row shows the button. For
			// example, with row 7 first visible and its section starting at 5, row 5 shows the
			// button and the one last shown at mLastPosition is hidden through hideOptButton.
			int firstVisibleItem = mSelectionListView.getFirstVisiblePosition();

			int newSectionPosition = mSelectionListView.findCurrentSectionPosition(firstVisibleItem);

			if (position == newSectionPosition)
			{
				// When the same section binds again it is not shown a second time here, and
				// its button is left as it is.
				if (position != mLastPosition)
				{
					holder.opt.setVisibility(View.VISIBLE);
					hideOptButton(mLastPosition);
				}

				mLastPosition = position;
			}
			else
			{
				holder.opt.setVisibility(View.GONE);
			}

			// In select mode the label is not reset here, so it keeps whatever text the recycled
			// button last had.
			if (!mSelectOpen)
			{
				holder.opt.setText(R.string.opt_edit);
			}
		}

		holder.titleLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 100);
		holder.opt.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 120);
		holder.opt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 70);

		holder.time.setText(bean.date);

		// Type 1 shows only the title bar and other types show only the grid. getItemViewType
		// returns this type directly, so it must be 0 or 1 to fit the two view types.
		if (bean.type == 1)
		{
			holder.gridView.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.gridView.setVisibility(View.VISIBLE);
			holder.titleLayout.setVisibility(View.GONE);
		}

		final ArrayList<PhotoInfo> photoList = (ArrayList<PhotoInfo>) bean.object;

		holder.opt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int bt = (Integer) v.findViewById(R.id.photo_list_item_opt_button).getTag();
				Message msg = Message.obtain();

				// The button's label chooses the action. Any label other than the edit text
				// toggles select-all, sets the count to the full photo list size or to zero, and
				// writes the flag into every photo of every entry. The edit label turns on select
				// mode and relabels the button. Both paths send mode and count in message 4098 and
				// then redraw.
				if (!((TextView) v.findViewById(R.id.photo_list_item_opt_button)).getText().toString().equals(mContext.getString(R.string.opt_edit)))
				{
					mAllSelect = !mAllSelect;

					if (mAllSelect)
					{
						mSelectCount = mPhotoInfoList.size();
					}
					else
					{
						mSelectCount = 0;
					}

					ArrayList<PhotoInfo> mList = new ArrayList<PhotoInfo>();

					for (int i = 0; i < list.size(); i++)
					{
						mList = (ArrayList<PhotoInfo>) list.get(i).object;

						for (int j = 0; j < mList.size(); j++)
						{
							mList.get(j).check = mAllSelect;
						}
					}

					// 更新
					setAllSelect(mAllSelect);
					setSelectCount(mSelectCount);
				}
				else
				{
					mSelectOpen = true;
					((TextView) v.findViewById(R.id.photo_list_item_opt_button)).setText(R.string.select_unit);
				}

				msg.what = 4098;
				msg.obj = mSelectOpen;
				msg.arg1 = mSelectCount;

				handler.sendMessage(msg);

				notifyDataSetChanged();
			}
		});

		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PhotoInfo mPhoto = (PhotoInfo) view.findViewById(R.id.photo_image).getTag();
				ArrayList<String> mListStr = new ArrayList<String>();
				ArrayList<PhotoInfo> objectList = new ArrayList<PhotoInfo>();

				// Flattens every entry's photo URLs in list order and keeps the last index that
				// matches the tapped photo's URL; with URLs a, b, a and photo a tapped, position
				// becomes 2.
				for (int i = 0; i < list.size(); i++)
				{
					TimeLineInfo mTime = list.get(i);
					objectList = (ArrayList<PhotoInfo>) mTime.object;

					for (int j = 0; j < objectList.size(); j++)
					{
						mListStr.add(objectList.get(j).url);
					}
				}

				for (int i = 0; i < mListStr.size(); i++)
				{
					if (mPhoto.url.equals(mListStr.get(i)))
					{
						position = i;
					}
				}

				// Outside select mode, the URL list and index are sent as message 6473. In select
				// mode, the tap flips the photo's check flag and mark, moves the count by one and
				// sends it in message 6400.
				if (!mSelectOpen)
				{
					Message msgDisPhoto = new Message();
					msgDisPhoto.what = 6473;
					msgDisPhoto.obj = mListStr;
					msgDisPhoto.arg1 = position;
					handler.sendMessage(msgDisPhoto);
				}
				else
				{
					boolean mCheck = mPhoto.check;
					ImageView check = (ImageView) view.findViewById(R.id.photo_opt_image);
					Log.e("PhotoCloudAdapter", "mCheck = " + mCheck);

					if (mCheck)
					{
						mPhoto.check = false;
						check.setVisibility(View.GONE);
						mSelectCount--;

					}
					else
					{
						mPhoto.check = true;
						check.setVisibility(View.VISIBLE);
						mSelectCount++;
					}

					Message msg = new Message();
					msg.arg1 = mSelectCount;
					msg.what = 6400;
					handler.sendMessage(msg);
				}
			}
		});

		// Each holder creates its sub adapter once; later binds only swap its list and mode, so
		// the grid keeps the same adapter across recycling.
		if (holder.gridViewAdapter == null)
		{
			holder.gridViewAdapter = new PhotoSubAdapter(mContext, photoList, mSelectOpen, null);
			holder.gridViewAdapter.notifyDataSetChanged();
			holder.gridView.setAdapter(holder.gridViewAdapter);
		}
		else
		{
			holder.gridViewAdapter.setLocalList(photoList);
			holder.gridViewAdapter.setSelectOpen(mSelectOpen);
			holder.gridViewAdapter.notifyDataSetChanged();
		}

		// The click handler reads this position back from the button.
		holder.opt.setTag(position);

		return convertView;

	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		TimeLineInfo info = getItem(position);
		return info.type;
	}

	public void refresh(ArrayList<TimeLineInfo> arr, ArrayList<PhotoInfo> mPhotoList)
	{
		setTimeLineList(arr);
		setPhotoInfoList(mPhotoList);
		this.notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored and the earlier list view is kept.
	 */
	public void setListView(PinnedSectionListView mListView)
	{
		if (mListView != null)
		{
			mSelectionListView = mListView;
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType)
	{
		return (viewType == 1);
	}

	/**
	 * Turns an adapter position into a child index by subtracting the first visible position; for
	 * index 5 with row 3 first visible, it hides the button on child 2. Rows above the visible
	 * range, or without a child or holder, are left alone.
	 */
	public void hideOptButton(int index)
	{
		int visiblePosition = mSelectionListView.getFirstVisiblePosition();
		int des = index - visiblePosition;

		if (des >= 0)
		{
			View view = mSelectionListView.getChildAt(des);
			if (view != null)
			{
				ViewHolder vh = (ViewHolder) view.getTag();
				if (vh != null)
				{
					vh.opt.setVisibility(View.GONE);
				}
			}
		}
	}
}

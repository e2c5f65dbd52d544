/*
 * Supplies list rows for a list of TimeLineInfo entries. Each row is inflated from photo_list_item
 * and shows the entry's date in its title bar. Rows are recycled through a ViewHolder kept in the
 * view's tag. Every bind reapplies the option button's visibility and the sizes of the title bar
 * and button, so a reused row never keeps values from an earlier position.
 */
package com.garlanix.cloud.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.TimeLineInfo;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.widget.OptimizeGridView;
import com.garlanix.cloud.widget.PushPopupMenu;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class PhotoAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this with the caller's own list, so removals made here are seen by
	 * the caller and the reverse. That list must not be null, because getCount reads its size.
	 */
	private ArrayList<TimeLineInfo> mData = new ArrayList<TimeLineInfo>();
	private Context mContext;
	private View mParentView;
	private PushPopupMenu mPushPopupMenu;

	private static class ViewHolder
	{
		OptimizeGridView photoListView;
		Button opt;
		TextView time;
		RelativeLayout titleLayout;
	}

	public PhotoAdapter(Context context, ArrayList<TimeLineInfo> data)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Only drops the entry; the caller has to call notifyDataSetChanged afterwards for the list to
	 * redraw.
	 */
	public void remove(int position)
	{
		mData.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group)
	{
		ViewHolder holder;

		// The holder is built once per inflated row and stored in its tag, so later binds of that
		// view skip the findViewById lookups.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.photo_list_item, null);
			holder = new ViewHolder();

			holder.photoListView = (OptimizeGridView) convertView.findViewById(R.id.photo_list_item_list);
			holder.time = (TextView) convertView.findViewById(R.id.photo_list_item_time);
			holder.opt = (Button) convertView.findViewById(R.id.photo_list_item_opt_button);
			holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.photo_list_item_time_layout);
			mParentView = convertView;
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		TimeLineInfo time = mData.get(position);

		// Only row 0 shows the option button. The else branch is needed because a recycled view
		// that was row 0 would otherwise keep its button visible.
		if (position == 0)
		{
			holder.opt.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.opt.setVisibility(View.GONE);
		}

		holder.titleLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 82);
		holder.opt.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 120);
		holder.opt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 62);

		holder.time.setText(time.date);

		return convertView;
	}
}

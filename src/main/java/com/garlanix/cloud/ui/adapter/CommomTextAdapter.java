/*
 * Renders CommomInfo rows in a RecyclerView with a check image per row. It keeps its own count of
 * checked rows instead of using the base class's selection. Row 0 uses a title-only layout, and
 * the other rows show a title, a number and an icon. Tapping a row flips the item's check flag,
 * adjusts mCheckNumber and reports the new count to CommomTextAdapterListener; the row whose title
 * equals the delete_local_data string ignores taps. setCancleCheck(true) makes every bind clear
 * its row's flag and reset the count, until it is set back to false.
 */
package com.garlanix.cloud.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.CommomInfo;

public class CommomTextAdapter extends SimpleMultiChoiceAdapter<CommomInfo, CommomTextAdapter.ViewHolder>
{
	private CommomTextAdapterListener mCommomTextAdapterListener;
	private Context mContext;
	/**
	 * Count of rows checked by taps. It starts at 0, is reset to 0 by any bind while mCancleCheck
	 * is true, and is never recomputed from the data.
	 */
	private int mCheckNumber = 0;
	private RecyclerView mRecyclerView;
	private int mMenuTiles[];
	private int mMenuIcons[];
	private int mMenuNumbers[];
	private boolean mCancleCheck = false;
	
	public CommomTextAdapter(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Base-class selection changes are ignored here; selection lives in the CommomInfo check
	 * flags.
	 */
	@Override
	public void onSelectChanged(int selectedCount, boolean isAllBtClick)
	{
		
	}
	
	public void setRecyclerView(RecyclerView recyclerView)
	{
		mRecyclerView = recyclerView;
	}
	
	public void setMenuTiles(int menuTiles[])
	{
		mMenuTiles = menuTiles;
	}
	
	public void setMenuIcons(int menuIcons[])
	{
		mMenuIcons = menuIcons;
	}
	
	public void setMenuNumbers(int menuNumbers[])
	{
		mMenuNumbers = menuNumbers;
	}
	
	/**
	 * Returns the array reference passed to setMenuNumbers, or null if none was set.
	 */
	public int[] getmMenuNumbers()
	{
		return mMenuNumbers;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_list_1, parent, false);
		ViewHolder vh = new ViewHolder(v);
		
		return vh;
	}
	
	public void setCancleCheck(boolean cancle)
	{
		mCancleCheck = cancle;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		final CommomInfo data = getData(position);
		if(data != null)
		{
			// Both layouts live in one item view, so each bind sets both visibilities to undo a
			// recycled row's state.
			if(position == 0)
			{
				holder.itemLayout1.setVisibility(View.GONE);
				holder.itemLayout0.setVisibility(View.VISIBLE);
				holder.text3.setText(data.getTitle());
			}else
			{
				holder.itemLayout1.setVisibility(View.VISIBLE);
				holder.itemLayout0.setVisibility(View.GONE);
				holder.text1.setText(data.getTitle());
				holder.text2.setText(data.getNumber());
				holder.img.setImageResource(data.getImgId());
			}
			
			// Clearing writes to the data object too, so rows stay unchecked after mCancleCheck is
			// turned back off.
			if(mCancleCheck)
			{
				data.setCheck(false);
				holder.checkBox.setImageResource(R.drawable.check_off);
				mCheckNumber = 0;
			}
			else
			{
				holder.checkBox.setImageResource(data.getCheck() ? R.drawable.check_on : R.drawable.check_off);
			}
			
			holder.itemLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The exempt row is found by comparing its title with the localized string,
					// not by its position.
					if(!data.getTitle().equals(mContext.getResources().getString(R.string.delete_local_data)))
					{
						boolean mCheck = data.getCheck();
						
						// The count and the image follow the flag. For example, with two checked
						// rows, tapping a checked one sets the count to 1 and shows check_off.
						if(mCheck)
						{
							mCheckNumber --;
							data.setCheck(false);
							holder.checkBox.setImageResource(R.drawable.check_off);
						}else
						{
							data.setCheck(true);
							mCheckNumber ++;
							holder.checkBox.setImageResource(R.drawable.check_on);
						}
						
						if(mCommomTextAdapterListener != null)
						{
							mCommomTextAdapterListener.onSelectedChanged(mCheckNumber);
						}
					}
				}
			});
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView checkBox;
		private TextView text1;
		private TextView text2;
		private TextView text3;
		private View itemLayout;
		private View itemLayout0;
		private View itemLayout1;
		private ImageView img;
		
		public ViewHolder(View itemView)
		{
			super(itemView);
			
			checkBox = (ImageView) itemView.findViewById(R.id.myCheckBox);
			text1 = (TextView) itemView.findViewById(R.id.text1);
			text2 = (TextView) itemView.findViewById(R.id.text2);
			text3 = (TextView) itemView.findViewById(R.id.text3);
			itemLayout = itemView.findViewById(R.id.itemLayout);
			itemLayout0 = itemView.findViewById(R.id.item_layout_0);
			itemLayout1 = itemView.findViewById(R.id.item_layout_1);
			img = (ImageView) itemView.findViewById(R.id.item_img);
		}
	}
	
	public interface CommomTextAdapterListener
	{
		public void onSelectedChanged(int selectedCount);
	}
	
	
	public void setCommomTextAdapterListener(CommomTextAdapterListener l)
	{
		mCommomTextAdapterListener = l;
	}

}

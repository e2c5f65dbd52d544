/*
 * Shows a list of text options, one row per CharSequence, and marks the row whose index matches
 * the StatusInfo click position with a check icon. getView hands each row to requrestConvertView,
 * which reuses a holder, and then to inflateData, which binds the text, the divider and the check
 * state. Clicking a row calls the registered ComomListCallBack with the current StatusInfo and the
 * row index. setStatusInfo swaps that StatusInfo and redraws every row.
 */
package com.garlanix.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.StatusInfo;

import java.util.List;

public class CommomAdaper extends BaseAdapter
{
	/**
	 * Backing rows. getCount and getItem read this list directly, so it must not be null.
	 */
	private List<CharSequence> list;
	private Context mContext;
	private StatusInfo statusInfo;
	private ComomListCallBack comomListCallBack;
	
	private int curPositon = 0;
	
	
	public CommomAdaper(Context context, List<CharSequence> list, StatusInfo statusInfo)
	{
		mContext = context;
		this.list = list;
		this.statusInfo = statusInfo;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	/**
	 * Replacing the status changes which row shows the check mark, so every visible row is
	 * rebound.
	 */
	public void setStatusInfo(StatusInfo status)
	{
		this.statusInfo = status;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		return requrestConvertView(position, convertView, parent);
	}
	
	private View requrestConvertView(final int position, View convertView, ViewGroup parent)
	{
		// Views are inflated once and kept in a holder on the view's tag; row data is bound
		// on every call, so a recycled convertView shows the row at this position.
		CHolder cHolder;
		if(convertView == null)
		{
			cHolder = new CHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_item_click, parent, false);
			cHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
			cHolder.check = (ImageView) convertView.findViewById(R.id.check);
			cHolder.div = convertView.findViewById(R.id.div);
			cHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.simple_item_check);
			convertView.setTag(cHolder);
		}
		else
		{
			cHolder = (CHolder) convertView.getTag();
		}
		inflateData(position, cHolder);
		return convertView;
	}
	
	private void inflateData(final int position, CHolder cHolder)
	{
		CharSequence data = (CharSequence) getItem(position);
		// The divider is reset to visible on each bind because a recycled row may have had it
		// hidden for another position.
		cHolder.div.setVisibility(View.VISIBLE);
		
		if(data != null)
		{
			cHolder.text1.setText(data);
		}
		// With a status set, row 3 loses its divider whatever the list length, and the check shows
		// only on the row equal to getClickPosition. For example, click position 1 in a five-row
		// list checks row 1 and hides the divider under row 3.
		if(statusInfo != null)
		{
			if(position == 3)
			{
				cHolder.div.setVisibility(View.GONE);
			}
			if(position == statusInfo.getClickPosition())
			{
				cHolder.check.setVisibility(View.VISIBLE);
			}else
			{
				cHolder.check.setVisibility(View.GONE);
			}
			
		}else if(position == list.size() -1)
		{
			// Without a status, the check icon is left as it is and only the last row hides its
			// divider.
			cHolder.div.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind so the captured position matches the row now shown;
		// statusInfo is read from the field at click time.
		cHolder.itemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(comomListCallBack != null)
				{
					comomListCallBack.onSelectOption(statusInfo, position);
				}
			}
		});
	}
	
	public void setComomListCallBack(ComomListCallBack comomListCallBack)
	{
		this.comomListCallBack = comomListCallBack;
	}
	
	public interface ComomListCallBack
	{
		public void onSelectOption(StatusInfo statusInfo, int position);
	}

	
	/**
	 * Caches the four child views, found once per inflated row.
	 */
	private class CHolder
	{
		private ImageView check;
		private TextView text1;
		private RelativeLayout itemLayout;
		private View div;
	}

}

/*
 * Binds a list of SMSInfo records to contact-list rows, showing each record's number and content,
 * an optional selection mark and a contact photo. The list passed to the constructor or to refresh
 * is held by reference, so later changes to it show after notifyDataSetChanged. In edit mode the
 * check image reflects each record's selected flag. Outside edit mode, drawing a row resets that
 * flag to false.
 */
package com.garlanix.cloud.adapter;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.SMSInfo;

import java.io.InputStream;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class SMSAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * This empty list is replaced by the constructor's argument, which may be null; getCount
	 * treats null as zero rows.
	 */
	private ArrayList<SMSInfo> mData = new ArrayList<SMSInfo>();
	private boolean mIsEditMode = false;

	public boolean getIsEditMode() {
		return mIsEditMode;
	}

	/**
	 * Takes effect on the next redraw. Leaving edit mode clears selected flags only on rows that
	 * are drawn again.
	 */
	public void setIsEditMode(boolean value) {
		this.mIsEditMode = value;
	}

	public SMSAdapter(Context cxt, ArrayList<SMSInfo> list) {
		this.mContext = cxt;
		mInflater = LayoutInflater.from(cxt);
		this.mData = list;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes the item from the shared backing list only; the rows on screen change once
	 * notifyDataSetChanged runs.
	 */
	public void remove(int position) {
		mData.remove(position);
	}

	/**
	 * 回调方法，调用adapter时回调此方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		SMSInfo sms;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_contacts_list, null);
			Log.e("dev_trace", "getView = " + convertView);
			holder.qcb = (ImageView) convertView.findViewById(R.id.contact_qcb);
			holder.name = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.contact_number);

			holder.chkImage = (ImageView) convertView
					.findViewById(R.id.contace_check);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}

		sms = mData.get(position);

		// The name view shows the record's number and the number view shows its content.
		String name = sms.number;
		String number = sms.content;
		holder.name.setText(name);
		holder.number.setText(number);

		if (mIsEditMode) {
			holder.chkImage.setVisibility(View.VISIBLE);
			if (sms.selected)
				holder.chkImage.setBackgroundResource(R.drawable.opt_selected);
			else
				holder.chkImage.setBackgroundResource(R.drawable.opt_normal);
		} else {
			// Drawing a row outside edit mode drops its selection, so reentering edit mode starts
			// with that row unselected.
			sms.selected = false;
			holder.chkImage.setVisibility(View.GONE);
		}

		// 设置头像
		if (sms.contactId != 0) {
			if (0 == sms.photoId) {
				holder.qcb.setImageResource(R.drawable.contact_default_icon);
			} else {
				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, sms.contactId);
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(
								mContext.getContentResolver(), uri);

				Bitmap contactPhoto = BitmapFactory.decodeStream(input);
				if (contactPhoto != null) {
					holder.qcb.setImageBitmap(contactPhoto);
				} else {
					holder.qcb
							.setImageResource(R.drawable.contact_default_icon);
				}
			}
		} else {
			holder.qcb.setImageResource(R.drawable.contact_default_icon);
		}
		// The tag lets a handler on the check image reach the record that row shows.
		holder.chkImage.setTag(sms);

		return convertView;
	}

	/**
	 * Swaps in the new list reference and redraws all rows.
	 */
	public void refresh(ArrayList<SMSInfo> mSMSList) {
		mData = mSMSList;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView qcb;
		TextView name;
		TextView number;
		ImageView chkImage;
	}

}

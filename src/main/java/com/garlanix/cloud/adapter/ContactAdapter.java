/*
 * Binds a list of ContactInfo entries to rows that show a name, a number, an avatar and, in edit
 * mode, a selection mark. getView inflates each row once and keeps its child views in a ViewHolder
 * tag. Every bind then resets the text, the check mark and the avatar, so a recycled row shows
 * nothing from the contact it held before. showSelectedStatus repaints one visible row directly,
 * without a full rebind, and needs setListView to have been called first.
 */
package com.garlanix.cloud.adapter;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.widget.PushPopupMenu;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 联系人列表适配器
 * 
 */
@SuppressLint("DefaultLocale")
public class ContactAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	/**
	 * Kept by reference, not copied, so remove() and outside edits change what getCount and
	 * getView see; the caller must call notifyDataSetChanged afterwards.
	 */
	private List<ContactInfo> list;

	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	private String[] sections;// 存放存在的汉语拼音首字母

	private View mParentView;

	// 是否是编辑模式
	private boolean mIsEditMode = false;
	
	// listview
	private ListView mListView = null;
	
	// 弹出菜单
	private PushPopupMenu mPushPopupMenu;
	
	private int mSelectCount = 0;

	public ContactAdapter(Context context, List<ContactInfo> list) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.list = list;

		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		// 取得存在的首字母
		Set<String> sectionLetters = alphaIndexer.keySet();

		// 将set转为ArrayList
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

		Collections.sort(sectionList);

		sections = new String[sectionList.size()];

		sectionList.toArray(sections);
	}

	/**
	 * Must run before showSelectedStatus, which reads mListView without a null check to map
	 * adapter positions to on-screen children.
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}
	
	// 是否是编辑模式
	public void setIsEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
	}
	
	// 是否是编辑模式
	public boolean getIsEditMode() {
		return mIsEditMode;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Edits the shared list in place and does not notify; positions after the removed one shift
	 * down by one, and so do their ids from getItemId.
	 */
	public void remove(int position) {
		list.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			// Passing the parent with attachToRoot false gives the row layout params from the list
			// without adding it to the parent here.
			convertView = inflater.inflate(R.layout.item_contacts_list, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.qcb = (ImageView) convertView.findViewById(R.id.contact_qcb);
			viewHolder.name = (TextView) convertView.findViewById(R.id.contact_name);
			viewHolder.number = (TextView) convertView.findViewById(R.id.contact_number);
			viewHolder.chkImage = (ImageView) convertView.findViewById(R.id.contace_check);

			mParentView = convertView;

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ContactInfo mContent = (ContactInfo) list.get(position);
		String name = mContent.displayName;// 名字
		String number = mContent.phoneNumber;// 号码

		viewHolder.name.setText(name);
		viewHolder.number.setText(number);

		// 如果当前列表是编辑模式,显示是否选择按钮,否则不显示
		if (mIsEditMode == true) {
			viewHolder.chkImage.setVisibility(View.VISIBLE);

			// 如果联系人被选中,设置为选中状态
			if (mContent.selected == true) {
				viewHolder.chkImage.setBackgroundResource(R.drawable.opt_selected);
			} else {
				viewHolder.chkImage.setBackgroundResource(R.drawable.opt_normal);
			}
		} else {
			// Leaving edit mode clears selected only for contacts that are bound again, so entries
			// not yet scrolled into view keep their flag until they are drawn.
			mContent.selected = false;
			viewHolder.chkImage.setVisibility(View.GONE);
		}

		// 加载联系人头像
		if (!mContent.contactId.toString().equals("-1") && mContent.photoId != null) {
			// 如果联系人头像ID为0,设置为默认图像,或者直接从通讯录中获取
			if (0 == mContent.photoId.longValue()) {
				// A photo id of 0 means no stored photo, so the default icon is used without
				// querying the contacts provider.
				viewHolder.qcb.setImageResource(R.drawable.contact_default_icon);
			} else {
				// contactId is a String and is parsed here, so a non-numeric id throws
				// NumberFormatException; id "42" gives the Contacts content URI with 42 appended.
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Integer.parseInt(mContent.contactId));

				// Returns null when the provider holds no photo for that contact, which the else
				// branch covers with the default icon.
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);

				// 如果联系人图像存在,加载图像
				if (input != null) {
					Bitmap contactPhoto = BitmapFactory.decodeStream(input);
					viewHolder.qcb.setImageBitmap(contactPhoto);
				}
				// 如果联系人图像不存在,加载默认图像
				else {
					viewHolder.qcb.setImageResource(R.drawable.contact_default_icon);
				}
			}
		} else {
			// Reached when contactId is "-1" or photoId is null; each branch sets an image, so no
			// stale avatar survives recycling.
			viewHolder.qcb.setImageResource(R.drawable.contact_default_icon);
		}

		// A click handler on the check image can read the ContactInfo from this tag instead of
		// working from the position.
		viewHolder.chkImage.setTag(mContent);

		return convertView;

	}

	/**
	 * 显示指定项的选择状态
	 * 
	 * @param position
	 * @param select
	 */
	public void showSelectedStatus(int position, boolean select) {
		// Turns an adapter position into a child index: with first visible 10 and position 13,
		// child 3 is repainted. Rows above the screen give a negative index and are skipped, and
		// rows below it make getChildAt return null.
		int mFirstPosition = mListView.getFirstVisiblePosition();
		position = position - mFirstPosition;

		if (position >= 0) {
			View v = mListView.getChildAt(position);

			if (v != null) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();

				// 设置联系人选择/非选择状态
				if (viewHolder != null) {
					if (select == true) {
						viewHolder.chkImage.setBackgroundResource(R.drawable.opt_selected);
					} else {
						viewHolder.chkImage.setBackgroundResource(R.drawable.opt_normal);
					}
				}
			}
		}
	}

	private static class ViewHolder {
		ImageView qcb;
		TextView name;
		TextView number;
		ImageView chkImage;
	}

}

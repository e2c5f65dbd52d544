/*
 * Fills one section's photo grid, three cells per row, with square thumbnails and a check overlay.
 * A photo with a non-empty id loads from the cloud, using a server thumbnail URL for jpg or jpeg
 * files when phone info is present. Any other photo loads from its local path through Universal
 * Image Loader. Each cell's image view is tagged with its PhotoInfo so the parent adapter's grid
 * click can find the photo.
 */
package com.garlanix.cloud.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.helper.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class PhotoSubAdapter extends BaseAdapter {
	private Context mContext;
	private DisplayImageOptions mOptions;
	/**
	 * Holds the caller's list itself, so check flags written here are seen by the parent adapter.
	 */
	private ArrayList<PhotoInfo> mData = new ArrayList<PhotoInfo>();
	private LayoutInflater mInflater;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private boolean mSelectOpen = false;
	private boolean mSelectAll = false;

	private PhoneInfo mPhoneInfo;

	public PhotoSubAdapter(Context context, ArrayList<PhotoInfo> listData, Boolean isSelectOpen,
			PhoneInfo pPhoneInfo) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = listData;
		mSelectOpen = isSelectOpen;
		mPhoneInfo = pPhoneInfo;

		// The same placeholder is used while loading, for an empty URI and on failure; bitmaps are
		// cached in memory and on disk and decoded as RGB_565.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.photo_default)
				.showImageForEmptyUri(R.drawable.photo_default).showImageOnFail(R.drawable.photo_default)
				.cacheInMemory().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	public void setLocalList(ArrayList<PhotoInfo> photo) {
		mData = photo;
	}

	public void setSelectOpen(boolean pSelectOpen) {
		mSelectOpen = pSelectOpen;
	}

	public void setSelectAll(boolean pAllSelect) {
		mSelectAll = pAllSelect;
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

	/**
	 * Removes by index only and does not call notifyDataSetChanged itself.
	 */
	public void remove(int position) {
		mData.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_list_sub_item, null);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.photo_image);
			holder.optImage = (ImageView) convertView.findViewById(R.id.photo_opt_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoInfo photo = mData.get(position);

		int num = 3;// 每行显示个数

		// Cells are screen width divided by three, minus four times the scaled value of 2; on a
		// 1080-pixel screen with a scaled value of 3, each side is 360 - 12 = 348.
		holder.image.getLayoutParams().height = UIHelper.getScreenWidth(mContext) / num- UIHelper.computerBigScaleForHeight(mContext, 2) * 4;
		holder.image.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / num- UIHelper.computerBigScaleForHeight(mContext, 2) * 4;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.optImage.getLayoutParams();
		lp.width = lp.height = UIHelper.computerBigScaleForHeight(mContext, 40);
		lp.topMargin = UIHelper.computerBigScaleForHeight(mContext, 8);
		lp.rightMargin = UIHelper.computerBigScaleForHeight(mContext, 8);

		// Outside select mode, binding a cell also clears photo.check, so selections are dropped
		// for each cell drawn after selection ends.
		if (mSelectOpen) {
			if (photo.check)
				holder.optImage.setVisibility(View.VISIBLE);
			if (!photo.check)
				holder.optImage.setVisibility(View.GONE);
		} else {
			photo.check = false;
			holder.optImage.setVisibility(View.GONE);
		}

		// 显示图片，只要有ID就是网络数据
		// 其他都是本地数据
		String imageUrl = "file://" + photo.url;

		// 云端
		if (photo.id != null && !photo.id.equals("")) {
			// Uses the current disk's host and port; photos with from other than 1 take the path
			// branch and do not use the disk.
			DiskInfo disk = AppContext.mDiskHelper.getCurDisk();

			String smallImageUrl = photo.smallImageUrl;

			if (photo.from == 1) {
				// The suffix test is case sensitive, so names ending in .JPG or .JPEG fall back to
				// photo.url.
				if (mPhoneInfo != null
						&& (photo.fileName.endsWith(".jpg") || photo.fileName.endsWith(".jpeg"))) {
					String url_thumb = String.format("http://%1$s:%2$d/could?cmd=thum&mo_id=%3$d&id=%4$s", disk.url,
							disk.port, mPhoneInfo.moid, photo.id);
					// 多媒体id
					Log.e("photo_debug", "mPhoneInfo.moid = " + mPhoneInfo.moid + url_thumb);

					// 图片文件地址
					imageUrl = url_thumb;
				} else {
					imageUrl = photo.url;
				}
				mImageLoader.displayImage(imageUrl.startsWith("/") ? "file://" + imageUrl : imageUrl, holder.image, mOptions);
			} else {
				imageUrl = photo.url;
				mImageLoader.displayImage(imageUrl.startsWith("/") ? "file://" + imageUrl : imageUrl, holder.image, mOptions);
			}

		} else {
			mImageLoader.displayImage(imageUrl.startsWith("/") ? "file://" + imageUrl : imageUrl, holder.image, mOptions);
		}

		// The parent adapter's grid click reads this tag to find the tapped photo.
		holder.image.setTag(photo);

		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		ImageView optImage;
	}

}

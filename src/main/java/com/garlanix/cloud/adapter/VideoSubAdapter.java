/*
 * Fills one section's grid of video cells from a VideoInfo list held by reference and swapped
 * through setLocalList. Each cell is sized to about a third of the screen width and shows a check
 * mark only for checked videos in selection mode. It stores its VideoInfo as the image tag, which
 * VideoAdapter's item click reads back. A video without an id gets a thumbnail made from its local
 * file; one with an id gets it through the image loader, from smallImageUrl or, for videos from a
 * phone, from a URL built from the current disk.
 */
package com.garlanix.cloud.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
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
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.helper.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressLint("DefaultLocale") public class VideoSubAdapter extends BaseAdapter {
    private Context                  mContext;
    private LayoutInflater           mInflater;

    private ArrayList<VideoInfo>     mData            = new ArrayList<VideoInfo>();
    protected ImageLoader            mImageLoader     = ImageLoader.getInstance();
    /**
     * Shows video_default while loading, for empty urls and on failure; caches in memory and on
     * disk, decoding as RGB_565.
     */
    private DisplayImageOptions      mOptions;
    private boolean                  mSelectOpen      = false;
    private boolean                  mSelectAll       = false;
    private PhoneInfo                mPhoneInfo;

    private static class ViewHolder {
        ImageView image;
        ImageView optImage;
        ImageView flagImage;
    }

    public VideoSubAdapter(Context context, ArrayList<VideoInfo> list, Boolean selectOpen, PhoneInfo phoneInfo) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = list;
        mSelectOpen = selectOpen;
        mPhoneInfo = phoneInfo;

        mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_default).showImageForEmptyUri(R.drawable.video_default)
                        .showImageOnFail(R.drawable.video_default).cacheInMemory().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisc()
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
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
     * Removes from the same list object the owning timeline row holds, so that section loses the
     * video too.
     */
    public void remove(int position) {
        mData.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.video_list_sub_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.video_image);
            holder.optImage = (ImageView) convertView.findViewById(R.id.video_opt_image);
            holder.flagImage = (ImageView) convertView.findViewById(R.id.video_flag_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoInfo video = mData.get(position);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.optImage.getLayoutParams();
        lp.width = lp.height = UIHelper.computerBigScaleForHeight(mContext, 40);
        lp.topMargin = UIHelper.computerBigScaleForHeight(mContext, 8);
        lp.rightMargin = UIHelper.computerBigScaleForHeight(mContext, 8);

        // Side is a third of the screen width minus four scaled 2-unit gaps. If the scale turns 2
        // into 3, a 1080 width gives 360 - 12 = 348.
        holder.image.getLayoutParams().height = UIHelper.getScreenWidth(mContext) / 3 - UIHelper.computerBigScaleForHeight(mContext, 2) * 4;
        holder.image.getLayoutParams().width = UIHelper.getScreenWidth(mContext) / 3 - UIHelper.computerBigScaleForHeight(mContext, 2) * 4;

        holder.flagImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 47);
        holder.flagImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 47);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.flagImage.getLayoutParams();
        lp1.bottomMargin = lp1.rightMargin = UIHelper.computerBigScaleForHeight(mContext, 10);

        // Outside selection mode, check is cleared on the shared VideoInfo itself, so every drawn
        // cell loses its flag once selection ends.
        if (mSelectOpen) {
            if (video.check) {
                holder.optImage.setVisibility(View.VISIBLE);
            }
            if (!video.check) {
                holder.optImage.setVisibility(View.GONE);
            }
        } else {
            video.check = false;
            holder.optImage.setVisibility(View.GONE);
        }
        // No id means a local video, whose thumbnail is decoded from the file path in url.
        if (video.id == null || video.id.equals("")) {
            holder.image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video.url, MediaStore.Video.Thumbnails.MINI_KIND));
        } else {
            DiskInfo disk = AppContext.mDiskHelper.getCurDisk();
            String url_thumb = video.smallImageUrl;
            // videos stored from a phone get their thumbnail from the current disk
            if (mPhoneInfo != null && video.from == 1) {
                url_thumb = String.format("http://%1$s:%2$d/could?cmd=thum&mo_id=%3$d&id=%4$s", disk.url, disk.port, mPhoneInfo.moid, video.id);
                Log.e("devlog", "mPhoneInfo.moid = " + mPhoneInfo.moid + url_thumb);
            }
            mImageLoader.displayImage(url_thumb, holder.image, mOptions);

            // Videos with from 0 also get the local file thumbnail set right after the loader
            // request is made.
            if (video.from == 0) {
                holder.image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video.url, MediaStore.Video.Thumbnails.MINI_KIND));
            }
        }
        // VideoAdapter's item click reads this tag to find which video was tapped.
        holder.image.setTag(video);

        return convertView;
    }

    /**
     * The caller must call notifyDataSetChanged afterwards, as VideoAdapter does after every swap.
     */
    public void setLocalList(ArrayList<VideoInfo> video) {
        mData = video;
    }

    public void setSelectOpen(boolean selectopen) {
        mSelectOpen = selectopen;
    }

    public void setSelectAll(boolean selectAll) {
        mSelectAll = selectAll;
    }

    public void setPhoneInfo(PhoneInfo info) {
        mPhoneInfo = info;
    }
}

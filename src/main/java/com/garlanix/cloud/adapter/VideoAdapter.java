/*
 * Binds a list of timeline rows to a pinned-section list, where each row is either a pinned date
 * header or a grid of that section's videos drawn by a nested VideoSubAdapter. Selection state
 * lives in four fields (mode, status, count and the select-all flag). The header's option button,
 * the select-all area and taps on grid cells change that state, and each change is reported to the
 * owning Handler as a Message. Each row's object holds an ArrayList<VideoInfo>, and a separate
 * flat mVideoInfoList is indexed by a video's position among all non-empty urls. getView reads
 * mSelectionListView on every call and mVideoInfoList in selection mode, so setListView and
 * setVideoInfoList (or refresh) must run before the list is drawn.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.TimeLineInfo;
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.widget.OptimizeGridView;
import com.garlanix.cloud.widget.PinnedSectionListView;
import com.garlanix.cloud.widget.PushPopupMenu;

import java.util.ArrayList;

@SuppressLint("DefaultLocale") public class VideoAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context                  mContext;
    private LayoutInflater           mInflater;
    private View                     mParentView;
    private PinnedSectionListView    mSelectionListView;

    /**
     * Flat list of every video, separate from the per-section lists in mData; starts null until
     * setVideoInfoList or refresh assigns it.
     */
    private ArrayList<VideoInfo>     mVideoInfoList;
    /**
     * Replaced by the constructor's list, so this initial empty list is never read.
     */
    private ArrayList<TimeLineInfo>  mData              = new ArrayList<TimeLineInfo>();

    /**
     * True while videos can be checked; grid taps then toggle checks instead of opening a video.
     */
    private boolean                  mSelectOpen        = false;
    private boolean                  mAllSelect         = false;
    /**
     * Number of checked videos, sent to the handler as arg1 after every selection change.
     */
    private int                      mSelectCount       = 0;
    private PushPopupMenu            mPushPopupMenu;
    private PhoneInfo                mPhoneInfo;
    /**
     * Adapter position of the row whose option button is currently visible; getView hides that
     * row's button when another row takes over.
     */
    private int                      last               = 0;
    /**
     * Set to 1 on entering selection or after select-all is cleared, 2 after select-all, 0 by
     * setSelectMode(false) and -1 at start; getView treats 1 as the select_cancel label and any
     * other value as the cancel label.
     */
    private int                      mSelectStatus      = -1;
    private Handler                  handler;
    /**
     * 1 or 0 picks the arguments passed to onCloudOptMode; any other value skips that call.
     */
    private int                      mFrom              = -1;

    /**
     * Caches one row's views and its grid adapter, so a recycled row reuses both instead of
     * looking them up again.
     */
    private static class ViewHolder {
        Button           opt;
        TextView         time;
        ImageView        imageSelect;
        RelativeLayout   titleLayout;
        RelativeLayout   timeLayoutSelect;
        RelativeLayout   timeLayout;
        OptimizeGridView videoListView;
        VideoSubAdapter  gridViewAdapter;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show up on the next
     * notifyDataSetChanged.
     */
    public VideoAdapter(Context context, ArrayList<TimeLineInfo> list, Handler handler, PhoneInfo phoneInfo, int from) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = list;
        this.handler = handler;
        mPhoneInfo = phoneInfo;
        mFrom = from;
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
     * Removes only the section row; mVideoInfoList and mSelectCount are left as they are, and the
     * caller must call notifyDataSetChanged.
     */
    public void remove(int position) {
        mData.remove(position);
    }

    /**
     * Leaving selection mode resets the status to 0, while entering it leaves the current status
     * in place.
     */
    public void setSelectMode(boolean s) {
        mSelectOpen = s;
        if (!s) {
            mSelectStatus = 0;
        }
    }

    public void setSelectStatus(int selectStatus) {
        mSelectStatus = selectStatus;
    }

    /**
     * A null argument is ignored and the previous list view is kept.
     */
    public void setListView(PinnedSectionListView listView) {
        if (listView != null) {
            mSelectionListView = listView;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photo_list_item, null);
            holder = new ViewHolder();
            holder.videoListView = (OptimizeGridView) convertView.findViewById(R.id.photo_list_item_list);
            holder.time = (TextView) convertView.findViewById(R.id.photo_list_item_time);
            holder.opt = (Button) convertView.findViewById(R.id.photo_list_item_opt_button);
            holder.imageSelect = (ImageView) convertView.findViewById(R.id.photo_list_item_time_select_all_image);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.photo_list_item_time_layout);
            holder.timeLayoutSelect = (RelativeLayout) convertView.findViewById(R.id.photo_list_item_time_layout_sub1);
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.photo_list_item_time_layout_sub2);
            mParentView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TimeLineInfo bean = mData.get(position);
        // Row 0 always shows its option button and takes over as the tracked row, hiding the
        // button on whichever row was tracked before.
        if (position == 0) {
            hideOptButton(last);
            last = 0;
            holder.opt.setVisibility(View.VISIBLE);
            if (mSelectOpen) {
                holder.timeLayoutSelect.setVisibility(View.VISIBLE);
                // Status 1 shows the select_cancel label with an unchecked header. Any other
                // status shows cancel and a checked header, but only when every video is counted:
                // with 3 of 5 selected, the image falls back to opt_normal and mAllSelect becomes
                // false.
                if (mSelectStatus == 1) {
                    holder.opt.setText(R.string.select_cancel);
                    holder.imageSelect.setBackgroundResource(R.drawable.opt_normal);
                    mAllSelect = false;
                } else {
                    holder.opt.setText(R.string.cancel);
                    holder.imageSelect.setBackgroundResource(R.drawable.opt_selected);
                    mAllSelect = true;
                    if (mSelectCount < mVideoInfoList.size()) {
                        holder.imageSelect.setBackgroundResource(R.drawable.opt_normal);
                        mAllSelect = false;
                    }
                }
            } else {
                holder.opt.setText(R.string.opt_edit);
                holder.timeLayoutSelect.setVisibility(View.GONE);
            }
        } else {
            // Other rows show the option button only if they are the section currently pinned for
            // the first visible position. For example, if the first visible item is 7 and its
            // section starts at 4, only row 4 shows the button when it is bound.
            int firstPos = mSelectionListView.getFirstVisiblePosition();
            int sectionPosition = mSelectionListView.findCurrentSectionPosition(firstPos);
            if (position == sectionPosition) {
                // When the pinned section changes, the previously tracked row's button is hidden
                // through its live child view.
                if (position != last) {
                    holder.opt.setVisibility(View.VISIBLE);
                    holder.timeLayoutSelect.setVisibility(View.VISIBLE);
                    hideOptButton(last);
                }
                last = position;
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
                        if (mSelectCount < mVideoInfoList.size()) {
                            holder.imageSelect.setBackgroundResource(R.drawable.opt_normal);
                            mAllSelect = false;
                        }
                    }
                } else {
                    holder.opt.setText(R.string.opt_edit);
                    holder.timeLayoutSelect.setVisibility(View.GONE);
                }
            } else {
                // Rows that are not the current section hide both the button and the select-all
                // area.
                holder.opt.setVisibility(View.GONE);
                holder.timeLayoutSelect.setVisibility(View.GONE);
            }
            // Outside selection mode, every row other than 0 ends with the edit label and no
            // select-all area, whichever branch ran above.
            if (!mSelectOpen) {
                holder.opt.setText(R.string.opt_edit);
                holder.timeLayoutSelect.setVisibility(View.GONE);
            }
        }
        // Heights, margins and the button size are rescaled through
        // UIHelper.computerBigScaleForHeight on every bind, by editing the existing layout params
        // in place.
        holder.titleLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 100);
        holder.timeLayoutSelect.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 40);
        holder.timeLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 40);

        RelativeLayout.LayoutParams layoutlp = (RelativeLayout.LayoutParams) holder.timeLayoutSelect.getLayoutParams();
        layoutlp.topMargin = UIHelper.computerBigScaleForHeight(mContext, 10);

        RelativeLayout.LayoutParams layoutlp1 = (RelativeLayout.LayoutParams) holder.timeLayout.getLayoutParams();
        layoutlp1.bottomMargin = UIHelper.computerBigScaleForHeight(mContext, 10);

        holder.opt.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 120);
        holder.opt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 70);

        holder.time.setText(bean.date);
        // Type 1 rows show only the date title and no grid; all other types show only the grid.
        // This matches isItemViewTypePinned, which pins type 1.
        if (bean.type == 1) {
            holder.videoListView.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.videoListView.setVisibility(View.VISIBLE);
            holder.titleLayout.setVisibility(View.GONE);
        }
        // Unchecked cast: each row's object must be an ArrayList<VideoInfo>, and it goes to the
        // grid adapter by reference.
        final ArrayList<VideoInfo> video2 = (ArrayList<VideoInfo>) bean.object;
        holder.opt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The tag is the row position stored on the button at the end of getView.
                int dateIndex = (Integer) arg0.findViewById(R.id.photo_list_item_opt_button).getTag();
                Message msg = Message.obtain();
                String text = ((Button) arg0.findViewById(R.id.photo_list_item_opt_button)).getText().toString();
                mAllSelect = false;
                // The action is chosen by the button's visible text. Edit enters selection with
                // status 1, select_cancel leaves selection, and cancel only clears mAllSelect. The
                // three string resources must therefore stay distinct.
                if (text.equals(mContext.getString(R.string.opt_edit))) {
                    mSelectOpen = true;
                    mSelectStatus = 1;

                    // Entering selection also notifies the global observer when one is registered
                    // and sets the shared Const flag.
                    if (AppContext.mCloudFileOptObserver != null) {
                        if (mFrom == 1) {
                            AppContext.mCloudFileOptObserver.onCloudOptMode(1, 1, 2);
                        } else if (mFrom == 0) {
                            AppContext.mCloudFileOptObserver.onCloudOptMode(1, 0, 2);
                        }
                    }
                    Const.isOptModeVideos = true;

                } else if (text.equals(mContext.getString(R.string.select_cancel))) {
                    mSelectStatus = 1;
                    mSelectOpen = false;
                }

                // Sends message 4098 with the mode, count and status, whichever branch ran.
                msg.what = 4098;
                msg.obj = mSelectOpen;
                msg.arg1 = mSelectCount;
                msg.arg2 = mSelectStatus;
                handler.sendMessage(msg);
            }
        });

        holder.timeLayoutSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message msg = Message.obtain();
                // Taps on the select-all area are ignored outside selection mode. With 12 videos,
                // the first tap gives count 12 and status 2, and the next gives count 0 and status
                // 1.
                if (mSelectOpen) {
                    // The header checkbox toggles select-all for the whole flat list. The count
                    // becomes the full list size or 0, and every section's videos and the flat
                    // list get their check flags changed.
                    mAllSelect = !mAllSelect;
                    if (mAllSelect) {
                        mSelectStatus = 2;
                        mSelectCount = mVideoInfoList.size();
                    } else {
                        mSelectCount = 0;
                        mSelectStatus = 1;
                    }
                    setAllSelect(mAllSelect);
                    setSelectCount(mSelectCount);
                    // Every VideoInfo reachable through the sections gets the flag first, then
                    // every entry of the flat list.
                    for (int i = 0; i < mData.size(); i++) {
                        ArrayList<VideoInfo> objectList = (ArrayList<VideoInfo>) mData.get(i).object;
                        for (int j = 0; j < objectList.size(); j++) {
                            objectList.get(j).check = mAllSelect;
                        }
                    }
                    for (int j = 0; j < mVideoInfoList.size(); j++) {
                        mVideoInfoList.get(j).check = mAllSelect;
                    }

                    msg.what = 4098;
                    msg.obj = mSelectOpen;
                    msg.arg1 = mSelectCount;
                    msg.arg2 = mSelectStatus;
                    handler.sendMessage(msg);
                }
            }
        });

        holder.videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked cell's VideoInfo is the tag VideoSubAdapter sets on video_image; a
                // cell without one is ignored.
                VideoInfo videoInfo2 = (VideoInfo) arg1.findViewById(R.id.video_image).getTag();
                if (videoInfo2 == null) {
                    return;
                }
                ArrayList<String> mListStr = new ArrayList<String>();
                ArrayList<Integer> mListSelect = new ArrayList<Integer>();
                // collect the urls of all videos across every section to find the global index
                for (int i = 0; i < mData.size(); i++) {
                    ArrayList<VideoInfo> objectList = (ArrayList<VideoInfo>) mData.get(i).object;
                    if (objectList.size() > 0) {
                        for (int j = 0; j < objectList.size(); j++) {
                            if (objectList.get(j).url == null || objectList.get(j).url.equals("")) {
                                continue;
                            } else {
                                mListStr.add(objectList.get(j).url);
                            }
                        }
                    }
                }
                // arg2 becomes the index of the last matching url among non-empty urls in section
                // order. For sections [u1, "", u2] and [u3], tapping u3 gives 2. With no match,
                // arg2 keeps the cell's position within its own grid.
                for (int i = 0; i < mListStr.size(); i++) {
                    // A null url on the clicked video matches nothing.
                    if (mListStr.get(i).equals(videoInfo2.url)) {
                        arg2 = i;
                    }
                }
                // Outside selection mode, only a video with a non-empty url is opened, by sending
                // message 6473 with the video and its index.
                if (!mSelectOpen) {
                    if (videoInfo2 != null && videoInfo2.url != null && !videoInfo2.url.equals("")) {
                        Message msgDisPhoto = new Message();
                        msgDisPhoto.what = 6473;
                        msgDisPhoto.obj = videoInfo2;
                        msgDisPhoto.arg1 = arg2;
                        handler.sendMessage(msgDisPhoto);
                    }
                } else {
                    boolean mCheck = videoInfo2.check;
                    ImageView check = (ImageView) arg1.findViewById(R.id.video_opt_image);
                    if (mCheck) {
                        // Under select-all, the count is rebuilt from the full list size before
                        // subtracting one, so unchecking one of 10 gives 9.
                        if (mAllSelect) {
                            mSelectCount = mVideoInfoList.size();
                            mSelectCount--;
                        } else {
                            mSelectCount--;
                        }
                        videoInfo2.check = false;
                        check.setVisibility(View.GONE);
                        // Indexes the flat list with the url index from above, so mVideoInfoList
                        // must follow the same section order and skip the same empty urls.
                        mVideoInfoList.get(arg2).check = false;
                    } else {
                        videoInfo2.check = true;
                        check.setVisibility(View.VISIBLE);
                        mSelectCount++;
                        mVideoInfoList.get(arg2).check = true;
                    }
                    // Sends message 6400 with the new count and the flat list after every toggle.
                    Message msg = new Message();
                    msg.arg1 = mSelectCount;
                    msg.obj = mVideoInfoList;
                    msg.what = 6400;
                    handler.sendMessage(msg);
                }
            }
        });

        // A holder's first bind creates its grid adapter. Later binds swap in this row's list,
        // mode and phone info, so a recycled row never shows another section's videos.
        if (holder.gridViewAdapter == null) {
            holder.gridViewAdapter = new VideoSubAdapter(mContext, video2, mSelectOpen, mPhoneInfo);
            holder.gridViewAdapter.notifyDataSetChanged();
            holder.videoListView.setAdapter(holder.gridViewAdapter);
        } else {
            holder.gridViewAdapter.setLocalList(video2);
            holder.gridViewAdapter.setSelectOpen(mSelectOpen);
            holder.gridViewAdapter.setPhoneInfo(mPhoneInfo);
            holder.gridViewAdapter.notifyDataSetChanged();
        }
        // Ends up pointing at the grid adapter of the row bound most recently, which need not be
        // the row on screen.
        setSubAdapter(holder.gridViewAdapter);

        holder.opt.setTag(position);

        return convertView;
    }

    private VideoSubAdapter mVideoSubAdapter = null;

    public void setSubAdapter(VideoSubAdapter subAdapter) {
        mVideoSubAdapter = subAdapter;
    }

    public VideoSubAdapter getSubAdapter() {
        return mVideoSubAdapter;
    }

    /**
     * getItemViewType returns TimeLineInfo.type directly, so every type must be 0 or 1 to stay
     * below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        TimeLineInfo item = (TimeLineInfo) getItem(position);
        return item.type;
    }

    public ArrayList<TimeLineInfo> getList() {
        return mData;
    }

    public ArrayList<VideoInfo> getVideoInfoList() {
        return mVideoInfoList;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing.
     */
    public void setTimeLineList(ArrayList<TimeLineInfo> list) {
        if (list != null) {
            mData = list;
        } else {
            mData = new ArrayList<TimeLineInfo>();
        }
    }

    /**
     * A null list becomes an empty one, so the size checks in getView and the click handlers see
     * 0.
     */
    public void setVideoInfoList(ArrayList<VideoInfo> mList) {
        if (mList != null) {
            mVideoInfoList = mList;
        } else {
            mVideoInfoList = new ArrayList<VideoInfo>();
        }
    }

    public void setAllSelect(Boolean allSelect) {
        mAllSelect = allSelect;
    }

    public void setSelectCount(int selectCount) {
        mSelectCount = selectCount;
    }

    public void setPhoneInfo(PhoneInfo info) {
        mPhoneInfo = info;
    }

    /**
     * Replaces both collections, then redraws every visible row.
     */
    public void refresh(ArrayList<TimeLineInfo> arr, ArrayList<VideoInfo> mVideoList) {
        setTimeLineList(arr);
        setVideoInfoList(mVideoList);
        notifyDataSetChanged();
    }

    /**
     * Turns an adapter position into a child index through the first visible position. For
     * example, position 5 with first visible 3 gives child 2. Rows above the screen (negative
     * offset) or without a child view are skipped.
     */
    public void hideOptButton(int pos) {
        int visible = mSelectionListView.getFirstVisiblePosition();
        int offset = pos - visible;
        if (offset >= 0) {
            View view = mSelectionListView.getChildAt(offset);
            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    holder.opt.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

}

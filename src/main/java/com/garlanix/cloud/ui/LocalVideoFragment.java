/*
 * Lists the device's local videos grouped by day in a pinned-section list. Videos are read in
 * pages of 21 on background threads, and the results reach mMsgHandler on the UI thread, which
 * regroups mTimeList into header and row entries for the adapter. Messages arriving at mMsgHandler
 * drive a multi-select mode that tracks the selected count and an all-selected flag. The delete
 * button and the upload-failure prompt share one confirm dialog, and onDialogClick routes it to
 * deleteVideos or backUpVideos2Cloud. When every video is selected, both operations first page the
 * whole library into mAllVideoList through checkVideoIsLoaded. Worker threads and the handler read
 * and write the same lists and flags.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.VideoAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.FileUploadManager;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.TimeLineInfo;
import com.garlanix.cloud.bean.UploadBean;
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.helper.PhoneHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.observer.UploadObserver;
import com.garlanix.cloud.widget.LoadView;
import com.garlanix.cloud.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Local videos
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class LocalVideoFragment extends Fragment implements PinnedSectionListView.LoadListener,DialogClickObserver, UploadObserver,CanBackFragment {

	/** Loading view **/
	private LoadView mLoadView;
	// Pages loaded so far for display, kept sorted newest first by date. The check flag on each
	// entry marks it as selected. Worker threads in deleteVideos and backUpVideos2Cloud read and
	// remove entries from this list.
	private ArrayList<VideoInfo> mTimeList = new ArrayList<VideoInfo>();
	private VideoAdapter adapter;
	private PinnedSectionListView mListView;
	/** Delete Layout **/
	private RelativeLayout mDeleteLayout;
	private Button mDeleteButton;
	private Activity mContext;
	// Filled by checkVideoIsLoaded only when everything is selected. It is cleared at the start of
	// each delete or sync.
	private ArrayList<VideoInfo> mAllVideoList = new ArrayList<VideoInfo>(); // Save local video list

	// Rebuilt by setDayList on every regrouping, with one entry per run of equal day values.
	private ArrayList<String> mDayList = new ArrayList<String>(); //The local date list
	private int subNumber = 3; // The number of columns displayed per row
	// Scratch row kind written by getYearMonthDayList: 1 for a day header row, 0 for a row of
	// videos.
	private int type = -1;
	// Rows handed to the adapter. getData clears and refills this same instance, so the adapter's
	// reference stays current.
	private ArrayList<TimeLineInfo> mListBig = new ArrayList<TimeLineInfo>();
	private boolean mSelectOpen = false; // Whether opened edit mode
	private boolean mSelectAll = false; // Whether the selected state is all selection states
	private int mSelectCount = 0; // the number selected
	private boolean mDeleteFlag = false; // Distinguish between the delete operation and synchronous operation
	// Holds NORMAL, SELECTED or ALL_SELECTED. It is set from msg.arg2 of message 4098 or computed
	// in message 6400.
	private int mSelectStatus = 0; // Select the status

	private boolean mSyncDoing = false; // whether synchronizing
	// Number of files queued for upload in the current sync; reset at the start of
	// backUpVideos2Cloud.
	private int totalCount = 0;

	private FileUploadManager mUploadMgr;
	// Also serves as the all-selected threshold in message 6400 and as the progress maximum for a
	// select-all delete.
	private int mTotalPhotoNumber = 0; // the total number of local videos
	// Page index passed to getLocalVideosByPage. onLoad advances it, and it is reset to 0 once a
	// page shorter than 21 marks the end.
	private int mCurPager = 0; // the current page of the loaded video list
	// Page index used by checkVideoIsLoaded while the whole library is being read for a delete or
	// sync.
	private int mCurPagerTotal = 0; // the current page when loading the whole video list
	// Becomes true when a page returns fewer than 21 items or no items, which stops getVideoList
	// from fetching more.
	private boolean mIsLoaded = false; // False loads the true load of the end
	private boolean mIsLoadedTotal = false; // False loads the true load of the end
	// Sums result.arg3 of each page in checkVideoIsLoaded, or the sizes of checked videos or
	// failed uploads. It is compared with the cloud disk's free space before uploading.
	private long totalSize = 0; // The total capacity of the transfer selected to cloud storage

	// Button states for changeDeleteButtonStatus; the same values are stored in mSelectStatus.
	private static final int NORMAL = 0;
	private static final int SELECTED = 1;
	private static final int ALL_SELECTED = 2;

	/** new factory Fragment instance
	 * @param key key value
	 * @return Fragment instance**/
	static LocalVideoFragment newInstance(String key) {
		// The key is stored in the arguments bundle; onCreate only tests for its presence.
		LocalVideoFragment newFragment = new LocalVideoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments().containsKey("key")) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext and initViews must come before getVideoList, because getVideoList shows and
		// hides mLoadView and mListView straight away.
		View view = inflater.inflate(R.layout.fragment_local_video, container, false);
		mContext = getActivity();
		initViews(view);
		getVideoList();
		mUploadMgr = FileUploadManager.getInstance(mContext);
		// Refreshes the local disk's video count and copies it into mTotalPhotoNumber, which stays
		// 0 when there is no local disk info.
		DiskInfo info = AppContext.mDiskHelper.getLocalDisk();
		if(info != null){
			info.videos.number = LocalFileHelper.getLocalVideoCount(mContext);
			mTotalPhotoNumber = info.videos.number;
		}
		// Registered on the activity context and unregistered in onDestroy, so it stays registered
		// across view recreation.
		registerBroadcast();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction("com.garlanix.cloud.update.progress");
		filter.addAction("com.garlanix.cloud.local.videos.query.completed");
		// With a data scheme set, an intent matches only if it carries a file: data URI, and this
		// applies to the two custom actions as well.
		filter.addDataScheme("file");
		mContext.registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)){

			}else if(intent.getAction().equals("com.garlanix.cloud.update.progress")){

			}else if(intent.getAction().equals("com.garlanix.cloud.local.videos.query.completed")){

			}
		}};

		// The adapter receives mMsgHandler and the mListBig instance that getData later refills in
		// place.
		public void initViews(View view){
			mListView = (PinnedSectionListView)view.findViewById(R.id.disk_video_list);
			mLoadView  =(LoadView)view.findViewById(R.id.disk_video_load_view);
			mDeleteLayout = (RelativeLayout)view.findViewById(R.id.disk_video_delete_layout);
			mDeleteButton = (Button)view.findViewById(R.id.disk_video_delete_button);
			adapter = new VideoAdapter(mContext, mListBig, mMsgHandler, null,0);
			adapter.notifyDataSetChanged();
			mListView.setAdapter(adapter);
			adapter.setListView(mListView);
			// Makes the list call onLoad when it needs the next page.
			mListView.setObserver(this);
			mDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no selection this only shows a toast. Otherwise the confirm dialog
					// reports back through onDialogClick.
					if(mSelectCount < 1){
						Toast.makeText(mContext, R.string.not_select, Toast.LENGTH_SHORT).show();
					}else{
						UIHelper.showDialog(mContext, R.layout.dialog_layout, LocalVideoFragment.this);
					}
				}
			});
		}

		/** Delete selected video **/
		private void deleteVideos(){
			// Resets the whole-library paging state before the worker starts, so
			// checkVideoIsLoaded begins again from page 0.
			UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, this.getString(R.string.delete_videos_ing), this,false);
			mAllVideoList.clear();
			mIsLoadedTotal = false;
			mCurPagerTotal = 0;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// onDialogClick sets mDeleteFlag before calling this method; when it is
						// false the thread does nothing.
						if(mDeleteFlag){
							ArrayList<String> strPositonList = new ArrayList<String>();
							// The count is re-read so the dialog mode can be chosen. Above 100
							// videos, message 4113 carries get_all_videos to show loading text,
							// and checkVideoIsLoaded then reports paging progress through message
							// 4116.
							mTotalPhotoNumber = LocalFileHelper.getLocalVideoCount(mContext);
							if(mSelectAll){ // If all selected
								if(mTotalPhotoNumber > 100){
									sendMessage(4113,R.string.get_all_videos, mTotalPhotoNumber);
								}else{
									sendMessage(4113, 0,mTotalPhotoNumber);
								}
								// Each call loads one page of 21, and a shorter page ends the
								// loop. For 50 videos the pages hold 21, 21 and 8, and the third
								// call returns 8, leaving 50 entries in mAllVideoList. An empty
								// result returns 0 and also ends the loop.
								while(!mIsLoadedTotal){
									if(checkVideoIsLoaded(mTotalPhotoNumber,R.string.delete_videos_ing) < 21){
										mIsLoadedTotal = true;
										mCurPagerTotal = 0;
									}else{
										mIsLoadedTotal = false;
									}
								}
								AppContext.writeLog("denglin","提取所有视频成功"+mAllVideoList.size());
								// Walks backwards so that remove(n) never shifts an index not yet
								// visited. Each deletion sends 4114, which advances the progress
								// bar by one.
								for (int n = mAllVideoList.size()-1; n >= 0 ; n--) {
									Log.e("denglin", "mAllVideoList.get(n).check "+n);
									strPositonList.add(String.valueOf(n));
									LocalFileHelper.deleteVideo(mContext, mAllVideoList.get(n));
									mMsgHandler.sendEmptyMessage(4114);
									mAllVideoList.remove(n);
								}
							}else{
								strPositonList.clear();
								sendMessage(4113, 0,mSelectCount);
								// Walks mTimeList backwards and deletes only checked entries that
								// have a url and an id. Checked entries without them are skipped
								// and stay in the list.
								for (int n = mTimeList.size()-1; n >= 0 ; n--) {							
									if(mTimeList.get(n).check){
										if(mTimeList.get(n).url == null || mTimeList.get(n).url.equals("") ||
												mTimeList.get(n).id.equals("") || mTimeList.get(n).id == null)
											continue;
										Log.e("denglin", "mTimeList.get(n).check "+n);
										LocalFileHelper.deleteVideo(mContext, mTimeList.get(n));
										strPositonList.add(String.valueOf(n));
										mMsgHandler.sendEmptyMessage(4114);
										mTimeList.remove(n);
									}
								}
							}
							// Storage figures are refreshed once the files are gone.
							DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
							if(disk != null)
								disk.checkDeviceStorageInfo(mContext);
							// Because the loop runs downwards, strPositonList.get(0) is the
							// highest deleted index. Message 4099 passes it on to
							// getLocalVideoListAfterDelete to pick the page to reload.
							Message msg = new Message();
							msg.what = 4099;
							msg.obj = mListBig;
							if(!mSelectAll){
								msg.arg1 = Integer.parseInt(strPositonList.get(0));
							}
							mMsgHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/** Update local video library **/
		private void getVideoUpdate(){
			LocalFileHelper.upDateVideos();
		}

		// Runs on the UI thread for message 4105. A positive result.arg3 means the page has data.
		// A page of 1 to 20 items is the last one, so mIsLoaded is set and mCurPager goes back to
		// 0.
		private void refreshDataListView(Message msg){
			ResultInfo result = (ResultInfo)msg.obj;
			if(result.arg3 > 0){
				ArrayList<VideoInfo> list = (ArrayList<VideoInfo>)result.object;
				if(list.size()>0){
					if(list.size() > 0 && list.size() < 21){
						mIsLoaded = true;
						mCurPager = 0;
					}else{
						mIsLoaded = false;
					}
				}
				if(list != null && list.size()>0){
					// In select-all mode, newly loaded entries are checked so the selection covers
					// them too.
					if(mSelectAll){
						for(VideoInfo info : list){
							if(!info.check){
								info.check = true;
							}
						}
					}
					mTimeList.addAll(mTimeList.size(), list);
					// Newest first, parsing date as a long. Dates that parse equal fall back to a
					// case-insensitive string compare.
					Collections.sort(mTimeList, new Comparator<VideoInfo>() {
						@Override
						public int compare(VideoInfo o1, VideoInfo o2) {
							int flagDate = Long.valueOf(o2.date).compareTo(Long.valueOf(o1.date));
							if (flagDate == 0){
								flagDate = o1.date.compareToIgnoreCase(o2.date);
							}
							return flagDate;
						}});
					// Tag 3 goes with allDataLoadingComplete, meaning there is nothing more to
					// load. Tag 1 means more pages remain. onLoad sets tag 2 while a fetch is in
					// flight.
					if(mIsLoaded){
						mListView.setTag(3);
						mListView.allDataLoadingComplete();
						Log.e("denglin", "mListView.setTag(UIHelper.LISTVIEW_DATA_FULL) mTimeList.size = "+mTimeList.size());
					}else{
						mListView.loadingComplete();
						mListView.setTag(1);
						Log.e("denglin", "mListView.setTag(UIHelper.LISTVIEW_DATA_MORE) mTimeList.size = "+mTimeList.size());
					}
				}
				mLoadView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Regroups the whole of mTimeList on every page, not just the new items.
				mListBig = (ArrayList<TimeLineInfo>)(getData(mTimeList));
				if(mSelectOpen){ // If you check mode is turned on, the button status is refreshed.
					if(mSelectAll){
						// In select-all mode the count becomes the library total rather than the
						// number of loaded entries.
						mSelectCount = mTotalPhotoNumber;
						changeDeleteButtonStatus(ALL_SELECTED,"");
					}else{
						mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
					}
					adapter.setSelectCount(mSelectCount);
				}
				adapter.setAllSelect(mSelectAll);
				adapter.setSelectMode(mSelectOpen);
				adapter.refresh(mListBig,mTimeList);
			}else{
				// An empty page ends paging. The empty status appears only if nothing was loaded
				// before.
				mIsLoaded = true;
				if(mTimeList.size() > 0){
					mListView.allDataLoadingComplete();
					mListView.setTag(3);
				}else{
					mListView.setVisibility(View.GONE);
					mLoadView.setVisibility(View.VISIBLE);
					mLoadView.setLoadFailedStatus(R.string.video_empty);
				}
			}		
		}

		// The full-screen loading view appears only on the first load. Once mIsLoaded is true, the
		// worker sends the freshly constructed ResultInfo without querying.
		private void getVideoList(){
			if(mTimeList.size() == 0){
				mLoadView.setVisibility(View.VISIBLE);
				mLoadView.setLoadingStatus(R.string.reading_video);
				mListView.setVisibility(View.GONE);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					ResultInfo result = new ResultInfo();
					if(!mIsLoaded){
						result = LocalFileHelper.getLocalVideosByPage(mContext,21 ,mCurPager);
					}
					sendMessage(4105,0,result);
				}
			}).start();
		}

		/** Get data results
		 * @param mLocalVideoList All the local video list**/
		private ArrayList<TimeLineInfo> getData(ArrayList<VideoInfo> mLocalVideoList){
			// Returns mListBig itself, so the assignments mListBig = getData(...) keep the same
			// object the adapter holds.
			ArrayList<TimeLineInfo> resultDayList = getYearMonthDayList(mLocalVideoList,1);
			mListBig.clear();
			mListBig.addAll(resultDayList);
			return mListBig;
		}

		/** Conversion date date type
		 * @param mLocalVideoList Partial video files list
		 * @return Date List**/
		public ArrayList<String> setDayList(ArrayList<VideoInfo> mLocalVideoList){
			// Collects the day of every video that has a url, then removes only adjacent
			// duplicates. The input must therefore already be ordered by day; for example, days
			// [5,5,4] become [5,4]. The i-- after a removal re-checks the same position against
			// its new neighbour.
			mDayList.clear();
			for (int i = 0; i < mLocalVideoList.size(); i++) {
				if(mLocalVideoList.get(i).url != null){
					String dayTime = String.valueOf(mLocalVideoList.get(i).day);
					mDayList.add(dayTime);
				}
			}
			for (int i = 0; i < mDayList.size()-1; i++) {
				if(mDayList.get(i).equals(mDayList.get(i+1))){
					mDayList.remove(i);
					i--;
				}
			}
			return mDayList;
		}

		/** The date group by date
		 * @param mLocalVideoList Partial video files list
		 * @param flag Date type
		 * @return Intercepted video list**/
		public ArrayList<TimeLineInfo>  getYearMonthDayList(ArrayList<VideoInfo> mLocalVideoList,int flag){
			// Buckets videos by day in a HashMap, then emits the buckets in dayList2 order, so row
			// order follows the sorted video list rather than hash order.
			final ArrayList<String> dayList2 = setDayList(mLocalVideoList);
			ArrayList<VideoInfo> pList  = new ArrayList<VideoInfo>();
			ArrayList<ArrayList<VideoInfo>> resultList = new ArrayList<ArrayList<VideoInfo>>();
			ArrayList<TimeLineInfo> listAll = new ArrayList<TimeLineInfo>();

			if(flag == 1){
				Map<String, ArrayList<VideoInfo>> map = new HashMap<String, ArrayList<VideoInfo>>();
				Map<String, ArrayList<VideoInfo>> mapSub = new HashMap<String, ArrayList<VideoInfo>>();
				map.clear();mapSub.clear();
				for (int i = 0; i < mLocalVideoList.size(); i++) {
					VideoInfo info = mLocalVideoList.get(i);
					String idDay = String.valueOf(info.day);
					if (map.containsKey(idDay)) {
						map.get(idDay).add(info);
					} else {
						pList = new ArrayList<VideoInfo>();
						pList.add(info);
						map.put(idDay, pList);
					}
				}
				for(String day:dayList2){
					pList = map.get(day);
					if(pList != null)
						resultList.add(pList);
				}
			}

			// Each day produces one header row (type 1), holding a VideoInfo with only day set. It
			// is followed by rows of up to c videos (type 0).
			int index = 0;
			int sub = 0;
			if(resultList != null){
				int c = subNumber;
				int count = 0;int n = 0;
				ArrayList<VideoInfo> cut = new ArrayList<VideoInfo>();
				ArrayList<VideoInfo> sList = new ArrayList<VideoInfo>();
				ArrayList<VideoInfo> cut1 = new ArrayList<VideoInfo>();
				List<VideoInfo> subList = null;
				TimeLineInfo cutBean = null;VideoInfo infoTag = null;
				for (int m = 0; m < resultList.size(); m++) {
					sList.clear();sList = resultList.get(m);
					count = sList.size() / c;
					// Exact multiple of c. With 6 videos and c = 3, count is 2 and j runs 0..2,
					// giving a header, videos [0,3) and videos [3,6).
					if(sList.size() % c == 0){
						sub = 0;
						for (int j = 0; j <= count; j++) {
							cutBean = new TimeLineInfo(); // Split node
							infoTag = new VideoInfo(); // Label
							cut = new ArrayList<VideoInfo>();
							cut.clear();subList = new ArrayList<VideoInfo>();
							if(j == 0){
								infoTag.day = sList.get(0).day;
								subList.add(infoTag);
								type = 1;
							}else{
								subList = sList.subList(sub, sub + c);
								sub += c;
								type = 0;
							}
							cut.addAll(subList);
							cutBean.object = cut;
							cutBean.type = type;
							cutBean.date = sList.get(0).day;
							listAll.add(cutBean);
						}
					}else{
						// Not a multiple of c. count is raised to 1 when it is 0, and n runs from
						// -1 (the header) through the full rows. A final row takes the remainder
						// when there are more than c videos. With 7 videos and c = 3 this gives a
						// header, [0,3), [3,6) and [6,7). With 2 videos it gives a header and one
						// row holding both.
						index = 0;
						cut = new ArrayList<VideoInfo>();
						if(count == 0)//Less than 3, equal to 1, each to 3 new several
							count = 1;
						for (n = -1; n < count; n++) {
							cutBean = new TimeLineInfo(); // Split node
							infoTag = new VideoInfo(); // Label
							cut1 = new ArrayList<VideoInfo>();
							cut1.clear();subList = new ArrayList<VideoInfo>();
							subList.clear();
							if(n == -1){
								infoTag.day = sList.get(0).day;
								subList.add(infoTag);
								type = 1;
							}else{
								type = 0;
								if(sList.size() < c){
									subList.addAll(sList);
								}else{
									subList = sList.subList(n*c, (n+1)*c);
									index += c;
								}
							}
							cut1.addAll(subList);
							cutBean.object = cut1;
							cutBean.type = type;
							cutBean.date = sList.get(0).day;
							listAll.add(cutBean);
						}
						cut.clear();
						if(sList.size() > c){
							type = 0;
							cutBean = new TimeLineInfo(); // Split node
							List<VideoInfo> temp = sList.subList(count*c, count*c+sList.size()%c);
							cut.addAll(temp);
							cutBean.object = cut;
							cutBean.type = type;
							cutBean.date = sList.get(0).day;
							listAll.add(cutBean);
						}
					}
				}
				return listAll;
			}
			return listAll;
		}

		// Clears both lists in place and shows the empty status in place of the list.
		public void deviceDataIsEmpty(){
			mListBig.clear();
			mTimeList.clear();
			mLoadView.setVisibility(View.VISIBLE);
			mLoadView.setLoadFailedStatus(R.string.video_empty);
			mListView.setVisibility(View.GONE);
		}

		/** According to the different state to display different button information
		 * @param type button state
		 * @param number Number of videos currently selected**/
		public void changeDeleteButtonStatus(int type,String number){
			if(type == NORMAL){
				mDeleteButton.setTextColor(getResources().getColor(R.color.black));
				mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
				mDeleteButton.setText(getString(R.string.delete_selected)+number);
			}else if(type == SELECTED){
				mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
				mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
				mDeleteButton.setText(getString(R.string.delete_selected)+number);
			}else if(type == ALL_SELECTED){
				DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
				mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
				mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
				// Shows the device video count from the local disk info, or the known total when
				// that info is absent.
				mDeleteButton.setText(getString(R.string.delete_selected_all)+(disk != null ? disk.videos.number : mTotalPhotoNumber));
			}
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops queued messages before unregistering. Messages that running worker threads
			// send later are still screened by the isAdded check in handleMessage.
			mMsgHandler.removeCallbacksAndMessages(null);
			mContext.unregisterReceiver(mReceiver);
		}
		@Override
		public void onPause() {
			super.onPause();
		}


		@SuppressLint("HandlerLeak")
		private Handler mMsgHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Worker threads can post after the fragment leaves its activity, so messages are
				// ignored once it is no longer attached.
				if(mContext.isFinishing() || !isAdded())
					return;
				switch (msg.what) {
				// Sent by backUpVideos2Cloud when there is no current cloud disk.
				case 0://Cancel sync
					UIHelper.hideProgDialog();
					UIHelper.ToastMessage(mContext, getString(R.string.not_cloud_disk));
					break;
				case 4105://Update video list from local
					if(msg.obj != null){
						refreshDataListView(msg);
					}
					break;
				// If msg.obj is true, select mode opens with count arg1 and status arg2, and every
				// loaded entry's check is set to mSelectAll, so a partial status clears all
				// checks. If false, the mode closes, but mSelectOpen is cleared only when the last
				// status was SELECTED.
				case 4098://Update margin status when multi-select state
					if((Boolean)msg.obj){
						mDeleteLayout.setVisibility(View.VISIBLE);
						mSelectOpen = true;
						mSelectCount = msg.arg1;
						mSelectStatus = msg.arg2;
						if(mSelectStatus == ALL_SELECTED){
							mSelectAll = true;
						}else{
							mSelectAll = false;
						}
						for(int j=0;j<mTimeList.size();j++){
							mTimeList.get(j).check = mSelectAll;
						}
						adapter.setAllSelect(mSelectAll);
						adapter.setSelectCount(mSelectCount);
						if(msg.arg1>0){ // At least choose a successful
							if(!mSelectAll){
								changeDeleteButtonStatus(SELECTED,String.valueOf(mSelectCount));
							}else{
								changeDeleteButtonStatus(ALL_SELECTED,"");
							}
						}else{
							changeDeleteButtonStatus(NORMAL,String.valueOf(mSelectCount));
						}
					}else{
						mDeleteLayout.setVisibility(View.GONE);
						mSelectAll = false;
						if(mSelectStatus == SELECTED)
							mSelectOpen = false;
						mSelectCount = 0;
						adapter.setAllSelect(mSelectAll);
						adapter.setSelectCount(mSelectCount);
						if(AppContext.mCloudFileOptObserver != null)
							AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1,2);
						Const.isOptModeVideos = false;
					}
					adapter.refresh(mListBig,mTimeList);
					break;
				// Sent when a delete finishes. For select-all, the delete loop removes every entry
				// it deletes, so after a full run mAllVideoList is empty and the empty view shows.
				// For a partial delete, arg1 picks the page to reload.
				case 4099://Deleted successfully and updated the list
					UIHelper.hideProgDialog();
					if(mSelectAll){ // A total of choose 
						if(mAllVideoList.size()>0){
							mTimeList.clear();
							mTimeList.addAll(mAllVideoList);
							mListBig = (ArrayList<TimeLineInfo>) getData(mAllVideoList);
						}else{
							mAllVideoList.clear();mTimeList.clear();
							deviceDataIsEmpty();
						}
						mIsLoadedTotal = false;
					}else{ //Part choice
						mAllVideoList.clear();
						int deleteFirstPositon = msg.arg1;
						if(mTimeList.size()>0){
							mLoadView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							getLocalVideoListAfterDelete(deleteFirstPositon);
						}else{
							if(!mIsLoaded){
								mCurPager = 0;
								getVideoList();
							}else
								deviceDataIsEmpty();
						}
						mListBig = (ArrayList<TimeLineInfo>) getData(mTimeList); 
					}
					// Whatever the branch, select mode is then closed and the button, the adapter
					// and the shared option flags are reset.
					getVideoUpdate();
					mDeleteLayout.setVisibility(View.GONE);
					mSelectAll = false;mSelectOpen = false;mSelectCount = 0;
					if(AppContext.mCloudFileOptObserver != null)
						AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 2);
					Const.isOptModeVideos = false;
					changeDeleteButtonStatus(NORMAL,String.valueOf(mSelectCount));
					adapter.setAllSelect(mSelectAll);
					adapter.setSelectMode(mSelectAll);
					adapter.setSelectCount(mSelectCount);
					adapter.refresh(mListBig,mTimeList);
					break;
				// Posted after getLocalVideoListAfterDelete has merged a page. It sets the same
				// list tags as refreshDataListView and regroups the rows.
				case 4100://More videos loaded after a delete
					if(mIsLoaded){
						mListView.setTag(3);
						mListView.allDataLoadingComplete();
						Log.e("denglin", "mListView.setTag(UIHelper.LISTVIEW_DATA_FULL) mTimeList.size = "+mTimeList.size());
					}else{
						mListView.loadingComplete();
						mListView.setTag(1);
						Log.e("denglin", "mListView.setTag(UIHelper.LISTVIEW_DATA_MORE) mTimeList.size = "+mTimeList.size());
					}
					mLoadView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mListBig = (ArrayList<TimeLineInfo>) getData(mTimeList);
					adapter.refresh(mListBig,mTimeList);
					break;	
				// Upload progress. A total of 0 is forced to 1, and loaded to 1 if it is also 0,
				// which avoids dividing by zero. The ratio is capped at 1. For example, 30 of 120
				// units gives 0.25, shown as 25 percent with the bar at 25. Clearing mSyncDoing
				// makes the completion message 16390 go out only once.
				case 16391:
					long loaded = mUploadMgr.getLoadedSize();
					long total = mUploadMgr.getTotalSize();
					if(total == 0){
						if(loaded == 0){
							loaded = 1;
						}
						total = 1;
					}
					double result = loaded*1.0 / total;
					if(result >= 1){
						result = 1;
					}
					String precent = Const.DEC_FORMAT.format(result*100);
					Log.e("denglin", "loaded:"+loaded+"/"+"total:"+total+"  precent:"+precent);
					if(loaded == total || result == 1){
						if(mSyncDoing){
							mSyncDoing = false;
							mMsgHandler.sendEmptyMessage(16390);
						}
					}
					if(!isDetached()){
						UIHelper.setProgDialogText(getString(R.string.sync_video)+" " + precent +"%");
						UIHelper.setProgDialogPro((int)(100 * result));
					}
					break;

				// Each deleted video moves the bar one step, never past the dialog's maximum.
				case 4114:
					int curPro = UIHelper.getProgDialogPro();
					curPro = curPro+1;
					Log.e("denglin", "curPro = "+curPro);
					if(curPro <= UIHelper.getProgDialogProMax()){
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.delete_videos_ing)+""+curPro+"/"+UIHelper.getProgDialogProMax());
					}
					break;
				// Sets up the sync dialog. Only the paged case (more than 100 videos) sets the
				// maximum to the count in obj; otherwise a percent text is shown.
				case 4112:
					int type = msg.arg1;
					UIHelper.setProgDialogPro(0);
					UIHelper.showProgTextClose(View.VISIBLE);
					UIHelper.setProTextClose(getString(R.string.cancel));
					if(type == R.string.get_all_videos){
						int total3 = (int)msg.obj;
						UIHelper.setProgDialogProMax(total3);
						UIHelper.setProgDialogText(getString(R.string.get_all_videos)+" ...");
					}else{
						UIHelper.setProgDialogText(getString(R.string.sync_video)+"0%");
					}
					break;
				// Sets up the delete dialog. In select-all mode the maximum is mTotalPhotoNumber,
				// whatever obj holds.
				case 4113:
					int total2 = (int)msg.obj;
					int type2 = msg.arg1;
					if(mSelectAll){
						total2 = mTotalPhotoNumber;
					}
					UIHelper.setProgDialogProMax(total2);				
					UIHelper.setProgDialogPro(0);
					if(type2 == R.string.get_all_videos){
						UIHelper.setProgDialogText(getString(R.string.delete_videos_ing)+" ...");
					}else{
						UIHelper.setProgDialogText(getString(R.string.delete_videos_ing)+"0"+"/"+String.valueOf(total2));
					}
					break;
				case 4115://Not enough cloud storage space
					mSyncDoing = false;
					UIHelper.hideProgDialog();
					UIHelper.ToastMessage(mContext, getString(R.string.cloud_space_not_enough));
					break;
				// arg1 is the number of videos read so far, and obj is the string resource of the
				// operation. When the ratio reaches 1 while a delete or sync is running, the
				// dialog switches from reading to the operation itself. With max 250 and pro 250,
				// a delete restarts at 0/250, while a sync switches to a 100-step scale.
				case 4116:
					int pro = msg.arg1;
					int res = (int)msg.obj;
					double result1 = pro*1.0/UIHelper.getProgDialogProMax();
					if(result1 >= 1){
						result1 = 1;
					}
					if(pro <= UIHelper.getProgDialogProMax()){
						UIHelper.setProgDialogPro(pro);
						UIHelper.setProgDialogText(getString(R.string.get_all_videos)+pro+"/"+UIHelper.getProgDialogProMax());
					}
					if(result1 == 1 && (mDeleteFlag || mSyncDoing)){ // Whole video list loaded
						UIHelper.setProgDialogPro(0);
						if(res == R.string.delete_videos_ing){
							UIHelper.setProgDialogProMax(pro);
							UIHelper.setProgDialogText(getString(R.string.delete_videos_ing)+"0"+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
						}else if(res ==  R.string.sync_video){
							UIHelper.setProgDialogProMax(100);
							UIHelper.setProgDialogText(getString(R.string.sync_video)+"0"+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
						}
					}
					break;
				// Changes the close button text to the done string, which onDialogClick checks to
				// tell finishing apart from cancelling.
				case 16390:
					UIHelper.setProgDialogPro(100);
					UIHelper.setProTextClose(getString(R.string.done));
					mUploadMgr.initLoadedSize();
					break;
				// Updates the selection count. A count at or above the library total turns into
				// the all-selected state.
				case 6400:
					int count = msg.arg1;
					Log.e("denglin", "count ="+count+" mTotalPhotoNumber="+mTotalPhotoNumber);
					if(count >= mTotalPhotoNumber){
						mSelectAll = true;
						mSelectCount = count;
						mSelectStatus = ALL_SELECTED;
						changeDeleteButtonStatus(ALL_SELECTED,"");
					}else{
						mSelectAll = false;
						mSelectCount = count;
						mSelectStatus = SELECTED;
						if(count == 0){
							changeDeleteButtonStatus(NORMAL,String.valueOf(mSelectCount));
						}else
							changeDeleteButtonStatus(SELECTED,String.valueOf(mSelectCount));
					}
					adapter.setSelectStatus(mSelectStatus);
					adapter.setAllSelect(mSelectAll);
					adapter.setSelectCount(mSelectCount);
					adapter.refresh(mListBig,mTimeList);
					break;
				// Sent once uploads have drained. If any failed, the confirm dialog opens, and its
				// enter button retries because the failed list is not empty.
				case 6407:
					int failedCount = mUploadMgr.getFailedList().size();
					if(failedCount > 0){
						UIHelper.hideProgDialog();
						UIHelper
						.showDialog(
								mContext,
								R.layout.dialog_layout,
								new StringBuilder().append(failedCount).append(getString(R.string.video_fail_upload)).toString(), LocalVideoFragment.this, null);
					}
					break;
				// Opens the video only when it has a url and a size that is neither empty nor "0".
				case 6473:
					Log.e("denglin", "0x1949");
					VideoInfo video = new VideoInfo();
					video = (VideoInfo)msg.obj;
					if(video != null){
						if(video.size == null || video.size.equals("") || video.size.equals("0") || video.url == null){
							Toast.makeText(mContext, R.string.file_invalid, Toast.LENGTH_SHORT).show();
						}else{
							PhoneHelper.openFile(mContext, video.url);
						}
					}
					break;
				default:
					break;
				}
			}
		};

		// arg goes to arg1. Ints passed as obj are boxed, and the handler casts them back to int.
		private void sendMessage(int what,int arg,Object obj){
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg;
			mMsgHandler.sendMessage(msg);
		}

		/** Sync Video to Cloud
		 * @param failedList fail list */
		public void backUpVideos2Cloud(final LinkedList<UploadBean> failedList){
			totalCount = 0;
			if(!mSyncDoing){
				AppContext.mCancelClicked = false;
				if(mSelectCount > 0 && Const.isOptModeVideos){
					UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, this.getString(R.string.sync_video) , LocalVideoFragment.this,true);
					mSyncDoing = true;
					mCurPagerTotal = 0;
					mAllVideoList.clear();
					totalSize = 0;
					mIsLoadedTotal = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								long uploadSize = 0; 
								DiskInfo cloudDisk = AppContext.mDiskHelper.getCurCloudDisk();
								DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
								// Registers this fragment so that upload progress arrives through
								// upLoading.
								HMI.setUploadObserver(LocalVideoFragment.this);
								mUploadMgr.setObserver(LocalVideoFragment.this);
								if(cloudDisk != null){
									if(failedList == null){ //Non manual resume 
										if(disk != null){
											if(mSelectAll){
												if(mTotalPhotoNumber > 100){
													sendMessage(4112,R.string.get_all_videos, mTotalPhotoNumber);
												}else{
													sendMessage(4112, 0,mTotalPhotoNumber);
												}
												while(!mIsLoadedTotal){
													if(AppContext.mCancelClicked)
														return;
													if(checkVideoIsLoaded(mTotalPhotoNumber, R.string.sync_video) < 21){
														mIsLoadedTotal = true;
														mCurPagerTotal = 0;
													}else{
														mIsLoadedTotal = false;
													}
												}
												// The free-space check is skipped when the cloud
												// disk reports a total of 0 or less.
												if(cloudDisk.storage.total>0 && cloudDisk.storage.free < totalSize){
													mMsgHandler.sendEmptyMessage(4115);
													return;
												}else{
													mUploadMgr.setTotalSize(totalSize); 
													mUploadMgr.initLoadedSize(); 
													for (VideoInfo video:mAllVideoList) {
														if(AppContext.mCancelClicked)
															return;
														UploadBean bean = video.transform2UploadBean();
														mUploadMgr.newUploadFile(bean);//Single file added to the task queue,
														uploadSize += bean.size;
														totalCount ++;
													}
												}
											}else{
												sendMessage(4112, 0,mSelectCount);
												for (VideoInfo video:mTimeList) {
													if(video.check){
														// Each checked video's size string is parsed as a
														// long. Only loaded, checked entries are counted.
														totalSize += Long.parseLong(video.size);
													}
												}
												if(cloudDisk.storage.total>0 && cloudDisk.storage.free < totalSize){
													mMsgHandler.sendEmptyMessage(4115);
													return;
												}
												mUploadMgr.setTotalSize(totalSize); // 初始化文件总大小
												mUploadMgr.initLoadedSize(); // 初始化已上传大小
												for (VideoInfo video:mTimeList) {
													if(video.check){
														if(AppContext.mCancelClicked)
															return;
														UploadBean bean = video.transform2UploadBean();
														mUploadMgr.newUploadFile(bean);//Single file added to the task queue,
														uploadSize += bean.size;
														totalCount ++;
													}
												}
											}
										}
										// Polls every 500 ms until the upload queue is empty or
										// cancel is pressed. AppContext.mCancelClicked is set from
										// onDialogClick.
										while(true){
											if(AppContext.mCancelClicked)
												return;
											if(mUploadMgr.getLoadingList().size() < 1){
												break;
											}
											Thread.sleep(500);
										}
									}else{//Manual update button synchronization is not successful, synchronize again
										sendMessage(4112, 0,mUploadMgr.getFailedList().size());
										for(UploadBean bean : mUploadMgr.getFailedList()){
											totalSize += bean.size;
										}
										mUploadMgr.setTotalSize(totalSize);
										mUploadMgr.initLoadedSize();
										mUploadMgr.reUploadFromFailedList();
									}
									AppContext.writeLog("denglin", "upload progress: uploadSize:"+uploadSize+"  totalSize:"+totalSize);
									// After the queue drains, message 6407 reports any failed
									// uploads.
									while(!AppContext.mCancelClicked){
										if(mUploadMgr.getLoadingList().size() == 0){
											mMsgHandler.sendEmptyMessage(6407);
											break;
										}
										Thread.sleep(500);
									}
								}else{
									// With no cloud disk, stale failures are dropped so the next
									// confirm dialog is treated as a delete.
									if(mUploadMgr != null)
										mUploadMgr.getFailedList().clear();
									mMsgHandler.sendEmptyMessage(0);
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}).start();
				}else{
					// Reached when nothing is selected or option mode is off.
					mSyncDoing = false;
					UIHelper.ToastMessage(mContext, getString(R.string.not_select));
				}
			}
		}

		@Override
		public void upLoading(long loadedSize) {
			mUploadMgr.setLoadedSize(loadedSize);
			long loaded = mUploadMgr.getLoadedSize();
			long total = mUploadMgr.getTotalSize();
			Log.e("denglin", "upload progress:  "+loadedSize+"["+loaded+"]/"+total);
			mMsgHandler.sendEmptyMessage(16391);
		}

		@Override
		public boolean onBackPressed() {
			if(mSelectOpen){
				mDeleteLayout.setVisibility(View.GONE);
				mSelectAll = false;
				mSelectOpen = false;
				mSelectCount = 0;
				changeDeleteButtonStatus(NORMAL,String.valueOf(mSelectCount));
				adapter.setAllSelect(mSelectAll);
				adapter.setSelectMode(mSelectAll);
				adapter.setSelectCount(mSelectCount);
				adapter.notifyDataSetChanged();
				if(AppContext.mCloudFileOptObserver != null)
					AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1,2);
				Const.isOptModeVideos = false; // （Delete、synchronize、offline）
				mSyncDoing = false;
				if(mUploadMgr != null && mUploadMgr.getFailedList().size() > 0){
					mUploadMgr.getFailedList().clear();
				}
				return true;
			}
			return false;
		}


		@Override
		public void onDialogClick(int id, Object object) {
			if(id == R.id.dialog_enter){
				if(mUploadMgr != null && mUploadMgr.getFailedList().size() > 0){
					// Cleared first, because backUpVideos2Cloud does nothing while mSyncDoing is
					// true.
					mSyncDoing = false;
					backUpVideos2Cloud(mUploadMgr.getFailedList());
				}else{
					mDeleteFlag = true;//Distinguish between the delete operation and synchronous operation
					deleteVideos();
				}
			}else if(id == R.id.dialog_cancle){
				UIHelper.hideProgDialog();
				mDeleteFlag = false;
				mSyncDoing = false;
				if(mUploadMgr != null && mUploadMgr.getFailedList().size() > 0){
					mUploadMgr.getFailedList().clear();
				}
			}else if(id == R.id.progress_dialog_tip_close){
				UIHelper.hideProgDialog();
				if(mUploadMgr != null && mUploadMgr.getFailedList().size() > 0){
					mUploadMgr.getFailedList().clear();
				}
				mSyncDoing = false;
				mDeleteFlag = false;
				if(UIHelper.getProTextClose().equals(getString(R.string.done))){
					AppContext.mCancelClicked = false;
				}else{
					AppContext.mCancelClicked = true;
				}
			}
		}

		/** 
		 * Load the next page of the whole video list
		 * @param total The total number of video
		 * @return the number of videos in the loaded page**/
		private int checkVideoIsLoaded(int total, int res){
			// Appends one page to mAllVideoList and returns its size. A short page or an empty
			// result ends paging. Progress is reported only above 100 videos, matching the dialog
			// setup in messages 4112 and 4113.
			ResultInfo result = LocalFileHelper.getLocalVideosByPageExtra(mContext,21 ,mCurPagerTotal);
			int count = 0;
			if(result.arg3>0){
				ArrayList<VideoInfo> list = (ArrayList<VideoInfo>)result.object;
				mAllVideoList.addAll(mAllVideoList.size(), list);
				totalSize += result.arg3;
				mCurPagerTotal++;
				if(list.size() < 21){ // 已经被加载完
					mIsLoadedTotal = true;
					mCurPagerTotal = 0;
				}
				count = list.size();
			}else{
				mIsLoadedTotal = true;
			}
			if(total > 100){
				sendMessage(4116, mAllVideoList.size(),res);
			}
			return count;
		}

		@Override
		public void onLoad() {
			// Tag 2 marks a load in progress, and mCurPager advances before the fetch. A size that
			// is a multiple of 21 means pages are intact: with 42 loaded, page 2 is fetched. Any
			// other size, such as 40 after two deletes, re-reads page mCurPager with merging.
			mListView.setTag(2);
			mCurPager++;
			if(mTimeList.size()%21 == 0){
				Log.e("denglin", "mTimeList.size() = "+mTimeList.size());
				getVideoList();
			}else if(mTimeList.size()%21 != 0){
				Log.e("denglin", "删除后加载下一次pagesize的数据，只多加载一次");
				if(!mIsLoaded){
					getLocalVideoListAfterDelete(-1);
				}
			}else{
				if(mIsLoaded){
					mListView.allDataLoadingComplete();
					mListView.setTag(3);
					mCurPager = 0;
				}
			}
		}

		// Reloads a page while deletes have shifted the remaining items. A position of 0 or more
		// picks page pos/21: 45 gives page 2 and 10 gives page 0. A position of -1 keeps
		// mCurPager.
		private void getLocalVideoListAfterDelete(final int pos){
			if(mTimeList.size() == 0){
				mListView.setVisibility(View.GONE);
				mLoadView.setVisibility(View.VISIBLE);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					int page = -1;
					if(mCurPager >= 0 && !mIsLoaded){
						if(pos >= 0){
							page = pos/21;
							if(page > 0){
								mCurPager = page;
							}else{
								mCurPager = 0;
							}
						}
						Log.e("denglin", "mCurPager = "+mCurPager+"  page = "+page);
						ResultInfo result = LocalFileHelper.getLocalVideosByPage(mContext,21 ,mCurPager);
						if(result.arg3>0){
							final ArrayList<VideoInfo> list = (ArrayList<VideoInfo>)result.object;
							mMsgHandler.post(new Runnable() {
								@Override
								public void run() {
							// A short page means nothing follows it, so paging stops after this
							// merge.
							if(list.size()<21)
								mIsLoaded = true;
							mTimeList.addAll(mTimeList.size(), list);
							if(mTimeList != null && mTimeList.size() >0){
								Collections.sort(mTimeList, new Comparator<VideoInfo>() {
									@Override
									public int compare(VideoInfo o1, VideoInfo o2) {
										// Sorts by numeric id so that the dedupe pass below only
										// has to compare neighbours; a non-numeric id makes
										// Long.valueOf throw on the UI thread.
										int flagDate = Long.valueOf(o1.id).compareTo(Long.valueOf(o2.id));
										if (flagDate == 0){
											flagDate = o1.id.compareToIgnoreCase(o2.id);
										}
										return flagDate;
									}});
								// The reloaded page overlaps entries already held. After the sort
								// by id, equal ids sit next to each other, and a backward pass
								// drops the later copy without skipping any index.
								for (int i = mTimeList.size()-1; i >=0; i--) {
									if(mTimeList.get(i).id != null){
										if(i>0 && mTimeList.get(i).id.equals(mTimeList.get(i-1).id)){
											mTimeList.remove(i);
										}
									}
								}
								// Restores newest-first date order for display before the rows are
								// regrouped by message 4100.
								Collections.sort(mTimeList, new Comparator<VideoInfo>() {
									@Override
									public int compare(VideoInfo o1, VideoInfo o2) {
										int flagDate = Long.valueOf(o2.date).compareTo(Long.valueOf(o1.date));
										if (flagDate == 0){
											flagDate = o1.date.compareToIgnoreCase(o2.date);
										}
										return flagDate;
									}});
								Log.e("denglin", "list2.size() 合并后 =    mTimeList.size()"+mTimeList.size());
							}
							mMsgHandler.sendEmptyMessage(4100);
								}});
						}
					}
				}
			}).start();
		}
}

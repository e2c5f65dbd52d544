/*
 * Shows the device's local photos as a timeline grouped by day, loads it page by page on
 * background threads, and lets the user multi-select photos to delete them or upload them to the
 * current cloud disk. Worker threads never touch views. They post Messages to mMsgHandler, whose
 * switch on msg.what updates mTimeList (a flat list sorted newest first), rebuilds mListBig (a day
 * header row followed by rows of up to subNumber photos) and refreshes the adapter. With "select
 * all", both delete and upload first gather every photo into mAllPhotoList through
 * checkPhotoIsLoaded. A broadcast receiver, registered in onCreateView and unregistered in
 * onDestroy, triggers next-page loads for the full-screen viewer.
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
import com.garlanix.cloud.adapter.PhotoLocalAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.FileUploadManager;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.TimeLineInfo;
import com.garlanix.cloud.bean.UploadBean;
import com.garlanix.cloud.helper.LocalFileHelper;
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
 * The list view calls onLoad to load more, dialogs call onDialogClick, the upload manager calls
 * upLoading with progress, and the host calls onBackPressed.
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class LocalPhotoFragment extends Fragment implements PinnedSectionListView.LoadListener,
		DialogClickObserver,UploadObserver,CanBackFragment {

	private static final int ALL_SELECTED = 2;//全选
	private static final int NORMAL = 0;//无选中项
	private static final int SELECTED = 1;//部分选中
	private Activity mContext;
	// Goes in arg2 of message 4105 only from onLoadNextPage, so refreshDataListView knows to
	// broadcast the grown list to the full-screen viewer.
	private static final int NEXT_PAGE_LOAD = 9;//表明该刷新是看大图后的刷新
	// It does not change the page size of 21; above this count the progress dialog shows a
	// separate gathering phase, and checkPhotoIsLoaded reports progress with message 4116.
	public static final int COUNT = 200;//一次性拿数据时，多于200条，就分页拿
	// Photos per grid row in getYearMonthDayList; a day with 7 photos becomes rows of 3, 3 and 1.
	private int subNumber = 3;
	// Scratch value written per built row: 1 for a day header, 0 for a row of photos.
	private int type = -1;
	// The adapter keeps this instance; getData clears and refills it in place rather than
	// replacing it.
	private ArrayList<TimeLineInfo> mListBig = new ArrayList<TimeLineInfo>();
	private PinnedSectionListView mListView;
	private PhotoLocalAdapter adapter;
	private RelativeLayout mDeleteLayout;
	// Refreshed from getLocalPhotoCount on view creation, delete and upload; message 6400 treats a
	// selection count at or above it as select all.
	private int mTotalPhotoNumber = 0;//全部相册中的总照片数
	private LoadView mLoadView;
	private boolean mSelectAll = false;//处于全选状态
	private int mSelectCount = 0;//选中的个数
	private boolean mSelectOpen = false;//多选状态是否开启
	private boolean mDeleteFlag = false;//提示删除照片
	private int mSelectStatus = NORMAL;//默认无选中项
	private FileUploadManager mUploadMgr;
	private ArrayList<PhotoInfo> mFailedList = new ArrayList<PhotoInfo>();//批量同步失败的图片列表
	private boolean mSyncDoing = false;//批量上传是否正在进行中
	private int totalCount = 0 ;//上传总个数
	// Bytes to upload, passed to mUploadMgr.setTotalSize; grows from page arg3 values in
	// checkPhotoIsLoaded or from the sizes of checked photos.
	private long totalSize;//上传总大小;
	// Becomes true once a page shorter than 21 arrives; after that getPhotoList and onLoadNextPage
	// stop querying LocalFileHelper.
	private boolean mIsLoaded = false;
	private boolean mIsLoadedTotal = false;// 记录是否批量上传，或删除时，获取全部照片列表完成
	private int mCurPager = 0 ;// 当前分页
	private int mCurPagerTotal = 0 ;// 执行批量上传，或提取全部照片时，所当前分页
	private ArrayList<PhotoInfo> mAllPhotoList = new ArrayList<PhotoInfo>();// 全部照片列表

	private Button mDeleteButton;

	// The string is stored under "key"; onCreate only checks that the key is present.
	static LocalPhotoFragment newInstance(String num) {
		LocalPhotoFragment f = new LocalPhotoFragment();
		Bundle args = new Bundle();
		args.putString("key", num);
		f.setArguments(args);
		return f;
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
		// initViews must run before getPhotoList, because getPhotoList switches mLoadView and
		// mListView visibility on its first call.
		View v = inflater.inflate(R.layout.fragment_local_photo, container,
				false);
		mContext = getActivity();
		initViews(v);
		initAdapter();
		getPhotoList();//重新获取照片列表
		mUploadMgr = FileUploadManager.getInstance(mContext);
		
		// Needs mContext, which is set above; paired with unregisterReceiver in onDestroy.
		registerBroadcast();
		// 第一次进入initialize界面，查询本地照片数目，
		DiskInfo diskP = AppContext.mDiskHelper
				.getLocalDisk();
		// Overwrites the local disk's photo count, which the ALL_SELECTED label of the delete
		// button shows.
		if(diskP != null){
			diskP.photos.number = LocalFileHelper.getLocalPhotoCount(mContext);
			mTotalPhotoNumber = diskP.photos.number;
		}
		return v;
	}
	/**
	 * 注册广播
	 */
	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();  
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction("com.garlanix.cloud.update.progress");
		filter.addAction("com.garlanix.cloud.local.photos.query.completed");
		filter.addAction("com.garlanix.cloud.load.next.page.photos.local");
		mContext.registerReceiver(mReceiver, filter);
	}
	
	private void initAdapter() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * init view about time line
	 */
	public void initViews(View view) {
		mLoadView = (LoadView) view.findViewById(R.id.disk_photo_load_view);
		mListView = (PinnedSectionListView) view.findViewById(R.id.disk_photo_list);
		mDeleteLayout = (RelativeLayout) view.findViewById(R.id.disk_photo_delete_layout);
		mDeleteButton = (Button) view.findViewById(R.id.disk_photo_delete_button);
		// The adapter gets mMsgHandler, so item taps and selection changes come back as messages
		// 4098, 6400 and 6473.
		adapter = new PhotoLocalAdapter(mContext,mListBig,mMsgHandler,null,NORMAL);
		adapter.notifyDataSetChanged();
		mListView.setAdapter(adapter);
		adapter.setListView(mListView);
		// Lets the list view call onLoad when the user scrolls to the end.
		mListView.setObserver(this);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Deleting needs at least one selected photo; confirming the dialog returns
				// through onDialogClick with dialog_enter.
				if(mSelectCount< 1){
					Toast.makeText(mContext, R.string.not_select, Toast.LENGTH_SHORT).show();
					return;
				}else{
					UIHelper.showDialog(mContext,R.layout.dialog_layout,LocalPhotoFragment.this);//弹框提示
				}
			}
		});

	}

	// Only starting the thread is synchronized. A new page is requested only when mTimeList.size()
	// is a multiple of 21: 42 photos move mCurPager to 2 and fetch page 2, while 40 photos means
	// the last page was short, so nothing is sent. When mIsLoaded is set, a fresh ResultInfo is
	// still sent, so the viewer still gets the current list through the NEXT_PAGE_LOAD broadcast.
	private synchronized void onLoadNextPage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ResultInfo result = new ResultInfo();
				if (mTimeList.size() % 21 == 0) {
					mCurPager++;
					if (!mIsLoaded) {
						result = LocalFileHelper.getLocalPhotos(mContext,21,mCurPager);
						ArrayList<PhotoInfo> list =	(ArrayList<PhotoInfo>) result.object;
						// An empty page undoes the increment, so the next request asks for the
						// same page index again.
						if (list.size() == 0) {
							//没有更多
							mCurPager--;
							return;
						}
					}
					Message msg = new Message();
					msg.what = 4105;
					msg.obj = result;
					msg.arg1= 0;
					msg.arg2 = NEXT_PAGE_LOAD;
					mMsgHandler.sendMessage(msg);
				} else if (mTimeList.size() % 21 != 0) {
					return;
				}
			}
		}).start();
	}

	/**
	 * 当本地磁盘照片为空时
	 */
	public void deviceDataIsEmpty() {
		mListBig.clear();
		mTimeList.clear();
		mLoadView.setVisibility(View.VISIBLE);
		mLoadView.setLoadFailedStatus(R.string.photo_empty);
		mListView.setVisibility(View.GONE);

	}

	// The flat photo list behind the adapter, kept sorted by date with the newest first. Worker
	// threads change it only through mMsgHandler, as deletePhotos does with post.
	private ArrayList<PhotoInfo> mTimeList = new ArrayList<PhotoInfo>();
	// Day keys in list order with neighbouring duplicates removed; rebuilt by each setDayList
	// call.
	private ArrayList<String> mDayList = new ArrayList<String>();
	// Runs the confirmed delete. It shows a progress dialog, resets the state used to gather all
	// photos, and deletes on a worker thread, then sends 4099 to rebuild the UI. It copies
	// mTimeList first, so the worker walks a fixed snapshot while the main thread removes entries
	// from the live list.
	private void deletePhotos(){
		UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, getString(R.string.delete_photos_ing),this,false);
		mAllPhotoList.clear();
		mIsLoadedTotal = false;
		mCurPagerTotal = 0;
		final ArrayList<PhotoInfo> timeList = new ArrayList<PhotoInfo>(mTimeList);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// onDialogClick sets mDeleteFlag to true just before calling this method.
					if(mDeleteFlag){
						ArrayList<String> strPositonList = new ArrayList<String>();
						mTotalPhotoNumber = LocalFileHelper.getLocalPhotoCount(mContext);
						if(mSelectAll){
							// An arg1 of get_all_photos makes the 4113 handler show a "..." text
							// instead of a 0/N count; with mSelectAll set, the handler uses
							// mTotalPhotoNumber as the maximum.
							if (mTotalPhotoNumber > COUNT) {
								sendMessage(4113,R.string.get_all_photos,mTotalPhotoNumber);
							} else {
								sendMessage(4113,0,mTotalPhotoNumber);							
							}
							// Each pass appends one page to mAllPhotoList and advances
							// mCurPagerTotal. With 50 photos, pages of 21, 21 and 8 arrive, and
							// the short third page ends the loop.
							while (!mIsLoadedTotal) {
								int count = checkPhotoIsLoaded(mTotalPhotoNumber,R.string.delete_photos_ing);
								if (count < 21) {
									mIsLoadedTotal = true;
									mCurPagerTotal = 0;
								} else {
									mIsLoadedTotal = false;
								}
							}
							AppContext.writeLog("denglin", "提取所有照片成功"+mAllPhotoList.size());
							int len = mAllPhotoList.size();
							// Walking from the last index down keeps remove(i) from shifting
							// entries not yet visited. Each file deleted sends 4114 to advance the
							// progress bar, and the list ends empty, so 4099 shows the empty
							// state.
							for (int i = len - 1; i >= 0; i--) {
								LocalFileHelper.deletePhoto(mContext, mAllPhotoList.get(i).url);
								LocalFileHelper.deleteFile(mAllPhotoList.get(i).url);
								strPositonList.add(String.valueOf(i));
								mMsgHandler.sendEmptyMessage(4114);
								mAllPhotoList.remove(i);
							}
							
						}else{
							strPositonList.clear();
							// With a partial selection, the progress maximum is the number of
							// selected photos.
							sendMessage(4113,0,mSelectCount);
							// The loop runs backwards over a copy; each deleted photo is removed
							// from the shown list on the UI thread.
							for (int i = timeList.size() - 1; i >= 0; i--) {
								if (timeList.get(i).check) {//mTimeList.get(i).check记录的是选中状态
									if (timeList.get(i).url != null && !timeList.get(i).url.equals("") && !timeList.get(i).id.equals("") && timeList.get(i).id != null)
									{

										Log
												.e("denglin",
														"mTimeList.get(n).check "
																+ i);
										LocalFileHelper.deletePhoto(mContext, timeList.get(i).url);
										LocalFileHelper.deleteFile(timeList.get(i).url);
										// Indices are added highest first, so element 0 is the
										// highest deleted index.
										strPositonList.add(String.valueOf(i));
										mMsgHandler.sendEmptyMessage(4114);
										final PhotoInfo deleted = timeList.get(i);
										mMsgHandler.post(new Runnable() {
											public void run() {
												mTimeList.remove(deleted);
											}
										});
									}
								}
							}
						}
						
						// Refreshes the local disk's storage figures after files are removed.
						DiskInfo local = AppContext.mDiskHelper
								.getLocalDisk();
						if(local != null)
							local.checkDeviceStorageInfo(mContext);
						Message msg = new Message();
						msg.what = 4099;
						msg.obj = mListBig;
						// getLocalPhotoListAfterDelete reloads around this position: a highest
						// deleted index of 45 gives page 45 / 21 = 2.
						if (!mSelectAll )
							msg.arg1 = Integer.parseInt(strPositonList.get(0));
						mMsgHandler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					// Even on failure, 4099 hides the progress dialog and leaves selection mode.
					mMsgHandler.sendEmptyMessage(4099);
				}
			}//end thread
		}).start();



	}

	/**
	 * 更新 Listview某一块数据
	 * @param msg
	 */
	public void refreshDataListView(Message msg){
		ResultInfo result = (ResultInfo) msg.obj;
		int nextPageLoad = msg.arg2;

		if (result.arg3 > 0) {
			ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) result.object;
			if(list.size()> 0){
				// A page of 1 to 20 photos is the last one, so paging stops and mCurPager returns
				// to 0; a full page of 21 leaves more to load.
				if (list.size() > 0 && list.size() < 21) {
					mIsLoaded = true;
					mCurPager = 0;
				}
				else {
					mIsLoaded = false;
				}
			}
			if (list != null && list.size() >0) {
				// In select-all mode, newly loaded photos are checked so they count as selected.
				if(mSelectAll){
					for (PhotoInfo info : list) {
						if (!info.check) {
							info.check = true;
						}

					}
				}
				mTimeList.addAll(mTimeList.size(),list);//在原有数据的基础上追加分页数据
				// Sorts on date parsed as a long, descending: dates 1500 and 1600 give 1600 first.
				// The string comparison runs only when both parse to the same number.
				Collections.sort(mTimeList, new Comparator<PhotoInfo>()// 按日期时间排序
						{
					public int compare(PhotoInfo o1, PhotoInfo o2) {
						int flagDate = Long.valueOf(o2.date).compareTo(
								Long.valueOf(o1.date));
						if (flagDate == 0)
							flagDate = o1.date.compareToIgnoreCase(o2.date);
						return flagDate;
					}
				});
				if (mIsLoaded) {
					// 所有数据加载完毕
					mListView.setTag(3);
					mListView.allDataLoadingComplete();
					Log.e("denglin",
							"mListView.setTag(UIHelper.LISTVIEW_DATA_FULL) mTimeList.size = "
									+ mTimeList.size());
				} else {
					mListView.loadingComplete();
					mListView.setTag(1);
					Log.e("denglin",
							"mListView.setTag(UIHelper.LISTVIEW_DATA_MORE) mTimeList.size = "
									+ mTimeList.size());
				}
			}
			mLoadView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// Regroups the whole list, not only the new page, so a page that starts mid-day joins
			// that day's rows.
			mListBig = getData(mTimeList);
			if(mSelectOpen){
				if(mSelectAll){
					// In select-all mode the count is the total device photo count, not just the
					// loaded ones.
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
		} else {
			mIsLoaded = true;
			if (mTimeList.size() > 0) {
				// 数据全部加载完毕
				mListView.allDataLoadingComplete();
				mListView.setTag(3);
			} else {
				mListView.setVisibility(View.GONE);
				mLoadView.setVisibility(View.VISIBLE);
				mLoadView.setLoadFailedStatus(R.string.photo_empty);
			}
		}
		// The viewer receives the full list and its size, which lets it correct its total while
		// paging.
		if(nextPageLoad == NEXT_PAGE_LOAD){
			//图片看大图逐页加载，通知大图viewpager更新数据
			Intent intent = new Intent();
			intent.setAction("com.garlanix.cloud.show.photo.in.viewpager");
			intent.putExtra("totalNumberNext", mTimeList.size());// 逐页加载时候，更新数目不对时候，需要给个新总数目
			intent.putExtra("nextPageList",mTimeList);//下一页数据
			mContext.sendBroadcast(intent);
		}
	}


	/**
	 * get the local photo list
	 */
	public void getPhotoList() {
		if(mTimeList.size() == 0){
			mLoadView.setVisibility(View.VISIBLE);
			mLoadView.setLoadingStatus(R.string.reading_photo);
			mListView.setVisibility(View.GONE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResultInfo result = new ResultInfo();
				if(!mIsLoaded){
					result = LocalFileHelper.getLocalPhotos(mContext,21,mCurPager);
				}
				sendMessage(4105,0,result);
			}
		}).start();
	}

	// Returns the same mListBig instance after refilling it, so callers that assign the result
	// keep the adapter's reference.
	public ArrayList<TimeLineInfo> getData(ArrayList<PhotoInfo> mLocalPhotoList){
		ArrayList<TimeLineInfo> resultDayList = getYearMonthDayList(mLocalPhotoList,1);
		mListBig.clear();
		mListBig.addAll(resultDayList);
		return mListBig;
	}
	/**
	 * 将 天的集合 保存
	 * mDayList
	 * @return
	 */
	public ArrayList<String> setDayList(ArrayList<PhotoInfo> mLocalPhotoList) {
		mDayList.clear();
		for (int i = 0; i < mLocalPhotoList.size(); i++) {
			if (mLocalPhotoList.get(i).url != null) {
				String dayTime = String.valueOf(mLocalPhotoList.get(i).day);
				mDayList.add(dayTime);
			}
		}
		for (int i = 0; i < mDayList.size() - 1; i++) {
			// After a removal, i-- compares the same position again with its new neighbour.
			if (mDayList.get(i).equals(mDayList.get(i + 1))) {
				mDayList.remove(i);
				i--;
			}
		}
		return mDayList;
	}

	// With flag 1, photos are grouped by day in a HashMap and the groups are ordered by the day
	// list from setDayList. Each day then becomes one header row (type 1, holding a single
	// PhotoInfo that has only the day) and rows of up to subNumber photos (type 0). Any other flag
	// gives an empty list.
	public ArrayList<TimeLineInfo> getYearMonthDayList(ArrayList<PhotoInfo> mLocalPhotoList, int flag) {
		ArrayList<String> dayList2 = setDayList(mLocalPhotoList);
		ArrayList<ArrayList<PhotoInfo>> resultList = new ArrayList<ArrayList<PhotoInfo>>();
		ArrayList<TimeLineInfo> listAll = new ArrayList<TimeLineInfo>();
		if (flag == 1) {// 按日分组
			Map<String, ArrayList<PhotoInfo>> map = new HashMap<String, ArrayList<PhotoInfo>>();
			Map<String, ArrayList<PhotoInfo>> mapSub = new HashMap<String, ArrayList<PhotoInfo>>();
			map.clear();
			mapSub.clear();
			for (int i = 0; i < mLocalPhotoList.size(); i++) {
				PhotoInfo file = mLocalPhotoList.get(i);
				// 获取文件的创建时间
				String idDay = String.valueOf(file.day);
				if (map.containsKey(idDay)) {
					// 如果map中存储有该日的list列表
					map.get(idDay).add(file);
				} else {
					ArrayList<PhotoInfo> pList = new ArrayList<PhotoInfo>();
					pList.add(file);
					map.put(idDay, pList);
				}
			}
			for (String day : dayList2) {
				ArrayList<PhotoInfo> pList2 = map.get(day);
				if (pList2 != null) {
					resultList.add(pList2);
				}

			}
		}

		if (resultList != null) {

			int subSize = subNumber;
			ArrayList<PhotoInfo> sList = new ArrayList<PhotoInfo>();
			for (int m = 0; m < resultList.size(); m++) {
				// Each row copies its photos with addAll, so clearing the previous day's group
				// here leaves the rows already built untouched.
				sList.clear();
				sList = resultList.get(m);
				int count = sList.size() / subSize;

				// Divisible case: 6 photos with subSize 3 give count 2, so j runs 0..2, building a
				// header and then rows [0,3) and [3,6).
				if (sList.size() % subSize == 0) {
					// 能够整除
					int sub = 0;
					for (int j = 0; j <= count; j++) {

						TimeLineInfo cutBean = new TimeLineInfo();
						PhotoInfo infoTag = new PhotoInfo();
						ArrayList<PhotoInfo> cut = new ArrayList<PhotoInfo>();
						cut.clear();
						List<PhotoInfo> tempList = new ArrayList<PhotoInfo>();
						if (j == 0) {
							// 第一个为标题时间标示
							infoTag.day = sList.get(0).day;
							tempList.add(infoTag);
							type = 1;
						} else {
							tempList = sList.subList(sub, sub + subSize);
							sub += subSize;
							type = 0;
						}
						cut.addAll(tempList);
						cutBean.object = cut;
						// 添加分页中title 和 cut 信息到bean中
						cutBean.type = type;
						cutBean.date = sList.get(0).day;
						listAll.add(cutBean);

					}// 结束所有了一天的照片List列表 分页
				} else {
					// 不能整除的
					int index = 0;
					ArrayList<PhotoInfo> remainderCut = new ArrayList<PhotoInfo>();
					// Non-divisible case: 7 photos give count 2, building a header, rows [0,3) and
					// [3,6), then the remainder [6,7) below. With 2 photos, count is forced to 1,
					// and the single row takes both photos through the size < subSize branch.
					if (count == 0) {
						// 表示当前一天 的数量不足一页，此时count为0
						count = 1;
					}
					for (int n = -1; n < count; n++) {
						TimeLineInfo cutBean = new TimeLineInfo();
						PhotoInfo infoTag = new PhotoInfo();
						ArrayList<PhotoInfo> cut = new ArrayList<PhotoInfo>();
						cut.clear();
						List<PhotoInfo> subList = new ArrayList<PhotoInfo>();
						subList.clear();
						if (n == -1) {
							// 第一个为标题时间标示
							infoTag.day = sList.get(0).day;
							subList.add(infoTag);
							type = 1;
						} else {
							type = 0;
							if (sList.size() < subSize) {
								subList.addAll(sList);

							} else {
								subList = sList.subList(n * subSize, (n + 1) * subSize);
								index += subSize;
							}
						}
						cut.addAll(subList);
						cutBean.object = cut;
						// 添加分页中title 和 cut 信息到bean中
						cutBean.type = type;
						cutBean.date = sList.get(0).day;
						listAll.add(cutBean);
					}// 循环所有页

					remainderCut.clear();
					// A remainder row exists only when the day has more than subSize photos;
					// smaller days were handled whole in the loop.
					if (sList.size() > subSize) {
						// 设置剩余的一页 具有3个数据
						type = 0;
						TimeLineInfo cutBean = new TimeLineInfo();
						List<PhotoInfo> tempList = sList.subList(count * subSize, (count * subSize)
								+ sList.size() % subSize);
						remainderCut.addAll(tempList);
						cutBean.object = remainderCut;
						cutBean.type = type;
						cutBean.date = sList.get(0).day;
						listAll.add(cutBean);
					}
				}
			}// 结束所有页处理
			return listAll;
		}
		return listAll;

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Drops queued messages so no handler code runs after destroy, then removes the receiver
		// registered in onCreateView.
		mMsgHandler.removeCallbacksAndMessages(null);
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	// Only the next-page action does work here; the other actions just log.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				Log.e("denglin", "total =  totalnumber = "
						+ mTotalPhotoNumber + " media number  ="
						+ LocalFileHelper.getLocalPhotoCount(mContext));
			} else if (intent.getAction().equals("com.garlanix.cloud.update.progress")) {
				intent.getLongExtra("upload",0L);

			} else if (intent.getAction().equals("com.garlanix.cloud.local.photos.query.completed")) {
				AppContext.writeLog("denglin", "接收广播加载本地图片");
			} else if (intent.getAction().equals("com.garlanix.cloud.load.next.page.photos.local")) {
				// Sent by the full-screen viewer when it reaches the end of the loaded photos.
				onLoadNextPage();//获取下一页的图片列表数据，支持全部照片和分相册分页
			}
		}

	};
	/**
	 * 调用的处理函数
	 */
	private void sendMessage(int what,int arg,Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.arg1= arg;
		mMsgHandler.sendMessage(msg);

	}

	private void getPhotoUpdate() {
		LocalFileHelper.upDatePhotos();

	}
	// Created with the fragment, so it runs on the Looper of the constructing thread. Every view
	// change from the worker threads goes through it.
	public Handler mMsgHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Drops messages once the activity is finishing or the fragment is detached, because
			// each case touches views or resources.
			if (mContext.isFinishing() || !isAdded())
				return;
			switch (msg.what) {


			case 4105://更新列表数据
				if(msg.obj != null){
					refreshDataListView(msg);
				}
				break;
			// Replaces mTimeList with the merged, deduplicated list built by
			// getLocalPhotoListAfterDelete.
			case 4100://删除后重新获取的列表数据
				mTimeList.clear();
				mTimeList.addAll((ArrayList<PhotoInfo>) msg.obj);
				if(mIsLoaded){
					mListView.setTag(3);
					mListView.allDataLoadingComplete();
					Log.e("denglin","mListView.setTag(UIHelper.LISTVIEW_DATA_FULL) mTimeList.size = "
									+ mTimeList.size());
				}else{
					mListView.loadingComplete();
					mListView.setTag(1);
					Log.e("denglin","mListView.setTag(UIHelper.LISTVIEW_DATA_MORE) mTimeList.size = "
									+ mTimeList.size());
				}
				mLoadView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mListBig = getData(mTimeList);
				adapter.refresh(mListBig,mTimeList);
				break;
			case 4098://选择照片，全选或者单选按钮的处理
				// obj is a Boolean: true enters or updates selection mode with the count in arg1
				// and the status in arg2. false leaves selection mode.
				if((boolean) msg.obj){
					mDeleteLayout.setVisibility(View.VISIBLE);
					mSelectOpen = true;
					mSelectCount = msg.arg1;
					mSelectStatus = msg.arg2;
					if(mSelectStatus == ALL_SELECTED){
						mSelectAll = true;
					}else{
						mSelectAll = false;
					}
					//更新按钮状态
					for (int i = 0; i < mTimeList.size(); i++) {
						// Every photo's check is overwritten with mSelectAll, so a partial status
						// clears all checks and an all-selected status sets them all.
						mTimeList.get(i).check = mSelectAll;
					}
					adapter.setAllSelect(mSelectAll);
					adapter.setSelectCount(mSelectCount);
					if(msg.arg1 > 0){
						if(!mSelectAll)//单选
						{
							changeDeleteButtonStatus(SELECTED,String.valueOf(mSelectCount));
						}else{
							changeDeleteButtonStatus(ALL_SELECTED,"");
						}
					}else{
						changeDeleteButtonStatus(NORMAL,String.valueOf(mSelectCount));
					}

				}else{
					//选中状态退出：
					mDeleteLayout.setVisibility(View.GONE);
					mSelectAll = false;
					mSelectCount = 0;
					// mSelectOpen is cleared only when the last status was SELECTED.
					if(mSelectStatus == SELECTED){
						mSelectOpen = false;
					}
					adapter.setAllSelect(mSelectAll);
					adapter.setSelectCount(mSelectCount);
					if (AppContext.mCloudFileOptObserver != null) {
						AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 1);
					}
					Const.isOptModePhotos = false;
				}

				adapter.refresh(mListBig,mTimeList);//刷新数据
				break;
			case 4099://删除照片完成
				UIHelper.hideProgDialog();
				// After a select-all delete, mAllPhotoList is normally empty, which leads to the
				// empty state.
				if(mSelectAll){
					if(mAllPhotoList.size()>0){
						mTimeList.clear();
						mTimeList.addAll(mAllPhotoList);
						mListBig = getData(mAllPhotoList);
					}else{
						mTimeList.clear();
						mAllPhotoList.clear();
						deviceDataIsEmpty();//设备相册中图片为空
					}
					mIsLoadedTotal = false;
				}else{
					int deleteFirstPositon = msg.arg1;
					if(mTimeList.size()>0){
						mLoadView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Reloads the page around the highest deleted index. If nothing is left on
						// screen but more pages may exist, loading restarts from page 0.
						getLocalPhotoListAfterDelete(deleteFirstPositon);
					}else{
						if(!mIsLoaded){
							mCurPager = 0;
							getPhotoList();
						}else{
							deviceDataIsEmpty();//设备相册中图片为空
						}
					}
					mListBig = getData(mTimeList);
				}

				getPhotoUpdate();//更新数据到数据库好 以及相册自身
				
				mDeleteLayout.setVisibility(View.GONE);
				mSelectAll = false;
				mSelectOpen = false;
				mSelectCount = 0;
				Const.isOptModePhotos = false;
				if (AppContext.mCloudFileOptObserver != null) {
					AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 1);
				}
				changeDeleteButtonStatus(NORMAL, String.valueOf(mSelectCount));
				adapter.setAllSelect(mSelectAll);
				// Passes mSelectAll, which is false at this point, so the adapter leaves selection
				// mode.
				adapter.setSelectMode(mSelectAll);
				adapter.setSelectCount(mSelectCount);
				adapter.refresh(mListBig,mTimeList);
				break;
			case 4113://显示删除进度
				// obj holds the count and arg1 the text resource; with mSelectAll set, the count
				// is replaced by the total photo count.
				int count = (int) msg.obj;
				int res = msg.arg1;
				if (mSelectAll) {
					count = mTotalPhotoNumber;
				}
				UIHelper.setProgDialogProMax(count);
				UIHelper.setProgDialogPro(0);
				if (res== R.string.get_all_photos) {
					UIHelper.setProgDialogText(getString(R.string.delete_photos_ing) + " ...");
				}else {
					UIHelper.setProgDialogText(getString(R.string.delete_photos_ing) + "0" + "/" + String.valueOf(count));
				}
				break;
			case 4112://显示同步进度
				UIHelper.setProgDialogPro(0);
				UIHelper.showProgTextClose(0);
				UIHelper.setProTextClose(getString(R.string.cancel));
				// A local shadowing the type field; arg1 tells whether the gathering phase with a
				// maximum comes first.
				int type = msg.arg1 ;
				if (type == R.string.get_all_photos) {
					UIHelper.setProgDialogProMax((int)msg.obj);
					UIHelper.setProgDialogText(getString(R.string.get_all_photos)+ " ...");
				}else {
					UIHelper.setProgDialogText(getString(R.string.sync_photo)+ "0%");
				}
				break;

			case 4114://删除进度加一
				// Advances the delete counter by one, capped at the dialog maximum.
				int curPro = UIHelper.getProgDialogPro() + 1;
				Log.e("denglin", "curPro = " + curPro );
				if(curPro <= UIHelper.getProgDialogProMax()){
					UIHelper.setProgDialogPro(curPro);
					UIHelper.setProgDialogText(getString(R.string.delete_photos_ing) + curPro + "/" + UIHelper.getProgDialogProMax());
				}
				break;
			case 4116:
				//获取全部照片，进度变化
				int pro = msg.arg1;
				int resStr = (int)msg.obj;
				double percentage = (double)pro * 1.0 / UIHelper.getProgDialogProMax();
				if(percentage >= 1.0){
					percentage = 1.0;
				}
				if (pro <= UIHelper.getProgDialogProMax()) {
					UIHelper.setProgDialogPro(pro);
					UIHelper.setProgDialogText(getString(R.string.get_all_photos) + pro + "/" + UIHelper.getProgDialogProMax());
				}
				// When gathering reaches the maximum, 250 of 250 for example, the dialog is reset
				// for the real work: a delete uses the gathered count as its maximum, and a sync
				// switches to a 0 to 100 scale.
				if(percentage==1.0){
					if(mDeleteFlag || mSyncDoing){
						//更新进度条,更新为删除照片的最大数量，并将当前进度置为0
						UIHelper.setProgDialogPro(0);
						if (resStr == R.string.delete_photos_ing) {
							UIHelper.setProgDialogProMax(pro);
							UIHelper.setProgDialogText(getString(R.string.delete_photos_ing) + "0" + "/" + String.valueOf(UIHelper.getProgDialogProMax()));
						}else if (resStr == R.string.sync_photo) {
							UIHelper.setProgDialogProMax(100);
							UIHelper.setProgDialogText(getString(R.string.sync_photo) + "0" + "/" + String.valueOf(UIHelper.getProgDialogProMax()));
						}
					}

				}
				break;

			case 0://没有云盘
				UIHelper.hideProgDialog();
				UIHelper.ToastMessage(mContext, getString(R.string.not_cloud_disk));
				break;
			case 4115://云盘空间不足
				UIHelper.hideProgDialog();
				UIHelper.ToastMessage(mContext, getString(R.string.cloud_space_not_enough));
				break;

			case 6400:
				
				//选择照片，同步更新删除按钮上更新选中的个数
				int selectCount = msg.arg1;
				Log.e("denglin", "count =" + selectCount + " mTotalPhotoNumber="
						+ mTotalPhotoNumber);
				// Reaching the device total counts as select all, even when the count was built
				// one photo at a time.
				if(selectCount >= mTotalPhotoNumber){
					mSelectAll = true;
					mSelectCount = selectCount;
					mSelectStatus = ALL_SELECTED;
					changeDeleteButtonStatus(ALL_SELECTED,"");
				}else{
					mSelectAll = false;
					mSelectCount = selectCount;
					mSelectStatus = SELECTED;
					if(selectCount == 0){
						changeDeleteButtonStatus(NORMAL,String.valueOf(mSelectCount));
					}else
						changeDeleteButtonStatus(SELECTED,String.valueOf(mSelectCount));
				}
				adapter.setSelectStatus(mSelectStatus);
				adapter.setAllSelect(mSelectAll);
				adapter.setSelectCount(mSelectCount);
				adapter.refresh(mListBig,mTimeList);
				break;
			case 16391://更新上传进度
				long loadedSize = mUploadMgr.getLoadedSize();
				long totalSize = mUploadMgr.getTotalSize();
				double percentageSyn;
				// Guards the division: with totalSize 0, both values become 1 and the ratio is
				// 1.0. Otherwise, loaded 512 of 2048 gives 0.25, shown as 25 through DEC_FORMAT.
				if (totalSize == 0) {
					if (loadedSize ==0) {
						loadedSize = 1;
					}
					totalSize = 1;
				}
				percentageSyn = ((double)loadedSize * 1.0 / totalSize);

				Log.e("denglin", "loaded:" + loadedSize + "/" + "total:" + totalSize + "  result:" + percentageSyn);
				if(percentageSyn >= 1.0){
					percentageSyn = 1.0;
				}
				String percentageSyn2 = Const.DEC_FORMAT.format(percentageSyn * 100);
				// Clearing mSyncDoing makes 16390 fire only once per sync.
				if ((loadedSize == totalSize ||  percentageSyn == 1.0) && mSyncDoing ) {
					mSyncDoing = false;
					mMsgHandler.sendEmptyMessage(16390);
				}	
				UIHelper.setProgDialogText((getString(R.string.sync_photo) + " " + percentageSyn2) + "%");
				UIHelper.setProgDialogPro((int) (percentageSyn * 100));
				break;
			case 16390://上传进度完成
				UIHelper.setProgDialogPro(100);
				UIHelper.setProTextClose(getString(R.string.done));
				mUploadMgr.initLoadedSize();

				break;
			case 6407://上传完毕
				// Shows a retry dialog only when uploads failed; confirming it goes through
				// onDialogClick, which retries the failed list.
				int failedCount = mUploadMgr.getFailedList().size();
				if(failedCount > 0){
					//有失败的照片没有上传到网盘，要提示用户条数
					mSyncDoing = false;
					UIHelper.hideProgDialog();
					UIHelper.showDialog(mContext, R.layout.dialog_layout, String.valueOf(failedCount + getString(R.string.fail_upload)),LocalPhotoFragment.this, null);//弹框提示用户是否重试
				}
				break;
			case 6473://查看大图
				Log.e("denglin", "0x1949");
				Intent intent = new Intent();

				// Opens the full-screen viewer with the photo urls and the tapped index.
				intent.setClass(mContext, ImagePagerActivity.class);//进入大图模式，查看所有图片;
				intent.putExtra("url", (ArrayList<String>)msg.obj);//图片url集合
				intent.putExtra("index", msg.arg1);//点击的图片下标
				intent.putExtra("type", "local");
				intent.putExtra("totalNumber", mTimeList.size()); 
				startActivity(intent);
				break;
			}
		}

	};

	// Runs on a worker thread from a snapshot of mTimeList. It reloads page pos / 21 (or the
	// current mCurPager when pos is -1), merges it, removes duplicates by id, sorts by date again
	// and sends 4100. Position 45 reloads page 2, and position 10 reloads page 0. Nothing happens
	// once mIsLoaded is set.
	private void getLocalPhotoListAfterDelete(final int pos){
		if(mTimeList.size() == 0){
			mListView.setVisibility(View.GONE);
			mLoadView.setVisibility(View.VISIBLE);
		}
		final ArrayList<PhotoInfo> timeList = new ArrayList<PhotoInfo>(mTimeList);
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mCurPager >= 0 && !mIsLoaded) {
					int page = -1;
					if(pos >= 0){
						page = pos / 21;
						if(page > 0){
							mCurPager = page;
						}else{
							mCurPager = 0;
						}
					}
					Log.e("denglin","mCurPager = "+mCurPager+"  page = "+page);
					ResultInfo result = LocalFileHelper.getLocalPhotos(mContext,21,mCurPager);
					if (result.arg3 > 0) {
						ArrayList<PhotoInfo> list =	(ArrayList<PhotoInfo>) result.object;
						if (list.size() < 21) {
							//没有更多照片
							mIsLoaded = true;
						}
						timeList.addAll(timeList.size(),list);//在原有数据的基础上追加分页数据
						if (timeList != null && timeList.size() > 0) {
							// 按id排序，去掉重复项
							Collections.sort(timeList,new Comparator<PhotoInfo>() {
								public int compare(PhotoInfo o1,PhotoInfo o2) {
									// Ids are compared as longs, so copies of a reloaded photo end
									// up next to each other for the backward scan below.
									int flagDate = Long.valueOf(o1.id).compareTo(Long.valueOf(o2.id));
									if (flagDate == 0)
										flagDate = o1.id.compareToIgnoreCase(o2.id);
									return flagDate;
								}
							});
							// Scanning backwards keeps removals from skipping entries; the later
							// copy of each pair is dropped.
							for(int i = timeList.size() -1;i >= 0;i--){
								if ((timeList.get(i).id != null)
										&& (i > 0)
										&& timeList.get(i).id.equals(timeList.get(i -1).id)) {
									timeList.remove(i);
								}
							}
							// 按日期时间排序
							Collections.sort(timeList,new Comparator<PhotoInfo>() {
								public int compare(PhotoInfo o1,PhotoInfo o2) {
									int flagDate = Long.valueOf(o2.date).compareTo(Long.valueOf(o1.date));
									if (flagDate == 0)
										flagDate = o1.date.compareToIgnoreCase(o2.date);
									return flagDate;
								}
							});
							Log.e("denglin","list2.size() 合并后 =    mTimeList.size()"+ timeList.size());
						}
						// Sent only when the page had a positive arg3; otherwise mTimeList stays
						// as it is.
						sendMessage(4100,0,timeList);
					}
				}

			}
		}).start();
	}

	  @Override
	  public boolean onBackPressed() {//手机返回按钮响应事件
		  if (mSelectOpen) {
				mDeleteLayout.setVisibility(View.GONE);
				mSelectAll = false;
				mSelectOpen = false;
				mSelectCount = 0;
				changeDeleteButtonStatus(NORMAL,String.valueOf(mSelectCount));
				adapter.setAllSelect(mSelectAll);
				adapter.setSelectMode(mSelectAll);
				adapter.setSelectCount(mSelectCount);
				adapter.notifyDataSetChanged();
				if (AppContext.mCloudFileOptObserver != null) {
					AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 1);
				}
				Const.isOptModePhotos = false;
				mSyncDoing = false;
				if(mUploadMgr != null){
					if(mUploadMgr.getFailedList().size()>0)
						mUploadMgr.getFailedList().clear();
				}
			return true;
			}
	    return false;
	  }
	  /**
	   * 修改 删除按钮状态
	   * @param type
	   */
	  public void changeDeleteButtonStatus(int type, String number)
	  {
		  if (type == NORMAL) {
			  mDeleteButton.setTextColor(getResources().getColor(R.color.black));
			  mDeleteButton
			  .setBackgroundResource(R.drawable.delete_button_normal);
			  mDeleteButton.setText(getString(R.string.delete_selected) + number);
		  } else if (type == SELECTED) {
			  mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));//
			  mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
			  mDeleteButton.setText(getString(R.string.delete_selected)
					  + number);
		  } else if (type == ALL_SELECTED) {
			  DiskInfo local = AppContext.mDiskHelper
					  .getLocalDisk();
			  mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
			  mDeleteButton
			  .setBackgroundResource(R.drawable.delete_button_selected);
			  mDeleteButton.setText(getString(R.string.delete_selected_all) + (local != null ? local.photos.number : mTotalPhotoNumber));
		  }
	  }


	@Override
	public void onLoad() {
		mListView.setTag(2);
		mCurPager ++;
		if (mTimeList.size() % 21 == 0) {
			Log.e("denglin","mTimeList.size() = "+mTimeList.size());
			getPhotoList();//在原来基础上加页数
		}else if (mTimeList.size() % 21 != 0) {
			if(!mIsLoaded)
				getLocalPhotoListAfterDelete(-1);
		}else {
			if (mIsLoaded) {
				mListView.allDataLoadingComplete();
				mListView.setTag(3);
				mCurPager = 0;
			}
		}
	}
	/**
	 * 批量同步图片到云端事件入口。
	 * @param failedList,如果美誉失败的要重新上传的图片，那此容器为null。
	 */
	public void backUpPhotos2Cloud(final LinkedList<UploadBean> failedList){
		mFailedList.clear();
		totalCount = 0;
		if(mSyncDoing){
			//上次的批量备份图片还未完成，将无法继续同步
			return;
		}
		// Set again by the progress dialog's close button; every wait loop below polls it and
		// returns.
		AppContext.mCancelClicked = false;
		if(mSelectCount>0 && Const.isOptModePhotos){
			UIHelper.showProgDialog(mContext,R.layout.progress_dialog_layout,getString(R.string.sync_photo),this,true);
			mSyncDoing = true;
			mCurPagerTotal = 0;
			mAllPhotoList.clear();
			totalSize = 0;
			mIsLoadedTotal = false;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						mTotalPhotoNumber = LocalFileHelper.getLocalPhotoCount(mContext);
						DiskInfo cloud = AppContext.mDiskHelper.getCurCloudDisk();
						DiskInfo local = AppContext.mDiskHelper.getLocalDisk();
						// Registers this fragment for progress callbacks, which arrive through
						// upLoading.
						HMI.setUploadObserver(LocalPhotoFragment.this);
						mUploadMgr.setObserver(LocalPhotoFragment.this);
						if(cloud != null){
							long uploadSize = 0;//当前上传的文件总大小
							if (failedList == null) {
								//批量上传的图片，要判断剩余空间容不容纳的下，再在相框中做计算
								if (cloud.storage.total > 0 && cloud.storage.free < totalSize) {
									mMsgHandler.sendEmptyMessage(4115);
									return;
								}
								if(local != null){
									if(mSelectAll){
										if (mTotalPhotoNumber > COUNT) {
											// 表示总数大于COUNT，需要分页提取
											sendMessage(4112,R.string.get_all_photos,mTotalPhotoNumber);
										} else {
											sendMessage(4112,0,mTotalPhotoNumber);
										}
										while (!mIsLoadedTotal) {
											if (AppContext.mCancelClicked) {
												return;
											}
											int count = checkPhotoIsLoaded(mTotalPhotoNumber,R.string.sync_photo);
											if (count < 21) {
												mIsLoadedTotal = true;
												mCurPagerTotal = 0;
											} else {
												mIsLoadedTotal = false;
											}
										}
										Log.e("denglin","mAllPhotoList = "+mAllPhotoList.size());
										// After gathering, totalSize holds the sum of each page's
										// arg3. Free space is checked only when the cloud reports
										// a positive total.
										if (cloud.storage.total > 0 && cloud.storage.free < totalSize) {
											mSyncDoing = false;
											mMsgHandler.sendEmptyMessage(4115);
											return;
										}
										mUploadMgr.setTotalSize(totalSize);
										mUploadMgr.initLoadedSize();

										HMI.initFileForUpload();//重置传输结束标志;

										// Queues every gathered photo and checks for cancellation
										// before each file.
										for(PhotoInfo photo : mAllPhotoList){
											if(AppContext.mCancelClicked){
												return;
											}
											UploadBean ul = photo.transform2UploadBean();
											mUploadMgr.newUploadFile(ul);
											uploadSize += ul.size;//保存处理过的总大小
											totalCount++;
										}
									}else {
										sendMessage(4112,0,mSelectCount);
										for(PhotoInfo photo : mTimeList){
											if(photo.check){
												// size is a string parsed as a long; the sum covers
												// only checked photos.
												totalSize += Long.parseLong(photo.size);
											}
										}
										if (cloud.storage.total > 0 && cloud.storage.free < totalSize) {
											mSyncDoing = false;
											mMsgHandler.sendEmptyMessage(4115);
											return;
										}
										mUploadMgr.setTotalSize(totalSize);
										mUploadMgr.initLoadedSize();
										
										HMI.initFileForUpload();//重置传输结束标志;

										for(PhotoInfo photo : mTimeList){
											if(photo.check){
												if(AppContext.mCancelClicked){
													return;
												}
												UploadBean ul = photo.transform2UploadBean();
												mUploadMgr.newUploadFile(ul);
												uploadSize += ul.size;//保存处理过的总大小
												totalCount++;
											}
										}	
									}

								}
								// Polls every 50 ms until the upload manager's loading list is
								// empty.
								while (true) {
									if(AppContext.mCancelClicked){
										return;
									}
									if(mUploadMgr.getLoadingList().size() < 1){
										AppContext.writeLog("denglin", "upload progress: uploadSize:"+uploadSize+"  totalSize:"+totalSize);
										break;
									}
									Thread.sleep(50);
								}
							}else{
								//如果是重试界面，图片单个大小和总的大小都已计算过。这里只需计算下大小。
								sendMessage(4112, 0,mUploadMgr.getFailedList().size());
								for(UploadBean ul : mUploadMgr.getFailedList()){
									totalSize += ul.size;
								}
								mUploadMgr.setTotalSize(totalSize);
								mUploadMgr.initLoadedSize();
								mUploadMgr.reUploadFromFailedList();
							}

							// Waits for the loading list to empty, then sends 6407, which offers a
							// retry if any uploads failed.
							while (true) {//等待上传列表处理完毕，再检查是否有上传失败的图片
								if (AppContext.mCancelClicked) {
									return;
								}
								if (mUploadMgr.getLoadingList().size() == 0) {
									mMsgHandler.sendEmptyMessage(6407);
									break;
								}
								Thread.sleep(500);
							}
						}else{
							//没有云盘可以备份！
							if(mUploadMgr != null){
								mUploadMgr.getFailedList().clear();
							}
							mMsgHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}else{
			mSyncDoing = false;
			UIHelper.ToastMessage(mContext, mContext.getString(R.string.not_select));
			return;
		}
	}
	@Override
	public void upLoading(long loaded) {
		mUploadMgr.setLoadedSize(loaded);
		long _loaded = mUploadMgr.getLoadedSize();
		long _total =  mUploadMgr.getTotalSize();
		Log.e("denglin", "upload progress:  " + loaded  + "[" + _loaded +"]/" + _total);
		mMsgHandler.sendEmptyMessage(16391);
	}
	/**
	 * 分页查询全部照片，追加到全部照片列表
	 * @param totalNumber 如果大于COUNT，需要发消息更新进度
	 * @return 本页获取的照片数
	 */
	private int checkPhotoIsLoaded(int totalNumber,int res){//分页获取所有照片
		int count = 0 ;
		ResultInfo result = LocalFileHelper.getLocalPhotos(mContext,21,mCurPagerTotal);
		if (result.arg3 > 0) {
			ArrayList<PhotoInfo> list =	(ArrayList<PhotoInfo>) result.object;
			mAllPhotoList.addAll(mAllPhotoList.size(), list);//在原有数据的基础上追加分页数据
			totalSize += result.arg3;
			//更新totalSize，为了进行饼形进度条更新，获取一次全部照片包含的图片size更新给totalSize
			mCurPagerTotal ++;
			if (list.size() < 21) {
				//没有更多照片
				mIsLoadedTotal = true;
				mCurPagerTotal = 0;
			}
			count = list.size();
		}else {
			mIsLoadedTotal = true;
		}
		if(totalNumber > COUNT){
			// Progress is reported only above COUNT, matching the gathering text that 4112 and
			// 4113 showed.
			sendMessage(4116,mAllPhotoList.size(),res);
		}
		return count;

	}

	@Override
	public void onDialogClick(int which, Object data) {
		// The same dialog layout serves both flows: with failed uploads pending, confirming
		// retries them; otherwise it confirms the delete.
		if(which == R.id.dialog_enter){
			if(mUploadMgr != null){
				if(mUploadMgr.getFailedList().size()>0){
					// Cleared so backUpPhotos2Cloud does not refuse the retry.
					mSyncDoing = false;
					backUpPhotos2Cloud(mUploadMgr.getFailedList());
				}else{
					mDeleteFlag = true;
					deletePhotos();
				}
			}else{
				mDeleteFlag = true;
				deletePhotos();
			}
		}else if (which == R.id.dialog_cancle) {
			UIHelper.hideProgDialog();
			mDeleteFlag = false;
			mSyncDoing = false;
			if(mUploadMgr != null){
				if(mUploadMgr.getFailedList().size()>0)
					mUploadMgr.getFailedList().clear();
			}
		}else if (which == R.id.progress_dialog_tip_close) {
			UIHelper.hideProgDialog();
			if(mUploadMgr!= null){
				if(mUploadMgr.getFailedList().size() > 0) 
				mUploadMgr.getFailedList().clear();
			}
			mSyncDoing = false;
			mDeleteFlag = false;
			String resString = UIHelper.getProTextClose();
			if (resString.equals(getString(R.string.done))) {
				AppContext.mCancelClicked = false;
			}else {
				AppContext.mCancelClicked = true;
			}
		}
	}
}

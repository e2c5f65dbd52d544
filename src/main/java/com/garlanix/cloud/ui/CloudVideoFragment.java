/*
 * Lists one phone's cloud-stored videos and lets the user select videos to delete from the cloud
 * or restore to the device. Videos are fetched in pages of 21 on background threads, grouped by
 * day into rows of three for a pinned-section list, and acted on through the selection. Background
 * threads only post message codes to mMsgHandler, which does every view update on the main thread,
 * and a broadcast receiver turns download broadcasts into the same messages. mVideoList is the
 * flat sorted data, and mListBig holds the rows derived from it by getData; the two are rebuilt
 * together before each adapter refresh. The required order is newInstance, then onCreate reading
 * the phone, then onCreateView building views, loading the first page and registering the
 * receiver; onDestroy unregisters the receiver and drops pending messages.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.VideoAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.FileDownloadManagerEx;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.DownloadBean;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.TimeLineInfo;
import com.garlanix.cloud.bean.VideoInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.PhoneHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.observer.DownloadObserver;
import com.garlanix.cloud.widget.LoadView;
import com.garlanix.cloud.widget.PinnedSectionListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HandlerLeak is the lint check for non-static Handler inner classes such as mMsgHandler, which
 * holds this fragment.
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class CloudVideoFragment extends Fragment implements PinnedSectionListView.LoadListener,
		DialogClickObserver, DownloadObserver, CanBackFragment {
	private Activity mContext;
	private Button mDeleteButton;
	private PhoneInfo mPhoneInfo = null;
	// 1-based page index sent to CloudHelper.getVideoListForPhone; onLoad increments it, a short
	// page resets it to 1, and a delete reload recomputes it from a position.
	private int mCurPager = 1;
	// Set only by checkDataIsLoaded when a fetch returns a non-positive code; message 4099 reads
	// it to choose between refetching page 1 and showing the empty view.
	private boolean mIsLoaded = false;
	// Flat list of every fetched video, kept sorted newest first by modifyTime; the check flag on
	// each entry is the selection that delete and restore act on.
	private ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private ArrayList<VideoInfo> mVideoListFailed = new ArrayList<VideoInfo>();
	private PinnedSectionListView mListView;
	private LoadView mLoadView;
	private VideoAdapter mVideoAdapter;
	// Rows handed to VideoAdapter; getData clears and refills this same object, so the adapter
	// built in initViews keeps seeing the current rows.
	private ArrayList<TimeLineInfo> mListBig = new ArrayList<TimeLineInfo>();
	private ArrayList<String> mDayList = new ArrayList<String>();
	// Videos per grid row when getYearMonthDayList splits a day; 7 videos become rows of 3, 3 and
	// 1 under one header row.
	private int subNumber = 3;
	// Scratch value written by getYearMonthDayList: 1 for a day header row, 0 for a row of videos.
	private int type = -1;
	private RelativeLayout mDeleteLayout;
	// Equals mVideoList.size() after each rebuild; message 6400 treats a selection count at or
	// above it as select-all.
	private int mTotalPhotoNumber = 0;
	private static final int NORMAL = 0;
	private static final int SELECTED = 1;
	private boolean mSelectAll = false;
	// Number of checked videos; it sets the delete progress maximum and the restore text, and at
	// zero the delete button only shows a toast.
	private int mSelectCount = 0;
	// True while the delete bar is shown; onBackPressed uses it to decide whether to consume the
	// back press.
	private boolean mSelectOpen = false;
	// Set when the user confirms deletion; the delete thread does nothing unless it is true.
	private boolean mDeleteFlag = false;
	// True once a fetch returned a short page or an error; stops onLoad from requesting more
	// through the merge path.
	private boolean mAllLoaded = false;
	private TextView mContentTitle;
	private FileDownloadManagerEx mDownloadMgr;
	// Collects beans from download broadcasts with status 12294; cleared when a restore starts, is
	// cancelled or succeeds.
	private ArrayList<DownloadBean> failBeanList = new ArrayList<DownloadBean>();
	// 1 after a partial selection and 2 after select-all, as set by message 6400; message 4098
	// reads the same value from arg2.
	private int mSelectStatus = NORMAL;
	// Guards restoreVideo2Phone against starting a second restore thread; message 4101 clears it
	// when progress reaches 100%.
	private boolean mRestoring = false;

	// Stores the phone in the arguments bundle for onCreate, the only place mPhoneInfo is set;
	// every fetch dereferences mPhoneInfo.moid, so the fragment must be built through here.
	static CloudVideoFragment newInstance(PhoneInfo phone) {
		CloudVideoFragment newFragment = new CloudVideoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("phone", phone);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle.containsKey("phone")) {
			mPhoneInfo = (PhoneInfo) bundle.getSerializable("phone");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before getVideoList, because the fetch toggles the visibility of
		// mListView and mLoadView; the receiver registered here is unregistered in onDestroy.
		View view = inflater.inflate(R.layout.disk_video_layout, container,
				false);
		mContext = this.getActivity();
		initViews(view);
		getVideoList();
		registReceiver();
		mDownloadMgr = FileDownloadManagerEx.getInstance(mContext);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void initViews(View vParent) {
		mDeleteButton = (Button) vParent
				.findViewById(R.id.disk_video_delete_button);
		mDeleteLayout = (RelativeLayout) vParent
				.findViewById(R.id.disk_video_delete_layout);
		mLoadView = (LoadView) vParent.findViewById(R.id.disk_video_load_view);
		mListView = (PinnedSectionListView) vParent
				.findViewById(R.id.disk_video_list);
		// The adapter receives mMsgHandler and so can post messages to this fragment's handler.
		mVideoAdapter = new VideoAdapter(mContext, mListBig, mMsgHandler,
				mPhoneInfo, 1);
		mVideoAdapter.notifyDataSetChanged();
		mListView.setAdapter(mVideoAdapter);
		mVideoAdapter.setListView(mListView);
		mVideoAdapter.setPhoneInfo(mPhoneInfo);
		// Bar and button heights are scaled by UIHelper from base values of 110 and 80 instead of
		// coming from the layout.
		mDeleteLayout.getLayoutParams().height = UIHelper
				.computerBigScaleForHeight(mContext, 110);
		mDeleteButton.getLayoutParams().height = UIHelper
				.computerBigScaleForHeight(mContext, 80);
		mListView.setObserver(this);

		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked only a toast appears; otherwise the confirm dialog reports
				// back to onDialogClick with dialog_enter or dialog_cancle.
				if (mSelectCount < 1) {
					Toast.makeText(mContext, R.string.not_select,
							Toast.LENGTH_SHORT).show();
				} else {
					UIHelper.showDialog(mContext, R.layout.dialog_layout,
							CloudVideoFragment.this);
				}
			}
		});
	}

	private void registReceiver() {
		// Of these five actions, onReceive acts only on the video progress, cloud disk update and
		// local download failure actions; the others fall through.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garlanix.cloud.data.load.by.page");
		intentFilter.addAction("com.garlanix.cloud.video.down.progress");
		intentFilter.addAction("com.garlanix.cloud.update.cdisk.infp");
		intentFilter.addAction("com.garlanix.wifi.disk.wifi.disconnect");
		intentFilter.addAction("com.garlanix.cloud.file.local.down.bean.failed");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, intentFilter);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread and only records state or posts messages, leaving UI work to
			// mMsgHandler.
			if (intent.getAction().equals(
					"com.garlanix.cloud.video.down.progress")) {
				// A missing status extra defaults to 12291, which takes the scan-and-refresh
				// branch.
				int status = intent.getIntExtra("status", 12291);
				final DownloadBean bean = (DownloadBean) intent.getExtras()
						.getSerializable("downinfo");
				// 12289 and 12290 need no handling
				if (status != 12289 && status != 12290) {
					if (status == 12291) {
						// The bean's path is scanned so the media store picks up the file, then
						// 4101 redraws the progress.
						folderScan(bean.url);
						mMsgHandler.sendEmptyMessage(4101);
					} else if (status == 12296) {
						mMsgHandler.sendEmptyMessage(4101);
					} else if (status == 12294) {
						Log.e("denglin", " 下载失败 = "+bean.url);
						// Failed beans are only collected here; a retry works from
						// mDownloadMgr.getFailedList() instead.
						failBeanList.add(bean);

					}
				}
			} else if (intent.getAction().equals(
					"com.garlanix.cloud.update.cdisk.infp")) {
				// When no cloud disk is current, the progress dialog is dismissed.
				DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
				if (disk == null) {
					UIHelper.hideProgDialog();
				}
			} else if (intent.getAction().equals(
					"com.garlanix.cloud.file.local.down.bean.failed")) {
				// Message 4116 sets mCancelClicked, which also stops a running restore thread at
				// its next poll.
				mMsgHandler.sendEmptyMessage(4116);
			}
		}
	};

	// Walks path recursively and sends each regular file to fileScan; an empty directory is itself
	// passed to fileScan, and a path that does not exist is ignored. A directory holding a.mp4 and
	// sub/b.mp4 gives two scan broadcasts.
	public void folderScan(String path) {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] array = file.listFiles();
			if (array.length == 0) {
				fileScan(file.getAbsolutePath());
			} else
				for (int i = 0; i < array.length; i++) {
					File f = array[i];
					if (f.isFile()) {
						fileScan(f.getAbsolutePath());
					} else {
						folderScan(f.getAbsolutePath());
					}
				}
		} else if (file.isFile()) {
			fileScan(file.getAbsolutePath());
		}
	}

	public void fileScan(String file) {
		mContext.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ file)));
	}

	// Handles message 4097 on the main thread: merges a fetched page into mVideoList, resorts it,
	// rebuilds mListBig and refreshes the adapter; a non-positive result code ends paging and
	// shows the empty view if nothing is listed.
	public void refreshDataListView(Message msg) {
		mLoadView.setVisibility(View.GONE);
		ResultInfo result = (ResultInfo) msg.obj;
		if (result.code > 0) {
			ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) result.object;
			// With a page size of 21, a page of 1 to 20 items is the last one, so paging stops and
			// mCurPager resets to 1; a full page of 21 leaves more to load.
			if (list.size() > 0 && list.size() < 21) {
				mAllLoaded = true;
				mCurPager = 1;
			} else {
				mAllLoaded = false;
			}
			if (list != null && list.size() > 0) {
				// In select-all mode each new page is checked on arrival, and mSelectCount later
				// grows by the page size to match; 21 selected plus a page of 21 gives 42.
				if (mSelectAll) {
					for (VideoInfo info : list) {
						if (!info.check) {
							info.check = true;
						}
					}
				}

				mVideoList.addAll(mVideoList.size(), list);
				// Newest first: modifyTime strings are parsed as longs and compared in reverse,
				// and only equal numbers such as "05" and "5" fall back to a case-insensitive
				// string compare.
				Collections.sort(mVideoList, new Comparator<VideoInfo>() {
					@Override
					public int compare(VideoInfo lhs, VideoInfo rhs) {
						int flagDate = Long.valueOf(rhs.modifyTime).compareTo(
								Long.valueOf(lhs.modifyTime));// 比较时间
						if (flagDate == 0) {
							flagDate = lhs.modifyTime
									.compareToIgnoreCase(rhs.modifyTime);
						}
						return flagDate;
					}
				});

				if (mAllLoaded) {
					// Tag 3 marks the list as full and tag 1 as having more; onLoad sets tag 2
					// while a load is in flight.
					mListView.setTag(3);
					mListView.allDataLoadingComplete();
					Log.e("denglin",
							"mListView.setTag(UIHelper.LISTVIEW_DATA_FULL) mVideoList.size = "
									+ mVideoList.size());
				} else {
					mListView.loadingComplete();
					mListView.setTag(1);
					Log.e("denglin",
							"mListView.setTag(UIHelper.LISTVIEW_DATA_MORE) mVideoList.size = "
									+ mVideoList.size());
				}
			}
			mLoadView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mTotalPhotoNumber = mVideoList.size();
			// getData returns mListBig itself, so this assignment keeps the reference the adapter
			// already holds.
			mListBig = getData(mVideoList);
			if (mSelectOpen) {
				if (mSelectAll) {
					mSelectCount = mSelectCount + list.size();
				}
				mVideoAdapter.setSelectCount(mSelectCount);
				mDeleteButton.setText(getString(R.string.delete_selected)
						+ mSelectCount);
			}
			mVideoAdapter.refresh(mListBig, mVideoList);
		} else {
			mAllLoaded = true;
			// 防止listView加载完第一页数据后,没有数据后,listview的底部提示仍然为正在加载的情况存在
			if (mVideoList.size() > 0) {
				mListView.allDataLoadingComplete();
				mListView.setTag(3);
			} else {
				mListView.setVisibility(View.GONE);
				mLoadView.setVisibility(View.VISIBLE);
				mLoadView.setLoadFailedStatus(R.string.video_empty);
			}
		}
	}

	// Shows the loading view only when nothing is listed yet, then fetches page mCurPager with 21
	// items on a new thread and posts the ResultInfo as 4097 for refreshDataListView.
	public void getVideoList() {
		if (mVideoList.size() == 0) {
			mListView.setVisibility(View.GONE);
			mLoadView.setVisibility(View.VISIBLE);
			mLoadView.setLoadingStatus(R.string.load_ing);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResultInfo result = CloudHelper.getVideoListForPhone(
						mPhoneInfo.moid, mCurPager, 21);
				Message msg = new Message();
				msg.what = 4097;
				msg.obj = result;
				mMsgHandler.sendMessage(msg);
			}
		}).start();
	}

	// Refetches the page that holds pos and merges it into the current list without duplicates,
	// then posts 4100. It runs only while mCurPager is at least 1 and more data remains; a
	// negative pos keeps mCurPager, which onLoad has already advanced.
	private void getCloudVideoListAfterDelete(final int pos) {
		if (mVideoList.size() == 0) {
			mListView.setVisibility(View.GONE);
			mLoadView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mCurPager >= 1
						&& !mAllLoaded) {
					if (pos >= 0) {
						// pos 45 gives page 2, so page 3 is requested, the 21-item block holding
						// index 45; pos 10 gives page 0, so page 1 is requested.
						int page = pos / 21;
						if (page > 0) {
							mCurPager = page + 1;
						} else {
							mCurPager = 1;
						}
					}
					ResultInfo result = null;
					result = CloudHelper.getVideoListForPhone(mPhoneInfo.moid,
							mCurPager, 21);
					if (result.code > 0) {
						ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) result.object;
						ArrayList<VideoInfo> list2 = new ArrayList<VideoInfo>();
						list2.clear();
						// Current items and the new page are combined in one list, so overlapping
						// entries can be dropped before mVideoList is replaced.
						list2.addAll(mVideoList);
						list2.addAll(mVideoList.size(), list);
						if (list2 != null && list2.size() > 0) {
							// Sorting by numeric id puts equal ids next to each other, which the
							// duplicate loop below relies on.
							Collections.sort(list2,
									new Comparator<VideoInfo>() {
										public int compare(VideoInfo arg0,
												VideoInfo arg1) {
											int flagDate = Long.valueOf(
													arg0.id).compareTo(
													Long.valueOf(arg1.id));
											if (flagDate == 0) {
												flagDate = arg0.id
														.compareToIgnoreCase(arg1.id);
											}
											return flagDate;
										}
									});
							// drop duplicates, the list is sorted by id
							for (int b = list2.size() - 1; b >= 0; b--) {
								// Walking backwards means remove(b) only shifts entries already
								// checked; ids 4,7,7,9 lose the second 7 and become 4,7,9. Entries
								// with a null id are never removed.
								if (list2.get(b).id != null) {
									if (b > 0
											&& (list2.get(b).id)
													.equals(list2.get(b - 1).id)) {
										list2.remove(b);
									}
								}
							}
							mVideoList.clear();
							mVideoList.addAll(list2);
							// The id order serves only de-duplication; display order is restored
							// as newest first by modifyTime, as in refreshDataListView.
							Collections.sort(mVideoList,
									new Comparator<VideoInfo>() {
										public int compare(VideoInfo arg0,
												VideoInfo arg1) {
											int flagDate = Long.valueOf(
													arg1.modifyTime).compareTo(
													Long.valueOf(arg0.modifyTime));// 比较时间
											if (flagDate == 0) {
												flagDate = arg0.modifyTime
														.compareToIgnoreCase(arg1.modifyTime);
											}
											return flagDate;
										}
									});
							Log.e("denglin", "list2.size() 合并后 = " + list2.size()
									+ "   mVideoList.size()" + mVideoList.size());
						}
						// 4100 is posted only when the fetch code is positive; on failure nothing
						// is posted and the list stays as it was.
						mMsgHandler.sendEmptyMessage(4100);
					}
				}
			}
		}).start();
	}

	// Rebuilds mListBig in place from list via getYearMonthDayList with flag 1 and returns that
	// same object.
	public ArrayList<TimeLineInfo> getData(ArrayList<VideoInfo> list) {
		ArrayList<TimeLineInfo> resultDayList = getYearMonthDayList(list, 1);
		mListBig.clear();
		mListBig.addAll(resultDayList);
		return mListBig;
	}

	// Collects each video's day as a string, skipping videos with a null url, then drops only
	// adjacent duplicates. Because mVideoList is sorted by time, equal days sit together, so days
	// 3,3,2,2,2 become 3,2 in display order.
	public ArrayList<String> setDayList(ArrayList<VideoInfo> mCoudVideoList) {
		mDayList.clear();
		for (int i = 0; i < mCoudVideoList.size(); i++) {
			if (mCoudVideoList.get(i).url != null) {
				String dayTime = String.valueOf(mCoudVideoList.get(i).day);
				mDayList.add(dayTime);
			}
		}
		for (int i = 0; i < mDayList.size() - 1; i++) {
			if (mDayList.get(i).equals(mDayList.get(i + 1))) {
				mDayList.remove(i);
				// Stepping i back rechecks the same position after a removal, so runs longer than
				// two collapse fully.
				i--;
			}
		}
		return mDayList;
	}

	// Turns a flat list into pinned-list rows. For each day in setDayList order it emits one
	// header row of type 1, holding a VideoInfo with only day set, then rows of type 0 with up to
	// subNumber videos; each row's date is that day. Other flag values give an empty list.
	public ArrayList<TimeLineInfo> getYearMonthDayList(
			ArrayList<VideoInfo> mCoudVideoList, int flag) {
		ArrayList<String> dayList2 = setDayList(mCoudVideoList);
		ArrayList<ArrayList<VideoInfo>> resultList = new ArrayList<ArrayList<VideoInfo>>();
		ArrayList<TimeLineInfo> listAll = new ArrayList<TimeLineInfo>();
		if (flag == 1) {
			// Groups all videos by day string, including those with a null url; a day that only
			// such videos have is absent from dayList2 and so gets no rows.
			Map<String, ArrayList<VideoInfo>> map = new HashMap<String, ArrayList<VideoInfo>>();
			Map<String, ArrayList<VideoInfo>> mapSub = new HashMap<String, ArrayList<VideoInfo>>();
			map.clear();
			mapSub.clear();
			for (int i = 0; i < mCoudVideoList.size(); i++) {
				VideoInfo info = mCoudVideoList.get(i);
				String idDay = String.valueOf(info.day);
				if (map.containsKey(idDay)) {
					map.get(idDay).add(info);
				} else {
					ArrayList<VideoInfo> pList = new ArrayList<VideoInfo>();
					pList.add(info);
					map.put(idDay, pList);
				}
			}
			for (String day : dayList2) {
				ArrayList<VideoInfo> pList = map.get(day);
				if (pList != null) {
					resultList.add(pList);
				}
			}
		}
		if (resultList != null) {
			int c = subNumber;
			ArrayList<VideoInfo> sList = new ArrayList<VideoInfo>();
			for (int m = 0; m < resultList.size(); m++) {
				sList.clear();
				sList = resultList.get(m);
				int count = sList.size() / c;
				// For an exact multiple of c there are count+1 rows, the header then count full
				// rows; 6 videos with c 3 give count 2 and rows header, [0,3), [3,6).
				if (sList.size() % c == 0) {
					int sub = 0;
					for (int j = 0; j <= count; j++) {
						TimeLineInfo cutBean = new TimeLineInfo();
						VideoInfo infoTag = new VideoInfo();
						ArrayList<VideoInfo> cut = new ArrayList<VideoInfo>();
						cut.clear();
						List<VideoInfo> temp0 = new ArrayList<VideoInfo>();
						if (j == 0) {
							infoTag.day = sList.get(0).day;
							temp0.add(infoTag);
							type = 1;
						} else {
							// subList is a view of the day's list; its items are copied into cut
							// right after.
							temp0 = sList.subList(sub, sub + c);
							sub = sub + c;
							type = 0;
						}
						cut.addAll(temp0);
						cutBean.object = cut;
						cutBean.type = type;
						cutBean.date = sList.get(0).day;
						listAll.add(cutBean);
					}
				} else {
					// count is raised to at least 1, so a day with fewer than c videos still gets
					// one video row.
					int index = 0;
					ArrayList<VideoInfo> cut = new ArrayList<VideoInfo>();
					if (count == 0) {
						count = 1;
					}
					// n starts at -1 so the first pass emits the header; passes 0 to count-1 emit
					// full rows.
					for (int n = -1; n < count; n++) {
						TimeLineInfo cutBean = new TimeLineInfo();
						VideoInfo infoTag = new VideoInfo();
						ArrayList<VideoInfo> cut1 = new ArrayList<VideoInfo>();
						cut1.clear();
						List<VideoInfo> subList = new ArrayList<VideoInfo>();
						subList.clear();
						if (n == -1) { // 首先取出每天的第一数据
							infoTag.day = sList.get(0).day;
							subList.add(infoTag);
							type = 1;
						} else {
							type = 0;
							// With fewer than c videos the whole day fits in one row: 2 videos
							// give the header and [0,2), and no tail row follows.
							if (sList.size() < c) {
								subList.addAll(sList);
							} else {
								subList = sList.subList(n * c, (n + 1) * c);
								index = index + c;
							}
						}
						cut1.addAll(subList);
						cutBean.object = cut1;
						cutBean.type = type;
						cutBean.date = sList.get(0).day;
						listAll.add(cutBean);
					}
					cut.clear();
					// Tail row for the leftover size % c videos: 7 videos give count 2 and rows
					// header, [0,3), [3,6), then subList(6,7); 4 videos give header, [0,3), [3,4).
					if (sList.size() > c) {
						type = 0;
						TimeLineInfo cutBean = new TimeLineInfo();
						List<VideoInfo> temp1 = sList
								.subList(count * c, count * c + sList.size()
										% c);
						cut.addAll(temp1);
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

	// Clears both lists and shows the empty message in place of the list; 4099 reaches it when the
	// list emptied and mIsLoaded is set.
	private void deviceDataIsEmpty() {
		mListBig.clear();
		mVideoList.clear();
		mListView.setVisibility(View.GONE);
		mLoadView.setVisibility(View.VISIBLE);
		mLoadView.setLoadFailedStatus(R.string.video_empty);
	}

	// NORMAL gives the plain style and any other type the selected style; the label is the
	// delete_selected string followed by number, such as that string then "3".
	public void changeDeleteButtonStatus(int type, String number) {
		if (type == NORMAL) {
			mDeleteButton.setTextColor(getResources().getColor(R.color.black));
			mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
		} else {
			mDeleteButton.setTextColor(getResources().getColor(
					R.color.header_background));
			mDeleteButton
					.setBackgroundResource(R.drawable.delete_button_selected);
		}
		mDeleteButton.setText(getString(R.string.delete_selected) + number);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Pending messages are dropped before the receiver is unregistered; messages that threads
		// post later meet the isAdded check at the top of handleMessage.
		mMsgHandler.removeCallbacksAndMessages(null);
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// One callback serves the delete confirmation, the retry prompt from 6407 and the progress
	// dialog; a non-empty failed-download list means dialog_enter came from the retry prompt.
	@Override
	public void onDialogClick(int id, Object object) {
		if (id == R.id.dialog_enter) {
			if (mDownloadMgr.getFailedList().size() > 0) {
				mRestoring = false; // 准备开始下载
				// The failed list passed here is never null, so restoreVideo2Phone takes its retry
				// branch.
				restoreVideo2Phone(mDownloadMgr.getFailedList());
			} else {
				// The flag lets the delete thread proceed, and 4105 runs deleteVideos on the main
				// thread.
				mDeleteFlag = true;
				mMsgHandler.sendEmptyMessage(4105);
			}
		} else if (id == R.id.dialog_cancle) {
			mDeleteFlag = false;
			mRestoring = false;
			// Declining the retry drops the failed list and reloads the local disk list with type
			// 0 and mode 2, as after a finished restore.
			if (mDownloadMgr != null && mDownloadMgr.getFailedList().size() > 0) {
				UIHelper.hideProgDialog();
				mDownloadMgr.getFailedList().clear();
				DiskInfo localDisk = AppContext.mDiskHelper.getLocalDisk();
				localDisk.type = 0;
				localDisk.getLocalDataListInfo(mContext, 2);
			}
			failBeanList.clear();
		} else if (id == R.id.progress_dialog_tip_close) {
			UIHelper.hideProgDialog();
			mDownloadMgr.getFailedList().clear();
			// The close text is set to cancel when a restore starts (4102) and to done at 100%
			// (16390); any text other than done counts as a cancel, which the restore thread polls
			// for.
			if (UIHelper.getProTextClose().equals(getString(R.string.done))) {
				AppContext.mCancelClicked = false;
			} else {
				AppContext.mCancelClicked = true;
			}
			mRestoring = false;
			mDeleteFlag = false;
			DiskInfo localDisk = AppContext.mDiskHelper.getLocalDisk();
			localDisk.type = 0;
			localDisk.getLocalDataListInfo(mContext, 2);
			return;
		}
	}

	// Shows the progress dialog and sets its maximum via 4113. A new thread then deletes each
	// checked video with a non-empty url and id, posting 4114 for each success and 4099 at the
	// end.
	private void deleteVideos() {
		UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout,
				getString(R.string.delete_videos_ing), this, false);
		CloudHelper.sendMessage(mMsgHandler, 4113, 0, mSelectCount);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mDeleteFlag) {
					ArrayList<String> strPositonList = new ArrayList<String>();
					strPositonList.clear();
					// Iterating from the end lets mVideoList.remove(n) run inside the loop without
					// shifting indices still to visit.
					for (int n = mVideoList.size() - 1; n >= 0; n--) {
						if (mVideoList.get(n).check) {
							if (mVideoList.get(n).url != null
									&& !mVideoList.get(n).url.equals("")) {
								if (mVideoList.get(n).id != null
										&& !mVideoList.get(n).id.equals("")) {
									Log.e("denglin", "mVideoList.get(n).check "
											+ n);
									// Positions are added in descending order, so the first entry
									// is the highest index tried; checked indices 2 and 30 give
									// 30.
									strPositonList.add(String.valueOf(n));
									int deleteFlag = CloudHelper
											.deleteCloudFile(
													mVideoList.get(n).look_mo_id,
													mVideoList.get(n).id);
									if (deleteFlag == 0) {
										Log.e("denglin", "删除视频成功");
										mVideoList.remove(n);
										mMsgHandler
												.sendEmptyMessage(4114);
									} else {
										Log.e("denglin", "删除视频失败");
									}
								}
							}
						}
					}
					DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
					if (disk != null) {
						disk.checkDeviceStorageInfo(mContext);
					}
					Message msg = new Message();
					msg.what = 4099;
					msg.obj = mListBig;
					// arg1 carries that index, or -1 when no video qualified; 4099 uses it to pick
					// the page to reload.
					msg.arg1 = strPositonList.isEmpty() ? -1 : Integer.parseInt(strPositonList.get(0));
					mMsgHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onLoad() {
		mListView.setTag(2);
		mCurPager++;
		if (mVideoList.size() % 21 == 0) {
			Log.e("denglin", "mVideoList.size() = " + mVideoList.size());
			getVideoList();
		} else if (mVideoList.size() % 21 != 0) {
			if (!mAllLoaded)
				getCloudVideoListAfterDelete(-1);
		} else if (mAllLoaded) {
			mListView.allDataLoadingComplete();
			mListView.setTag(3);
			mCurPager = 1;
		}
	}

	@Override
	public boolean onBackPressed() {
		if (mSelectOpen) {
			mDeleteLayout.setVisibility(View.GONE);
			mSelectAll = false;
			mSelectOpen = false;
			mSelectCount = 0;
			if (AppContext.mCloudFileOptObserver != null) {
				AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 2);
			}
			Const.isOptModeVideos = false;
			changeDeleteButtonStatus(NORMAL, String.valueOf(mSelectCount));
			mVideoAdapter.setAllSelect(mSelectAll);
			mVideoAdapter.setSelectMode(mSelectAll);
			mVideoAdapter.setSelectCount(mSelectCount);
			mVideoAdapter.notifyDataSetChanged();
			mRestoring = false;
			if (mDownloadMgr != null && mDownloadMgr.getFailedList().size() > 0)
				mDownloadMgr.getFailedList().clear();
			return true;
		} else
			return false;
	}

	// Fetches page mCurPager with 42 items on the calling thread and appends it unsorted. A page
	// shorter than 42 sets mAllLoaded, a non-positive code sets mIsLoaded, and the result code is
	// returned.
	public int checkDataIsLoaded() {
		ResultInfo result = CloudHelper.getVideoListForPhone(mPhoneInfo.moid,
				mCurPager, 42);
		if (result.code > 0) {
			ArrayList<VideoInfo> list = (ArrayList<VideoInfo>) result.object;
			mVideoList.addAll(mVideoList.size(), list);
			mCurPager++;
			if (list.size() < 42)
				mAllLoaded = true;
		} else {
			mIsLoaded = true;
		}
		return result.code;
	}

	// Downloads the checked videos when failedList is null, or re-downloads the manager's failed
	// list, on a new thread with a single-thread executor. It then polls every 500 ms until cancel
	// or finish, and finish posts 6407. It needs a selection and Const.isOptModeVideos; otherwise
	// a toast shows and the guard is released.
	public void restoreVideo2Phone(final LinkedList<DownloadBean> failedList) {
		failBeanList.clear();
		AppContext.mCancelClicked = false;
		// mRestoring stays true for the whole run, so a second call while it is set does nothing.
		if (!mRestoring) {
			mRestoring = true;
			if (mSelectCount > 0 && Const.isOptModeVideos) {
				UIHelper.showProgDialog(mContext,
						R.layout.progress_dialog_layout,
						getString(R.string.restore_videos_ing),
						CloudVideoFragment.this, true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							ExecutorService executor = Executors
									.newSingleThreadExecutor();
							// HMI and the manager both report to this fragment, whose
							// onDownloading feeds progress message 4101.
							HMI.setDownloadObserver(CloudVideoFragment.this);
							mDownloadMgr
									.setDownloadObserver(CloudVideoFragment.this);
							mDownloadMgr.cleanLoadingList();
							DiskInfo disk = AppContext.mDiskHelper
									.getCurCloudDisk();
							if (disk != null) {
								long totalSize = 0;
								if (failedList == null) {
									mDownloadMgr.getFailedList().clear();
									CloudHelper.sendMessage(mMsgHandler,
											4102, 0,
											mSelectCount);
									for (VideoInfo video : mVideoList) {
										if (video.check) {
											// Video size is a decimal string here; the byte sum
											// becomes the manager's total, which 4101 divides by.
											// Sizes "1000" and "3000" give 4000.
											totalSize += Long
													.parseLong(video.size);
										}
									}

									mDownloadMgr.setTotalSize(totalSize);
									mDownloadMgr.initLoadedSize();
									// A space shortage posts 4115 and ends the thread before any
									// file is queued.
									if (!AppContext
											.sdCardSpaceIsEnough(totalSize)) {
										mMsgHandler
												.sendEmptyMessage(4115);
										return;
									}
									for (VideoInfo video : mVideoList) {
										if (video.check) {
											// 添加停止下载机制
											if (AppContext.mCancelClicked) {
												// Cancel is checked before each file is queued;
												// shutdownNow interrupts the executor's running task
												// and discards the queued ones.
												if (!executor.isShutdown()) {
													executor.shutdownNow();
												}
												return;
											}
											DownloadBean bean = video
													.transform2DownloadBean();
											mDownloadMgr.downloadFile(bean,
													executor);
										}
									}
								} else {
									// For a retry the total comes from the failed beans, whose
									// size is already numeric, and the loaded size is reset before
									// reDownloadFromFailedList.
									CloudHelper.sendMessage(mMsgHandler,
											4102, 0,
											mDownloadMgr.getFailedList().size());
									for (DownloadBean video : mDownloadMgr
											.getFailedList()) {
										totalSize += video.size;
									}
									if (!AppContext
											.sdCardSpaceIsEnough(totalSize)) {
										mMsgHandler
												.sendEmptyMessage(4115);
										return;
									}
									mDownloadMgr.setTotalSize(totalSize);
									mDownloadMgr.initLoadedSize();
									mDownloadMgr.cleanLoadingList();
									mDownloadMgr.reDownloadFromFailedList();// 重新下载之前下载都失败的文件列表
								}
								// Every 500 ms the loop checks mCancelClicked, set by the close
								// button or by 4116, and then mDownloadMgr.isFinished().
								while (true) {
									if (AppContext.mCancelClicked) {
										if (!executor.isShutdown()) {
											executor.shutdownNow();
										}
										mDownloadMgr.cleanLoadingList();
										mDownloadMgr.getFailedList().clear();
										return;
									}
									if (mDownloadMgr.isFinished()) {
										mMsgHandler
												.sendEmptyMessage(6407);
										return;
									}
									Thread.sleep(500);
								}
							} else {
								if (mDownloadMgr != null) {
									mDownloadMgr.getFailedList().clear();
								}
								// Message 0 reports that no cloud disk is selected.
								mMsgHandler
										.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				mRestoring = false;
				UIHelper.ToastMessage(mContext, getString(R.string.not_select));
			}
		}

	}

	@Override
	public void onDownloading(long allSize, long curLoadedSize) {
		mDownloadMgr.setLoadedSize(curLoadedSize);
		long loadedSize = mDownloadMgr.getLoadedSize();
		long totalSize = mDownloadMgr.getTotalSize();
		mMsgHandler.sendEmptyMessage(4101);
	}

	public Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages from threads that outlive the screen are ignored once the activity is
			// finishing or the fragment is detached.
			if (mContext.isFinishing() || !isAdded()) {
				return;
			}
			switch (msg.what) {
			case 4097: // page of videos loaded
				refreshDataListView(msg);
				break;
			case 4100: // list merged after delete or load
				mLoadView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (mAllLoaded) {
					mListView.setTag(3);
					mListView.allDataLoadingComplete();
					Log.e("denglin",
							"mListView.setTag(UIHelper.LISTVIEW_DATA_FULL) mVideoList.size = "
									+ mVideoList.size());
				} else {
					mListView.loadingComplete();
					mListView.setTag(1);
					Log.e("denglin",
							"mListView.setTag(UIHelper.LISTVIEW_DATA_MORE) mVideoList.size = "
									+ mVideoList.size());
				}
				mTotalPhotoNumber = mVideoList.size();
				mListBig = getData(mVideoList);
				mVideoAdapter.refresh(mListBig, mVideoList);
				break;
			case 4098: // select mode switched on or off
				// msg.obj is the on/off flag, arg1 the count to show, and arg2 of 2 means
				// select-all, which checks every loaded video; any other arg2 unchecks them all.
				if ((Boolean) msg.obj) {
					mDeleteLayout.setVisibility(View.VISIBLE);
					mSelectOpen = true;
					mSelectCount = msg.arg1;
					mSelectStatus = msg.arg2;
					if (mSelectStatus == 2) {
						mSelectAll = true;
					} else {
						mSelectAll = false;
					}
					for (int j = 0; j < mVideoList.size(); j++) {
						mVideoList.get(j).check = mSelectAll;
					}
					mVideoAdapter.setAllSelect(mSelectAll);
					mVideoAdapter.setSelectCount(mSelectCount);
					if (msg.arg1 > 0) {
						changeDeleteButtonStatus(SELECTED,
								String.valueOf(mSelectCount));
					} else {
						changeDeleteButtonStatus(NORMAL,
								String.valueOf(mSelectCount));
					}
				} else {
					mDeleteLayout.setVisibility(View.GONE);
					mSelectAll = false;
					// Select mode is closed here only when the last selection was partial (status
					// 1).
					if (mSelectStatus == 1)
						mSelectOpen = false;
					mSelectCount = 0;
					mVideoAdapter.setAllSelect(mSelectAll);
					mVideoAdapter.setSelectCount(mSelectCount);
					if (AppContext.mCloudFileOptObserver != null) {
						AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 2);
					}
					Const.isOptModeVideos = false;
				}
				mVideoAdapter.refresh(mListBig, mVideoList);
				break;
			case 6400: // item selection changed
				int sNumber = msg.arg1;
				// Reaching the number of loaded videos switches to select-all: 21 of 21 gives
				// status 2, 5 of 21 gives status 1, and 0 restores the plain button.
				if (sNumber >= mTotalPhotoNumber) {
					mSelectAll = true;
					mSelectCount = sNumber;
					mSelectStatus = 2;
					changeDeleteButtonStatus(SELECTED,
							String.valueOf(mSelectCount));
				} else {
					mSelectCount = sNumber;
					mSelectStatus = 1;
					if (sNumber == 0) {
						changeDeleteButtonStatus(NORMAL,
								String.valueOf(mSelectCount));
					} else {
						changeDeleteButtonStatus(SELECTED,
								String.valueOf(mSelectCount));
					}
				}
				mVideoAdapter.setSelectStatus(mSelectStatus);
				mVideoAdapter.setAllSelect(mSelectAll);
				mVideoAdapter.setSelectCount(mSelectCount);
				mVideoAdapter.refresh(mListBig, mVideoList);
				break;
			case 4099: // deletion finished
				int deleteFirstPositon = msg.arg1;
				// With videos left, the page holding the first deleted index is refetched to fill
				// the gap, and the rows below are rebuilt from the current list in the meantime.
				if (mVideoList.size() > 0) {
					mLoadView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					getCloudVideoListAfterDelete(deleteFirstPositon);
				}
				Log.e("denglin",
						"((ArrayList<TimeLineInfo>) msg.obj).size() = "
								+ (mListBig).size() + " mVideoList.size() = "
								+ mVideoList.size());
				mTotalPhotoNumber = mVideoList.size();
				mListBig = getData(mVideoList);
				mDeleteLayout.setVisibility(View.GONE);
				mSelectAll = false;
				mSelectOpen = false;
				mSelectCount = 0;
				changeDeleteButtonStatus(NORMAL, String.valueOf(mSelectCount));
				mVideoAdapter.setAllSelect(mSelectAll);
				mVideoAdapter.setSelectMode(mSelectAll);
				mVideoAdapter.setSelectCount(mSelectCount);
				if (AppContext.mCloudFileOptObserver != null) {
					AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 2);
				}
				Const.isOptModeVideos = false;
				UIHelper.hideProgDialog();
				mVideoAdapter.refresh(mListBig, mVideoList);
				// An emptied list restarts paging from page 1, unless an earlier fetch already
				// returned nothing, in which case the empty view is shown.
				if (mVideoList.size() == 0) {
					if (!mIsLoaded) {
						mCurPager = 1;
						getVideoList();
					} else {
						deviceDataIsEmpty();
					}
				}
				// 删除成功后更新传输界面
				Intent intent = new Intent(
						"com.garlanix.cloud.update.history.info");
				mContext.sendBroadcast(intent);
				break;
			case 0: // no cloud disk
				UIHelper.hideProgDialog();
				UIHelper.ToastMessage(mContext,
						getString(R.string.not_cloud_disk));
				break;
			case 4114: // one video deleted
				// Each deleted video advances the progress by one, capped at the maximum set by
				// 4113; 2 of 5 shows "2/5".
				int curProDel = UIHelper.getProgDialogPro() + 1;
				Log.e("denglin", "curProDel = " + curProDel);
				if (curProDel <= UIHelper.getProgDialogProMax()) {
					UIHelper.setProgDialogPro(curProDel);
					UIHelper.setProgDialogText(getString(R.string.delete_videos_ing)
							+ String.valueOf(curProDel)
							+ "/"
							+ String.valueOf(UIHelper.getProgDialogProMax()));
				}
				break;
			case 4113: // deletion started
				int totalDel = (Integer) msg.obj;
				UIHelper.setProgDialogProMax(totalDel);
				UIHelper.setProgDialogPro(0);
				UIHelper.setProgDialogText(getString(R.string.delete_videos_ing)
						+ 0 + "/" + String.valueOf(totalDel));
				break;
			case 4102: // restore started
				int total = (Integer) msg.obj;
				// The restore bar runs on a 0 to 100 percent scale; total is only the file count
				// in the first text.
				UIHelper.setProgDialogProMax(100);
				UIHelper.showProgTextClose(View.VISIBLE);
				UIHelper.setProTextClose(getString(R.string.cancel));
				UIHelper.setProgDialogPro(0);
				UIHelper.setProgDialogText(getString(R.string.restore_videos_ing)
						+ 0 + "/" + String.valueOf(total));
				break;
			case 6407: // restore finished, offer to retry failed downloads
				// Only a non-zero failure count shows the retry dialog, whose confirm re-enters
				// restoreVideo2Phone through onDialogClick.
				int failedCount = mDownloadMgr.getFailedList().size();
				if (failedCount > 0) {
					UIHelper.hideProgDialog();
					UIHelper.showDialog(
							mContext,
							R.layout.dialog_layout,
							String.valueOf(failedCount
									+ getString(R.string.video_fail_download)),
							CloudVideoFragment.this, null);
				}
				break;
			case 4104: // scan a downloaded file
				if (msg.arg1 == 0) {
					String path = (String) msg.obj;
					fileScan(path);
				}
				break;
			case 4105: // delete confirmed
				deleteVideos();
				break;
			case 6408: // restore succeeded
				// Resets select mode as at the end of a delete, then reloads the local disk list
				// with type 0 and mode 2.
				failBeanList.clear();
				UIHelper.ToastMessage(mContext, "成功还原"
						+ String.valueOf(UIHelper.getProgDialogProMax()) + "个视频");
				UIHelper.hideProgDialog();
				mDeleteLayout.setVisibility(View.GONE);
				mSelectAll = false;
				mSelectOpen = false;
				mSelectCount = 0;
				if (AppContext.mCloudFileOptObserver != null) {
					AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 2);
				}
				Const.isOptModeVideos = false;
				changeDeleteButtonStatus(NORMAL, String.valueOf(mSelectCount));
				mVideoAdapter.setAllSelect(mSelectAll);
				mVideoAdapter.setSelectMode(mSelectAll);
				mVideoAdapter.setSelectCount(mSelectCount);
				mVideoAdapter.notifyDataSetChanged();
				DiskInfo localDisk = AppContext.mDiskHelper.getLocalDisk();
				localDisk.type = 0;
				localDisk.getLocalDataListInfo(mContext, 2);
				break;
			case 4115: // not enough local space
				UIHelper.hideProgDialog();
				UIHelper.ToastMessage(mContext,
						getString(R.string.local_space_not_enough));
				break;
			case 4116: // download failed
				AppContext.mCancelClicked = true;
				UIHelper.hideProgDialog();
				UIHelper.ToastMessage(mContext,
						getString(R.string.download_failed));
				break;
			case 4101: // download progress
				long loadedSize = mDownloadMgr.getLoadedSize();
				long totalSize = mDownloadMgr.getTotalSize();
				// A zero total sets both values to 1, so the ratio is 1 and the bar shows 100%
				// without a division by zero.
				if (totalSize == 0) {
					if (loadedSize == 0) {
						loadedSize = 1;
					}
					totalSize = 1;
				}
				// 30 of 120 bytes gives 0.25, so the bar is at 25; the ratio is capped at 1.
				double result = ((double) loadedSize / totalSize) * 1.0;
				if (result >= 1) {
					result = 1;
				}
				String precent = Const.DEC_FORMAT.format(100 * result);
				// The first time 100% is reached during a restore, mRestoring is cleared and 16390
				// is sent once, which switches the close text to done.
				if (loadedSize == totalSize || result == 1) {
					if (mRestoring) {
						Log.e("denglin", " 下载完毕total:" + totalSize
								+ "  result:" + result);
						mRestoring = false;
						mMsgHandler.sendEmptyMessage(16390);
					}
				}
				UIHelper.setProgDialogText(getString(R.string.restore_videos_ing)
						+ " " + precent + "%");
				UIHelper.setProgDialogPro((int) (100 * result));
				break;
			case 16390: // download complete
				UIHelper.setProgDialogPro(100);
				UIHelper.setProTextClose(getString(R.string.done));
				// Resets the manager's loaded size after completion.
				mDownloadMgr.initLoadedSize();
				break;

			case 6473: // open a video
				Log.e("denglin", "0x1949");
				// Opening needs AppConfig.getIsSupport(3), a size that is neither empty nor "0",
				// and a url; otherwise a toast says the file is invalid.
				if (AppConfig.getIsSupport(3)) {
					VideoInfo videoInfo = new VideoInfo();
					videoInfo = (VideoInfo) msg.obj; 
					if (videoInfo!=null) {
						String videoSize = videoInfo.size;
						if (videoSize!=null&&!videoSize.equals("")
								&&!videoSize.equals("0")&&videoInfo.url!=null) {
							PhoneHelper.openFile(mContext, videoInfo.url);
						}else {
							Toast.makeText(mContext, R.string.file_invalid, Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				break;
			default:
				break;
			}
		}

	};
}

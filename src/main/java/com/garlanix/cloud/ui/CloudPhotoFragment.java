/*
 * Shows the cloud photos of one phone as a day-grouped, pinned-section timeline, fetching them in
 * pages of 21 on background threads and handing each result back to mMsgHandler on the handler's
 * thread. Fetched PhotoInfo rows pile up in mPhotoList, which is sorted newest-first by modify
 * time and regrouped by getYearMonthDayList into mListBig rows: one header row per day, then rows
 * of up to three photos, all fed to PhotoLocalAdapter. The adapter and list view report taps,
 * selection changes and load-more requests through handler messages and onLoad. The same handler
 * drives the delete and restore-to-phone progress dialogs. A broadcast receiver, registered once
 * in onCreateView and unregistered in onDestroy, brings in paging requests and download progress,
 * while the selection fields are shared with the adapter and reset together after delete, restore
 * or back.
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

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.PhotoLocalAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.FileDownloadManagerEx;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.DownloadBean;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.PhotoInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.TimeLineInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.observer.DownloadObserver;
import com.garlanix.cloud.widget.LoadView;
import com.garlanix.cloud.widget.PinnedSectionListView;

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
 * HandlerLeak is suppressed for the anonymous mMsgHandler, which holds the fragment; onDestroy
 * removes its pending messages and handleMessage drops any that arrive once the fragment is no
 * longer added.
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class CloudPhotoFragment extends Fragment implements PinnedSectionListView.LoadListener, DialogClickObserver,
		DownloadObserver, CanBackFragment {

		// Read back from the arguments in onCreate; its moid goes into every getPhotoListForPhone
		// call, so paging needs it to be non-null.
		private PhoneInfo mPhoneInfo = null;
		// One-based page index for the photo query. Callers increment it before fetching, several
		// paths reset it to 1 once the end is reached, and getCloudPhotoListAfterDelete recomputes
		// it from a list position.
		private int mCurPager = 1;
		// Every photo fetched so far, kept newest-first after each merge. Background threads
		// append to it and remove from it (paging, delete), while the handler regroups it.
		private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();

		private AppContext mApp;
		private Activity mContext;
		// Set only by checkDataIsLoaded when a query returns a non-positive code; message 4099
		// uses it to choose between refetching page 1 and showing the empty status.
		private boolean mIsLoaded = false;
		// Size of mPhotoList at the last regroup; message 6400 compares the selection count
		// against it to decide whether everything is selected.
		private int mTotalPhotoNumber = 0;
		private boolean mSelectAll = false;
		// Number of checked photos. It appears on the delete button, is the maximum of the delete
		// progress bar and must be above zero before a restore starts.
		private int mSelectCount = 0;
		private boolean mSelectOpen = false;

		// Set by the confirm dialog; the delete worker thread does nothing unless it is true.
		private boolean mDeleteFlag = false;
		private PinnedSectionListView mListView;
		private LoadView mLoadView;

		private ArrayList<String> mDayList = new ArrayList<String>();
		// Photos per grid row when getYearMonthDayList cuts a day into rows.
		private int subNumber = 3;
		// Scratch value written into each TimeLineInfo: 1 for a day-header row, 0 for a photo row.
		private int type = -1;
		// getData clears and refills this same list instance, so the reference the adapter was
		// built with stays current.
		private ArrayList<TimeLineInfo> mListBig = new ArrayList<TimeLineInfo>();
		private PhotoLocalAdapter mPhotoAdapter;
		private View mListFooter;
		// Becomes true once a page comes back with 1 to 20 photos or with a non-positive code,
		// which stops further paging.
		private boolean mAllLoaded = false;
		// Beans that the progress broadcast reported as failed; cleared at the start of every
		// restore and on dialog cancel or reset.
		private ArrayList<DownloadBean> failBeanList = new ArrayList<DownloadBean>();

		private TextView mContentTitle;
		private RelativeLayout mDeleteLayout;
		private Button mDeleteButton;

		// Updated only from the download.progress broadcast with total and loaded bytes, and used
		// for logging.
		private DownloadBean curDownBean = new DownloadBean();
		private FileDownloadManagerEx mDownloadMgr;

		// Holds NORMAL, SELECTED or 2; message 6400 sets 2 together with mSelectAll when every
		// photo is checked.
		private int mSelectStatus = NORMAL;
		private static final int NORMAL = 0;
		private static final int SELECTED = 1;
		// Keeps restorePhoto2Phone from starting a second run. It is cleared on completion,
		// cancel, low space, download failure and back.
		private boolean mRestoring = false;

		// Put in arg2 of message 4097 by onLoadNextPage so that refreshDataListView also
		// broadcasts the merged list.
		private static final int NEXT_PAGE_LOAD = 0x9;

		// Dispatches on the action string; a receiver registered without a handler runs on the
		// main thread, so it can post to mMsgHandler and touch fields directly.
		private BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
						if (intent.getAction().equals("com.garlanix.cloud.data.load.by.page")) {
								// Asks for the next page only when the size is an exact multiple
								// of 21, meaning every page so far came back full. For example, 42
								// photos advances to page 3 and 30 photos asks for nothing.
								if (mPhotoList.size() % 21 == 0) {
										mCurPager++;
										getPhotoList();
								} else if (mPhotoList.size() % 21 == 0 && mAllLoaded) {
										mListView.setTag(3);
										mCurPager = 0;
								}

						} else if (intent.getAction().equals("com.garlanix.cloud.photo.down.progress")) {
								// A missing status extra takes the same branch as 12291.
								int status = intent.getIntExtra("status", 12291);
								// The sender must attach a DownloadBean under "downinfo"; its url
								// is read in the 12291 and 12294 branches.
								DownloadBean bean = (DownloadBean) intent.getExtras().getSerializable("downinfo");
								if (status == 12289 || status == 12290) {
										// still in progress, nothing to do
								} else if (status == 12291) {
										// Passes the downloaded file's url to
										// LocalFileHelper.folderScan, then message 4101 recomputes
										// the progress dialog from the download manager.
										LocalFileHelper.folderScan(bean.url, mContext);
										mMsgHandler.sendEmptyMessage(4101);
								} else if (status == 12296) {
										mMsgHandler.sendEmptyMessage(4101);
								} else if (status == 12294) {
										Log.e("denglin", " 下载失败 = " + bean.url);
										failBeanList.add(bean);
								}
						} else if (intent.getAction().equals("com.garlanix.cloud.update.cdisk.infp")) {
								// A null current cloud disk makes the receiver close any progress
								// dialog and toast that the disk lost its connection.
								DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
								if (disk == null) {
										UIHelper.hideProgDialog();
										UIHelper.ToastMessage(mContext, "云盘失去连接");
								}
						} else if (intent.getAction().equals("com.garlanix.cloud.download.progress")) {
								long total = intent.getLongExtra("total_size", 0);
								long down = intent.getLongExtra("down_size", 0);
								// This mirror is only logged; the dialog's percentage comes from
								// mDownloadMgr in message 4101.
								curDownBean.setLoadedSize(down);
								curDownBean.size = total;
								Log.e("denglin", "当前正在下载的 bean.name = " + curDownBean.name + " curDownBean.setLoadedSize = "
										+ curDownBean.getLoadedSize() + "  curDownBean.size = " + curDownBean.size);
						} else if (intent.getAction().equals("com.garlanix.cloud.load.next.page.photos.cloud")) {
								// Same paging as the load-more path, but the result is tagged
								// NEXT_PAGE_LOAD so the merged list is broadcast back.
								onLoadNextPage();
						} else if (intent.getAction().equals("com.garlanix.cloud.file.local.down.bean.failed")) {
								// Message 4116 ends the restore and sets the global cancel flag.
								mMsgHandler.sendEmptyMessage(4116);
						}
				}
		};

		// Stores the phone as a serializable argument so it survives fragment recreation; onCreate
		// reads it back.
		static CloudPhotoFragment newInstance(PhoneInfo phone) {
				CloudPhotoFragment newFragment = new CloudPhotoFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("phone", phone);
				newFragment.setArguments(bundle);
				return newFragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				Bundle args = getArguments();
				// getArguments is dereferenced directly, so the fragment has to be created through
				// newInstance.
				if (args.containsKey("phone")) {
						mPhoneInfo = (PhoneInfo) args.getSerializable("phone");
				}
		}

		@Override
		public void onStart() {
				super.onStart();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.disk_photo_layout, container, false);
				mContext = getActivity();
				mApp = (AppContext) mContext.getApplicationContext();
				initViews(inflater, view);
				// getPhotoList needs mListView and mLoadView, so initViews must run first. A
				// recreated view reuses the photos already loaded.
				if (mDownloadMgr == null || mPhotoList.size() == 0) {
						getPhotoList();
				} else {
						mMsgHandler.sendEmptyMessage(4100);
				}
				// The receiver is unregistered in onDestroy, so the registration happens once per
				// fragment instance against the activity context.
				if (mDownloadMgr == null) {
						registReceiver();
				}
				// Assigned after the two checks above, so on the first call it is still null and
				// both the fetch and the registration happen; a recreated view finds it set.
				mDownloadMgr = FileDownloadManagerEx.getInstance(mContext);
				return view;
		}

		private void registReceiver() {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.garlanix.cloud.data.load.by.page");
				filter.addAction("com.garlanix.cloud.photo.down.progress");
				filter.addAction("com.garlanix.cloud.update.cdisk.infp");
				filter.addAction("com.garlanix.cloud.download.progress");
				filter.addAction("com.garlanix.cloud.load.next.page.photos.cloud");
				filter.addAction("com.garlanix.cloud.file.local.down.bean.failed");
				// From API 33 the registration takes an export flag; RECEIVER_NOT_EXPORTED keeps
				// other apps' broadcasts from reaching this receiver.
				if (Build.VERSION.SDK_INT >= 33) {
					mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					mContext.registerReceiver(receiver, filter);
				}
		}

		// Advances the page, fetches it on a new thread and posts message 4097 with arg2 set to
		// NEXT_PAGE_LOAD; synchronized covers only starting the thread, not the work. For example,
		// 21 loaded photos fetch page 2.
		private synchronized void onLoadNextPage() {
				new Thread(new Runnable() {
						@Override
						public void run() {
								ResultInfo result = new ResultInfo();
								if (mPhotoList.size() % 21 == 0) {
										mCurPager++;
										result = CloudHelper.getPhotoListForPhone(mPhoneInfo.moid, mCurPager, 21);
										if (result.code == 0) {
												// A zero code rolls the counter back so that a later
												// attempt asks for the same page again.
												mCurPager--;
										}
										Message msg = new Message();
										msg.what = 4097;
										msg.obj = result;
										msg.arg2 = NEXT_PAGE_LOAD;
										mMsgHandler.sendMessage(msg);
								} else if (mPhotoList.size() % 21 != 0) {
									return;
								}
								if (mPhotoAdapter == null) {
										return;
								}
						}
				}).start();
		}

		@Override
		public void onResume() {
				super.onResume();
		}

		public void initViews(LayoutInflater inflater, View view) {
				mDeleteButton = (Button) view.findViewById(R.id.disk_photo_delete_button);
				mDeleteLayout = (RelativeLayout) view.findViewById(R.id.disk_photo_delete_layout);
				mLoadView = (LoadView) view.findViewById(R.id.disk_photo_load_view);
				mListView = (PinnedSectionListView) view.findViewById(R.id.disk_photo_list);

				// The adapter is built over mListBig and mMsgHandler, which it uses to report
				// taps, selection changes and viewer requests.
				mPhotoAdapter = new PhotoLocalAdapter(mContext, mListBig, mMsgHandler, mPhoneInfo, 1);
				mPhotoAdapter.notifyDataSetChanged();
				mListView.setAdapter(mPhotoAdapter);

				mPhotoAdapter.setListView(mListView);
				// Heights are scaled from design values 110 and 80 by
				// UIHelper.computerBigScaleForHeight.
				mDeleteLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 110);
				mDeleteButton.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 80);
				// Makes this fragment the LoadListener, so reaching the list's end calls onLoad.
				mListView.setObserver(this);
				mDeleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								// With nothing checked a toast is shown. Otherwise the confirm
								// dialog comes back through onDialogClick, which deletes when no
								// failed downloads are pending.
								if (mSelectCount < 1) {
										Toast.makeText(mContext, R.string.not_select, Toast.LENGTH_SHORT).show();
								} else {
										UIHelper.showDialog(mContext, R.layout.dialog_layout, CloudPhotoFragment.this);
								}
						}
				});

		}

		// Regroups into timeline rows and copies them into mListBig in place. It returns that same
		// instance, so mListBig = getData(...) never changes the reference.
		public ArrayList<TimeLineInfo> getData(ArrayList<PhotoInfo> photoList) {
				ArrayList<TimeLineInfo> resultDayList = getYearMonthDayList(photoList, 1);
				mListBig.clear();
				mListBig.addAll(resultDayList);
				return mListBig;
		}

		// Collects the day of every photo that has a url, in list order, then drops adjacent
		// repeats. Because mPhotoList is sorted by modify time, a day's photos sit together, e.g.
		// [20,20,19,19,19,18] becomes [20,19,18].
		public ArrayList<String> setDayList(ArrayList<PhotoInfo> mLocalPhotoList) {
				mDayList.clear();
				for (int i = 0; i < mLocalPhotoList.size(); i++) {
						if (mLocalPhotoList.get(i).url != null) {
								String dayTime = String.valueOf(mLocalPhotoList.get(i).day);
								mDayList.add(dayTime);
						}
				}
				for (int i = 0; i < mDayList.size() - 1; i++) {
						if ((mDayList.get(i)).equals(mDayList.get(i + 1))) {
								// Removing at i and stepping back re-checks the same index against
								// its new neighbour, so a run of any length shrinks to one entry.
								mDayList.remove(i);
								i--;
						}
				}

				return mDayList;
		}

		// Only flag 1 fills resultList; any other flag returns an empty list. The method builds
		// per-day photo lists keyed by the day string, orders them by dayList2, then turns each
		// day into a header row followed by rows of up to subNumber photos.
		public ArrayList<TimeLineInfo> getYearMonthDayList(ArrayList<PhotoInfo> mLocalPhotoList, int flag) {

				ArrayList<String> dayList2 = setDayList(mLocalPhotoList);
				ArrayList<ArrayList<PhotoInfo>> resultList = new ArrayList<ArrayList<PhotoInfo>>();
				ArrayList<TimeLineInfo> listAll = new ArrayList<TimeLineInfo>();

				if (flag == 1) {
						Map<String, ArrayList<PhotoInfo>> map = new HashMap<String, ArrayList<PhotoInfo>>();
						Map<String, ArrayList<PhotoInfo>> mapSub = new HashMap<String, ArrayList<PhotoInfo>>();
						map.clear();
						mapSub.clear();

						for (int i = 0; i < mLocalPhotoList.size(); i++) {
								PhotoInfo info = mLocalPhotoList.get(i);
								String idDay = String.valueOf(info.day);
								// The map also takes photos with a null url, but a day gets a
								// section only if setDayList listed it, so a day with only
								// null-url photos is left out.
								if (map.containsKey(idDay)) {
										map.get(idDay).add(info);
								} else {
										ArrayList<PhotoInfo> pList = new ArrayList<PhotoInfo>();
										pList.add(info);
										map.put(idDay, pList);
								}
						}

						for (String day : dayList2) {
								ArrayList<PhotoInfo> pList = map.get(day);
								if (pList != null) {
										resultList.add(pList);
								}
						}
				}

				if (resultList != null) {
						int c = subNumber;
						ArrayList<PhotoInfo> cut;
						ArrayList<PhotoInfo> sList = new ArrayList<PhotoInfo>();
						TimeLineInfo cutBean1;
						for (int m = 0; m < resultList.size(); m++) {
								sList.clear();
								sList = resultList.get(m);
								int size = sList.size();
								int count = size / c;

								// For an exact multiple the loop makes count+1 rows: j == 0 is the
								// header, then full rows. For example, 6 photos give a header,
								// then [0,3) and [3,6).
								if (sList.size() % c == 0) {
										int sub = 0;
										for (int j = 0; j <= count; j++) {
												TimeLineInfo cutBean = new TimeLineInfo();
												// The header row holds a placeholder PhotoInfo with
												// only day set.
												PhotoInfo infoTag = new PhotoInfo();
												cut = new ArrayList<PhotoInfo>();
												cut.clear();

												List<PhotoInfo> temp0 = new ArrayList<PhotoInfo>();
												if (j == 0) {
														infoTag.day = sList.get(0).day;
														temp0.add(infoTag);
														type = 1;
												} else {
														temp0 = sList.subList(sub, sub + c);
														sub += c;
														type = 0;
												}

												cut.addAll(temp0);
												cutBean.object = cut;
												cutBean.type = type;
												cutBean.date = sList.get(0).day;
												listAll.add(cutBean);
										}
								} else {
										// For example, 7 photos give count 2: a header, [0,3),
										// [3,6), then the remainder row [6,7) added after the
										// loop. 4 photos give a header, [0,3), [3,4).
										int index = 0;
										ArrayList<PhotoInfo> cut2 = new ArrayList<PhotoInfo>();
										// Forcing count to 1 gives a day with fewer than three
										// photos one photo row after its header.
										if (count == 0) {
												count = 1;
										}
										for (int n = -1; n < count; n++) {
												TimeLineInfo cutBean = new TimeLineInfo();
												PhotoInfo infoTag = new PhotoInfo();
												cut = new ArrayList<PhotoInfo>();
												cut.clear();
												List<PhotoInfo> subList = new ArrayList<PhotoInfo>();
												subList.clear();
												if (n == -1) {
														infoTag.day = sList.get(0).day;
														subList.add(infoTag);
														type = 1;
												} else {
														type = 0;
														// Only 1 or 2 photos reach here, and the whole day
														// goes into a single row.
														if (sList.size() < c) {
																subList.addAll(sList);
														} else {
																subList = sList.subList(n * c, (n + 1) * c);
																index += c;
														}
												}
												cut.addAll(subList);
												cutBean.object = cut;
												cutBean.type = type;
												cutBean.date = sList.get(0).day;
												listAll.add(cutBean);
										}
										cut2.clear();
										// The remainder runs from count*c to count*c + size%c,
										// which equals the end of the day's list; days of one or
										// two photos were already covered in the loop.
										if (sList.size() > c) {
												type = 0;
												cutBean1 = new TimeLineInfo();
												List<PhotoInfo> temp1 = sList.subList((count) * c, (count) * c + (sList.size() % c));
												cut2.addAll(temp1);
												cutBean1.object = cut2;
												cutBean1.type = type;
												cutBean1.date = sList.get(0).day;
												listAll.add(cutBean1);
										}

								}

						}
				}
				return listAll;
		}

		// Runs on the handler's thread for message 4097. A positive code carries a PhotoInfo list
		// that is appended, sorted, regrouped and pushed to the adapter; any other code ends
		// paging.
		public void refreshDataListView(Message msg) {
				mLoadView.setVisibility(View.GONE);
				ResultInfo result = (ResultInfo) msg.obj;
				int nextPageLoad = msg.arg2;
				if (result.code > 0) {
						@SuppressWarnings("unchecked")
						final ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) result.object;
						// A page of 1 to 20 photos is the last one and resets the page to 1. A
						// full page of 21, or an empty list with a positive code, leaves paging
						// open.
						if (list.size() > 0 && list.size() < 21) {
								mAllLoaded = true;
								mCurPager = 1;
						} else {
								mAllLoaded = false;
						}
						if (list != null && list.size() > 0) {
								// While select-all is on, newly arrived photos arrive checked, and
								// later mSelectCount grows by the page size: 21 selected plus 21
								// new gives 42.
								if (mSelectAll) {
										for (PhotoInfo info : list) {
												if (!info.check) {
														info.check = true;
												}
										}
								}
								// Appended as-is; duplicate ids are removed only in
								// getCloudPhotoListAfterDelete.
								mPhotoList.addAll(mPhotoList.size(), list);
								Collections.sort(mPhotoList, new Comparator<PhotoInfo>() {
										@Override
										public int compare(PhotoInfo o1, PhotoInfo o2) {
												// strModifyTime must parse as a long, newest first.
												// Equal numbers fall back to comparing the raw
												// strings, which separates forms like "012" and
												// "12".
												int flagDate = Long.valueOf(o2.strModifyTime).compareTo(Long.valueOf(o1.strModifyTime));
												if (flagDate == 0) {
														flagDate = o1.strModifyTime.compareToIgnoreCase(o2.strModifyTime);
												}
												return flagDate;
										}
								});
								if (mAllLoaded) {
										mListView.setTag(3);
										mListView.allDataLoadingComplete();
										Log.e("denglin", "mListView.setTag(UIHelper.LISTVIEW_DATA_FULL) mPhotoList.size = " + mPhotoList.size());
								} else {
										mListView.loadingComplete();
										mListView.setTag(1);
										Log.e("denglin", "mListView.setTag(UIHelper.LISTVIEW_DATA_MORE) mPhotoList.size = " + mPhotoList.size());
								}
						}
						mLoadView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Recorded before regrouping; message 6400 treats a selection at least
						// this large as select-all.
						mTotalPhotoNumber = mPhotoList.size();
						mListBig = getData(mPhotoList);
						if (mSelectOpen) {
								if (mSelectAll) {
										mSelectCount += list.size();
								}
								mPhotoAdapter.setSelectCount(mSelectCount);
								mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
						}
						mPhotoAdapter.refresh(mListBig, mPhotoList);
				} else {
						// Any non-positive code ends paging. With nothing shown yet, the
						// empty-photo status replaces the list.
						mAllLoaded = true;
						if (mPhotoList.size() > 0) {
								mListView.allDataLoadingComplete();
								mListView.setTag(3);
						} else {
								mListView.setVisibility(View.GONE);
								mLoadView.setVisibility(View.VISIBLE);
								mLoadView.setLoadFailedStatus(R.string.photo_empty);
						}
				}

				// Only next-page loads broadcast the full merged list and its size under the
				// show.photo.in.viewpager action.
				if (nextPageLoad == NEXT_PAGE_LOAD) {
						Intent intent = new Intent();
						intent.setAction("com.garlanix.cloud.show.photo.in.viewpager");
						intent.putExtra("totalNumberNext", mPhotoList.size());
						intent.putExtra("nextPageList", mPhotoList);
						mContext.sendBroadcast(intent);
				}
		}

		// Shows the loading status only when nothing is displayed, then fetches page mCurPager
		// with 21 per page on a new thread. The posted 4097 has arg2 0, so no broadcast follows.
		public void getPhotoList() {
				if (mPhotoList.size() == 0) {
						mListView.setVisibility(View.GONE);
						mLoadView.setVisibility(View.VISIBLE);
						mLoadView.setLoadingStatus(R.string.load_ing);
				}
				new Thread(new Runnable() {
						@Override
						public void run() {
								// mCurPager is read when the thread runs, so callers must change
								// it before calling.
								ResultInfo result = CloudHelper.getPhotoListForPhone(mPhoneInfo.moid, mCurPager, 21);
								Message msg = new Message();
								msg.what = 4097;
								msg.obj = result;
								mMsgHandler.sendMessage(msg);
						}
				}).start();
		}

		// Deletions shift page boundaries, so this refetches the page that held pos, merges it
		// with deduplication and posts message 4100. It does nothing when paging already ended.
		private void getCloudPhotoListAfterDelete(final int pos) {
				if (mPhotoList.size() == 0) {
						mListView.setVisibility(View.GONE);
						mLoadView.setVisibility(View.VISIBLE);
				}
				new Thread(new Runnable() {
						@Override
						public void run() {
								int page = -1;
								if (mCurPager >= 1 && !mAllLoaded) {
										if (pos >= 0) {
												// For example, pos 45 gives page 2 and mCurPager 3,
												// pos 10 gives mCurPager 1, and pos -1 keeps the
												// current page.
												page = (pos) / 21;
												if (page > 0) {
														mCurPager = page + 1;
												} else {
														mCurPager = 1;
												}
										}
										Log.e("denglin", "mCurPager = " + mCurPager + "  page = " + page);
										ResultInfo result = CloudHelper.getPhotoListForPhone(mPhoneInfo.moid, mCurPager, 21);
										if (result.code > 0) {
												@SuppressWarnings("unchecked")
												ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) result.object;
												mPhotoList.addAll(mPhotoList.size(), list);
												if (mPhotoList != null && mPhotoList.size() > 0) {
														// list去重 然后丢到mPhotoList中去
														Collections.sort(mPhotoList, new Comparator<PhotoInfo>() {
																@Override
																public int compare(PhotoInfo o1, PhotoInfo o2) {
																		// Sorting by numeric id, so ids must parse as longs,
																		// puts duplicates side by side for the pass below.
																		int flagDate = Long.valueOf(o1.id).compareTo(Long.valueOf(o2.id));
																		if (flagDate == 0) {
																				flagDate = o1.id.compareToIgnoreCase(o2.id);
																		}
																		return flagDate;
																}
														});
														// Walking backwards keeps unvisited indexes stable;
														// of each pair of equal ids the lower-index copy
														// stays.
														for (int i = mPhotoList.size() - 1; i >= 0; i--) {
																if (mPhotoList.get(i).id != null && (i > 0)) {
																		if (mPhotoList.get(i).id.equals(mPhotoList.get(i - 1).id)) {
																				mPhotoList.remove(i);
																		}
																}
														}
														// Restores the newest-first order that the grouping
														// and adapter rely on.
														Collections.sort(mPhotoList, new Comparator<PhotoInfo>() {
																@Override
																public int compare(PhotoInfo o1, PhotoInfo o2) {
																		int flagDate = Long.valueOf(o2.strModifyTime).compareTo(Long.valueOf(o1.strModifyTime));
																		if (flagDate == 0) {
																				flagDate = o1.strModifyTime.compareToIgnoreCase(o2.strModifyTime);
																		}
																		return flagDate;
																}
														});
														Log.e("denglin", "list2.size() 合并后 = " + mPhotoList.size() + "   mPhotoList.size()" + mPhotoList.size());
												}
												// Posted only on a positive code; a failed refetch
												// leaves the screen as it was.
												mMsgHandler.sendEmptyMessage(4100);
										}
								}
						}
				}).start();
		}

		/**
		 * 当前的列表为空,显示没有数据的提示信息
		 */
		private void deviceDataIsEmpty() {
				mListBig.clear();
				mPhotoList.clear();
				mListView.setVisibility(View.GONE);
				mLoadView.setVisibility(View.VISIBLE);
				mLoadView.setLoadFailedStatus(R.string.photo_empty);
		}

		/**
		 * set the button delete background
		 * 
		 * @param type
		 *            0:normal style; otherwise:selected style
		 * @param number
		 *            selected photos number
		 */
		public void changeDeleteButtonStatus(int type, String number) {
				if (type == 0) {
						mDeleteButton.setTextColor(getResources().getColor(R.color.black));
						mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
				} else {
						mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
						mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
				}
				// The count is appended to the localized "delete selected" label.
				mDeleteButton.setText(getString(R.string.delete_selected) + number);
		}

		@Override
		public void onDestroyView() {
				super.onDestroyView();
		}

		@Override
		public void onDestroy() {
				super.onDestroy();
				// Drops queued messages. A worker thread still running can post afterwards, and
				// the isAdded check in handleMessage discards those.
				mMsgHandler.removeCallbacksAndMessages(null);
				// Pairs with the single registration in onCreateView.
				mContext.unregisterReceiver(receiver);
		}

		@Override
		public void onPause() {
				super.onPause();
		}

		// Bound to the looper of the thread that constructs the fragment. Worker threads, the
		// receiver, the adapter and download callbacks all route UI work through it by message
		// code.
		public Handler mMsgHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
						// Views, getString and startActivity need an attached fragment, so late
						// messages are ignored.
						if (mContext.isFinishing() || !isAdded()) {
								return;
						}

						if (msg.what == 4097) {
								refreshDataListView(msg);
						} else if (msg.what == 4098) {
								// Sent by the adapter. A true obj opens select mode with arg1 as
								// the count and arg2 as the status, and status 2 checks every
								// photo; false closes it and clears the selection.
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
										for (int j = 0; j < mPhotoList.size(); j++) {
												mPhotoList.get(j).check = mSelectAll;
										}
										mPhotoAdapter.setAllSelect(mSelectAll);
										mPhotoAdapter.setSelectCount(mSelectCount);
										if (msg.arg1 > 0) {
												changeDeleteButtonStatus(1, String.valueOf(mSelectCount));
										} else {
												changeDeleteButtonStatus(0, String.valueOf(mSelectCount));
										}
								} else {
										mDeleteLayout.setVisibility(View.GONE);
										mSelectAll = false;
										// Closing clears mSelectOpen only when the status was
										// SELECTED.
										if (mSelectStatus == SELECTED) {
												mSelectOpen = false;
										}
										mSelectCount = 0;
										mPhotoAdapter.setAllSelect(mSelectAll);
										mPhotoAdapter.setSelectCount(mSelectCount);
										if (AppContext.mCloudFileOptObserver != null) {
												// Every reset path notifies the app-wide observer
												// with these same arguments and clears
												// Const.isOptModePhotos.
												AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 1);
										}
										Const.isOptModePhotos = false;
								}

								mPhotoAdapter.refresh(mListBig, mPhotoList);
						} else if (msg.what == 4099) {
								// Posted by the delete worker with the highest deleted index,
								// since it scans from the end. Deleting at 5 and 40 gives 40, so
								// page 2 is refetched.
								int deleteFirstPositon = msg.arg1;
								if (mPhotoList.size() > 0) {
										mLoadView.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
										// The refetch posts message 4100 later; meanwhile the
										// shrunken list is regrouped and the selection reset right
										// away.
										getCloudPhotoListAfterDelete(deleteFirstPositon);
								}
								Log.e("denglin", "((ArrayList<TimeLineInfo>) msg.obj).size() = " + mListBig.size() + " mPhotoList.size() = "
										+ mPhotoList.size());
								mTotalPhotoNumber = mPhotoList.size();
								mListBig = getData(mPhotoList);
								mDeleteLayout.setVisibility(View.GONE);
								mSelectAll = false;
								mSelectOpen = false;
								mSelectCount = 0;
								changeDeleteButtonStatus(0, String.valueOf(mSelectCount));
								mPhotoAdapter.setAllSelect(mSelectAll);
								mPhotoAdapter.setSelectMode(mSelectAll);
								mPhotoAdapter.setSelectCount(mSelectCount);
								Const.isOptModePhotos = false;
								if (AppContext.mCloudFileOptObserver != null) {
										AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 1);
								}
								UIHelper.hideProgDialog();
								mPhotoAdapter.setTimeLineList(mListBig);
								mPhotoAdapter.setPhotoInfoList(mPhotoList);
								mPhotoAdapter.notifyDataSetChanged();
								// An emptied list refetches page 1 unless checkDataIsLoaded has
								// already seen an empty result, in which case the empty status is
								// shown.
								if (mPhotoList.size() == 0) {
										if (!mIsLoaded) {
												mCurPager = 1;
												getPhotoList();
										} else {
												deviceDataIsEmpty();
										}
								}
								Intent intent = new Intent("com.garlanix.cloud.update.history.info");
								mContext.sendBroadcast(intent);
						} else if (msg.what == 6400) {
								// The adapter's new selection count. For example, 30 checked out
								// of mTotalPhotoNumber 30 switches to select-all with status 2,
								// and 0 checked shows the normal button style.
								int count = msg.arg1;
								Log.e("denglin", "count =" + count + " mTotalPhotoNumber=" + mTotalPhotoNumber + " mPhotoList.size()=" + mPhotoList.size());
								if (count >= mTotalPhotoNumber) {
										mSelectAll = true;
										mSelectCount = count;
										mSelectStatus = 2;
										changeDeleteButtonStatus(1, String.valueOf(mSelectCount));
								} else {
										mSelectStatus = SELECTED;
										mSelectAll = false;
										mSelectCount = count;
										if (count == 0) {
												changeDeleteButtonStatus(0, String.valueOf(mSelectCount));
										} else {
												changeDeleteButtonStatus(1, String.valueOf(mSelectCount));
										}
								}
								mPhotoAdapter.setSelectStatus(mSelectStatus);
								mPhotoAdapter.setAllSelect(mSelectAll);
								mPhotoAdapter.setSelectCount(mSelectCount);
								mPhotoAdapter.refresh(mListBig, mPhotoList);
						} else if (msg.what == 4100) {
								// Redraws from mPhotoList without fetching, after a view
								// recreation or a post-delete refetch.
								if (mAllLoaded) {
										mListView.setTag(3);
										mListView.allDataLoadingComplete();
										Log.e("denglin", "mListView.setTag(UIHelper.LISTVIEW_DATA_FULL) mPhotoList.size = " + mPhotoList.size());
								} else {
										mListView.loadingComplete();
										mListView.setTag(1);
										Log.e("denglin", "mListView.setTag(UIHelper.LISTVIEW_DATA_MORE) mPhotoList.size = " + mPhotoList.size());
								}
								mLoadView.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								mTotalPhotoNumber = mPhotoList.size();
								mListBig = getData(mPhotoList);
								mPhotoAdapter.refresh(mListBig, mPhotoList);
						} else if (msg.what == 6473) {
								// Opens the pager viewer with the adapter's list in obj, the
								// tapped index in arg1 and its tag in arg2.
								Intent in = new Intent();
								in.setClass(mContext, ImagePagerActivity.class);
								in.putExtra("url", (ArrayList<?>) msg.obj);
								in.putExtra("index", msg.arg1);
								in.putExtra("type", "cloud");
								in.putExtra("photo_tag", msg.arg2);
								in.putExtra("totalNumber", mPhotoList.size());
								startActivity(in);
						} else if (msg.what == 4101) {
								// A zero total forces the ratio to 1.0, e.g. 0/0 becomes 1/1, so
								// an unknown size shows 100%. Otherwise 3 MB of 12 MB shows 25%,
								// clamped at 100% if loaded passes total.
								long loaded = mDownloadMgr.getLoadedSize();
								long total = mDownloadMgr.getTotalSize();
								if (total == 0) {
										if (loaded == 0) {
												loaded = 1;
										}
										total = 1;
								}
								double result = (double) loaded / (double) total;
								if (result >= 1.0) {
										result = 1.0;
								}
								String precent = Const.DEC_FORMAT.format(100.0 * result);
								// Clearing mRestoring makes completion post 16390 only once per
								// restore.
								if ((loaded == total || result == 1.0) && mRestoring) {
										Log.e("denglin", " 下载完毕loaded = " + loaded + "total:" + total + "  result:" + result);
										mRestoring = false;
										mMsgHandler.sendEmptyMessage(16390);
								}
								if (!isDetached()) {
										UIHelper.setProgDialogText(getString(R.string.restore_photos_ing) + " " + precent + "%");
										UIHelper.setProgDialogPro((int) (result * 100));
								}
						} else if (msg.what == 16390) {
								// Sets the close button text to "done", which onDialogClick checks
								// to tell a finished restore from a cancel, and resets the
								// manager's byte counter.
								UIHelper.setProgDialogText(getString(R.string.restore_photos_ing) + "100%");
								UIHelper.setProgDialogPro(100);
								UIHelper.setProTextClose(getString(R.string.done));
								mDownloadMgr.initLoadedSize();
						} else if (msg.what == 4102) {
								// obj is the number of photos. The bar's maximum is 100 because
								// message 4101 reports percent, and the close button reads
								// "cancel" until completion.
								int total = (Integer) msg.obj;
								UIHelper.setProgDialogProMax(100);
								UIHelper.setProgDialogPro(0);
								UIHelper.showProgTextClose(0);
								UIHelper.setProTextClose(getString(R.string.cancel));
								UIHelper.setProgDialogText(getString(R.string.restore_photos_ing) + 0 + "/" + String.valueOf(total));
						} else if (msg.what == 6407) {
								// Posted when the manager finishes. If any download failed, the
								// progress dialog is replaced by a dialog showing the failed
								// count, whose enter button retries through onDialogClick.
								int failedCount = mDownloadMgr.getFailedList().size();
								if (failedCount > 0) {
										UIHelper.hideProgDialog();
										UIHelper.showDialog(mContext, R.layout.dialog_layout, (failedCount) + getString(R.string.fail_download),
												CloudPhotoFragment.this, null);
								}
						} else if (msg.what == 6408) {
								// Resets selection and refreshes the local disk listing.
								failBeanList.clear();
								UIHelper.hideProgDialog();
								mPhotoAdapter.refresh(mListBig, mPhotoList);
								mDeleteLayout.setVisibility(View.GONE);
								mSelectAll = false;
								mSelectOpen = false;
								mSelectCount = 0;
								changeDeleteButtonStatus(0, String.valueOf(mSelectCount));
								mPhotoAdapter.setAllSelect(mSelectAll);
								mPhotoAdapter.setSelectMode(mSelectAll);
								mPhotoAdapter.setSelectCount(mSelectCount);
								Const.isOptModePhotos = false;
								if (AppContext.mCloudFileOptObserver != null) {
										AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 1);
								}

								DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
								disk.type = 0;
								disk.getLocalDataListInfo(mContext, 1);
						} else if (msg.what == 4105) {
								deletePhotos();
						} else if (msg.what == 4113) {
								// obj is the number of photos to delete and becomes the bar's
								// maximum.
								int total = (Integer) msg.obj;
								UIHelper.setProgDialogProMax(total);
								UIHelper.setProgDialogPro(0);
								UIHelper.setProgDialogText(getString(R.string.delete_photos_ing) + 0 + "/" + String.valueOf(total));
						} else if (msg.what == 4114) {
								// One successful deletion; the count is capped at the bar's
								// maximum.
								int curPro = UIHelper.getProgDialogPro() + 1;
								Log.e("denglin", "curPro = " + curPro);
								if (curPro <= UIHelper.getProgDialogProMax()) {
										UIHelper.setProgDialogPro(curPro);
										UIHelper.setProgDialogText(getString(R.string.delete_photos_ing) + String.valueOf(curPro) + "/"
												+ String.valueOf(UIHelper.getProgDialogProMax()));
								}
						} else if (msg.what == 4103) {
								// nothing to do
						} else if (msg.what == 4104) {
								// For arg1 0, asks the media scanner to index the file at obj
								// through the legacy scan broadcast.
								if (msg.arg1 == 0) {
										String path = (String) msg.obj;
										mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
								}
						} else if (msg.what == 0) {
								UIHelper.hideProgDialog();
								UIHelper.ToastMessage(mContext, getString(R.string.not_cloud_disk));
						}
						// 当下载手机空间不足提示
						else if (msg.what == 4115) {
								// Posted before any download is queued when local space is too
								// small for the selected total.
								mRestoring = false;
								UIHelper.hideProgDialog();
								UIHelper.ToastMessage(mContext, getString(R.string.local_space_not_enough));
						}
						// 设置下载一个出错后，Toast的通知
						else if (msg.what == 4116) {
								// The restore thread polls mCancelClicked, so setting it stops the
								// loop and clears the download queue.
								AppContext.mCancelClicked = true;
								mRestoring = false;
								UIHelper.hideProgDialog();
								UIHelper.ToastMessage(mContext, getString(R.string.download_failed));
						}
				}
		};

		// Called by the list at its end. The tag 2 marks loading, and the page advances before the
		// branch.
		@Override
		public void onLoad() {
				mListView.setTag(2);
				mCurPager++;
				// Full pages fetch the next one. A size that is not a multiple of 21 and is not at
				// the end means deletions shifted the boundaries, so the just-advanced page is
				// refetched with merging.
				if (mPhotoList.size() % 21 == 0) {
						Log.e("denglin", "mPhotoList.size() = " + mPhotoList.size());
						getPhotoList();
				} else if (mPhotoList.size() % 21 != 0) {
						if (!mAllLoaded) {
								getCloudPhotoListAfterDelete(-1);
						}
				} else if (mAllLoaded) {
						mListView.allDataLoadingComplete();
						mListView.setTag(3);
						mCurPager = 1;
				}
		}

		// Shows the progress dialog and posts message 4113, then deletes checked photos one by one
		// on a worker thread. It posts message 4099 afterwards even if an exception stopped the
		// loop, so the dialog is always closed.
		private void deletePhotos() {
				UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, getString(R.string.delete_photos_ing),
						CloudPhotoFragment.this, false);
				CloudHelper.sendMessage(mMsgHandler, 4113, 0, mSelectCount);
				new Thread(new Runnable() {
						@Override
						public void run() {
								if (mDeleteFlag) {
										int code = 1;
										ArrayList<String> strPositonList = new ArrayList<String>();
										try {
												strPositonList.clear();
												// Scans from the end so that removing index n leaves
												// lower indexes unchanged.
												for (int n = mPhotoList.size() - 1; n >= 0; n--) {
														if (mPhotoList.get(n).check && mPhotoList.get(n).url != null
																&& !mPhotoList.get(n).url.equals("") && !mPhotoList.get(n).id.equals("")
																&& mPhotoList.get(n).id != null) {
																Log.e("denglin", "mPhotoList.get(n).check " + n);
																strPositonList.add(String.valueOf(n));
																code = CloudHelper.deleteCloudFile(mPhotoList.get(n).look_mo_id,
																		mPhotoList.get(n).id);
																// A code of 0 means the server deleted the photo.
																// Only then is it removed from mPhotoList and
																// message 4114 advances the bar; failed deletions
																// stay listed.
																if (code == 0) {
																		// 如果删除成功了
																		Log.e("denglin", "删除图片成功");
																		mPhotoList.remove(n);
																		mMsgHandler.sendEmptyMessage(4114);
																} else {
																		Log.e("denglin", "删除图片失败");
																}
														}
												}
										} catch (Exception e) {
												e.printStackTrace();
										}
										// Refreshes the cloud disk's storage figures after
										// deleting.
										DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
										if (disk != null) {
												disk.checkDeviceStorageInfo(mContext);
										}
										Message msg = new Message();
										msg.what = 4099;
										msg.obj = mListBig;
										// When nothing matched the checks above, -1 keeps the
										// current page.
										msg.arg1 = strPositonList.isEmpty() ? -1 : Integer.parseInt(strPositonList.get(0));
										mMsgHandler.sendMessage(msg);
								}
						}
				}).start();
		}

		// Blocking network call, so it must run off the main thread. Unlike the other fetches it
		// asks for 42 per page, advances mCurPager on success and marks the end when fewer than 42
		// return.
		public int checkDataIsLoaded() {
				ResultInfo result = CloudHelper.getPhotoListForPhone(mPhoneInfo.moid, mCurPager, 42);
				if (result.code > 0) {
						@SuppressWarnings("unchecked")
						ArrayList<PhotoInfo> list = (ArrayList<PhotoInfo>) result.object;
						mPhotoList.addAll(mPhotoList.size(), list);
						mCurPager++;
						if (list.size() < 42) {
								mAllLoaded = true;
						}
				} else {
						mIsLoaded = true;
				}
				return result.code;
		}

		// A null failedList restores every checked photo. A non-null list retries the download
		// manager's own failed list. Both paths require a selection and Const.isOptModePhotos.
		public void restorePhoto2Phone(final LinkedList<DownloadBean> failedList) {
				failBeanList.clear();
				AppContext.mCancelClicked = false;

				if (!mRestoring) {
						mRestoring = true;
						if (mSelectCount > 0 && Const.isOptModePhotos) {
								UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, getString(R.string.restore_photos_ing),
										CloudPhotoFragment.this, true);
								new Thread(new Runnable() {
										@Override
										public void run() {
												try {
														// A single-thread executor makes the downloads run
														// one after another; cancelling calls shutdownNow on
														// it.
														ExecutorService executor = Executors.newSingleThreadExecutor();
														HMI.setDownloadObserver(CloudPhotoFragment.this);
														mDownloadMgr.setDownloadObserver(CloudPhotoFragment.this);
														mDownloadMgr.cleanLoadingList();
														long totalSize = 0;
														DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
														if (disk != null) {

																if (failedList == null) {
																		mDownloadMgr.getFailedList().clear();
																		CloudHelper.sendMessage(mMsgHandler, 4102, 0,
																				mSelectCount);
																		for (PhotoInfo photo : mPhotoList) {
																				if (photo.check) {
																						// photo.size must parse as a long; the summed bytes
																						// drive both the space check and the percentage in
																						// message 4101.
																						totalSize += Long.parseLong(photo.size);
																				}
																		}
																		mDownloadMgr.setTotalSize(totalSize);
																		mDownloadMgr.initLoadedSize();

																		if (!AppContext.sdCardSpaceIsEnough(totalSize)) {
																				mMsgHandler.sendEmptyMessage(4115);
																				return;
																		}
																		for (PhotoInfo photo : mPhotoList) {
																				if (photo.check) {
																						// A cancel during queueing stops before the
																						// remaining photos are handed to the manager.
																						if (AppContext.mCancelClicked) {
																								if (!executor.isShutdown()) {
																										executor.shutdownNow();
																								}
																								return;
																						}
																						DownloadBean bean = photo.transform2DownloadBean();
																						mDownloadMgr.downloadFile(bean, executor);
																				}
																		}
																} else {
																		CloudHelper.sendMessage(mMsgHandler, 4102, 0,
																				mDownloadMgr.getFailedList().size());
																		for (DownloadBean photo : mDownloadMgr.getFailedList()) {
																				totalSize += photo.size;
																		}
																		if (!AppContext.sdCardSpaceIsEnough(totalSize)) {
																				mMsgHandler.sendEmptyMessage(4115);
																				return;
																		}
																		mDownloadMgr.setTotalSize(totalSize);
																		mDownloadMgr.initLoadedSize();
																		mDownloadMgr.cleanLoadingList();
																		mDownloadMgr.reDownloadFromFailedList();
																}
																// Polls every 500 ms until the user cancels or the
																// manager reports finished, then posts message 6407
																// to show any failures.
																while (true) {
																		// 如果当前用户已经点击了取消下载
																		if (AppContext.mCancelClicked) {
																				if (!executor.isShutdown()) {
																						executor.shutdownNow();
																				}
																				mDownloadMgr.cleanLoadingList();
																				mDownloadMgr.getFailedList().clear();
																				return;
																		}
																		if (mDownloadMgr.isFinished()) {
																				mMsgHandler.sendEmptyMessage(6407);
																				break;
																		}
																		Thread.sleep(500);
																}
														} else {
																// With no cloud disk, pending failures are dropped
																// and message 0 tells the user.
																if (mDownloadMgr != null) {
																		mDownloadMgr.getFailedList().clear();
																}
																mMsgHandler.sendEmptyMessage(0);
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
		public void onDialogClick(int id, Object object) {
				// The same dialog layout serves delete confirmation and failed-download retry;
				// pending failed downloads decide which. mRestoring is cleared first because
				// restorePhoto2Phone skips when it is set.
				if (id == R.id.dialog_enter) { // 确定
						if (mDownloadMgr != null && mDownloadMgr.getFailedList().size() > 0) {
								mRestoring = false;
								restorePhoto2Phone(mDownloadMgr.getFailedList());
						} else {
								mDeleteFlag = true;
								mMsgHandler.sendEmptyMessage(4105);
						}
				} else if (id == R.id.dialog_cancle) { // 取消
						// Cancelling either dialog clears both flags; if failures were pending,
						// they are dropped and the local disk listing is refreshed.
						mDeleteFlag = false;
						mRestoring = false;
						if (mDownloadMgr != null && mDownloadMgr.getFailedList().size() > 0) {
								mDownloadMgr.getFailedList().clear();
								UIHelper.hideProgDialog();
								DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
								disk.type = 0;
								disk.getLocalDataListInfo(mContext, 1);
						}
						failBeanList.clear();
				} else if (id == R.id.progress_dialog_tip_close) {
						UIHelper.hideProgDialog();
						mDownloadMgr.getFailedList().clear();
						// The "done" label set by message 16390 means the restore finished. Any
						// other label means an abort, and setting the cancel flag stops the
						// restore loop.
						if (UIHelper.getProTextClose().equals(getString(R.string.done))) {
								AppContext.mCancelClicked = false;
						} else {
								AppContext.mCancelClicked = true;
						}

						mRestoring = false;
						mDeleteFlag = false;
						DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
						disk.type = 0;
						disk.getLocalDataListInfo(mContext, 1);
				}
		}

		@Override
		public boolean onBackPressed() {
				// Consumes back only while select mode is open, resetting the selection, the
				// adapter and pending failures; otherwise the caller handles it.
				if (mSelectOpen) {
						UIHelper.hideProgDialog();
						mDeleteLayout.setVisibility(View.GONE);
						mSelectAll = false;
						mSelectOpen = false;
						mSelectCount = 0;
						if (AppContext.mCloudFileOptObserver != null) {
								AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 1);
						}
						Const.isOptModePhotos = false;

						changeDeleteButtonStatus(0, String.valueOf(mSelectCount));
						mPhotoAdapter.setAllSelect(mSelectAll);
						mPhotoAdapter.setSelectMode(mSelectAll);
						mPhotoAdapter.setSelectCount(mSelectCount);
						mPhotoAdapter.notifyDataSetChanged();
						mRestoring = false;
						if (mDownloadMgr != null && mDownloadMgr.getFailedList().size() > 0) {
								mDownloadMgr.getFailedList().clear();
						}
						return true;
				} else {
						return false;

				}
		}

		@Override
		public void onDownloading(long totalSize, long mLoadSize) {
				// The download manager's observer callback. It stores the loaded bytes and leaves
				// the dialog update to message 4101 on the handler's thread.
				mDownloadMgr.setLoadedSize(mLoadSize);
				@SuppressWarnings("unused")
				long loaded = mDownloadMgr.getLoadedSize();
				@SuppressWarnings("unused")
				long total = mDownloadMgr.getTotalSize();
				mMsgHandler.sendEmptyMessage(4101);
		}
}

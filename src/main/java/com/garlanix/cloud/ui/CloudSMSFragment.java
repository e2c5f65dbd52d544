/*
 * Shows the SMS messages backed up in the cloud for one phone and lets the user select rows to
 * delete them from the cloud or restore them to the device. Messages load one page of 20 at a
 * time. Network and bulk work run on plain threads that report back through mMsgHandler using
 * numeric what codes, and that handler makes every list and view change on the UI thread. mSMSList
 * is shared by the adapter, the handler and the worker threads. Selection is kept both in each
 * SMSInfo.selected flag and in the counters mSelectCount, mSelectStatus and mSelectAll. Deleting
 * goes from the confirm dialog to message 4112 and then deleteCloudSMSs, and restoring goes
 * through the permission check in restoreSms2Phone before startRestoreSms.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.SMSAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.bean.SMSInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.widget.LoadView;
import com.garlanix.cloud.widget.PullToRefreshListView;

import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class CloudSMSFragment extends SmsPermissionFragment implements DialogClickObserver, CanBackFragment {
	// Rows loaded so far, in server page order. The adapter wraps this same list, so every add or
	// remove must be followed by notifyDataSetChanged.
	private ArrayList<SMSInfo> mSMSList = new ArrayList<SMSInfo>();
	private SMSAdapter mSMSAdapter;
	private PhoneInfo mPhoneInfo = null;
	// 1-based number of the next page to request from the cloud.
	private int mCurPager = 1;
	// Set once a short page or a failed fetch has been seen; load-more and re-fetch decisions
	// check it.
	private boolean mIsLoaded = false;
	private boolean mSelectAll = false;
	// Set only by the confirm dialog; the delete thread does nothing unless it is true.
	private boolean mDeleteFlag = false;
	// Count of selected rows; it feeds the delete button label and the progress total for delete
	// and restore.
	private int mSelectCount = 0;
	// 0: not editing, 1: editing, 2: all selected
	private int mSelectStatus = 0;
	// Stops a second restore from starting; cleared on finish, failure, cancel or back.
	private boolean mRestoring = false;
	private View mContentLayout, mTopLayout;
	private Button mDeleteButton, mOptEditButton;
	private TextView mContentTitle, mLoadMoreText;
	private View mDeleteLayout;
	private ImageView mContentImg;
	private PullToRefreshListView mListView;
	private ProgressBar mLoadMoreProgress;
	private View mListFooter;
	private Activity mContext;
	private LoadView mLoadView;

	// Runs on the UI thread and receives every worker result by its what code. Messages that
	// arrive after the activity is finishing or the fragment is detached are dropped, so no view
	// is touched then.
	public Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!mContext.isFinishing() && isAdded()) {
				// 4097 carries one page from getSMSList; result.code above 0 means success and
				// appears to be the number of rows returned.
				if (msg.what == 4097) {
					ResultInfo result = (ResultInfo) msg.obj;
					if (result.code > 0) {
						@SuppressWarnings("unchecked")
						ArrayList<SMSInfo> list = (ArrayList<SMSInfo>) result.object;
						mCurPager++;
						// A non-empty page shorter than 20 is the last one. For example, 7 rows
						// set mIsLoaded and reset the page counter to 1, and a full page of 20
						// keeps loading open.
						if (list.size() > 0 && list.size() < 20) {
							mIsLoaded = true;
							mCurPager = 1;
						} else {
							mIsLoaded = false;
						}
						mTopLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
						mLoadView.setVisibility(View.GONE);
						if (list != null && list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								if (!list.get(i).selected) {
									// When all rows are selected (status 2), newly arrived rows
									// start out selected so the page joins the selection.
									if (mSelectStatus == 2) {
										list.get(i).selected = true;
									}
								}

							}
							mSMSList.addAll(mSMSList.size(), list);
							Log.e("CloudSmsDebug", "mSMSList.size = " + mSMSList.size());
						}

						// Footer tag states: 1 means more can be loaded, 2 means a load is
						// running, and 3 means done. A code under 20 removes the footer for good.
						if (result.code < 20) {
							mIsLoaded = true;
							mLoadMoreText.setText(R.string.load_complete);
							mListView.setTag(3);
							mLoadMoreProgress.setVisibility(View.GONE);
							mListView.removeFooterView(mListFooter);
						} else {
							mLoadMoreText.setText(R.string.pull_to_refresh_pull_label);
							mListView.setTag(1);
						}
						// In select-all mode the count grows by the page size, so 20 selected plus
						// a new page of 20 gives 40.
						if (mSMSAdapter.getIsEditMode()) {
							if (mSelectStatus == 2) {
								mSelectCount += list.size();
							} else if (mSelectStatus == 0) {
								mSelectCount = 0;
							}
							mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
						}
						mSMSAdapter.notifyDataSetChanged();
					} else {
						mIsLoaded = true;
						mLoadMoreText.setText(R.string.load_complete);
						mListView.setTag(3);
						mLoadMoreProgress.setVisibility(View.GONE);
						mListView.removeFooterView(mListFooter);
						if (mSMSList.size() == 0) {
							mLoadView.setLoadFailedStatus(R.string.sms_empty);
							mListView.setVisibility(View.GONE);
							mTopLayout.setVisibility(View.GONE);
						}
					}
				} else if (msg.what == 4099) {
					mSMSAdapter.setIsEditMode(false);
					UIHelper.hideProgDialog();
					mSelectCount = 0;
					mSelectStatus = 0;
					mSelectAll = false;
					mDeleteLayout.setVisibility(View.GONE);
					mContentImg.setBackgroundResource(R.drawable.flag_image);
					mContentImg.setVisibility(View.GONE);
					mDeleteButton.setTextColor(getResources().getColor(R.color.black));
					mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
					mContentTitle.setEnabled(false);
					mOptEditButton.setText(R.string.opt_edit);
					if (AppContext.mCloudFileOptObserver != null) {
						AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 5);
					}
					Const.isOptModeSms = false;
					mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
					if (msg.arg1 == 0) {
						UIHelper.ToastMessage(mContext, R.string.delete_done);
					} else {
						UIHelper.ToastMessage(mContext, R.string.delete_fail);
					}
					// With an empty list, a re-fetch from page 1 runs if more pages may remain.
					// With a non-empty list and paging unfinished, the list is cleared and
					// reloaded from page 1.
					if (mSMSList.size() == 0) {
						if (!mIsLoaded) {
							mCurPager = 1;
							getSMSList();
						} else {
							mListView.setVisibility(View.GONE);
							mLoadView.setVisibility(View.VISIBLE);
							mLoadView.setLoadFailedStatus(R.string.sms_empty);
							mTopLayout.setVisibility(View.GONE);
						}
					} else {

						if (!mIsLoaded) {
							mSMSList.clear();
							mCurPager = 1;
							getSMSList();
						}
					}
					updateListAdapter();
					// Tells other screens through a broadcast that stored data changed.
					Intent intent = new Intent("com.garlanix.cloud.update.history.info");
					mContext.sendBroadcast(intent);
				} else if (msg.what == 4100) {
					int total = (Integer) msg.obj;
					UIHelper.setProgDialogProMax(total);
					UIHelper.setProgDialogPro(0);
					UIHelper.showProgTextClose(View.VISIBLE);
					UIHelper.setProTextClose(getString(R.string.cancel));
					UIHelper.setProgDialogText(getString(R.string.restore_sms_ing) + "0" + "/" + String.valueOf(total));
				} else if (msg.what == 4101) {
					int curPro = UIHelper.getProgDialogPro() + 1;
					Log.e("CloudSmsDebug", "curPro = " + curPro);
					if (curPro <= UIHelper.getProgDialogProMax()) {
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.restore_sms_ing) + String.valueOf(curPro) + "/" + String.valueOf(UIHelper.getProgDialogProMax()));
					}
				} else if (msg.what == 4102) {
					int curPro = UIHelper.getProgDialogPro();
					Log.e("CloudSmsDebug", "curPro = " + curPro);
					if (curPro <= UIHelper.getProgDialogProMax() - 1) {
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.restore_sms_ing) + String.valueOf(curPro) + "/" + String.valueOf(UIHelper.getProgDialogProMax()));
					}
				} else if (msg.what == 4103) {
					UIHelper.setProgDialogPro(UIHelper.getProgDialogProMax());
					UIHelper.setProgDialogText(getString(R.string.restore_sms_ing) + String.valueOf(UIHelper.getProgDialogProMax()) + "/" + String.valueOf(UIHelper.getProgDialogProMax()));
					UIHelper.setProTextClose(getString(R.string.done));
					mRestoring = false;
				} else if (msg.what == 4104) {
					Log.e("CloudSmsDebug", "cur mSMSList.size = " + mSMSList.size());
					mLoadMoreText.setText(R.string.load_complete);
					mListView.setTag(3);
					mLoadMoreProgress.setVisibility(View.GONE);
					mListView.removeFooterView(mListFooter);
					mSelectCount = mPhoneInfo.sms.number;
					mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
				} else if (msg.what == 4105) {
					UIHelper.ToastMessage(mContext, getString(R.string.load_opreting));
				} else if (msg.what == 4112) {
					deleteCloudSMSs();
				} else if (msg.what == 4113) {
					// 4113 sets up the delete progress dialog with the total taken from msg.obj.
					int total = (Integer) msg.obj;
					UIHelper.setProgDialogProMax(total);
					UIHelper.setProgDialogPro(0);
					UIHelper.setProgDialogText(getString(R.string.delete_sms_ing) + "0" + "/" + String.valueOf(total));
				} else if (msg.what == 4114) {
					int curPro = UIHelper.getProgDialogPro() + 1;
					Log.e("CloudSmsDebug", "curPro = " + curPro);
					if (curPro <= UIHelper.getProgDialogProMax()) {
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.delete_sms_ing) + String.valueOf(curPro) + "/" + String.valueOf(UIHelper.getProgDialogProMax()));
					}
				} else if (msg.what == 4115) {
					AppContext.mCancelClicked = true;
					UIHelper.setProgDialogText(getString(R.string.down_failed));
					UIHelper.setProTextClose(getString(R.string.done));
					mRestoring = false;
				}
			}
		}
	};

	// Creates the fragment with the phone passed as a serializable argument, which onCreate reads
	// back.
	static CloudSMSFragment newInstance(PhoneInfo phone) {
		CloudSMSFragment newFragment = new CloudSMSFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("phone", phone);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set through newInstance; the phone's moid and sms.number are read
		// later without a null check.
		Bundle args = getArguments();
		if (args.containsKey("phone")) {
			mPhoneInfo = (PhoneInfo) args.getSerializable("phone");
		}
	}

	@Override
	protected void onRequestSmsPermission(boolean isSuccess) {
		if (isSuccess) {
			startRestoreSms();
		}
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cloud_sms, container,
				false);
		// mContext must be set before initViews, because the footer is inflated with it. The
		// adapter must exist before the first page arrives in the handler.
		mContext = getActivity();
		initViews(view);
		initData();
		getSMSList();
		return view;
	}

	public void onResume() {
		super.onResume();
	}

	public void initViews(View view) {
		mContentImg = (ImageView) view
				.findViewById(R.id.disk_sms_top_flag_image);
		mContentTitle = (TextView) view.findViewById(R.id.disk_sms_top_title);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.disk_sms_list);
		mLoadView = (LoadView) view.findViewById(R.id.disk_sms_load_view);
		mDeleteButton = (Button) view.findViewById(R.id.disk_sms_delete_button);
		mDeleteLayout = view.findViewById(R.id.disk_sms_delete_layout);
		mTopLayout = view.findViewById(R.id.disk_sms_top_layout);
		mOptEditButton = (Button) view.findViewById(R.id.disk_sms_opt_button);
		mContentLayout = view
				.findViewById(R.id.disk_sms_top_flag_image_layout);
		// The load-more footer holds the status text and the spinner; the handler removes it once
		// paging is complete.
		mListFooter = View.inflate(mContext, R.layout.list_view_load_more, null);
		mListFooter.invalidate();
		mContentTitle.setText(R.string.all_select);
		mLoadMoreText = (TextView) mListFooter
				.findViewById(R.id.listview_foot_more);
		mLoadMoreProgress = (ProgressBar) mListFooter
				.findViewById(R.id.listview_foot_progress);
		mListView.addFooterView(mListFooter);
		// Forwards scroll events to the pull-to-refresh list and treats the footer being the last
		// visible row as reaching the bottom.
		mListView
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						mListView.onScrollStateChanged(view, scrollState);
						if (mSMSList.isEmpty()) {
							return;
						}
						boolean isBottom = false;
						// If the footer cannot be located, the exception is swallowed and isBottom
						// stays false, so no load starts.
						try {
							int positionForView = view
									.getPositionForView(mListFooter);
							int lastVisiblePosition = view
									.getLastVisiblePosition();
							if (positionForView == lastVisiblePosition) {
								isBottom = true;
							}
						} catch (Exception ex) {

						}
						// A missing tag counts as 0, so load-more starts only after a page has set
						// the tag to 1.
						int lvDataState = Integer.parseInt(mListView.getTag() == null ? "0"
								: mListView.getTag().toString());
						// Tag 2 is set before fetching, so more bottom scrolls do nothing until
						// the next page's result sets the tag again.
						if (isBottom && lvDataState == 1) {
							mListView.setTag(2);
							mLoadMoreText.setText(R.string.load_ing);
							mLoadMoreProgress.setVisibility(View.VISIBLE);
							if (!mIsLoaded) {
								getSMSList();
							} else {
								mLoadMoreText
										.setText(R.string.load_complete);
								mLoadMoreProgress.setVisibility(View.GONE);
								mListView.setTag(3);
							}
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						mListView.onScroll(view, firstVisibleItem,
								visibleItemCount, totalItemCount);
					}
				});
		// Only in edit mode, toggles one row. The SMSInfo held on the check image's tag and the
		// matching mSMSList entry are both updated.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				if (view.getTag() != null) {
					if (mSMSAdapter != null) {
						SMSInfo contact = (SMSInfo) view.findViewById(
								R.id.contace_check).getTag();
						boolean mCheck = contact.selected;
						ImageView check = (ImageView) view
								.findViewById(R.id.contace_check);
						if (mSMSAdapter.getIsEditMode()) {
							if (mCheck) {
								contact.selected = false;
								check.setBackgroundResource(R.drawable.opt_normal);
								mSelectCount--;
								// List position is one ahead of mSMSList, so position 1 is the
								// first message.
								mSMSList.get(position - 1).selected = false;
							} else {
								contact.selected = true;
								check.setBackgroundResource(R.drawable.opt_selected);
								mSelectCount++;
								if (mSelectCount == mPhoneInfo.sms.number) {
									mSelectAll = true;
								}
								mSMSList.get(position - 1).selected = true;
							}
							// The header checkbox shows as selected only when the count reaches
							// the number of loaded rows. For example, 5 of 5 loaded gives selected
							// and 4 of 5 does not.
							if (mSelectCount > 0) {
								if (mSelectCount < mSMSList.size()) {
									mContentImg
											.setBackgroundResource(R.drawable.opt_normal);
									mSelectAll = false;
								} else {
									mContentImg
											.setBackgroundResource(R.drawable.opt_selected);
									mSelectAll = true;
								}

								mDeleteButton
										.setTextColor(getResources()
												.getColor(
														R.color.header_background));
								mDeleteButton
										.setBackgroundResource(R.drawable.delete_button_selected);
							} else {
								mContentImg
										.setBackgroundResource(R.drawable.opt_normal);
								mDeleteButton
										.setTextColor(getResources().getColor(
												R.color.black));
								mDeleteButton
										.setBackgroundResource(R.drawable.delete_button_normal);
							}
							mDeleteButton.setText(getString(R.string.delete_selected)
									+ mSelectCount);
						}
					}
				}
			}
		});
		// Toggles edit mode. Leaving it clears the count, the status, the global opt-mode flag and
		// every row's selected flag.
		mOptEditButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mSMSAdapter != null) {
					mSMSAdapter.setIsEditMode(!mSMSAdapter.getIsEditMode());
					mSMSAdapter.notifyDataSetChanged();
					if (mSMSAdapter.getIsEditMode()) {
						mSelectStatus = 1;
						mOptEditButton.setText(R.string.cancel);
						mDeleteLayout.setVisibility(View.VISIBLE);
						mContentImg.setBackgroundResource(R.drawable.opt_normal);
						mContentTitle.setEnabled(true);
						mContentImg.setVisibility(View.VISIBLE);
						Const.isOptModeSms = true;
						if (AppContext.mCloudFileOptObserver != null) {
							AppContext.mCloudFileOptObserver.onCloudOptMode(1,
									1, 5);
						}
					} else {
						mSelectCount = 0;
						mSelectStatus = 0;
						mDeleteButton.setText(getString(R.string.delete_selected)
								+ mSelectCount);
						mOptEditButton.setText(R.string.opt_edit);
						mDeleteLayout.setVisibility(View.GONE);
						mContentImg.setBackgroundResource(R.drawable.flag_image);
						mContentTitle.setEnabled(false);
						mContentImg.setVisibility(View.GONE);
						Const.isOptModeSms = false;
						if (AppContext.mCloudFileOptObserver != null) {
							AppContext.mCloudFileOptObserver.onCloudOptMode(0,
									-1, 5);
						}
						mSelectAll = false;
						SMSInfo smsInfo = new SMSInfo();
						for (int i = 0; i < mSMSList.size(); i++) {
							smsInfo = mSMSList.get(i);
							smsInfo.selected = mSelectAll;
						}
					}
				}
			}
		});
		// In edit mode, flips select-all for the loaded rows only. Rows from later pages are added
		// by the 4097 handler while status is 2.
		mContentLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mSMSAdapter != null) {
					if (mSMSAdapter.getIsEditMode()) {
						mSelectAll = !mSelectAll;
						if (mSelectAll) {
							mContentImg
									.setBackgroundResource(R.drawable.opt_selected);
							mDeleteButton
									.setTextColor(getResources().getColor(
											R.color.header_background));
							mDeleteButton
									.setBackgroundResource(R.drawable.delete_button_selected);
							mSelectStatus = 2;
							// Both branches count only the rows loaded so far.
							if (mIsLoaded) {
								mSelectCount = mSMSList.size();
							} else {
								mSelectCount = mSMSList.size();
							}
							mDeleteButton.setText(getString(R.string.delete_selected)
									+ mSelectCount);
						} else {
							mSelectCount = 0;
							mSelectStatus = 1;
							mContentImg
									.setBackgroundResource(R.drawable.opt_normal);
							mDeleteButton.setTextColor(getResources().getColor(
									R.color.black));
							mDeleteButton
							.setBackgroundResource(R.drawable.delete_button_normal);
							mDeleteButton.setText(getString(R.string.delete_selected)
									+ mSelectCount);
						}
						SMSInfo smsInfo = new SMSInfo();
						for (int i = 0; i < mSMSList.size(); i++) {
							smsInfo = mSMSList.get(i);
							smsInfo.selected = mSelectAll;
						}
					}
					mSMSAdapter.notifyDataSetChanged();
				}
			}
		});
		// Asks for confirmation only when at least one row is selected; the dialog reports back
		// through onDialogClick.
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mSelectCount < 1) {
					Toast.makeText(mContext, R.string.not_select_sms,
							Toast.LENGTH_SHORT).show();
				} else {
					UIHelper.showDialog(mContext, R.layout.dialog_layout,
							CloudSMSFragment.this);
				}
			}
		});

	}
	public void initData() {
		// The adapter shares mSMSList itself rather than a copy of it.
		mSMSAdapter = new SMSAdapter(mContext, mSMSList);
		mSMSAdapter.notifyDataSetChanged();
		mListView.setAdapter(mSMSAdapter);
	}

	// Fetches page mCurPager on a background thread and hands the result to the handler as 4097.
	// The loading view is shown only when nothing is loaded yet.
	public void getSMSList() {
		if (mSMSList.size() == 0) {
			mTopLayout.setVisibility(View.GONE);
			mLoadView.setVisibility(View.VISIBLE);
			mLoadView.setLoadingStatus(R.string.reading_sms);
		}
		new Thread(new Runnable() {
			public void run() {
				ResultInfo result = CloudHelper.getSMSListForPhone(mPhoneInfo.moid, mCurPager, 20, false);
				Message msg = new Message();
				msg.what = 4097;
				msg.obj = result;
				mMsgHandler.sendMessage(msg);
			}
		}).start();
	}

	// Loads every remaining page synchronously on the calling thread, appending clones of each
	// page. It stops at the first short or failed page. For example, 45 messages fetch 20, 20 and
	// then 5 rows.
	public void checkDataIsLoaded() {
		if (!mIsLoaded && mSMSList.size() < mPhoneInfo.sms.number) {
			ResultInfo result = null;
			while (true) {
				result = CloudHelper.getSMSListForPhone(mPhoneInfo.moid,mCurPager,20, true);
				if (result.code > 0) {
					@SuppressWarnings("unchecked")
					ArrayList<SMSInfo> list = (ArrayList<SMSInfo>) result.object;
					mSMSList.addAll((ArrayList<SMSInfo>) list.clone());
					mCurPager++;
					if (result.code >= 20) {
						continue;
					}
					mIsLoaded = true;
					break;
				}
				mIsLoaded = true;
				break;
			}
		}
	}

	// Opens the delete progress dialog, then deletes the selected rows in the cloud one at a time
	// on a worker thread.
	public void deleteCloudSMSs() {
		UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout,
				getString(R.string.delete_sms_ing), this, false);
		CloudHelper.sendMessage(mMsgHandler,
				4113, 0, mSelectCount);
		new Thread(new Runnable() {
			public void run() {
				if (mDeleteFlag) {
					int ret = -100;
					int len = mSMSList.size();
					// Walks from the last index down. Each success posts the removal of that exact
					// object to the UI thread and sends a 4114 progress step.
					for (int i = len - 1; i >= 0; i--) {
						if (mSMSList.get(i).selected) {
							ret = HMI.deleteSMS(Integer.valueOf(mSMSList.get(i).look_mo_id),Integer.parseInt(String.valueOf(mSMSList.get(i).contactId)),"");
							if (ret == 0) {
								final SMSInfo removed = mSMSList.get(i);
								mMsgHandler.post(new Runnable() {
									public void run() {
										mSMSList.remove(removed);
										mSMSAdapter.notifyDataSetChanged();
									}
								});
								mMsgHandler.sendEmptyMessage(4114);
							} else {
								Log.e("CloudSmsDebug", "msmsAdapter.ret = " + ret);
							}
						}
					}
					// arg1 is the code from the last delete attempted, which is the lowest
					// selected index, or -100 if none ran; 4099 shows success only for 0.
					Message msg = Message.obtain();
					msg.what = 4099;
					msg.arg1 = ret;
					mMsgHandler.sendMessage(msg);
					return;
				}
			}
		}).start();
	}
	// Refreshes the adapter and switches between the list and the empty-state view depending on
	// whether any rows remain.
	public void updateListAdapter() {
		mSMSAdapter.notifyDataSetChanged();
		if (mSMSList.size() > 0) {
			mTopLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mLoadView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mLoadView.setVisibility(View.VISIBLE);
			mLoadView.setLoadFailedStatus(R.string.sms_empty);
			mTopLayout.setVisibility(View.GONE);
		}
	}
	public void onDestroyView() {
		super.onDestroyView();
	}
	public void onDestroy() {
		// Drops queued messages and posted runnables so none reach a destroyed fragment.
		mMsgHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	public void onPause() {
		super.onPause();
	}

	// Restores right away when permission is already held; otherwise onRequestSmsPermission
	// continues once the user answers.
	public void restoreSms2Phone() {
		if (requestSmsPermission()) {
			startRestoreSms();
		}
	}
	// Resets the shared cancel flag, then restores the selected rows to the device in list order
	// on a worker thread, but only when edit mode has a selection.
	private void startRestoreSms() {
		AppContext.mCancelClicked = false;
		if (!mRestoring) {
			mRestoring = true;
			if (mSelectCount > 0 && Const.isOptModeSms) {
				UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout,
						getString(R.string.restore_sms_ing), this, true);
				CloudHelper.sendMessage(mMsgHandler, 4100, 0, mSelectCount);
				new Thread(new Runnable() {
					public void run() {
						try {
							for (int i = 0; i < mSMSList.size(); i++) {
								if (mSMSList.get(i).selected) {
									// Checked before each insert, so a cancel stops the restore at
									// the next selected row.
									if (AppContext.mCancelClicked) {
										return;
									}
									int ret = CloudHelper.insertSms(mSMSList.get(i), mContext,
											mMsgHandler,"");
									// The first insert that fails ends the whole restore with
									// 4115; rows already inserted stay on the device.
									if (ret != 0) {
										Log.e("CloudSmsDebug", "ret = " + ret + " mSMSList.get(i).name = "
												+ mSMSList.get(i).number);
										mMsgHandler.sendEmptyMessage(4115);
										return;
									}
								}
							}
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mMsgHandler.sendEmptyMessage(4103);
						} catch (Exception e) {
							e.printStackTrace();
							mMsgHandler.sendEmptyMessage(4115);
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
	public boolean onBackPressed() {
		boolean result = false;
		if (mSMSAdapter != null
				&& mSMSAdapter.getIsEditMode()) {
			mOptEditButton.setText(R.string.opt_edit);
			mSMSAdapter.setIsEditMode(false);
			if (AppContext.mCloudFileOptObserver != null) {
				AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 5);
			}
			mSelectCount = 0;
			mDeleteLayout.setVisibility(View.GONE);
			mContentImg.setBackgroundResource(R.drawable.flag_image);
			mDeleteButton.setTextColor(getResources().getColor(R.color.black));
			mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
			mContentTitle.setEnabled(false);
			Const.isOptModeSms = false;
			mContentImg.setVisibility(View.GONE);
			mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
			mSelectStatus = 0;
			mSelectAll = false;
			for (int i = 0; i < mSMSList.size(); i++) {
				mSMSList.get(i).selected = false;
			}
			mSMSAdapter.notifyDataSetChanged();
			mRestoring = false;
			result = true;
		}
		return result;
	}
	@Override
	public void onDialogClick(int id, Object object) {
		if (id == R.id.dialog_enter) {
			mDeleteFlag = true;
			mMsgHandler.sendEmptyMessage(4112);
		} else if (id == R.id.dialog_cancle) {
			mDeleteFlag = false;
			mRestoring = false;
		} else if (id == R.id.progress_dialog_tip_close) {
			UIHelper.hideProgDialog();
			if (UIHelper.getProTextClose().equals(getString(R.string.done))) {
				AppContext.mCancelClicked = false;
			} else {
				AppContext.mCancelClicked = true;
			}
			mRestoring = false;
			mDeleteFlag = false;
			DiskInfo localDisk = AppContext.mDiskHelper.getLocalDisk();
			localDisk.type = 0;
			localDisk.getLocalDataListInfo(mContext, 5);
			restoreSmsPermission();
		}
	}
}

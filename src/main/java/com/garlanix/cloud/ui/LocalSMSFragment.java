/*
 * Lists the device's SMS messages page by page, lets the user pick some or all of them, and then
 * either deletes the picked messages from the device or uploads them to the current cloud disk.
 * Pages of 20 are read on worker threads and handed to mMsgHandler as message 4098. Delete and
 * upload also run on worker threads and report back through handler messages that drive a shared
 * progress dialog. Selection is kept in mSelectAll, mSelectCount and mSelectStatus together with
 * each SMSInfo.selected flag; the edit button, the top checkbox, row taps, the back key and the
 * handler all have to keep these in step. A delete is confirmed through a dialog whose answer
 * reaches onDialogClick, which posts 4104 to start deleteSms. Upload runs in the public
 * backUpSMS2Cloud, and entries that fail to upload are kept in mFailedList so that a later confirm
 * retries only those.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.SMSAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.api.StringUtil;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.SMSInfo;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.widget.LoadView;
import com.garlanix.cloud.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Implements DialogClickObserver so the confirm dialog, the failed-upload dialog and the progress
 * dialog's close button all report to onDialogClick. Implements CanBackFragment so the back key
 * first leaves edit mode.
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class LocalSMSFragment extends SmsPermissionFragment implements DialogClickObserver,CanBackFragment{
    // The hosting activity, captured in onCreateView before any view setup. It is used to register
    // and unregister the receiver, for helper calls made from worker threads, and by the handler's
    // isFinishing check.
    private Activity mContext;

    // Built in initData around mSMSList. Row changes are made by editing mSMSList in place and
    // then calling notifyDataSetChanged.
    private SMSAdapter mSMSAdapter;
    // Rows loaded so far, in load order. A partial delete or upload works only on the selected
    // entries in this list.
    private ArrayList<SMSInfo> mSMSList = new ArrayList<SMSInfo>();
    // Full set gathered for a select-all delete or upload. It is seeded with mSMSList, and each
    // later page is read at offset mAllSMSList.size().
    private ArrayList<SMSInfo> mAllSMSList = new ArrayList<SMSInfo>();

    // 选择多少条
    private boolean mSelectAll = false;
    // In select-all mode this starts at mSMSList.size() and grows by the size of each page loaded
    // afterwards. The delete button refuses to act while it is below 1.
    private int mSelectCount = 0;
    
    // Set when a delete is confirmed and cleared by cancel or close. The delete worker returns at
    // once if it is false, and message 4114 reads it to decide whether to reset the bar for the
    // per-item stage.
    private boolean mDeleteFlag = false;
    // Blocks a second upload from starting while one runs. It is cleared on completion, on cancel
    // or close, and by the back key.
    private boolean mSyncDoing = false;

    // UI组件
    private ImageView mContentImg;
    private TextView mContentTitle;
    private PullToRefreshListView mListView;
    private LoadView mLoadView;
    private View mTopLayout;
    private Button mOptEditButton;
    private View mListFooter;
    private Button mDeleteButton;
    private View mDeleteLayout;
    private ProgressBar mLoadMoreProgress;
    private TextView mLoadMoreText;
    private View mContentLayout;

    // Becomes true once a page shorter than 20 arrives. After that getSMSList posts an empty list
    // instead of reading, and the footer shows the loaded-all state.
    private boolean mIsLoaded = false;
    // Loop condition for gathering every message in deleteSms and backUpSMS2Cloud. It is set by
    // both checkSmsIsLoaded and the caller's loop.
    private boolean mIsLoadedTotal = false;
    private int mCurPager = 0;
    private int mCurPagerTotal = 0;
    // Only state 2 makes newly loaded pages arrive already selected and adds their size to
    // mSelectCount.
    private int mSelectStatus = 0; // 0: 非编辑状态；1: 编辑中（未全选）；2: 全选；
    // Threshold on the device's SMS count. Above it, the progress dialog first shows a fetch stage
    // updated by 4114. For example, a total of 250 passes the get_all_sms string id as arg1, while
    // a total of 60 passes 0 and goes straight to the n/total text.
    private int mPageNumber = 100;
    
    // Filled by the upload worker with entries whose insert returned non-zero. If it is non-empty
    // at 4113, a dialog shows the count; confirming that dialog retries only these entries.
    private ArrayList<SMSInfo> mFailedList = new ArrayList<SMSInfo>();

    // Stores the key argument that onCreate checks for.
    static LocalSMSFragment newInstance(String key) {
        LocalSMSFragment newFragment = new LocalSMSFragment();

        Bundle bundle = new Bundle();
        bundle.putString("key", key);

        newFragment.setArguments(bundle);

        return newFragment;
    }

    // getArguments() must not be null here, so the fragment has to be created with arguments, as
    // newInstance does. Without them the containsKey call would throw.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey("key")) {
        }
        Log.e("SmsTrace","LocalSMSFragment onCreate  ");
    }

    // When the permission result is a success, shows the same confirm dialog the delete button
    // shows directly. The user's answer arrives in onDialogClick.
    @Override
    protected void onRequestSmsPermission(boolean isSuccess) {
        if (isSuccess) {
            UIHelper.showDialog(mContext, R.layout.dialog_layout, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. mContext must be set before initViews, which inflates the footer with
        // it, and before initData, which builds the adapter. getSMSList needs the adapter because
        // its worker reads the adapter's count as the read offset.
        View view = inflater.inflate(R.layout.fragment_local_sms, container, false);

        mContext = getActivity();
        initViews(view);
        initData();
        getSMSList();
        // Refreshes the local disk's message total. Row taps compare mSelectCount against this
        // total to decide whether everything is selected, and the select-all delete label shows
        // it.
        DiskInfo info = AppContext.mDiskHelper.getLocalDisk();
        if (info != null) {
            info.messages.number = LocalFileHelper.getLocalSMSCount(mContext);
        }
        
        registerBroadcast();

        return view;
    }
    
    // The filter also requires the file data scheme, so only intents that carry a file: URI match
    // the action. From API 33 onward the receiver is registered as not exported, so only
    // broadcasts from this app reach it.
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garlanix.cloud.local.sms.query.completed");
        filter.addDataScheme("file");
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.garlanix.cloud.local.sms.query.completed")){
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    public void initViews(View view) {
        mContentImg = (ImageView) view.findViewById(R.id.disk_sms_top_flag_image);
        mContentTitle = (TextView) view.findViewById(R.id.disk_sms_top_title);
        mListView = (PullToRefreshListView) view.findViewById(R.id.disk_sms_list);
        mLoadView = (LoadView) view.findViewById(R.id.disk_sms_load_view);
        mOptEditButton = (Button) view.findViewById(R.id.disk_sms_opt_button);
        mTopLayout = view.findViewById(R.id.disk_sms_top_layout);
        mDeleteButton = (Button) view.findViewById(R.id.disk_sms_delete_button);
        mDeleteLayout = (RelativeLayout) view.findViewById(R.id.disk_sms_delete_layout);
        mContentLayout = view.findViewById(R.id.disk_sms_top_flag_image_layout);

        // The title doubles as the select-all control. It is enabled only while edit mode is on.
        mContentTitle.setText(R.string.all_select);
        
        // A load-more row with text and a spinner, added as the list footer. It is removed once
        // the last page has been loaded.
        mListFooter = View.inflate(mContext, R.layout.list_view_load_more, null);
        mListFooter.invalidate();
        mLoadMoreText = (TextView) mListFooter.findViewById(R.id.listview_foot_more);
        mLoadMoreProgress = (ProgressBar) mListFooter.findViewById(R.id.listview_foot_progress);
        mListView.addFooterView(mListFooter);

        // Forwards both scroll callbacks to PullToRefreshListView first, then checks whether the
        // footer is in view so it can request the next page.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mListView.onScrollStateChanged(view, scrollState);
                if (!mSMSList.isEmpty()) {
                    boolean scrollEnd = false;
                    try {
                        // scrollEnd is true only when the footer's position equals the last
                        // visible position. Any exception leaves it false, so no page is
                        // requested.
                        if (view.getPositionForView(mListFooter) == view.getLastVisiblePosition())
                            scrollEnd = true;
                    } catch (Exception e) {
                    }

                    String state = "";
                    // A missing tag is treated as 0, which matches none of the states below. So no
                    // page is fetched until the first 4098 sets the tag to 1.
                    if (mListView.getTag() == null) {
                        state = "0";
                    } else {
                        state = mListView.getTag().toString();
                    }
                    int lvDataState = Integer.parseInt(state);
                    // 1: 还有更多；2: 加载中；3: 已全部加载
                    if (scrollEnd && lvDataState == 1) {
                        // Setting state 2 before the fetch stops further scroll events from
                        // starting a second read while this one is pending. Message 4098 later
                        // sets the tag back to 1 or to 3.
                        mListView.setTag(2);
                        mLoadMoreText.setText(R.string.load_ing);
                        mLoadMoreProgress.setVisibility(View.VISIBLE);
                            // If the last page is already in, the footer switches straight to the
                            // complete state without a read.
                            if (!mIsLoaded) {
                                getSMSList();
                            } else {
                                mLoadMoreText.setText(R.string.load_complete);
                                mLoadMoreProgress.setVisibility(View.GONE);
                                mListView.setTag(3);
                            }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // Toggles edit mode. Each branch updates the adapter, the bottom delete bar, the checkbox
        // image, mSelectStatus, Const.isOptModeSms and the shared observer together, because other
        // handlers read all of them.
        mOptEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSMSAdapter != null) {
                    mSMSAdapter.setIsEditMode(!mSMSAdapter.getIsEditMode());
                    mSMSAdapter.notifyDataSetChanged();
                    // On leaving edit mode, every loaded row is unselected and the counters return
                    // to zero. Const.isOptModeSms is set false, which makes backUpSMS2Cloud refuse
                    // until edit mode is entered again.
                    if (!mSMSAdapter.getIsEditMode()) {
                        mOptEditButton.setText(R.string.opt_edit);
                        mDeleteLayout.setVisibility(View.GONE);
                        mContentImg.setBackgroundResource(R.drawable.flag_image);
                        mContentTitle.setEnabled(false);
                        mContentImg.setVisibility(View.GONE);

                        mSelectAll = false;
                        mSelectCount = 0;
                        mSelectStatus = 0;
                        SMSInfo smsInfo = new SMSInfo();
                        for (int i = 0; i < mSMSList.size(); i++) {
                            SMSInfo info = (SMSInfo) mSMSList.get(i);
                            info.selected = mSelectAll;
                        }
                        Const.isOptModeSms = false;
                        if (AppContext.mCloudFileOptObserver != null) {
                            AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 5);
                        }
                    } else {
                        mOptEditButton.setText(R.string.cancel);
                        mDeleteLayout.setVisibility(View.VISIBLE);
                        mContentImg.setBackgroundResource(R.drawable.opt_normal);
                        mContentImg.setVisibility(View.VISIBLE);
                        mContentTitle.setEnabled(true);
                        // Status 1 means editing with not everything selected. Entering edit mode
                        // changes no row flags.
                        mSelectStatus = 1;
                        Const.isOptModeSms = true;
                        if (AppContext.mCloudFileOptObserver != null) {
                            AppContext.mCloudFileOptObserver.onCloudOptMode(1, 0, 5);
                        }
                    }

                    mSMSAdapter.notifyDataSetChanged();
                }
            }
        });

        // The top checkbox toggles select-all, but only in edit mode; outside edit mode it just
        // refreshes the list.
        mContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSMSAdapter != null) {
                    DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
                    if (mSMSAdapter.getIsEditMode()) {
                        mSelectAll = !mSelectAll;
                        if (mSelectAll) {
                            // The count covers only rows loaded so far, while the label uses the
                            // disk total. For example, with 40 rows loaded and a disk total of
                            // 350, mSelectCount becomes 40 and the button reads
                            // delete_selected_all followed by 350.
                            mSelectCount = mSMSList.size();
                            mSelectStatus = 2;
                            mContentImg.setBackgroundResource(R.drawable.opt_selected);
                            mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
                            mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
                        } else {
                            mSelectCount = 0;
                            mSelectStatus = 1;
                            mContentImg.setBackgroundResource(R.drawable.opt_normal);
                            mDeleteButton.setTextColor(getResources().getColor(R.color.black));
                            mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
                        }
                        if (mSelectCount == 0) {
                            mDeleteButton.setText(getString(R.string.delete_selected));

                        } else {
                            if (mSelectAll && mSelectStatus == 2) {
                                mDeleteButton.setText(getString(R.string.delete_selected_all)
                                        + (disk == null ? "" : disk.messages.number));
                            } else {
                                mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
                            }

                        }

                        // Applies the new select-all state to every loaded row. Rows loaded later
                        // are handled in 4098.
                        for (int i = 0; i < mSMSList.size(); i++) {
                            SMSInfo info = mSMSList.get(i);
                            info.selected = mSelectAll;
                        }
                    }

                    mSMSAdapter.notifyDataSetChanged();

                }
            }
        });

        // A row tap flips that row's selection in edit mode and then recomputes the checkbox image
        // and the delete button from mSelectCount.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Views without a tag, such as the footer, are ignored.
                if (arg1.getTag() == null) {
                    return;
                }

                if (mSMSAdapter == null) {
                    return;
                }

                // The check image's tag holds the SMSInfo for that row, and its selected flag is
                // the current state being toggled.
                SMSInfo contact = (SMSInfo) arg1.findViewById(R.id.contace_check).getTag();
                boolean mCheck = contact.selected;
                ImageView check = (ImageView) arg1.findViewById(R.id.contace_check);

                DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
                if (mSMSAdapter.getIsEditMode()) {
                    if (mCheck) {
                        contact.selected = false;
                        check.setBackgroundResource(R.drawable.opt_normal);
                        mSelectCount--;
                        // List position arg2 maps to mSMSList index arg2 - 1, so position 1 is the
                        // first message.
                        SMSInfo info = mSMSList.get(arg2 - 1);
                        info.selected = false;

                    } else {
                        contact.selected = true;
                        check.setBackgroundResource(R.drawable.opt_selected);
                        mSelectCount++;

                        // Selecting up to the disk total counts as selecting everything.
                        if (disk != null && mSelectCount == disk.messages.number) {
                            mSelectAll = true;
                        }

                        SMSInfo info = mSMSList.get(arg2 - 1);
                        info.selected = true;

                    }

                    if (mSelectCount > 0) {
                        // Recomputes status from the count. For example, with a disk total of 3,
                        // selecting the third row gives a count of 3, so status becomes 2 and the
                        // label reads delete_selected_all followed by 3. Unselecting one row then
                        // gives 2 and status 1.
                        if (disk != null && mSelectCount >= disk.messages.number) {
                            mContentImg.setBackgroundResource(R.drawable.opt_selected);
                            mSelectAll = true;
                            mSelectStatus = 2;
                        } else {
                            mContentImg.setBackgroundResource(R.drawable.opt_normal);
                            mSelectAll = false;
                            mSelectStatus = 1;
                        }
                        mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
                        mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
                    } else {
                        mContentImg.setBackgroundResource(R.drawable.opt_normal);
                        mDeleteButton.setTextColor(getResources().getColor(R.color.black));
                        mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
                    }

                    if (mSelectCount == 0) {
                        mDeleteButton.setText(getString(R.string.delete_selected));

                    } else {
                        if (mSelectAll) {
                            mDeleteButton.setText(getString(R.string.delete_selected_all)
                                    + (disk == null ? "" : disk.messages.number));
                        } else {
                            mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
                        }

                    }

                }

            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected, only a toast is shown. Otherwise the confirm dialog opens
                // right away when requestSmsPermission returns true, and in the other case
                // onRequestSmsPermission opens it once permission is granted.
                if (mSelectCount <1){
                    Toast.makeText(mContext, R.string.not_select_sms, Toast.LENGTH_SHORT).show();
                }else
                if (requestSmsPermission()) {
                    UIHelper.showDialog(mContext, R.layout.dialog_layout, LocalSMSFragment.this);
                }
            }
        });

        // Tapping the load view after an empty or failed read shows the loading text again and
        // reloads from an empty list.
        mLoadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mLoadView.setLoadingStatus(R.string.reading_sms);
                mListView.setVisibility(View.VISIBLE);
                mSMSList.clear();
                getSMSList();
            }
        });

    }

    // Creates the adapter over mSMSList. getSMSList relies on this adapter already existing.
    public void initData() {
        mSMSAdapter = new SMSAdapter(mContext, mSMSList);
        mSMSAdapter.notifyDataSetChanged();
        mListView.setAdapter(mSMSAdapter);
    }

    // Reads the next page of up to 20 messages on a worker thread. The offset is the adapter's
    // current count, so with an adapter count of 40 the read starts at 40. The full-screen loading
    // view is shown only when nothing is loaded yet.
    public void getSMSList() {
        if (mSMSList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLoadView.setVisibility(View.VISIBLE);
            mLoadView.setLoadingStatus(R.string.reading_sms);
            mTopLayout.setVisibility(View.GONE);
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<SMSInfo> list = new ArrayList<SMSInfo>();
                if (!mIsLoaded) {
                    list = LocalFileHelper.getSmsInfos(mContext, 20, mSMSAdapter.getCount());
                }

                // 4098 is posted even when the read was skipped. The handler then gets an empty
                // list and marks loading as finished.
                sendMessage(4098, 0, list);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private Handler mMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!mContext.isFinishing() && isAdded()) {
                if (msg.what == 4098) {
                    ArrayList<SMSInfo> list = (ArrayList<SMSInfo>) msg.obj;
                    if (list.size() > 0) {
                        mCurPager++;
                        // The page size decides whether more pages exist. A page of 20 means there
                        // may be more, 7 means this was the last, and 0 takes the else branch
                        // below.
                        if (list.size() > 0 && list.size() < 20) {
                            mIsLoaded = true;
                            mCurPager = 0;
                        } else {
                            mIsLoaded = false;
                        }
                        
                        mTopLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                        mLoadView.setVisibility(View.GONE);
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                // While everything is selected (status 2), new rows arrive already
                                // selected so that a select-all delete or upload also covers them.
                                if (!list.get(i).selected && mSelectStatus == 2) {
                                    list.get(i).selected = mSelectAll;
                                }
                            }
                            mSMSList.addAll(mSMSList.size(), list);
                            Log.e("SmsTrace","mSMSList.size = "+mSMSList.size());
                        }
                        

                        // After a short last page, the footer is removed and the tag is set to 3,
                        // so scrolling no longer requests pages.
                        if (list.size() < 20) {
                            mIsLoaded = true;
                            mLoadMoreText.setText(R.string.load_complete);
                            mListView.setTag(3);
                            mLoadMoreProgress.setVisibility(View.GONE);
                            mListView.removeFooterView(mListFooter);
                        } else {
                            mLoadMoreText.setText(R.string.pull_to_refresh_pull_label);
                            mListView.setTag(1);
                        }

                        if (mSMSAdapter.getIsEditMode()) {
                            if (mSelectStatus == 2) {
                                // Adds the new page to the selected count so it stays equal to the
                                // number of selected loaded rows.
                                mSelectCount += list.size();
                                mDeleteButton.setText(getString(R.string.delete_selected_all)
                                        + (AppContext.mDiskHelper.getLocalDisk() == null ? "" : AppContext.mDiskHelper
                                                .getLocalDisk().messages.number));
                            } else if (mSelectStatus == 0) {
                                mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
                            }
                        }

                        updateListAdapter();

                    } else {
                        // An empty page ends loading. If no rows were ever loaded, the empty-list
                        // message replaces the list.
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
                    // The select-all worker removes each entry from mAllSMSList after deleting it.
                    // After a full pass that list is empty, so this branch clears the displayed
                    // list.
                    if (mSelectAll) {
                        if (mAllSMSList.size() > 0) {
                            mSMSList.clear();
                            mSMSList.addAll(mAllSMSList);
                        }else{
                            mSMSList.clear();
                            mAllSMSList.clear();
                        }
                        mIsLoadedTotal = false;
                        updateListAdapter();
                    }else{
                        // After a partial delete, if pages remain, loading starts again through
                        // getSMSList. If the list is now empty and no pages remain, the empty
                        // message is shown.
                        if (mSMSList.size() == 0) {
                            mAllSMSList.clear();
                            if (!mIsLoaded) {
                                mCurPager = 0;
                                getSMSList();
                            } else {
                                mListView.setVisibility(View.GONE);
                                mLoadView.setVisibility(View.VISIBLE);
                                mLoadView.setLoadFailedStatus(R.string.sms_empty);
                                mTopLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mAllSMSList.clear();
                            if (!mIsLoaded) {
                                mCurPager = 0;
                                getSMSList();
                            }
                        }
                    }

                    UIHelper.hideProgDialog();

                    // Tells the helper that the device's SMS data changed, then returns every
                    // selection field and control to the non-edit state.
                    LocalFileHelper.upDateSms();
                    mSelectCount = 0;
                    mSelectAll = false;
                    mDeleteLayout.setVisibility(View.GONE);
                    if (AppContext.mCloudFileOptObserver != null) {
                        AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 5);
                    }
                    Const.isOptModeSms = false;
                    mOptEditButton.setText(R.string.opt_edit);
                    mDeleteButton.setTextColor(getResources().getColor(R.color.black));
                    mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
                    mContentTitle.setEnabled(false);
                    mContentImg.setVisibility(View.GONE);

                    // mSelectCount was zeroed just above, so the button reads delete_selected
                    // followed by 0.
                    mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
                    UIHelper.ToastMessage(mContext, R.string.delete_done);
                    // Called at the end of a finished delete, as it is in the cancel and close
                    // branches of onDialogClick.
                    restoreSmsPermission();
                } else if (msg.what == 4100) {
                    // Rebinds the adapter to mSMSList and notifies the helper that SMS data
                    // changed.
                    mSMSAdapter.refresh(mSMSList);
                    LocalFileHelper.upDateSms();
                } else if (msg.what == 4101) {
                    // Starts the delete progress by setting the bar's maximum to the total in obj.
                    // A non-zero arg1 selects the fetch-stage text; otherwise the text starts at
                    // 0/total, for example "deleting 0/12" for a partial delete of 12 rows.
                    int total = (Integer) msg.obj;
                    int type = msg.arg1;
                    UIHelper.setProgDialogProMax(total);
                    UIHelper.setProgDialogPro(0);
                    if (type == R.string.get_all_sms) {
                        UIHelper.setProgDialogText(getString(R.string.get_all_sms) + " ...");
                    } else {
                        UIHelper.setProgDialogText(getString(R.string.delete_sms_ing) + "0" + "/" + String.valueOf(total));
                    }
                    
                } else if (msg.what == 4102) {
                    // Each 4102 moves the delete bar forward by one, never past its maximum. For
                    // example, with a maximum of 12 the thirteenth message is ignored.
                    int curPro = UIHelper.getProgDialogPro() + 1;
                    Log.e("SmsTrace", "curPro = " + curPro);
                    if (curPro <= UIHelper.getProgDialogProMax()) {
                        UIHelper.setProgDialogPro(curPro);
                        UIHelper.setProgDialogText(getString(R.string.delete_sms_ing) + String.valueOf(curPro) + "/"
                                + String.valueOf(UIHelper.getProgDialogProMax()));
                    }
                } else if (msg.what == 4103) {
                    // Logs the displayName of the ContactInfo carried in obj.
                    ContactInfo info = new ContactInfo();
                    info = (ContactInfo) msg.obj;
                    Log.e("SmsTrace", "未成功删除的 info = "+info.displayName);
                } else if (msg.what == 4104) {
                    // Runs deleteSms on the handler's thread, which shows the progress dialog
                    // before starting the worker.
                    deleteSms();
                }else if (msg.what == 4105) {
                    // Starts the upload progress in the same way as 4101. It also shows the close
                    // button labelled cancel, and onDialogClick uses that label to tell a cancel
                    // from a finished run.
                    int total = (Integer) msg.obj;
                    int type = msg.arg1;
                    UIHelper.setProgDialogProMax(total);
                    UIHelper.setProgDialogPro(0);
                    UIHelper.showProgTextClose(0);
                    UIHelper.setProTextClose(getString(R.string.cancel));
                    if (type == R.string.get_all_sms) {
                        UIHelper.setProgDialogText(getString(R.string.get_all_sms) + "...");
                    } else {
                        UIHelper.setProgDialogText(getString(R.string.sync_sms) + "0" + "/" + String.valueOf(total));
                    }
                    
                }else if (msg.what == 4112) {
                    // Each successful upload moves the bar forward by one, capped at the maximum.
                    int curPro = UIHelper.getProgDialogPro() + 1;
                    Log.e("SmsTrace", "curPro = " + curPro);
                    if (curPro <= UIHelper.getProgDialogProMax()) {
                        UIHelper.setProgDialogPro(curPro);
                        UIHelper.setProgDialogText(getString(R.string.sync_sms) + String.valueOf(curPro) + "/"
                                + String.valueOf(UIHelper.getProgDialogProMax()));
                    }
                }else if (msg.what == 4113) {
                    // When any upload failed, the progress dialog is replaced by a dialog showing
                    // the failure count, and its confirm retries through onDialogClick. Otherwise
                    // the close button is relabelled done, so closing it records that nothing was
                    // cancelled.
                    int failedCount = mFailedList.size();
                    if(failedCount>0){
                        mSyncDoing = false;
                        UIHelper.hideProgDialog();
                        UIHelper.showDialog(mContext, R.layout.dialog_layout, String.valueOf(failedCount + getString(R.string.sync_sms_failed)),  LocalSMSFragment.this, true);
                    }else{
                        mFailedList.clear();
                        mSyncDoing = false;
                        UIHelper.setProTextClose(getString(R.string.done));
                    }
                    
                }else if (msg.what == 0) {
                    // What 0 is sent when no current cloud disk exists. It closes the progress
                    // dialog and shows a toast.
                    UIHelper.hideProgDialog();
                    UIHelper.ToastMessage(mContext, getString(R.string.not_cloud_disk));
                }else if (msg.what == 4114) {
                    // Updates the fetch stage of a select-all run. arg1 is how many entries have
                    // been gathered and obj is the string id of the next stage.
                    UIHelper.setProgDialogText(getString(R.string.get_all_sms));
                    int pro = msg.arg1; //进度
                    int res = (Integer) msg.obj; //string 资源
                    // The ratio is clamped at 1.0. For example, with a maximum of 250, 240
                    // gathered gives 0.96 and a bar at 240, while 250 or more gives 1.0.
                    double result = pro*1.0/UIHelper.getProgDialogProMax();
                    if(result>=1.0){
                        result = 1.0;
                    }
                        
                    if (pro <= UIHelper.getProgDialogProMax()) {
                        UIHelper.setProgDialogPro(pro);
                    }
                    
                    // Once the fetch is complete during a delete or upload, the bar resets to 0
                    // and the text reads 0/max for the per-item stage that follows.
                    if(result==1.0&&(mDeleteFlag||mSyncDoing)){
                        UIHelper.setProgDialogPro(0);
                        if(res== R.string.delete_sms_ing){
                            UIHelper.setProgDialogText(getString(R.string.delete_sms_ing) + "0" + "/" + String.valueOf(UIHelper.getProgDialogProMax()));
                        }else if(res == R.string.sync_sms){
                            UIHelper.setProgDialogText(getString(R.string.sync_sms) + "0" + "/" + String.valueOf(UIHelper.getProgDialogProMax()));
                        }
                        
                    }
                    
                }
            }

        }
    };

    // Refreshes the rows and shows either the list with its top bar or the empty-list message,
    // depending on whether mSMSList has any entries.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        // Pending page and progress messages are removed before the receiver is unregistered, so
        // none of them is handled after this point.
        mMsgHandler.removeCallbacksAndMessages(null);
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onBackPressed() {
        // The back key is consumed (true) only in edit mode, where it performs the same reset as
        // leaving edit mode and also drops any upload state. Outside edit mode it returns false so
        // the host handles the key.
        if (mSMSAdapter != null && mSMSAdapter.getIsEditMode()) {

            mOptEditButton.setText(R.string.opt_edit);
            mSMSAdapter.setIsEditMode(false);
            mSelectCount = 0;
            mSelectAll = false;
            mSelectStatus = 0;
            for (int i = 0; i < mSMSList.size(); i++) {
                mSMSList.get(i).selected = false;
            }
            mDeleteLayout.setVisibility(View.GONE);
            mContentImg.setBackgroundResource(R.drawable.flag_image);
            mDeleteButton.setTextColor(getResources().getColor(R.color.black));
            mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
            mContentTitle.setEnabled(false);
            mContentImg.setVisibility(View.GONE);

            mDeleteButton.setText(getString(R.string.delete_selected) + mSelectCount);
            mSMSAdapter.notifyDataSetChanged();
            if (AppContext.mCloudFileOptObserver != null) {
                AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 5);
            }
            Const.isOptModeSms = false;
            mSyncDoing = false;
            mFailedList.clear();
            return true;
        }
        return false;
    }

    @Override
    public void onDialogClick(int id, Object object) {
        if (id == R.id.dialog_enter) {
            // A non-empty mFailedList means this confirm came from the failed-upload dialog, so
            // the upload is retried. mSyncDoing is cleared first because backUpSMS2Cloud returns
            // early while it is set.
            if(mFailedList.size()>0){
                mSyncDoing = false;
                backUpSMS2Cloud();
            }else{
                // mDeleteFlag must be true before deleteSms runs, or its worker returns without
                // deleting anything.
                mDeleteFlag = true;
                mMsgHandler.sendEmptyMessage(4104);
            }
        }else if (id == R.id.dialog_cancle) {
            mDeleteFlag = false;
            mFailedList.clear();
            mSyncDoing = false;
            restoreSmsPermission();
        }else if (id == R.id.progress_dialog_tip_close) {
            UIHelper.hideProgDialog();
            mFailedList.clear();
            // A close labelled done follows a finished upload. Any other label counts as a cancel
            // and sets mCancelClicked, which the upload loops check before each step.
            if(UIHelper.getProTextClose().equals(getString(R.string.done))){
                AppContext.mCancelClicked = false;
            }else{
                AppContext.mCancelClicked = true;
            }
            mSyncDoing = false;
            mDeleteFlag = false;
            restoreSmsPermission();
        }
    }

    // Shows the delete progress dialog and resets the gather state before starting the worker. The
    // worker reports through 4101, 4114 and 4099, and LocalFileHelper.deleteSMS also receives the
    // handler.
    private void deleteSms() {
        UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, getString(R.string.delete_sms_ing), this, false);
        mAllSMSList.clear();
        mCurPagerTotal = 0;
        mIsLoadedTotal = false;
        new Thread(new Runnable() {
            public void run() {
                // If a cancel or close cleared mDeleteFlag before the worker started, nothing is
                // deleted.
                if (!mDeleteFlag) return;
                int total = LocalFileHelper.getLocalSMSCount(mContext);
                // In select-all mode, every message on the device is gathered first. For example,
                // with 40 rows loaded and a total of 95, pages are read at offsets 40, 60 and 80,
                // returning 20, 20 and 15 entries; the short page stops the loop with 95 entries.
                if (mSelectAll) {
                    if(total>mPageNumber){
                        sendMessage(4101, R.string.get_all_sms, total);
                    }else{
                        sendMessage(4101, 0, total);
                    }
                    mAllSMSList.addAll(mSMSList);
                    while(!mIsLoadedTotal){
                        int count = checkSmsIsLoaded(total, R.string.delete_sms_ing);
                        if(count<20){
                            mIsLoadedTotal = true;
                            mCurPagerTotal =0;
                        }else{
                            mIsLoadedTotal = false;
                        }
                        
                    }
                    
                    AppContext.writeLog("SmsTrace", "提取所有sms成功"+mAllSMSList.size());
                    SMSInfo info;
                    int len = mAllSMSList.size();
                    // Deletes from the end and removes each entry as it goes, so mAllSMSList is
                    // empty when 4099 runs.
                    for(int i=len-1;i>=0;i--){
                        info = mAllSMSList.get(i);
                        LocalFileHelper.deleteSMS(info, mContext,mMsgHandler);
                        mAllSMSList.remove(i);
                    }
                    mMsgHandler.sendEmptyMessage(4099);
                    
                } else {

                    SMSInfo info;
                    int len = mSMSList.size();
                    // The bar's maximum is the selected count, and each deleteSMS call may report
                    // progress to the handler.
                    sendMessage(4101, 0, mSelectCount);
                    // Selected entries are deleted from the device on this worker thread; the
                    // rows are taken out of mSMSList afterwards on the UI thread.
                    final ArrayList<SMSInfo> removed = new ArrayList<SMSInfo>();
                    for (int i = len - 1; i >= 0; i--) {
                        if (mSMSList.get(i).selected) {
                            info = mSMSList.get(i);
                            LocalFileHelper.deleteSMS(info, mContext, mMsgHandler);
                            removed.add(info);
                        }
                    }

                    Log.e("SmsTrace", "mSMSAdapter.getCount() = " + mSMSAdapter.getCount() + " len =" + len);
                    // 4099 is only posted when something was removed or the list is empty; if no
                    // row was selected, no completion message is sent and the progress dialog
                    // stays open.
                    mMsgHandler.post(new Runnable() {
                        public void run() {
                            // Walks backwards so that removing an entry does not shift the indices
                            // still to be checked. Matching uses ==, so only the exact objects
                            // that were deleted are removed, never other rows with equal content.
                            for (int i = mSMSList.size() - 1; i >= 0; i--) {
                                for (SMSInfo r : removed) {
                                    if (r == mSMSList.get(i)) {
                                        mSMSList.remove(i);
                                        break;
                                    }
                                }
                            }
                            mSMSAdapter.notifyDataSetChanged();
                            if (!removed.isEmpty() || mSMSAdapter.getCount() == 0) {
                                mIsLoaded = false;
                                mMsgHandler.sendEmptyMessage(4099);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    // Reads the next 20 messages at offset mAllSMSList.size() and appends them. It sets
    // mIsLoadedTotal from the page size and returns that size so the caller's loop can stop. Fetch
    // progress (4114) is sent only when the total exceeds mPageNumber.
    private int checkSmsIsLoaded(int total,int res) {
        ArrayList<SMSInfo> list = new ArrayList<SMSInfo>();

        list = LocalFileHelper.getSmsInfos(mContext, 20, mAllSMSList.size());

        mAllSMSList.addAll(list);

        mCurPagerTotal++;

        if (list.size() < 20) {
            mIsLoadedTotal = true;
            mCurPagerTotal = 0;
        } else {
            mIsLoadedTotal = false;
        }
        if(total>mPageNumber){
            sendMessage(4114, mAllSMSList.size(), res);
        }
        
        return list.size();
    }

    // Packs what, arg1 and obj into a message for mMsgHandler. Worker threads use this or
    // sendEmptyMessage for every update that touches the UI.
    private void sendMessage(int what, int arg, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg;
        mMsgHandler.sendMessage(msg);
    }

    
    // Uploads the selected messages, or every message in select-all mode, to the current cloud
    // disk on a worker thread. It requires a non-zero selection while edit mode is on, and a run
    // already in progress makes it return at once.
    public void backUpSMS2Cloud() {
        AppContext.mCancelClicked = false;
        if(mSyncDoing) return;
        if (mSelectCount > 0 && Const.isOptModeSms) {
            UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, getString(R.string.sync_sms), this, true);
            mSyncDoing = true;
            mAllSMSList.clear();
            mIsLoadedTotal = false;
            mCurPagerTotal = 0;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DiskInfo cloudDisk = AppContext.mDiskHelper.getCurCloudDisk();
                    if (cloudDisk != null) {
                        // An empty failure list means a first run, which calls HMI.initSMS
                        // beforehand. A negative result from that call is only logged.
                        if(mFailedList.size()==0){//第一次同步
                            int ret_init = HMI.initSMS();
                            if (ret_init < 0) {
                                Log.e("SmsTrace", "同步前ret_init = "+ret_init);
                            }
                            int total = LocalFileHelper.getLocalSMSCount(mContext);
                            // Gathers everything the same way deleteSms does, but checks
                            // mCancelClicked before each page. Returning on cancel skips
                            // cleanSmsCnt and the final 4113.
                            if (mSelectAll) {
                                if(total>mPageNumber){
                                    sendMessage(4105, R.string.get_all_sms, total);
                                }else{
                                    sendMessage(4105, 0, total);
                                }
                                mAllSMSList.addAll(mSMSList);
                                while(!mIsLoadedTotal){
                                    if(AppContext.mCancelClicked) return;
                                    int count = checkSmsIsLoaded(total, R.string.sync_sms);
                                    if(count<20){
                                        mIsLoadedTotal = true;
                                        mCurPagerTotal =0;
                                    }else{
                                        mIsLoadedTotal = false;
                                    }
                                    
                                }
                                
                                AppContext.writeLog("SmsTrace", "提取所有短信成功 tongbu"+mAllSMSList.size());
                                
                                for (SMSInfo sms : mAllSMSList) {
                                    if(AppContext.mCancelClicked) return;
                                    // The dateTime string is parsed to milliseconds and divided
                                    // down to whole seconds as an int. For example,
                                    // 1,700,000,000,000 ms becomes 1,700,000,000, which fits below
                                    // 2,147,483,647.
                                    int time = (int) (StringUtil.getStringToDateTime(sms.dateTime) / 1000);
                                    int ret = HMI.insertSMS(sms.number, sms.content, time);
                                    // An insert result of 0 counts as success and moves the bar
                                    // forward. Any other result keeps the entry for the retry
                                    // dialog.
                                    if (ret == 0) {
                                        mMsgHandler.sendEmptyMessage(4112);
                                    }else{
                                        Log.e("SmsTrace", "短信同步失败 ret = " + ret);
                                        mFailedList.add(sms);
                                    }
                                }
                            } else {
                                // A partial upload sets the bar's maximum to mSelectCount and
                                // sends only rows whose selected flag is set.
                                sendMessage(4105, 0, mSelectCount);
                                for (SMSInfo sms : mSMSList) {
                                    if (sms.selected) {
                                        if(!AppContext.mCancelClicked){
                                            int time = (int) (StringUtil.getStringToDateTime(sms.dateTime) / 1000);
                                            int ret = HMI.insertSMS(sms.number, sms.content, time);
                                            if (ret == 0) {
                                                mMsgHandler.sendEmptyMessage(4112);
                                            }else{
                                                Log.e("SmsTrace", "短信同步失败 ret = " + ret);
                                                mFailedList.add(sms);
                                            }
                                        }else{
                                            return;
                                        }
                                        
                                    }
                                }
                            }
                            
                        }else{
                            // A retry sends only entries in mFailedList whose selected flag is
                            // set. Failures are not recorded again, and the list is cleared
                            // afterwards, so 4113 then reports done.
                            sendMessage(4105, 0, mFailedList.size());
                            for (SMSInfo sms : mFailedList) {
                                if (sms.selected) {
                                    if(!AppContext.mCancelClicked){
                                        int time = (int) (StringUtil.getStringToDateTime(sms.dateTime) / 1000);
                                        int ret = HMI.insertSMS(sms.number, sms.content, time);
                                        if (ret == 0) {
                                            mMsgHandler.sendEmptyMessage(4112);
                                        }
                                    }else{
                                        return;
                                    }
                                    
                                }
                            }
                            mFailedList.clear();
                        }
                        // Runs after every run that was not cancelled. A negative result is only
                        // written to the log.
                        int ret_clean = HMI.cleanSmsCnt();
                        if (ret_clean < 0) {
                            AppContext.writeLog("SmsTrace", "clean同步失败 ret = "+ret_clean);
                        }
                        mMsgHandler.sendEmptyMessage(4113);
                    } else {
                        mMsgHandler.sendEmptyMessage(0);
                    }

                }
            }).start();
        } else {
            // With no selection or outside edit mode, no upload starts and a toast is shown
            // instead.
            mSyncDoing = false;
            UIHelper.ToastMessage(mContext, getString(R.string.not_select));
        }
    }

    

}

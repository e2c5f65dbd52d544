/*
 * Shows the device's local contacts in a list that loads 40 rows at a time on background threads,
 * and lets the user select rows to delete from the device or copy to the current cloud disk
 * through HMI. Worker threads never touch views. They post integer-coded messages to mHandler,
 * which updates the list, the progress dialog and the selection labels on the main thread. Workers
 * and handler share mContactList, mAllContactList, mFailedList, the selection fields and the flags
 * mIsLoaded, mDeleteFlag and mSyncDoing. AppContext.mCancelClicked acts as the cancel signal that
 * workers poll. onCreateView must bind views before building the adapter, and build the adapter
 * before the first load.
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
import android.support.v4.app.Fragment;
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
import com.garlanix.cloud.adapter.ContactAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.observer.OptProgressObserver;
import com.garlanix.cloud.widget.LoadView;
import com.garlanix.cloud.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Fragment for the local contact list. It is also the dialog observer for its confirm, failure and
 * progress dialogs, and it handles the back key while edit mode is open.
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class LocalContactsFragment extends Fragment implements
								DialogClickObserver, CanBackFragment{
	
	private OptProgressObserver mOptObserver = null; 
	private Activity mContext;
	// Rows currently loaded and shown. The same instance is handed to the adapter in initData, and
	// afterwards it is only changed in place (clear, addAll, remove), never reassigned.
	private ArrayList<ContactInfo> mContactList = new ArrayList<ContactInfo>();
	// Used by select-all delete and sync. It starts as a copy of the loaded rows and is filled on
	// a worker thread with further pages read from offset mAllContactList.size().
	private ArrayList<ContactInfo> mAllContactList = new ArrayList<ContactInfo>();
	private PullToRefreshListView mListView; 
	private ContactAdapter mContactAdapter;
	private TextView mContentTitle;
	private ImageView mContentImg;
	private LoadView mLoadView;
	private Button mDeleteButton;
	private View mTopLayout;
	private View mDeleteLayout;
	private View mListFooter;
	private Button mOptEditButton;
	private View mContentLayout;
	private boolean mSelectAll = false;
	// Number of selected rows. Select-all sets it to the loaded row count, and each page that
	// arrives while select-all is active adds that page's size.
	private int mSelectCount = 0;
	// Set when the delete confirm is accepted. The delete worker checks it before starting, and
	// handler code 4097 checks it before resetting the UI; a cancel clears it.
	private boolean mDeleteFlag = false;
	// Guards backUpContacts2Cloud against starting a second sync while one is running. It is
	// cleared when the sync ends, fails or is cancelled.
	private boolean mSyncDoing = false;
	// Becomes true once a page shorter than 40 arrives. After that, getContacts sends an empty
	// list instead of querying.
	private boolean mIsLoaded = false;
	private boolean mIsLoadedTotal = false;//是否获得所有的电话本
	private int mCurPager = 0;
	private int mCurPagerTotal = 0;
	//0:编辑模式未展开 1:编辑模式为展开 全未 2:全选
	private int mSelectStatus = 0;
	// Contacts whose cloud insert returned a negative result. While it is non-empty, the dialog
	// confirm button retries the sync instead of deleting.
	private ArrayList<ContactInfo> mFailedList = new ArrayList<ContactInfo>();
	
	private ProgressBar mLoadMoreProgress;
    private TextView mLoadMoreText;
	
	// The argument is stored under "key"; onCreate only checks that the key is present.
	static LocalContactsFragment newInstance(String param) {
		LocalContactsFragment methodFrag = new LocalContactsFragment();
		Bundle args = new Bundle();
        args.putString("key", param);
        methodFrag.setArguments(args);
		return methodFrag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so the fragment expects to be built through
		// newInstance.
		if(getArguments().containsKey("key")){
			
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_local_contacts, container, false);
		mContext = getActivity();
		// Order matters here: initViews binds mListView and adds the footer, initData attaches the
		// adapter to that list view, and getContacts reads the adapter count as its offset.
		initViews(view);
		initData();
		getContacts();
		
		// Refreshes the local disk's contact count from the device. The delete-all label and the
		// select-all check in the row click handler compare against this number.
		DiskInfo curDisk = AppContext.mDiskHelper.getLocalDisk();
		if(curDisk != null){
			curDisk.contacts.number = LocalFileHelper.getLocalContactCount(mContext);
		}
		
		// Registered on the activity context and unregistered in onDestroy.
		registerBroadcast();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals("com.garlanix.cloud.local.contacts.query.completed");
        }
    };
    
    //处理来自子线程的消息 更新UI
    public Handler mHandler = new Handler() {
        // Dispatches on msg.what: 4097 delete finished, 4098 page loaded, 4101 and 4105 start
        // delete or sync progress, 4102 and 4112 advance one step, 4103 one failed delete, 4104
        // start delete, 4113 sync finished, 0 no cloud disk, 4114 progress while gathering all
        // contacts. Codes 4098 and 4114 are tested in a second if chain, but a message has one
        // code, so only one branch runs.
        @Override
        public void handleMessage(Message msg) {
			
            // Messages that arrive after the activity starts finishing or the fragment is detached
            // are dropped, because the branches below call getString and getResources, which need
            // an attached fragment.
            if (!mContext.isFinishing() && isAdded())
            {
                if(msg.what == 4097)
                {
                	// A late 4097 is ignored if the user cancelled, because the cancel and close
                	// branches of onDialogClick clear mDeleteFlag.
                	if(mDeleteFlag)
                	{
                		mDeleteFlag = false;
	                	mContactAdapter.setIsEditMode(false);
	                	UIHelper.hideProgDialog();
	            		// Select-all path. If the worker left entries in mAllContactList, they
	            		// replace the shown rows; otherwise both lists are emptied.
	            		if (mSelectAll) {
	            			if(mAllContactList.size() > 0)
	            			{
	            				mContactList.clear();
	            				mContactList.addAll(mAllContactList);
	            			}
	            			else {
	            				mAllContactList.clear();
	        					mContactList.clear();
							}
	            			mIsLoadedTotal = false;
	            		}else {
	            			// Partial path. The worker posted each row removal before sending 4097
	            			// on the same handler, so those removals have already run by the time
	            			// this code sees mContactList.
	            			if(mContactList.size() == 0)
	            			{
	            				mAllContactList.clear();
								// The worker clears mIsLoaded just before sending 4097 on this
								// path, so the usual outcome is a reload from the adapter's
								// current count.
								if(!mIsLoaded)
								{
									mCurPager = 0;
									getContacts();
								}
								else {
									mListView.setVisibility(View.GONE);
									mLoadView.setVisibility(View.VISIBLE);
									mLoadView.setLoadFailedStatus(R.string.contacts_empty);
									mTopLayout.setVisibility(View.GONE);
								}
	            			}
	            			else {
	            				mAllContactList.clear();
	            				if(!mIsLoaded)
								{
	            					mCurPager = 0;
									getContacts();
								}
	            			}
						}
	            		// Refreshes the disk count and the empty or list state, then notifies the
	            		// app-wide contact observer.
	            		upDateContacts();
	            		// Same call made when edit mode is cancelled or closed with back, telling
	            		// the app-wide observer that this fragment left edit mode.
	            		if(AppContext.mCloudFileOptObserver != null){
	        	            AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 6);
	        	        }
	            		Const.isOptModeContacts = false;
	            		mOptEditButton.setText(R.string.opt_edit);
	            		mSelectCount = 0;
	            		mSelectAll = false;
        	    		mDeleteLayout.setVisibility(View.GONE);
        	    		mDeleteButton.setTextColor(getResources().getColor(R.color.black));
        	    		mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
        	    		mContentTitle.setEnabled(false);
        	    		mContentImg.setVisibility(View.GONE);
        	    		// mSelectCount was just zeroed, so the label reads the delete_selected
        	    		// text followed by 0.
        	    		mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
	                	UIHelper.ToastMessage(mContext, R.string.delete_done);
                	}
                }else if(msg.what == 4101) {
                	// obj is the step count as an Integer, and arg1 is either
                	// R.string.get_all_contacts or 0. For example, a select-all delete of 800
                	// contacts sets max 800 and shows the gathering text first, while 300 contacts
                	// goes straight to the deleting text.
                	int number = (Integer)(msg.obj);
                	int tip = msg.arg1;
					UIHelper.setProgDialogProMax(number);
					UIHelper.setProgDialogPro(0);
					if(tip == R.string.get_all_contacts)
					{
						UIHelper.setProgDialogText(getString(R.string.get_all_contacts) + " ...");
					}
					else {
						UIHelper.setProgDialogText(getString(R.string.delete_contacts_ing));
					}
				}
                else if(msg.what == 4102) {
                	// Advances the bar by one and stops once it reaches the max. With max 3, three
                	// steps show 1/3, 2/3 and 3/3, and any later step is ignored.
                	int curPro = UIHelper.getProgDialogPro() + 1;
                	Log.e("ctlog", "curPro = " + curPro);
                	if(curPro <= UIHelper.getProgDialogProMax()){
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.delete_contacts_ing) + String.valueOf(curPro)+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
                	}
				}
                else if(msg.what == 4103) {
                	ContactInfo info;
                	info = new ContactInfo();
                	info = (ContactInfo)msg.obj;
                	// obj carries the contact that was not deleted; it is only logged.
                	Log.e("ctlog", "未成功删除的 info = " + info.displayName);
				}
                else if(msg.what == 4104) {
                	// Sent by onDialogClick after the delete confirm, so deleteContacts starts its
                	// progress dialog from the main thread.
                	deleteContacts();
				}
                else if(msg.what == 4105) {
                	// Opens the sync progress dialog with a close button labelled cancel. Pressing
                	// it while the label still reads cancel sets AppContext.mCancelClicked through
                	// onDialogClick.
                	UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, getString(R.string.sync_contacts), LocalContactsFragment.this, true);
                	int number = (Integer)(msg.obj);
                	int tip = msg.arg1;
					UIHelper.setProgDialogProMax(number);
					UIHelper.setProgDialogPro(0);
					UIHelper.showProgTextClose(0);
					UIHelper.setProTextClose(getString(R.string.cancel));
					if(tip == R.string.get_all_contacts)
					{
						UIHelper.setProgDialogText(getString(R.string.get_all_contacts) + " ...");
					}
					else {
						// For a partial sync of 12 rows the text starts as the sync text followed
						// by 0/12.
						UIHelper.setProgDialogText(getString(R.string.sync_contacts)+"0"+"/"+String.valueOf(number));
					}
				}
                else if(msg.what == 4112) {
                	// One sync step, shown as the sync text followed by current/max and capped at
                	// max just like 4102.
                	int curPro = UIHelper.getProgDialogPro() + 1;
                	Log.e("ctlog", "curPro = " + curPro);
                	if(curPro <= UIHelper.getProgDialogProMax()){
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.sync_contacts) + String.valueOf(curPro)+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
                	}
				}
                else if(msg.what == 4113) {
                	// Sync finished. If any inserts failed, the progress dialog is replaced by a
                	// dialog showing the failure count, and its confirm retries only those
                	// contacts. Otherwise the close button changes to done, so closing it does not
                	// count as a cancel.
                	int failedNum = mFailedList.size();
                	if(failedNum > 0){
                		mSyncDoing = false;
                		UIHelper.hideProgDialog();
                		UIHelper.showDialog(mContext, R.layout.dialog_layout,  new StringBuilder().append(failedNum).append(getString(R.string.sync_contacts_failed)).toString(), LocalContactsFragment.this, true);
                	}else {
                		mFailedList.clear();
                		mSyncDoing = false;
                		UIHelper.setProTextClose(getString(R.string.done));
					}
				}
                else if(msg.what == 0) {
                	// Sent by the sync worker when no current cloud disk exists.
                	mSyncDoing = false;
                	UIHelper.hideProgDialog();
                	UIHelper.ToastMessage(mContext, getString(R.string.not_cloud_disk));
				}
            	if(msg.what == 4098) //读取完联系人表
                {
                	@SuppressWarnings("unchecked")
					ArrayList<ContactInfo> tmpList = (ArrayList<ContactInfo>)(msg.obj);
					
					// Any non-empty page is appended; a page shorter than the page size of 40 also
					// marks the end of the data.
					if(tmpList.size() > 0)//没到最后一页
	            	{
						mCurPager++;
						// Example: a page of 40 keeps mIsLoaded false and sets the footer tag to 1
						// so scrolling can load more, while a page of 25 sets mIsLoaded and
						// removes the footer.
						if(tmpList.size() > 0 && tmpList.size() < 40)//缓冲不足一页
						{
							mIsLoaded = true;
							mCurPager = 0;
						}
						else {
							mIsLoaded = false;
						}
						
						mTopLayout.setVisibility(View.VISIBLE);
		        		mListView.setVisibility(View.VISIBLE);
		        		mLoadView.setVisibility(View.GONE);
		        		
		        		if(tmpList != null && tmpList.size() > 0)
		        		{
		        			for(int i = 0; i < tmpList.size(); i++)
		        			{
		        				// While select-all is active (status 2), newly arrived rows are
		        				// marked selected so the whole list stays selected.
		        				if(!tmpList.get(i).selected)
		        				{
		        					if(mSelectStatus == 2) //全选状态下添加的一直设为全选
		        					{
		        						tmpList.get(i).selected = mSelectAll;
		        					}
		        				}
		        			}
		        			mContactList.addAll(mContactList.size(), tmpList);
		        			Log.e("ctlog", "mContactList.size = " + mContactList.size());
		        		}
			            // Footer tag states read by onScrollStateChanged: 1 means more can be
			            // loaded, 2 means a load is in progress, 3 means loading is complete.
			            if(tmpList.size() < 40)
			            {
			            	mIsLoaded = true;
			            	mLoadMoreText.setText(R.string.load_complete);
			            	mListView.setTag(Integer.valueOf(3));
			            	mLoadMoreProgress.setVisibility(View.GONE);
			            	mListView.removeFooterView(mListFooter);
			            }
			            else {
			            	mLoadMoreText.setText(R.string.pull_to_refresh_pull_label);
			            	mListView.setTag(Integer.valueOf(1));
						}
			            
			            if(mContactAdapter.getIsEditMode()) //能保持全选后每下来几条接着是选中的是因为前一页
									//mContactList已经是全选后的情况了，所有下面的条目add进来也是选中的
		        		{
			            	// In select-all, the count grows by the page size, but the label shows
			            	// the device total from the local disk.
			            	if(mSelectStatus == 2)
							{
								mSelectCount += tmpList.size();
								mDeleteButton.setText(getString(R.string.delete_selected_all)+(AppContext.mDiskHelper.getLocalDisk() == null ? "" : AppContext.mDiskHelper.getLocalDisk().contacts.number));
							}
							else if(mSelectStatus == 0)
							{
								mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
							}
		        		}

		        		upDateContacts();
	            	}
					else
					{
						// An empty page means nothing is left to read. If no rows were ever
						// loaded, the empty message is shown in place of the list.
						mIsLoaded = true;
						//取完才认为加载全部完成
						mLoadMoreText.setText(R.string.load_complete);
		            	mListView.setTag(Integer.valueOf(3));
		            	mLoadMoreProgress.setVisibility(View.GONE);
		            	mListView.removeFooterView(mListFooter);
						
						if(mContactList.size() == 0)
	            		{
	            			mLoadView.setLoadFailedStatus(R.string.contacts_empty);
	                		mListView.setVisibility(View.GONE);
	                		mTopLayout.setVisibility(View.GONE);
	            		}
					}
                }
            	else if(msg.what == 4114) {
                	// arg1 is how many contacts have been gathered so far and obj is the tip
                	// resource of the phase that follows. per is that count divided by the max,
                	// capped at 1.
                	int curPro = msg.arg1;
                	int tip = (Integer)msg.obj;
					double per = curPro*1.0 / UIHelper.getProgDialogProMax();
					per = per >= 1 ? 1 : per;
					if(curPro <= UIHelper.getProgDialogProMax()){
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.get_all_contacts)+curPro+"/"+UIHelper.getProgDialogProMax());
					}
					// Once gathering reaches the max during a delete or sync, the bar resets to 0
					// for the next phase. For example, 800 gathered of 800 shows the deleting text
					// followed by 0/800.
					if(per == 1.0 && (mDeleteFlag || mSyncDoing))
					{
						UIHelper.setProgDialogPro(0);
						if(tip == R.string.delete_contacts_ing)
						{
							UIHelper.setProgDialogText(getString(R.string.delete_contacts_ing)+"0"+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
						}
						else if(tip == R.string.sync_contacts)
						{
							UIHelper.setProgDialogText(getString(R.string.sync_contacts)+"0"+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
						}
					}
				}
            }
        }
    };
	
	public void initData()
	{
		// Wraps mContactList so every later in-place change to the list shows after
		// notifyDataSetChanged. It needs mListView, so initViews must run first.
		mContactAdapter = new ContactAdapter(mContext, mContactList);
		mContactAdapter.notifyDataSetChanged();
		mContactAdapter.setListView(mListView);
		mListView.setAdapter(mContactAdapter);
	}
	
	public void initViews(View view)
	{
		mContentImg = (ImageView)view.findViewById(R.id.disk_contacts_top_flag_image);
		mContentTitle = (TextView)view.findViewById(R.id.disk_contacts_top_title);
		mTopLayout = view.findViewById(R.id.disk_contacts_top_layout);
		mOptEditButton = (Button)view.findViewById(R.id.disk_contacts_opt_button);
		mLoadView = (LoadView)view.findViewById(R.id.disk_contacts_load_view);
		mListView = (PullToRefreshListView)view.findViewById(R.id.disk_contacts_list);
		mDeleteButton = (Button)view.findViewById(R.id.disk_contacts_delete_button);
		mDeleteLayout = (RelativeLayout)view.findViewById(R.id.disk_contacts_delete_layout);
		mContentLayout = view.findViewById(R.id.disk_contacts_top_flag_image_layout);
		
		// The top title reads the select-all text. It stays disabled until edit mode enables it.
		mContentTitle.setText(R.string.all_select);
		
		// The footer is added here, before initData calls setAdapter; older ListView versions
		// reject addFooterView once an adapter is set.
		mListFooter = View.inflate(mContext, R.layout.list_view_load_more, null);
		mListFooter.invalidate();
		mLoadMoreText = (TextView) mListFooter.findViewById(R.id.listview_foot_more);
        mLoadMoreProgress = (ProgressBar) mListFooter.findViewById(R.id.listview_foot_progress);
		mListView.addFooterView(mListFooter);
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	// Forwarded first so the pull-to-refresh list keeps its own scroll behaviour, then
            	// the load-more check runs.
            	mListView.onScrollStateChanged(view, scrollState);

            	if(mContactList.isEmpty()){
                    return;
                }
            	boolean isBottom = false;
                // Any exception while locating the footer leaves isBottom false, so no load
                // starts.
                try{
                    isBottom = view.getPositionForView(mListFooter) == view.getLastVisiblePosition();
                }catch(Exception exception){
 
                }

            	// A missing tag counts as 0, which never triggers a load.
            	String tag_lv = mListView.getTag() == null?"0":mListView.getTag().toString();
                int lvDataState = Integer.parseInt(tag_lv);
                
                // Loading starts only when the footer is the last visible item and the state is 1.
                // Switching to 2 blocks repeat triggers until the 4098 handler sets 1 or 3.
                if(isBottom && lvDataState == 1)
                {
                	mListView.setTag(Integer.valueOf(2));
                	mLoadMoreText.setText(R.string.load_ing);
                	mLoadMoreProgress.setVisibility(View.VISIBLE);
                	if(!mIsLoaded)
                	{
                		getContacts();
                	}
                	else {
						mLoadMoreText.setText(R.string.load_complete);
						mLoadMoreProgress.setVisibility(View.GONE);
						mListView.setTag(Integer.valueOf(3));
					}
                }
            }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
        });
		
		mOptEditButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mContactAdapter != null) {
					// Toggles edit mode; the branches below set up or tear down the selection UI
					// to match.
					mContactAdapter.setIsEditMode(mContactAdapter.getIsEditMode() ? false : true);
					mContactAdapter.notifyDataSetChanged();
	    			if(mContactAdapter.getIsEditMode()) {
	    				mOptEditButton.setText(R.string.cancel);
	    				mDeleteLayout.setVisibility(View.VISIBLE);
	    				mContentImg.setBackgroundResource(R.drawable.opt_normal);
	    				mContentTitle.setEnabled(true);
	    				// Edit mode opens with nothing selected, which is status 1.
	    				mSelectStatus = 1;
	    				mContentImg.setVisibility(View.VISIBLE);
	    				Const.isOptModeContacts = true;
	    				if(AppContext.mCloudFileOptObserver != null){
	    		            AppContext.mCloudFileOptObserver.onCloudOptMode(1, 0, 6);
	    		        }
		    		}else{
		    			mOptEditButton.setText(R.string.opt_edit);
		    			mDeleteLayout.setVisibility(View.GONE);
		    			mContentImg.setBackgroundResource(R.drawable.flag_image);
		    			mContentTitle.setEnabled(false);
		    			mSelectStatus = 0;
	    	    		mContentImg.setVisibility(View.GONE);
	    	    		// Leaving edit mode clears the selection flag on every loaded row, because
	    	    		// mSelectAll was just set to false.
	    	    		mSelectAll = false;
	    	    		mSelectCount = 0;
		    			Const.isOptModeContacts = false;
		    			if(AppContext.mCloudFileOptObserver != null){
		    		         AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 6);
		    		    }
		    			ContactInfo m= new ContactInfo();
		    			for(int i = 0; i < mContactList.size(); i++) {
		    				m = mContactList.get(i);
		    				m.selected = mSelectAll;
		    			}
		    		}		    					
				}
			}
		});
		
		// Select-all toggle. It only acts in edit mode, but the adapter is refreshed either way.
		mContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(mContactAdapter != null)
			    {
			    	DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
			    	if(mContactAdapter.getIsEditMode()) {
							mSelectAll = !mSelectAll;
							if(mSelectAll)
							{
								// The count covers the loaded rows only, while the label shows the
								// device total. For example, with 40 rows loaded out of 300, the
								// count is 40 and the label reads the delete-all text followed by
								// 300.
								mSelectCount = mContactList.size();
								mContentImg.setBackgroundResource(R.drawable.opt_selected);
								mSelectStatus = 2;
								mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
								mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
							}
							else
							{
								mSelectCount = 0;
								mContentImg.setBackgroundResource(R.drawable.opt_normal);
								mSelectStatus = 1;
								mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
								mDeleteButton.setTextColor(getResources().getColor(R.color.black));
							}

							if(mSelectCount == 0)
							{
								mDeleteButton.setText(getString(R.string.delete_selected));
							}
							else if(mSelectAll && mSelectStatus == 2)
							{
								mDeleteButton.setText(getString(R.string.delete_selected_all)+(disk == null ? "" : disk.contacts.number));
							}
							else
							{
								mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
							}
							ContactInfo m= new ContactInfo();
							for(int i = 0; i < mContactList.size(); i++) {
								m = mContactList.get(i);
								m.selected = mSelectAll;
							}
			    	}
			    	mContactAdapter.notifyDataSetChanged();
			    }
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// Views with no tag are skipped.
				if (view.getTag() != null)
				{
					if (mContactAdapter != null)
					{
						// The row's ContactInfo is read from the check image's tag, and the
						// matching mContactList entry is found at position minus one.
						ContactInfo m = (ContactInfo) view.findViewById(R.id.contace_check)
								.getTag();
						boolean mCheck = m.selected;
						ImageView iv_check = (ImageView) view.findViewById(R.id.contace_check);
						DiskInfo i_local = AppContext.mDiskHelper.getLocalDisk();
						if (mContactAdapter.getIsEditMode()) 
						{
							if(mCheck)
							{
								m.selected = false;
								iv_check.setBackgroundResource(R.drawable.opt_normal);
								mSelectCount--;
								mContactList.get(position-1).selected = false;
								mSelectAll = false;
							}
							else {
								m.selected = true;
								iv_check.setBackgroundResource(R.drawable.opt_selected);
								mSelectCount++;
								// Selection becomes select-all when the count reaches the local
								// disk's contact total. For example, with a total of 3, checking
								// the third row turns the header image to selected and sets status
								// 2.
								if(mSelectCount == i_local.contacts.number) {
									mSelectAll = true;
								}
								mContactList.get(position-1).selected = true;
							}
							
							// A non-zero count highlights the delete button. A count at or above
							// the device total also marks select-all.
							if(mSelectCount > 0)
							{
								if (mSelectCount >= i_local.contacts.number)
								{
									mContentImg.setBackgroundResource(R.drawable.opt_selected);
									mSelectAll = true;
									mSelectStatus = 2;
								}
								else {
									mSelectAll = false;
									mSelectStatus = 1;
									mContentImg.setBackgroundResource(R.drawable.opt_normal);
								}
								mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
								mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
							}
							else {
								mContentImg.setBackgroundResource(R.drawable.opt_normal);
								mDeleteButton.setTextColor(getResources().getColor(R.color.black));
								mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
							}
							if (mSelectCount == 0) 
							{
								mDeleteButton.setText(getString(R.string.delete_selected));
							} 
							else if (mSelectAll) 
							{
								mDeleteButton.setText(getString(R.string.delete_selected_all)+(i_local == null ? "" : i_local.contacts.number));
							}
							else 
							{
								mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
							}
						}
					}
				}
			}
		});
		
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one row must be selected. Confirming the dialog reaches onDialogClick,
				// which sets mDeleteFlag and posts 4104.
				if(mSelectCount < 1)
				{
					Toast.makeText(mContext, R.string.not_select, Toast.LENGTH_SHORT).show();
				}
				else {
					UIHelper.showDialog(mContext, R.layout.dialog_layout, LocalContactsFragment.this);
				}
			}
		});
		
		mLoadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry tap: the shown rows are cleared and reading starts again, with the adapter
				// count as the offset.
				mLoadView.setLoadingStatus(R.string.reading_contacts);
				mListView.setVisibility(View.VISIBLE);
				mContactList.clear();
				getContacts();
			}
		});
	}
	
	public void getContacts(){		
        // The full-screen loading state is shown only while nothing is loaded yet; later pages
        // rely on the list footer instead.
        if(mContactList.size() == 0) { 
			mLoadView.setVisibility(View.VISIBLE);
			mLoadView.setLoadingStatus(R.string.reading_contacts);
			mTopLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
        }
        
		new Thread(new Runnable() {
			public void run()
			{
				ArrayList<ContactInfo> tmpList = new ArrayList<ContactInfo>();
				// Once mIsLoaded is true, no query runs and an empty list is sent, which the 4098
				// handler treats as the end of the data.
				if(!mIsLoaded)
				{
					Log.e("ctlog", "getlist mContactAdapter.getCount() = " + mContactAdapter.getCount());
					// The next 40 rows are read starting at the adapter's current count, so each
					// call continues after the rows already shown.
					tmpList = AppContext.mContactsManager.getContactListByPage(mContactAdapter.getCount() , 40);
				}
				sendMessage(4098, 0, tmpList);
			}
		}).start();
		
	}
	
	public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garlanix.cloud.local.contacts.query.completed");
        // Context.RECEIVER_NOT_EXPORTED exists from API 33; it keeps broadcasts from other apps
        // out of this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }
		
	public void updateListAdapter() {
		
        // Switches between the list and the empty-state view, then redraws the rows.
        if(mContactList.size() > 0) {
        	mListView.setVisibility(View.VISIBLE);
        	mLoadView.setVisibility(View.GONE);
    		mTopLayout.setVisibility(View.VISIBLE);
        }
        else {
        	mListView.setVisibility(View.GONE);
        	mLoadView.setVisibility(View.VISIBLE);
        	mLoadView.setLoadFailedStatus(R.string.contacts_empty);
        	mContentImg.setVisibility(View.GONE);
        	mTopLayout.setVisibility(View.GONE);
        }
        mContactAdapter.notifyDataSetChanged();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Pending messages and callbacks are dropped before the fragment goes away, and the
		// receiver registered in onCreateView is removed.
		mHandler.removeCallbacksAndMessages(null);
		mContext.unregisterReceiver(mReceiver);
		UIHelper.hideProgDialog();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only while edit mode is open. In that case the selection UI is reset
		// and any pending sync failures are dropped; otherwise false lets the caller handle back.
		boolean ret = false;
		if(mContactAdapter != null && mContactAdapter.getIsEditMode())
		{
			mOptEditButton.setText(R.string.opt_edit);
			mContactAdapter.setIsEditMode(false);
			mSelectCount = 0;
			mDeleteLayout.setVisibility(View.GONE);
			mContentImg.setBackgroundResource(R.drawable.flag_image);
			mDeleteButton.setTextColor(getResources().getColor(R.color.black));
			mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
			mContentTitle.setEnabled(false);
			mContentImg.setVisibility(View.GONE);
			mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
			mContactAdapter.notifyDataSetChanged();
			Const.isOptModeContacts = false;
			mSyncDoing = false;
			mFailedList.clear();
			if(AppContext.mCloudFileOptObserver != null){
				AppContext.mCloudFileOptObserver.onCloudOptMode(0, -1, 6);
	        }
			ret = true;
		}
		return ret;
	}
	
	//子线程
    public void deleteContacts()
    {
    	// Runs on the main thread from handler code 4104. The progress dialog is shown here, and
    	// the deletes run on the worker below.
    	UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, getString(R.string.delete_contacts_ing), LocalContactsFragment.this, false);
    	
    	mAllContactList.clear();
    	mCurPagerTotal = 0;
    	mIsLoadedTotal = false;
    	// Clears any earlier cancel so it does not abort this delete; the progress dialog's close
    	// button sets it again.
    	AppContext.mCancelClicked = false;
    	
    	new Thread(new Runnable() {
    		public void run()
    		{
    			try {
    				if(mDeleteFlag)
    				{
    					int total = LocalFileHelper.getLocalContactCount(mContext);
						
    					if(mSelectAll)//全选，处理所有
    					{
    						// Above 500 contacts, a gathering phase with its own progress text is
    						// shown before the deletes begin.
    						if(total > 500)
    						{
    							sendMessage(4101, R.string.get_all_contacts, total);
    						}
    						else {
    							sendMessage(4101, 0, total);
							}
    						// Gathering starts from the rows already loaded; checkContactsIsLoaded
    						// then reads the following pages until it gets a short page.
    						mAllContactList.addAll(mContactList);
    						while(true && !mIsLoadedTotal)
    						{
    							if(AppContext.mCancelClicked)
    							{
    								return ;
    							}
    							
        						if(checkContactsIsLoaded(total, R.string.delete_contacts_ing) < 40)
        						{
        							mIsLoadedTotal = true;
        							mCurPagerTotal = 0;
        						}
        						else {
        							mIsLoadedTotal = false;
								}
    						}
    						
    						AppContext.writeLog("ctlog", "提取所有tongxulu成功" + mAllContactList.size());
    						
    						// Deletes from the end and removes each entry after deleting it. A
    						// cancel returns without sending 4097, so the rows left in
    						// mAllContactList are the ones not yet deleted.
    						for(int i = mAllContactList.size() - 1; i >= 0; i--)
    						{
    							if(AppContext.mCancelClicked)
    							{
    								return ;
    							}
    							AppContext.mContactsManager.deleteContact(mAllContactList.get(i), mHandler);
    							mAllContactList.remove(i);
    						}
        					mHandler.sendEmptyMessage(4097);
    					}
    					else
    					{
    						// The progress max is the number of selected rows.
    						sendMessage(4101, 0, mSelectCount);
							int size = mContactList.size();
							int removed = 0;
							// Walks the list backwards by index while row removals are only posted
							// to the main thread. The indices read here are therefore not shifted
							// by this loop's own removals.
							for(int i = size - 1; i >= 0; i--) {
								if(mContactList.get(i).selected)
	    						{
									if(AppContext.mCancelClicked)
	    							{
	    								return ;
	    							}
									Log.e("ctlog", "删除联系人 " + i);
	    							final ContactInfo delInfo = mContactList.get(i);
	    							AppContext.mContactsManager.deleteContact(delInfo, mHandler);
	    							removed++;
	    							mHandler.post(new Runnable() {
	    								public void run() {
	    									mContactList.remove(delInfo);
	    									mContactAdapter.notifyDataSetChanged();
	    								}
	    							});
	    						}
							}
							
							Log.e("ctlog", "mContactAdapter.getCount() = " + mContactAdapter.getCount() + " len =" + size);
							// If nothing was removed, this returns without sending 4097, so the
							// edit-mode reset in the handler does not run.
							if(removed == 0 && size != 0)
							{
								return ;
							}
    						
    						// Clearing mIsLoaded makes the 4097 handler reload pages from the
    						// adapter's current count.
    						mIsLoaded = false;
    						mHandler.sendEmptyMessage(4097);
						}
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}).start();
    }
    
    // Reads one page of 40 at offset mAllContactList.size(), appends it, and reports progress when
    // the total is over 500. It returns the page size, which callers compare with 40 to stop.
    // Example: 40 contacts already loaded out of 95 gives pages of 40 and 15, and the loop stops
    // after the 15.
    private int checkContactsIsLoaded(int total, int tip)
    {
		ArrayList<ContactInfo> tmpList = new ArrayList<ContactInfo>();
		tmpList = AppContext.mContactsManager.getContactListByPage(mAllContactList.size() , 40);
		mAllContactList.addAll(tmpList);
		mCurPagerTotal++;
		if(tmpList.size() < 40)
		{
			mIsLoadedTotal = true;
			mCurPagerTotal = 0;
		}
		
		if(total > 500)
		{
			sendMessage(4114, mAllContactList.size(), tip);
		}
		
		return tmpList.size();
    }
    
    public void upDateContacts()
    {
    	// Refreshes this fragment first, then any app-wide contact observer.
    	onQueryComplete();
    	if(AppContext.getContactObserver() != null)
    	{
    		AppContext.getContactObserver().onQueryComplete();
    	}
    }
    
    private void sendMessage(int what, int arg, Object obj){
		Message msg = new Message();
		msg.what = what;
		// When obj is null, the fresh Message keeps its default null obj.
		if(obj != null) {
			msg.obj = obj;
		}
		msg.arg1 = arg;
		mHandler.sendMessage(msg);
	}
    
    public void backUpContacts2Cloud()//开启子线程 联系人同步
    {
    	// Does nothing while a sync is running. A new sync needs edit mode and at least one
    	// selected row; otherwise only a toast is shown.
    	if(!mSyncDoing)
    	{
    		// Clears an earlier cancel so this sync is not stopped by it.
    		AppContext.mCancelClicked = false;
    		if(mSelectCount > 0 && Const.isOptModeContacts)
    		{
    			mSyncDoing = true;
    			mAllContactList.clear();
    	    	mIsLoadedTotal = false;
    	    	mCurPagerTotal = 0;
    			new Thread(new Runnable(){
    				public void run(){
    					DiskInfo disk_cloud = AppContext.mDiskHelper.getCurCloudDisk();
    					if(disk_cloud != null)
    					{
    						// An empty mFailedList means a fresh sync; a non-empty one means this
    						// call is a retry of earlier failures.
    						if(mFailedList.size() == 0)
    						{
        						// HMI.initContacts is called before inserting and
        						// HMI.cleanContacts after. A negative result from either is only
        						// logged.
        						int ret_init = HMI.initContacts();
        						if(ret_init < 0)
        						{
        							Log.e("ctlog", "同步前ret_init = " + ret_init);
        						}
        						
        						int total = LocalFileHelper.getLocalContactCount(mContext);
        						
        						if(mSelectAll)
        						{
        							if(total > 500)
            						{
            							sendMessage(4105, R.string.get_all_contacts, total);
            						}
            						else {
            							sendMessage(4105, 0, total);
    								}
            						mAllContactList.addAll(mContactList);
            						while(true && !mIsLoadedTotal)
            						{
            							if(AppContext.mCancelClicked)
            							{
            								return ;
            							}
            							
								        if(checkContactsIsLoaded(total, R.string.sync_contacts) < 40)
								        {
								        	mIsLoadedTotal = true;
								        	mCurPagerTotal = 0;
								        }
								        else {
											mIsLoadedTotal = false;
										}
            						}
								        
									AppContext.writeLog("ctlog", "提取所有tongxulu成功 tongbu" + mAllContactList.size());
									for(ContactInfo m : mAllContactList)
	        						{
										if(AppContext.mCancelClicked)
										{
											return ;
										}
										// A contact is inserted only when this check returns 1.
										// Any other result counts as a progress step, and the
										// contact is skipped.
										int nRet = HMI.isAlreadyUploadedForContacts(m.displayName, m.phoneNumber, "", "","", "");
        								if (nRet != 1)
        								{
        									mHandler.sendEmptyMessage(4112);
                    						continue;
        								}
        								
        								int ret = HMI.insertContacts(m.displayName, m.phoneNumber, "", "", "", "");
        								if(ret < 0)
        								{
        									Log.e("ctlog", "通讯录同步失败 ret = " + ret);
        									// A failed insert is recorded without a progress step,
        									// so the bar can end below its max. The 4113 handler
        									// then offers a retry.
        									mFailedList.add(m);
        								}else {
        									mHandler.sendEmptyMessage(4112);
        								}
	        						}
            					}
        						else {
            						sendMessage(4105, 0, mSelectCount);
            						for(ContactInfo m : mContactList)
            						{
            							if(m.selected) 
            							{
            								if(!AppContext.mCancelClicked)
            								{
            									int nRet = HMI.isAlreadyUploadedForContacts(m.displayName, m.phoneNumber, "", "","", "");
            	        						if (nRet != 1)
            	        						{
            	        							mHandler.sendEmptyMessage(4112);
            	            						continue;
            	        						}
            	        						else {
            	        							int ret = HMI.insertContacts(m.displayName, m.phoneNumber, "", "", "", "");
            	        							if(ret < 0)
            	        							{
            	        								Log.e("ctlog", "通讯录同步失败 ret = " + ret);
            	        								mFailedList.add(m);
            	        							}else {
            	        								mHandler.sendEmptyMessage(4112);
            	        							}
            	        						}
            								}else {
            									return ;
            								}
    									}
            						}
								}
    						}
    						else {
    							// Retries only the failed contacts that are still selected. Those
    							// that fail again replace the contents of mFailedList, so a later
    							// retry covers only them.
    							sendMessage(4105, 0, mFailedList.size());
    							ArrayList<ContactInfo> stillFailed = new ArrayList<ContactInfo>();
        						for(ContactInfo m : mFailedList)
        						{
        							if(m.selected) 
        							{
        								if(!AppContext.mCancelClicked)
        								{
        									int ret = HMI.insertContacts(m.displayName, m.phoneNumber, "", "", "", "");
											// During a retry only ret > 0 advances the progress;
											// failures stay in mFailedList.
											if(ret > 0)
											{
												mHandler.sendEmptyMessage(4112);
											}
											else {
												stillFailed.add(m);
											}
        								}else {
											return;
										}
									}
        						}
        						mFailedList.clear();
        						mFailedList.addAll(stillFailed);
    						}
    						
    						// Reached after every sync path that is not cancelled. A cancel
    						// returns earlier and skips both cleanContacts and the 4113 message.
    						int retContactCnt = HMI.cleanContacts(); 
    						if (retContactCnt < 0)
    						{
    							AppContext.writeLog("ctlog", "清理通讯录缓存失败 = " + retContactCnt);
    						}
							mHandler.sendEmptyMessage(4113);
    					}
    					else
    					{
    						mHandler.sendEmptyMessage(0);
    					}
    				}
    			}).start();
    		}
    		else {
    			mSyncDoing = false;
    			UIHelper.ToastMessage(mContext, getString(R.string.not_select));
    		}
    	}
    }

	@Override
	public void onDialogClick(int dialogId, Object data) {
		// One observer serves the delete confirm, the sync failure dialog and the progress
		// dialog's close button.
		if (dialogId == R.id.dialog_enter)
		{
			// A non-empty mFailedList means the confirm came from the failure dialog. mSyncDoing
			// is cleared so backUpContacts2Cloud passes its guard and retries.
			if(mFailedList.size() > 0)
			{
				mSyncDoing = false;
				backUpContacts2Cloud();
			}else {
				mDeleteFlag = true;
				mHandler.sendEmptyMessage(4104);
			}
		}
		else if (dialogId == R.id.dialog_cancle)
		{
			mDeleteFlag = false;
			mFailedList.clear();
			mSyncDoing = false;
		}
		else if (dialogId == R.id.progress_dialog_tip_close)
		{
			UIHelper.hideProgDialog();
			mFailedList.clear();
			Log.e("ctlog", "");
			// Closing after the label changed to done is not a cancel. Any other close sets
			// AppContext.mCancelClicked, which delete and sync workers poll and then stop at.
			if(UIHelper.getProTextClose().equals(getString(R.string.done)))
			{
				AppContext.mCancelClicked = false;
			}
			else {
				AppContext.mCancelClicked = true;
			}
			mSyncDoing = false;
			mDeleteFlag = false;
		}
	}
	
	public void onQueryComplete() 
	{
		// Runs on the main thread from upDateContacts, after a delete completes or a page of
		// contacts arrives.
		DiskInfo disk = AppContext.mDiskHelper.getLocalDisk();
		if(disk != null)
		{
			// Clears the disk's cached list and refreshes number from the device's contact
			// count.
			disk.contacts.list.clear();
			disk.contacts.number = LocalFileHelper.getLocalContactCount(mContext);
		}
		
		updateListAdapter();
		
		Log.e("ctlog", " conatcts fragment list.size = "+mContactList.size());
	}
}

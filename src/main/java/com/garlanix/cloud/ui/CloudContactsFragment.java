/*
 * Shows the contacts stored in the cloud for one phone, lets the user select them, and then
 * deletes them from the cloud or restores them to the device. Pages of contacts are fetched on
 * worker threads and handed to mMsgHandler, which alone changes the list and the widgets.
 * Selection state is held in mSelectCount, mSelectStatus, mSelectAll and each contact's selected
 * flag, and every path that leaves edit mode resets all of them. Deleting follows a set order:
 * confirm dialog, then message 4105, then a worker thread that sends 4112, one 4113 per removed
 * contact and a final 4099. Restoring sends selected contacts to ContactsManager in batches of 40,
 * with progress carried by messages 4100 to 4102.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.ContactAdapter;
import com.garlanix.cloud.api.Const;
import com.garlanix.cloud.api.ContactsManager;
import com.garlanix.cloud.api.HMI;
import com.garlanix.cloud.bean.ContactInfo;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.bean.ResultInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.widget.LoadView;
import com.garlanix.cloud.widget.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Also serves as the confirm and progress dialog observer, and as a back-press target that can
 * leave edit mode.
 */
@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class CloudContactsFragment extends Fragment implements DialogClickObserver,CanBackFragment{
	
	private PullToRefreshListView mListView;
	private ContactAdapter mContactAdapter;
	private Activity mContext;
	private View mListFooter;
	private TextView mLoadMoreText;
	private ProgressBar mLoadMoreProgress;
	private ImageView mContentImg;
	private TextView mContentTitle;
	private View mContentLayout;
	private ArrayList<ContactInfo> mContactList = new ArrayList<ContactInfo>();//请求返回的数据
	// One-based page number for the next fetch, advanced each time a page arrives and set back to
	// 1 when paging restarts.
	private int mCurPager = 1;
	// True once the handler or checkDataIsLoaded decides no further page exists, which stops
	// scroll-triggered fetches.
	private boolean mIsLoaded  = false;
	private LoadView mLoadView;
	private View mTopLayout;//MANAGE布局
	private PhoneInfo mPhoneInfo;
	private boolean mSelectAll = false;//是否是全选
	private int mSelectCount = 0;		//已选中个数
	private Button mOptEditButton;
	private boolean mSelectOpen = false;
	// Set only by the confirm button; the delete thread does nothing unless it is true when the
	// thread runs.
	private boolean mDeleteFlag = false;
	private Button mDeleteButton;
	private ContactsManager mContactsManager = null;
	private View mDeleteLayout;
	private int mSelectStatus = 0;//0为未选中  1为部分选中  2为全选
	// Guards restoreContacts2Phone against a second run while one is in progress; cleared by 4102,
	// by closing dialogs and by leaving edit mode.
	private boolean mRestoring = false;

	// Puts the phone into the arguments under "phone" so onCreate can read it back, including when
	// the fragment is recreated.
	static CloudContactsFragment newInstance(PhoneInfo phone) {
		CloudContactsFragment newFragment = new CloudContactsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("phone", phone);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// mPhoneInfo must be set before getContacts runs, because its moid selects which phone's
		// contacts are fetched.
		if (bundle.containsKey("phone")) {
			mPhoneInfo = (PhoneInfo)bundle.getSerializable("phone");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: mContext is needed to inflate the footer in initViews, initData needs
		// mListView, and getContacts needs the loading views.
		View root = inflater.inflate(R.layout.fragment_cloud_contacts, container, false);
		mContext = getActivity();
		initViews(root);
		initData();
		getContacts();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	// Gives the adapter mContactList; later changes to that list reach the screen only through
	// notifyDataSetChanged.
	public void initData() {
		mContactAdapter = new ContactAdapter(mContext, mContactList);
		mContactAdapter.notifyDataSetChanged();
		mListView.setAdapter(mContactAdapter);
		mContactsManager = new ContactsManager(mContext);
	}
	
	public void initViews(View root){
		mContentImg = (ImageView)root.findViewById(R.id.disk_contacts_top_flag_image);
		mContentTitle =  (TextView)root.findViewById(R.id.disk_contacts_top_title);
		mTopLayout = root.findViewById(R.id.disk_contacts_top_layout);
		mOptEditButton = (Button)root.findViewById(R.id.disk_contacts_opt_button);
		mLoadView = (LoadView)root.findViewById(R.id.disk_contacts_load_view);
		mListView = (PullToRefreshListView)root.findViewById(R.id.disk_contacts_list);
		mDeleteButton = (Button)root.findViewById(R.id.disk_contacts_delete_button);
		mDeleteLayout = root.findViewById(R.id.disk_contacts_delete_layout);
		mContentLayout = root.findViewById(R.id.disk_contacts_top_flag_image_layout);
		mContentTitle.setText(R.string.all_select);
		// The footer row shows the load-more text and spinner, and is removed once the last page
		// has been seen.
		mListFooter = View.inflate(mContext,R.layout.list_view_load_more, null);
		mListFooter.invalidate();
		mLoadMoreText = (TextView) mListFooter.findViewById(R.id.listview_foot_more);
		mLoadMoreProgress = (ProgressBar) mListFooter.findViewById(R.id.listview_foot_progress);
		mListView.addFooterView(mListFooter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event to the pull-to-refresh list first so its own gesture handling
				// keeps working.
				mListView.onScrollStateChanged(view, scrollState);
				if (!mContactList.isEmpty()) {
					boolean loadMore = false;
					try {
						// getPositionForView can throw when the footer is not attached, and any
						// such failure counts as not at the end.
						loadMore = view.getPositionForView(mListFooter) == view.getLastVisiblePosition();
					} catch (Exception e) {
					}
					// The list tag holds the paging state: 1 means more can be loaded, 2 means a
					// load is running, 3 means done, and a null tag reads as 0.
					String tag = mListView.getTag() == null ? "0" : mListView.getTag().toString();
					int lvDataState = Integer.parseInt(tag);
					// Only when the footer is the last visible row and the state is 1; moving to 2
					// first keeps repeated scroll events from starting another fetch.
					if (loadMore && lvDataState == 1) {
						mListView.setTag(2);
						mLoadMoreText.setText(R.string.load_ing);
						mLoadMoreProgress.setVisibility(View.VISIBLE);
						if(!mIsLoaded){
							getContacts();
						}else{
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

		// Toggles edit mode; entering shows the delete bar and select-all box, and leaving clears
		// the count and every loaded contact's selection.
		mOptEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mContactAdapter){
					mContactAdapter.setIsEditMode(!mContactAdapter.getIsEditMode());
					mContactAdapter.notifyDataSetChanged();
					if(mContactAdapter.getIsEditMode()){
						mOptEditButton.setText(R.string.cancel);
						mDeleteLayout.setVisibility(View.VISIBLE);
						mContentImg.setBackgroundResource(R.drawable.opt_normal);
						mContentTitle.setEnabled(true);
						mContentImg.setVisibility(View.VISIBLE);
						// Entering edit mode counts as partly selected (1) rather than none, so
						// pages fetched later are not reset by the handler.
						mSelectStatus = 1;
						Const.isOptModeContacts = true;
						if(AppContext.mCloudFileOptObserver != null){
							AppContext.mCloudFileOptObserver.onCloudOptMode(1,1,6);
						}
					}else{
						mSelectCount = 0;
						mSelectStatus = 0;
						mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
						mOptEditButton.setText(R.string.opt_edit);
						mDeleteLayout.setVisibility(View.GONE);
						mContentImg.setBackgroundResource(R.drawable.flag_image);
						mContentTitle.setEnabled(false);
						mContentImg.setVisibility(View.GONE);
						Const.isOptModeContacts = false;
						if(AppContext.mCloudFileOptObserver != null){
							AppContext.mCloudFileOptObserver.onCloudOptMode(0,-1,6);
						}
						mSelectAll = false;
						ContactInfo contactInfo = new ContactInfo();
						for(int i = 0; i<mContactList.size(); i++){
							contactInfo = mContactList.get(i);
							contactInfo.selected = mSelectAll;
						}
					}
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Only rows with a tag are handled; the check image's tag holds the ContactInfo
				// the row shows.
				if(arg1.getTag() != null && mContactAdapter != null){
				ContactInfo category = null;
				category = (ContactInfo) arg1.findViewById(R.id.contace_check).getTag();
				boolean mCheck = category.selected;
				ImageView mSelectImage = (ImageView)arg1.findViewById(R.id.contace_check);
				if(mContactAdapter.getIsEditMode()){
					if(mCheck == true){
						category.selected = false;
						mSelectImage.setBackgroundResource(R.drawable.opt_normal);
						mSelectCount--;
						// The list position is one ahead of the mContactList index, so arg2-1
						// marks the same contact in the backing list.
						mContactList.get(arg2-1).selected = false;
					}else{
						category.selected = true;
						mSelectImage.setBackgroundResource(R.drawable.opt_selected);
						mSelectCount++;
						if(mSelectCount == mPhoneInfo.contacts.number){
							mSelectAll = true;
						}
						mContactList.get(arg2-1).selected = true;
					}
					// Example with 5 rows loaded: 3 selected keeps the select-all box unchecked, 5
					// selected checks it and sets mSelectAll, and 0 greys out the delete button.
					if(mSelectCount>0){
						if(mSelectCount< mContactList.size()){
							mContentImg.setBackgroundResource(R.drawable.opt_normal);
							mSelectAll = false;
						}else{
							mContentImg.setBackgroundResource(R.drawable.opt_selected);
							mSelectAll = true;
						}
						mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
						mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
					}else{
						mContentImg.setBackgroundResource(R.drawable.opt_normal);
						mDeleteButton.setTextColor(getResources().getColor(R.color.black));
						mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
					}
					mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
				}
				}
			}
		});
		
		mContentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mContactAdapter != null){
					if(mContactAdapter.getIsEditMode()){
						// Flips select-all across every loaded row; selecting sets status 2 and
						// counts all loaded rows, while clearing sets status 1 and a count of 0.
						mSelectAll = !mSelectAll;
						if(mSelectAll){
							mContentImg.setBackgroundResource(R.drawable.opt_selected);
							mDeleteButton.setTextColor(getResources().getColor(R.color.header_background));
							mDeleteButton.setBackgroundResource(R.drawable.delete_button_selected);
							mSelectStatus = 2;
							if(mIsLoaded){
								// Both branches count only the rows loaded so far; pages arriving
								// later add their size in the handler while status is 2.
								mSelectCount = mContactList.size();
							}else{
								mSelectCount = mContactList.size();
							}
							mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
						}else{
							mSelectCount = 0;
							mSelectStatus = 1;
							mContentImg.setBackgroundResource(R.drawable.opt_normal);
							mDeleteButton.setTextColor(getResources().getColor(R.color.black));
							mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
							mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
						}
						// Writes the new state into every loaded contact, then redraws the list so
						// each row's check image matches.
						ContactInfo appInfo = new ContactInfo();
						for(int i = 0; i<mContactList.size(); i++){
							appInfo = mContactList.get(i);
							appInfo.selected = mSelectAll;
						}
					}
					mContactAdapter.notifyDataSetChanged();
				}
			}
		});

		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With nothing selected only a toast appears; otherwise the confirm dialog reports
				// back through onDialogClick.
				if (mSelectCount < 1) {
					Toast.makeText(mContext, R.string.not_select, Toast.LENGTH_SHORT).show();
				} else {
					UIHelper.showDialog(mContext, R.layout.dialog_layout, CloudContactsFragment.this);
				}
			}
		});
	}
	
	// Fetches page mCurPager of up to 20 contacts on a new thread and hands the ResultInfo to
	// mMsgHandler as message 4097.
	public void getContacts(){
		// The full-screen loading view appears only for the first page; later pages show progress
		// in the footer instead.
		if(mContactList.size() == 0){
			mTopLayout.setVisibility(View.GONE);
			mLoadView.setVisibility(View.VISIBLE);
			mLoadView.setLoadingStatus(R.string.reading_contacts);
		}
		new Thread(new Runnable(){
			@Override
			public void run() {
					ResultInfo contactsResult = CloudHelper.getContactListForPhone(mPhoneInfo.moid,mCurPager,20,null);
					Message msg = new Message();
					msg.what = 4097;
					msg.obj = contactsResult;
					mMsgHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Drops pending messages and posted runnables so none reach a destroyed fragment.
		mMsgHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	// Runs on the main thread and owns every change to the list and widgets; worker threads reach
	// the UI only through it.
	public Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity starts finishing, or after the fragment is
			// detached, are ignored.
			if (!mContext.isFinishing() && isAdded()) {
				if (msg.what == 4097) {
					ResultInfo contactsResult = (ResultInfo)msg.obj;
					// A positive code means the fetch worked; the code is also compared with the
					// page size of 20 to detect the last page.
					if(contactsResult.code > 0){
						ArrayList<ContactInfo> contactList = (ArrayList<ContactInfo>) contactsResult.object;
						mCurPager++;
						// A page with between 1 and 19 rows is taken as the last one, so loading
						// stops and the page counter returns to 1.
						if(contactList.size() >0 && contactList.size()<20){
							mIsLoaded = true;
							mCurPager = 1;
						}else{
							mIsLoaded = false;
						}
						mTopLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
						mLoadView.setVisibility(View.GONE);
						if(contactList != null && contactList.size()>0 ){
							for(int i = 0; i<contactList.size(); i++){
								ContactInfo appInfo = contactList.get(i);
								// While everything is selected (status 2), newly fetched contacts
								// take mSelectAll so they join the selection.
								if(appInfo.selected == false && mSelectStatus == 2){
									appInfo.selected = mSelectAll;
								}
							}
							mContactList.addAll(mContactList.size(), contactList);
							Log.e("denglin", "mContactList.size = " + mContactList.size());
						}
						// Example: code 20 sets tag 1 and keeps the footer for another fetch; code
						// 7 sets tag 3, marks loading complete and removes the footer.
						if(contactsResult.code <20){
							mIsLoaded = true;
							mLoadMoreText.setText(R.string.load_complete);
							mListView.setTag(3);
							mLoadMoreProgress.setVisibility(View.GONE);
							mListView.removeFooterView(mListFooter);
						}else{
							mLoadMoreText.setText(R.string.pull_to_refresh_pull_label);
							mListView.setTag(1);
						}
						
						// In edit mode with status 2 the count grows by the page size, for
						// instance 20 selected plus a page of 20 gives 40.
						if(mContactAdapter.getIsEditMode()){
							if(mSelectStatus == 2){
								mSelectCount = mSelectCount + contactList.size();	
							}else if(mSelectStatus == 0){
								mSelectCount = 0;
							}
							mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
						}
						mContactAdapter.notifyDataSetChanged();
					}else{
						mIsLoaded = true;
						mLoadMoreText.setText(R.string.load_complete);
						mListView.setTag(3);
						mLoadMoreProgress.setVisibility(View.GONE);
						mListView.removeFooterView(mListFooter);
						if(mContactList.size() == 0){
							mLoadView.setLoadFailedStatus(R.string.contacts_empty);
							mListView.setVisibility(View.GONE);
							mTopLayout.setVisibility(View.GONE);
						}
					}
				}else if(msg.what == 4099){
					// Deletion finished: leaves edit mode, resets all selection state, and chooses
					// the toast from arg1, the result of the last delete attempted.
					mContactAdapter.setIsEditMode(false);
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
					if(AppContext.mCloudFileOptObserver != null){
						AppContext.mCloudFileOptObserver.onCloudOptMode(0,-1,6);
					}
					Const.isOptModeContacts = false;
					mOptEditButton.setText(R.string.opt_edit);
					mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
					if(msg.arg1 == 0){
						UIHelper.ToastMessage(mContext, R.string.delete_done);
					}else{
						UIHelper.ToastMessage(mContext, R.string.delete_fail);
					}
						
					// If rows are left but paging was not finished, the list is cleared and
					// refetched from page 1; an empty list either reloads or shows the empty view.
					if(mContactList.size() == 0){
						if(!mIsLoaded){
							mCurPager = 1;
							getContacts();
						}else{
							mListView.setVisibility(View.GONE);
							mLoadView.setVisibility(View.VISIBLE);
							mLoadView.setLoadFailedStatus(R.string.contacts_empty);
							mTopLayout.setVisibility(View.GONE);
						}
					}else{
						if(!mIsLoaded){
							mContactList.clear();
							mCurPager = 1;
							getContacts();
						}
					}
					updateListAdapter();
					// Broadcasts an update so other screens listening for this action can refresh
					// their history data.
					Intent i = new Intent("com.garlanix.cloud.update.history.info");
					mContext.sendBroadcast(i); 
				}else if(msg.what == 4100){
					// Sets up restore progress: the maximum is the selected count, the text starts
					// at 0 of total, and the close button reads cancel.
					int total = (Integer)msg.obj;
					UIHelper.setProgDialogProMax(total);
					UIHelper.setProgDialogPro(0);
					UIHelper.showProgTextClose(0);
					UIHelper.setProTextClose(getString(R.string.cancel));
					UIHelper.setProgDialogText(getString(R.string.restore_contacts_ing)+"0"+"/"+String.valueOf(total));
				}else if(msg.what == 4101){
					// Each 4101 moves the bar by one but stops at max minus 1, so with a max of 10
					// it reaches 9 and only 4102 shows 10 of 10.
					int curPro = UIHelper.getProgDialogPro() +1;
					Log.e("denglin", "curPro = "+curPro);
					if(curPro <= UIHelper.getProgDialogProMax()-1){
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.restore_contacts_ing)+String.valueOf(curPro)+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
					}
				}else if(msg.what == 4102){	
					// Restore finished: fills the bar, changes the close button text to done, and
					// clears mRestoring.
					UIHelper.setProgDialogPro(UIHelper.getProgDialogProMax());
					UIHelper.setProgDialogText(getString(R.string.restore_contacts_ing)+String.valueOf(UIHelper.getProgDialogProMax())+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
					UIHelper.setProTextClose(getString(R.string.done));
					mRestoring = false;
				}else if(msg.what == 4103){
				}else if(msg.what == 4104){
					Log.e("denglin", "cur mContactsList.size = "+mContactList.size());
					mLoadMoreText.setText(R.string.load_complete);
					mListView.setTag(3);
					mLoadMoreProgress.setVisibility(View.GONE);
					mListView.removeFooterView(mListFooter);
					// Takes the phone's total contact count as the selection, ends paging and
					// removes the footer.
					mSelectCount = mPhoneInfo.contacts.number;
					mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
				}else if(msg.what == 4105){//删除已选联系人
					// Posted by the confirm button so the delete work starts from the main thread.
					deleteCloudContacts();
				}else if(msg.what == 4112){//删除进度初始化
					// Delete progress starts at 0 of the total sent by the delete thread, which is
					// the selected count.
					int total = (Integer) msg.obj;
					UIHelper.setProgDialogProMax(total);
					UIHelper.setProgDialogPro(0);
					UIHelper.setProgDialogText(getString(R.string.delete_contacts_ing) +"0"+"/"+String.valueOf(total));
				}else if(msg.what == 4113){
					// Each successful delete adds one, capped at the maximum.
					int curPro = UIHelper.getProgDialogPro() + 1;
					Log.e("denglin", "curPro = "+curPro);
					if(curPro <= UIHelper.getProgDialogProMax()){
						UIHelper.setProgDialogPro(curPro);
						UIHelper.setProgDialogText(getString(R.string.delete_contacts_ing)+String.valueOf(curPro)+"/"+String.valueOf(UIHelper.getProgDialogProMax()));
					}
					
				}
			}
		}
													
	};
	
	@Override
	public void onDialogClick(int viewId, Object object) {
		// Handles the confirm and cancel buttons of the delete dialog and the close button of the
		// progress dialog.
		switch (viewId) {
		case R.id.dialog_enter:
			mDeleteFlag = true;
			mMsgHandler.sendEmptyMessage(4105);
			break;
		case R.id.dialog_cancle:
			mDeleteFlag = false;
			mRestoring = false;
			break;
		case R.id.progress_dialog_tip_close:
			UIHelper.hideProgDialog();
			// A close button reading done means the restore ended, so cancel stays false; any
			// other text means the user cancelled a running restore.
			if(UIHelper.getProTextClose().equals(getString(R.string.done))){
				AppContext.mCancelClicked = false;
			}else{
				AppContext.mCancelClicked = true;
			}
			mRestoring = false;
			mDeleteFlag = false;
			// Sets the local disk's type to 0 and reloads its data list so the device view
			// reflects any contacts that were restored.
			DiskInfo localDisk = AppContext.mDiskHelper.getLocalDisk();
			localDisk.type = 0;
			localDisk.getLocalDataListInfo(mContext,6);
			break;
		}
	}
	
	// Runs on the caller's thread: fetches a page of up to 40 with the "check" tag, appends a copy
	// of it, advances the page, and returns the result code.
	public int checkDataIsLoaded(){
		ResultInfo contactsResult = CloudHelper.getContactListForPhone(mPhoneInfo.moid,mCurPager,40,"check");
		if(contactsResult.code > 0){
			mContactList.addAll((ArrayList<ContactInfo>)( ((ArrayList<ContactInfo>)contactsResult.object).clone() ));
			mCurPager++;
			// A code below 40, or a failed fetch, marks the list fully loaded.
			if(contactsResult.code <40){
				mIsLoaded = true;
			}
		}else{
			mIsLoaded = true;
		}
		return contactsResult.code;
	}

	// Shows a progress dialog that cannot be cancelled, then deletes the selected contacts one by
	// one on a worker thread.
	public  void deleteCloudContacts(){
		UIHelper.showProgDialog(mContext,R.layout.progress_dialog_layout,getString(R.string.delete_contacts_ing),this,false);
		// Copies the list so the worker thread can iterate over it while the main thread removes
		// rows from mContactList.
		final ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>(mContactList);
		new Thread(new Runnable(){
			@Override
			public void run() {
				// If the flag was cleared before the thread ran, nothing is deleted and no 4099 is
				// sent.
				if(mDeleteFlag){
					int ret = -100;
					// Sets the progress maximum to the current selected count before any delete
					// call.
					CloudHelper.sendMessage(mMsgHandler, 4112,0, mSelectCount);
					int len = contacts.size();
					// The loop walks backwards over a copy of the list. Each success removes its
					// row on the main thread and advances the progress by one
					// (4113).
					for(int i = len-1; i >= 0; i--){
						if(contacts.get(i).selected){
							final ContactInfo contact = contacts.get(i);
							ret = HMI.deleteOrModifyContacts(Integer.valueOf(contact.look_mo_id),Integer.valueOf(contact.contactId), 1, "");
							Log.e("denglin", "moid  = " + contact.look_mo_id + " ret = " + ret);
							if(ret == 0){
							mMsgHandler.post(new Runnable(){
								@Override
								public void run() {
									mContactList.remove(contact);
									mContactAdapter.notifyDataSetChanged();
								}
							});
							mMsgHandler.sendEmptyMessage(4113);
							}else{
								Log.e("denglin", "mContactAdapter.ret = "+ret);
							}
						}
					}
					// ret holds the result of the last delete attempted, which is the selected
					// contact with the lowest index, since the loop walks backwards.
					Message msg = Message.obtain();
					msg.what= 4099;
					msg.arg1 = ret;
					mMsgHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	// Redraws the list and shows either the list with its header or the empty view, depending on
	// whether any contacts remain.
	public void updateListAdapter(){
		mContactAdapter.notifyDataSetChanged();
		if(mContactList.size() > 0){
			mTopLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mLoadView.setVisibility(View.GONE);
		}else{
			mListView.setVisibility(View.GONE);
			mLoadView.setVisibility(View.VISIBLE);
			mLoadView.setLoadFailedStatus(R.string.contacts_empty);
			mTopLayout.setVisibility(View.GONE);
		}
	}
	
	//批量还原联系人
	public void restoreContacts2Phone(){
		// Clears any earlier cancel, because the worker thread checks this flag between batches.
		AppContext.mCancelClicked = false;
		if(!mRestoring){
			mRestoring = true;
			// Restoring needs at least one selected contact and edit mode; otherwise the guard is
			// released and a toast is shown.
			if(mSelectCount>0 && Const.isOptModeContacts){
				UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout,getString(R.string.restore_contacts_ing),this,true);
				Log.e("denglin", "还原contacts");
				CloudHelper.sendMessage(mMsgHandler, 4100,0, mSelectCount);
				new Thread(new Runnable(){

					@Override
					public void run() {
						int len = mContactList.size();
						// Collects the selected contacts from mContactList on the worker thread
						// before sending any of them.
						ArrayList<ContactInfo> selectList = new ArrayList<ContactInfo>();
						for(ContactInfo contactInfo: mContactList){
							if(contactInfo.selected){
								selectList.add(contactInfo);
							}
						}
						if(selectList.size()>0){
							try{
								int subNumber = 40;
								// Example: 95 selected gives cut 2 and left 15, so the batches are
								// 0 to 40, 40 to 80 and 80 to 95; 80 gives two full batches; 25
								// gives one batch of 25.
								int cut = selectList.size()/subNumber;
								int left=selectList.size() % subNumber;
								if (left == 0) {
									for(int i=0;i<cut;i++){
										if(AppContext.mCancelClicked){
											return;
										}
										mContactsManager.BatchAddContact(mContext, selectList.subList(i*subNumber, (i+1)*subNumber),mMsgHandler);
									}
								}else{
									if(selectList.size()>=subNumber){
										for(int i=0;i<cut;i++){
											if(AppContext.mCancelClicked){
												return;
											}
											mContactsManager.BatchAddContact(mContext, selectList.subList(i*subNumber, (i+1)*subNumber),mMsgHandler);
										}
										mContactsManager.BatchAddContact(mContext, selectList.subList(cut*subNumber, cut*subNumber+left),mMsgHandler);
									}else{
										if(AppContext.mCancelClicked){
											return;
										}
										mContactsManager.BatchAddContact(mContext, selectList.subList(0, selectList.size()),mMsgHandler);
									}
								}
							}catch(Exception e){
								Log.d("aa",e.toString());
							}
						}
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sent after a one-second pause even when a batch threw, so the dialog
						// always shows completion unless a cancel caused an early return.
						mMsgHandler.sendEmptyMessage(4102);
					}
					
				}).start();
			}else{
				mRestoring = false;
				UIHelper.ToastMessage(mContext, getString(R.string.not_select));
			}
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns true only when it left edit mode, after clearing every selection and restoring
		// the normal header and delete bar.
		boolean retControl = false;
		if(mContactAdapter != null){
			if(mContactAdapter.getIsEditMode()){
				mOptEditButton.setText(R.string.opt_edit);
				mContactAdapter.setIsEditMode(false);
				Const.isOptModeContacts = false;
				mSelectAll = false;
				mSelectStatus = 0;
				for(ContactInfo contactInfo : mContactList){
					contactInfo.selected = false;
				}
				if(AppContext.mCloudFileOptObserver != null){
					AppContext.mCloudFileOptObserver.onCloudOptMode(0,-1,6);
				}
				mSelectCount = 0;
				mDeleteLayout.setVisibility(View.GONE);
				mContentImg.setBackgroundResource(R.drawable.flag_image);
				mDeleteButton.setTextColor(getResources().getColor(R.color.black));
				mDeleteButton.setBackgroundResource(R.drawable.delete_button_normal);
				mContentTitle.setEnabled(false);
				mContentImg.setVisibility(View.GONE);
				mDeleteButton.setText(getString(R.string.delete_selected)+mSelectCount);
				mContactAdapter.notifyDataSetChanged();
				retControl = true;
				mRestoring = false;
			}
		}
		return retControl;
	}
}

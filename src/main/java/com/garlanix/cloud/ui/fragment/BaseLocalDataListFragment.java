/*
 * Lists locally stored items of a subclass-chosen type in a RecyclerView, 20 rows per page. The
 * user can select rows in an action mode and then upload them to a connected device, delete them,
 * or share them. Subclasses supply the DAO, layout manager, adapter, bottom menu resource and
 * upload commands. GetListTask reads pages off the main thread and fills the adapter; it is
 * started by the first load, by swipe refresh and by scrolling to the end. Selection state is
 * shared through mIsOnEdit, mEditStatus and mEditAllStatus. In select-all mode the adapter tracks
 * canceled rows, so delete and upload can act on every stored row, not only the loaded ones.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HameDialogClick;
import com.garlanix.cloud.widget.ui.RecyclerOnScrollListener;
import com.garlanix.cloud.controller.display.events.SimpleEvent;
import com.garlanix.cloud.dao.LocalDataInfoDao;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.ShareDataInfo;
import com.garlanix.cloud.ui.activity.BaseActivity;
import com.garlanix.cloud.ui.activity.BaseTabActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.widget.BottomMenuView;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.common.utils.AsyncTask;
import com.garlanix.cloud.utils.ImageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseLocalDataListFragment<DataInfo extends Parcelable, UploadResult> extends BaseDeviceFragment {

	HMLog log = new HMLog("localFile");

	private static final boolean DEBUG = false;

	private static final String TAG = BaseLocalDataListFragment.class.getSimpleName();

	/**
	 * Set up in onViewCreated, so it is null before the view exists.
	 */
	protected RecyclerView mRecyclerView;
	protected SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * True between entering and leaving the action mode; swipe refresh is ignored and bottom bar
	 * coloring only happens while it is set.
	 */
	protected boolean mIsOnEdit = false;
	/**
	 * Flipped by the select-all action item and kept in step with the checked count by
	 * setSelectNumStr.
	 */
	protected boolean mEditAllStatus = false;
	/**
	 * 0 outside edit mode, 1 in edit mode with rows picked one by one, 2 after the select-all
	 * button. With 2, counts come from totalCount minus the adapter's canceled list instead of the
	 * selected list.
	 */
	protected int mEditStatus = 0;
	protected MultiChoiceAdapter<DataInfo, ?> mMultiChoiceAdapter;

	/**
	 * Cached from getFileType() in onCreate and used only to choose the empty-list text; other
	 * code calls getFileType() again.
	 */
	private FileType fileType;
	private BottomMenuView mBottomMenuView;
	/**
	 * At most one list task runs at a time; loadData and the scroll listener check its status
	 * before starting another.
	 */
	private GetListTask mGetListTask;
	/**
	 * Holds the confirm-stop dialog built by startUploadCancel.
	 */
	private MaterialDialog mProgressDialog;
	private DeleteTask mDeleteTask;
	/**
	 * Task returned by the device manager for the running upload; a new upload is refused until it
	 * reports done.
	 */
	private CommandTask<UploadResult> mUploadTask;
	private TextView mEmptyView;

	/**
	 * Host activity captured in onCreate and used as the context for dialogs and toasts.
	 */
	private Activity activity;

	/**
	 * Returned by onCreateLocalDataInfoProvider in onCreate; paging, counting and deleting all go
	 * through it.
	 */
	protected LocalDataInfoDao<DataInfo> mLocalDataInfoDao;

	protected ActionMode mActionMode;

	protected MaterialDialog modifyDialog;

	/**
	 * First item of the action mode menu, which is the select-all toggle; setSelectNumStr retitles
	 * it as the checked count changes.
	 */
	private MenuItem menuItem;

	/**
	 * Set once a page comes back null or empty, which stops paging until a refresh resets it. It
	 * also tells select-all paths whether the loaded rows are every row.
	 */
	protected boolean isLoadedDone = false;

	private long lastTime = 0;

	/**
	 * Row count from the DAO, read in onCreate, read again when select-all is turned on, and
	 * lowered after a delete. In select-all mode it is the base for the displayed selected count.
	 */
	protected int totalCount = 0;

	/**
	 * Bound to the main looper so delete progress from the DAO can update the loading dialog on
	 * the UI thread.
	 */
	private Handler handler;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: the following lines read the total and register the delete callback on
		// this DAO.
		mLocalDataInfoDao = onCreateLocalDataInfoProvider();
		setHasOptionsMenu(true);
		activity = getActivity();
		fileType = getFileType();
		totalCount = mLocalDataInfoDao.getTotalNum();
		// Routes per-row progress from the DAO's delete calls into callBack, which drives the
		// loading dialog.
		mLocalDataInfoDao.setDeleteCallBack(callBack);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The next page starts at the number of rows already held; for example, after two pages of 20
	 * the offset is 40.
	 */
	public void loadDataMore() {
		if (!isLoadedDone) {
			loadData(mMultiChoiceAdapter.getDataList().size());
		}
	}

	protected int getTotalCount() {
		return mLocalDataInfoDao.getTotalNum();
	}

	protected abstract LocalDataInfoDao<DataInfo> onCreateLocalDataInfoProvider();

	protected abstract RecyclerView.LayoutManager onCreateLayoutManager();

	protected abstract MultiChoiceAdapter<DataInfo, ?> onCreateAdapter();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_local_recycler_view, container, false);
	}

	/**
	 * Asks the hosting tab activity for its visible fragment. Returns null under any other
	 * activity.
	 */
	public BaseLocalDataListFragment getCurrentFragment() {
		final Activity activity = getActivity();
		if (activity != null && activity instanceof BaseTabActivity) {
			return ((BaseTabActivity) activity).getCurrentFragmentEx();
		}
		return null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBottomMenuView = (BottomMenuView) view.findViewById(R.id.bottomMenuView);
		mEmptyView = (TextView) view.findViewById(R.id.emptyView);
		// The bar shows the subclass's menu and starts hidden; onEditModeChanged shows it only in
		// edit mode.
		mBottomMenuView.setMenu(getMenu());
		mBottomMenuView.setAlpha(0.6f);
		mBottomMenuView.hide();
		mBottomMenuView.setOnMenuItemClickListener(new BottomMenuView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Items are matched by title text, not by id, so a menu title must equal one of
				// these strings to do anything. The click is consumed in every case.
				if (item.getTitle().equals(getString(R.string.upload))) {
					upload();
				} else if (item.getTitle().equals(getString(R.string.delete))) {
					delete();
				} else if (item.getTitle().equals(getString(R.string.share))) {
					share();
				}
				return true;
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.primary);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A reload during selection would replace the rows under the user's checks, so the
				// spinner is stopped and nothing is loaded.
				if (mIsOnEdit) {
					mSwipeRefreshLayout.setRefreshing(false);
					return;
				}
				// Clearing the end flag lets paging resume after the list is rebuilt from offset
				// 0.
				isLoadedDone = false;
				loadData(0);
			}
		});

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		mRecyclerView.setLayoutManager(onCreateLayoutManager());

		mMultiChoiceAdapter = onCreateAdapter();
		mRecyclerView.setAdapter(mMultiChoiceAdapter);
		// Reacts only to whole-set change notifications, swapping between the list and the empty
		// text when the row count hits zero.
		mMultiChoiceAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				int itemCount = mMultiChoiceAdapter.getDataList().size();
				if (mMultiChoiceAdapter.getDataList().isEmpty()) {
					setEmptyText();
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
				}
			}
		});

		mRecyclerView.addOnScrollListener(new RecyclerOnScrollListener(activity, true, true) {
			@Override
			public void onLoadNextPage(View view) {
				super.onLoadNextPage(view);
				// While a page is still loading, the current row count is not yet the right
				// offset, so the scroll request is dropped.
				if (mGetListTask != null && mGetListTask.getStatus() != AsyncTask.Status.FINISHED) {
					Log.i(TAG, "ignore manually update!");
				} else {
					if (!isLoadedDone) {
						loadData(mMultiChoiceAdapter.getDataList().size());
					}
				}

			}
		});
		// After recreation only the rows are restored from the bundle; the paging and edit flags
		// start again from their defaults.
		if (savedInstanceState != null) {
			List<DataInfo> dataInfoList = savedInstanceState.getParcelableArrayList("dataList");
			mMultiChoiceAdapter.setData(dataInfoList);
		} else {
			// Loads only when the adapter is empty, so an adapter that already holds rows is not
			// reloaded.
			if (mMultiChoiceAdapter.getDataList().size() == 0) {
				initData();
			}
		}

	}

	protected void initData() {
		// Posted so the spinner is turned on after the layout has been attached, then the first
		// page is requested.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				loadData(0);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		List<DataInfo> dataInfoList = mMultiChoiceAdapter.getDataList();
		if (dataInfoList != null) {
			// Copied into an ArrayList because the bundle API takes only that type.
			outState.putParcelableArrayList("dataList", new ArrayList<DataInfo>(dataInfoList));
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * At most one list task runs at a time. A call made while one is running is dropped, not
	 * queued, so its offset is lost.
	 */
	protected synchronized void loadData(int offset) {

		if (mGetListTask == null || mGetListTask.getStatus() == AsyncTask.Status.FINISHED) {
			mGetListTask = new GetListTask(offset);
			mGetListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	protected abstract int getMenu();

	@Override
	public void startEditMode() {
		Activity activity = getActivity();
		// The host must be an AppCompatActivity for this cast to succeed.
		mActionMode = ((AppCompatActivity) activity).startSupportActionMode(new ActionMode.Callback() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.setTitle(getString(R.string.select_num, 0));
				mode.getMenuInflater().inflate(R.menu.edit_all_select, menu);
				// Kept so setSelectNumStr can retitle the toggle when the user checks rows by
				// hand.
				menuItem = menu.getItem(0);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Entering edit mode is done here. Returning false reports that the menu was not
				// changed.
				onEditModeChanged(true, false);
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					case R.id.opt_all:
						// Turning select-all on sets status 2 and takes a fresh count from the
						// DAO, falling back to the loaded row count when the DAO reports 0. For
						// example, DAO 0 with 15 rows loaded gives totalCount 15. Turning it off
						// returns to status 1.
						mEditAllStatus = !mEditAllStatus;
						if (mEditAllStatus) {
							totalCount = mLocalDataInfoDao.getTotalNum() == 0 ? mMultiChoiceAdapter.getDataList().size() : mLocalDataInfoDao.getTotalNum();
							mEditStatus = 2;
							item.setTitle(R.string.opt_cancel_all);
						} else {
							mEditStatus = 1;
							item.setTitle(R.string.opt_all);
						}
						mMultiChoiceAdapter.setSelectedAll(mEditAllStatus, mEditStatus, true);
						return true;
					default:
						return false;
				}
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Leaving edit mode resets status to 0 and clears the selection through the
				// adapter before the mode reference is dropped.
				onEditModeChanged(false, false);
				if (mMultiChoiceAdapter.getDataList().size() > 0) {
				}

				if (mActionMode != null) {
					mActionMode.finish();
					mActionMode = null;
				}

			}
		});
	}

	/**
	 * Tells the host tab activity, switches the adapter's check mode and shows or hides the bottom
	 * bar. Entering sets status 1 and redraws rows. Leaving sets status 0, clears select-all and
	 * passes isAllBtClick on to the adapter.
	 */
	protected void onEditModeChanged(boolean isOnEdit, boolean isAllBtClick) {
		mIsOnEdit = isOnEdit;

		Activity activity = getActivity();
		if (activity instanceof BaseTabActivity) {
			((BaseTabActivity) activity).onEditModeChanged(mIsOnEdit);
		}

		mMultiChoiceAdapter.setIsOnEditMode(isOnEdit);

		if (mIsOnEdit) {
			mEditStatus = 1;
			mBottomMenuView.show();
			mMultiChoiceAdapter.notifyDataSetChanged();
		} else {
			mEditStatus = 0;
			mEditAllStatus = false;
			mMultiChoiceAdapter.setSelectedAll(mEditAllStatus, mEditStatus, isAllBtClick);
			mBottomMenuView.hide();
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean result = true;
		// In action mode, back leaves edit mode and is consumed; otherwise the base class decides.
		if (mActionMode != null) {
			onEditModeChanged(false, true);
			mActionMode.finish();
		} else {
			result = super.onBackPressed();
		}
		return result;
	}

	private void delete() {
		// Captured now; the same collection is handed to the delete task if the user confirms.
		final Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
		if (selectedList.size() == 0) {
			ToastUtils.show(getActivity(), R.string.please_select_file);
		} else {
			// For SMS the permission request is made before the confirm dialog. Cancelling
			// restores it here, and DeleteTask restores it after a delete.
			if (getFileType() == FileType.SmsFile) {
				if (activity != null && activity instanceof BaseActivity) {
					((BaseActivity) activity).requestPermission();
				}
			}
            modifyDialog = new MaterialDialog.Builder(activity)
                    .content(R.string.dialog_delete)
                    .positiveText(R.string.positive)
                    .positiveColorRes(R.color.main_background)
                    .negativeText(R.string.cancel)
                    .positiveColorRes(R.color.main_background)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            startDelete(selectedList);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            if (getFileType() == FileType.SmsFile && activity instanceof BaseActivity) {
                                ((BaseActivity) activity).restoreSmsPermission();
                            }
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                        }

                        @Override
                        public void onAny(MaterialDialog dialog) {
                            super.onAny(dialog);
                        }
                    })
                    .show();
		}


	}

	/**
	 * If fileType is null, the current text is left as it is.
	 */
	protected void setEmptyText() {
		if (fileType != null) {
			switch (fileType) {
				case Photo:
					mEmptyView.setText(R.string.empty_photo);
					break;
				case Video:
					mEmptyView.setText(R.string.empty_video);
					break;
				case SmsFile:
					mEmptyView.setText(R.string.empty_sms);
					break;
				case ContactFile:
					mEmptyView.setText(R.string.empty_contacts);
					break;
				default:
					mEmptyView.setText(R.string.empty_text);
					break;
			}
		}
	}

	/**
	 * Same single-task rule as loadData: a second delete while one is running is ignored.
	 */
	protected synchronized void startDelete(Collection<DataInfo> selectedList) {
		if (mDeleteTask == null || mDeleteTask.getStatus() == AsyncTask.Status.FINISHED) {
			mDeleteTask = new DeleteTask(selectedList);
			mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void upload() {
		final Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
		if (selectedList.size() == 0) {
			ToastUtils.show(getActivity(), R.string.please_select_file);
		} else {
            modifyDialog = new MaterialDialog.Builder(activity)
                    .content(R.string.dialog_upload)
                    .positiveText(R.string.positive)
                    .positiveColorRes(R.color.main_background)
                    .negativeText(R.string.cancel)
                    .positiveColorRes(R.color.main_background)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // FileType.Other goes to the uploadFiles hook, with isAll true only
                            // for select-all while pages remain unloaded. Other types use
                            // startUploadAll in that same case, so the command covers every stored
                            // row except the unchecked ones; all other cases upload just the
                            // checked rows.
                            if (getFileType().equals(FileType.Other)) {
                                if (mEditStatus == 2) {
                                    if (isLoadedDone) {
                                        uploadFiles(selectedList, false);
                                    } else {
                                        uploadFiles(selectedList, true);
                                    }
                                } else {
                                    uploadFiles(selectedList, false);
                                }
                            } else {
                                if (mEditStatus == 2) {
                                    if (isLoadedDone) {
                                        startUpload(selectedList);
                                    } else {
                                        final Collection<DataInfo> selectList = mMultiChoiceAdapter.getSelectedList();
                                        startUploadAll(selectList);
                                    }
                                } else {
                                    startUpload(selectedList);
                                }
                            }

                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                        }

                        @Override
                        public void onAny(MaterialDialog dialog) {
                            super.onAny(dialog);
                        }
                    })
                    .show();
        }
    }

    /**
     * Does nothing here, so a FileType.Other upload has effect only where this is overridden.
     */
    protected void uploadFiles(final Collection<DataInfo> selectList, boolean isAll) {

    }

    /**
     * Allows one upload at a time. With no connected device it returns without any message.
     */
    private synchronized void startUploadAll(Collection<DataInfo> selectList) {
        if (mUploadTask == null || mUploadTask.isDone()) {

            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                // Built from the canceled list, so the command receives the rows to leave out
                // rather than the rows to send.
                final DeviceCommand<UploadResult> uploadAllCommand = onCreateUploadAllCommand(mMultiChoiceAdapter.getCanceledList());
                uploadAllCommand.setCommandListener(new CommandListener<UploadResult>() {
                    @Override
                    public void onStart() {
                        // Clears the cancel flag as the command begins; startUploadCancel sets it
                        // when the user stops the upload.
                        uploadAllCommand.setCanceled(false);
                        showLoadingDialog(R.string.dialog_upload_loading, false);
                    }

                    @Override
                    public void onResult(UploadResult uploadResult) {
                        dismissLoadingDialog();
                        // Finishing the action mode also leaves edit mode through
                        // onDestroyActionMode.
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        ToastUtils.show(activity, R.string.upload_success);
                    }


                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        // Uses the cause's localized message, mapped through ExceptionString, when
                        // there is one; otherwise a generic failure text.
                        if (e.getCause() != null
                                && e.getCause().getLocalizedMessage() != null) {
                            ToastUtils.show(getActivity(),
                                    ExceptionString.getErrorMessage(
                                            getActivity(), e.getCause()
                                                    .getLocalizedMessage()));
                        } else {
                            ToastUtils.show(getActivity(),
                                    getString(R.string.upload_failed));
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissLoadingDialog();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onProgress(final CommandProgress uploadProgress) {
                        if (uploadProgress != null) {
                            // Contacts and SMS get a progress dialog with no cancel handler. Other
                            // types get a cancel handler that asks for confirmation before
                            // stopping.
                            if (getFileType() == FileType.ContactFile || getFileType() == FileType.SmsFile) {
                                updateLoadingDialog(uploadProgress.getMessage(), (int) uploadProgress.getProgressPercent());
                            } else {
                                updateLoadingDialog(uploadProgress.getMessage(), (int) uploadProgress.getProgressPercent(), new HameDialogClick() {
                                    @Override
                                    public void onPositive(View v) {
                                    }

                                    @Override
                                    public void onCancel(View v) {
                                        Log.i("tracer", " uploadProgress = " + String.valueOf(uploadProgress));
                                        startUploadCancel(uploadAllCommand, deviceManger);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                // Keeping the returned task blocks a second upload until it reports done.
                mUploadTask = deviceManger.executeCommand(uploadAllCommand);
            }
        }
    }

    private void startUpload(Collection<DataInfo> selectedList) {

        // Like startUploadAll, but the command gets the checked rows, and a missing or
        // disconnected device shows a toast.
        if (mUploadTask == null || mUploadTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                final DeviceCommand<UploadResult> uploadCommand = onCreateUploadCommand(selectedList);
                uploadCommand.setCommandListener(new CommandListener<UploadResult>() {
                    @Override
                    public void onStart() {
                        uploadCommand.setCanceled(false);
                        showLoadingDialog(R.string.dialog_upload_loading, false);
                    }

                    @Override
                    public void onResult(UploadResult uploadResult) {
                        dismissLoadingDialog();
                        ToastUtils.show(getActivity(), R.string.upload_success);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        dismissLoadingDialog();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        if (e.getCause() != null
                                && e.getCause().getLocalizedMessage() != null) {
                            ToastUtils.show(getActivity(),
                                    ExceptionString.getErrorMessage(
                                            getActivity(), e.getCause()
                                                    .getLocalizedMessage()));
                        } else {
                            ToastUtils.show(getActivity(),
                                    getString(R.string.upload_failed));
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismissLoadingDialog();
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }

                    @Override
                    public void onProgress(final CommandProgress uploadProgress) {
                        if (uploadProgress != null) {
                            if (getFileType() == FileType.ContactFile || getFileType() == FileType.SmsFile) {
                                updateLoadingDialog(uploadProgress.getMessage(), (int) uploadProgress.getProgressPercent());
                            } else {
                                updateLoadingDialog(uploadProgress.getMessage(), (int) uploadProgress.getProgressPercent(), new HameDialogClick() {
                                    @Override
                                    public void onPositive(View v) {
                                    }

                                    @Override
                                    public void onCancel(View v) {
                                        Log.i("tracer", " uploadProgress = " + String.valueOf(uploadProgress));
                                        startUploadCancel(uploadCommand, deviceManger);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                mUploadTask = deviceManger.executeCommand(uploadCommand);
            } else {
                ToastUtils.show(getActivity(), R.string.not_cloud_disk);
            }
        }

    }

    protected abstract DeviceCommand<UploadResult> onCreateUploadAllCommand(Collection<DataInfo> dataInfoCollection);

    protected abstract DeviceCommand<UploadResult> onCreateUploadCommand(Collection<DataInfo> dataInfoCollection);

    /**
     * On confirm, marks the command canceled, cancels the task, detaches the listener and asks the
     * device manager to cancel. The guard needs a listener and a task, and both are cleared here,
     * so a second confirmation does nothing.
     */
    private void startUploadCancel(final DeviceCommand<UploadResult> uploadCommand, final DeviceManger deviceManger) {
        mProgressDialog = new MaterialDialog.Builder(activity)
                .content(R.string.sync_stop)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (uploadCommand.getCommandListener() != null && mUploadTask != null) {
                            uploadCommand.setCanceled(true);
                            mUploadTask.cancel();
                            mUploadTask = null;
                            uploadCommand.setCommandListener(null);
                            deviceManger.cancelTask();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }
                })
                .show();
    }

    /**
     * Needs at least one checked row; otherwise a hint toast is shown.
     */
    protected void share() {
        Collection<DataInfo> selectedList = mMultiChoiceAdapter.getSelectedList();
        if (selectedList.size() == 0) {
            ToastUtils.show(getActivity(), R.string.please_select_file);
        } else {
            startShare(selectedList);
        }
    }

    private synchronized void startShare(Collection<DataInfo> selectedList) {
        List<DataInfo> arrList = new ArrayList();
        arrList.addAll(selectedList);
        int length = arrList.size() - 1;
        // more than one item may only be shared when all of them are images
        for (int i = length; i >= 0; i--) {
            // The cast requires every row shared here to be a FileInfo.
            final FileInfo fileInfo = (FileInfo) arrList.get(i);
            // A single row may be of any type; with two or more rows, each name is checked, and
            // the first non-image ends edit mode with a toast and shares nothing.
            if (selectedList.size() == 1) {
                break;
            } else {
                if (!ImageUtils.isImage(fileInfo.getName())) {
                    ToastUtils.show(activity, R.string.share_only_multi_photo);
                    onEditModeChanged(false, false);
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    return;
                }
            }
        }
        List<ShareDataInfo> list = new ArrayList<>();
        for (DataInfo data : selectedList) {
            if (data != null) {
                final FileInfo inf = (FileInfo) data;
                ShareDataInfo sInfo = new ShareDataInfo();
                // Missing files are skipped silently. If none remain, nothing is shared.
                File file = new File(inf.getPath());
                if (file.exists()) {
                    sInfo.setFile(file);
                    FileType type = inf.getFileType();
                    sInfo.setFileType(type);
                    list.add(sInfo);
                }
            }
        }

        if (list.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Uri u = Uri.fromFile(list.get(i).getFile());
            uris.add(u);
        }
        // For example, 3 rows checked with 1 file missing on disk gives 2 Uris, so the
        // multiple-send action with a list extra is used. One Uri uses the single-send action.
        boolean multiple = uris.size() > 1;
        Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        // The MIME type comes only from the first file's type, so the whole share takes that type.
        if (list.get(0).getFileType() == FileType.Photo) {
            intent.setType("image/jpg");
        } else if (list.get(0).getFileType() == FileType.Video) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
        }
        if (multiple) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        // Needed when the intent is started from a non-activity context; here it is started from
        // the activity through a chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            final Activity activity = getActivity();
            // The chooser is launched only under a BaseTabActivity; under any other host nothing
            // happens.
            if (activity != null && activity instanceof BaseTabActivity) {
                String title = getString(R.string.share);
                activity.startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        } catch (Exception e) {
            ToastUtils.show(activity, "分享失败，不支持的分享类型");
        }
    }

    private class GetListTask extends AsyncTask<Void, Void, List<DataInfo>> {
        /**
         * Row index where this page starts; 0 means a full reload.
         */
        private int offset;

        public GetListTask(int offset) {
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<DataInfo> doInBackground(Void... params) {
            // A null DAO gives a null page, which onPostExecute treats as the end of the list.
            return (mLocalDataInfoDao == null) ? null : mLocalDataInfoDao.getListByPage(offset, 20);
        }

        @Override
        protected void onPostExecute(List<DataInfo> dataInfoList) {
            super.onPostExecute(dataInfoList);
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Only a null or empty page marks the end. A short page, such as 7 rows, does not, so
            // one more request is made and returns empty.
            if (dataInfoList == null) {
                isLoadedDone = true;
            } else {
                if (dataInfoList.isEmpty()) {
                    isLoadedDone = true;
                }
                Log.i("tracer", "local  load data isLoadedDone = " + isLoadedDone);
                // Offset 0 replaces the adapter's rows; any other offset appends them and posts
                // the new page as a SimpleEvent on the default EventBus.
                if (offset == 0) {
                    mMultiChoiceAdapter.setData(dataInfoList);
                } else {
                    mMultiChoiceAdapter.addData(dataInfoList);
                    EventBus.getDefault()
                            .post(new SimpleEvent<>(dataInfoList, null));
                }
                if (isLoadedDone) {
                    // drop entries whose downloaded file no longer exists on disk
                    if (BaseLocalDataListFragment.this.getClass().getSimpleName().equals("LocalDownloadFragment")) {
                        List<FileInfo> mList = (List<FileInfo>) (List) mMultiChoiceAdapter.getDataList();
                        int len = mList.size();
                        if (len > 0) {
                            // Walks backwards so removing row i does not shift the rows still to
                            // be checked. Rows are removed from the adapter's list directly, so the
                            // adapter is notified after the walk.
                            for (int i = len - 1; i >= 0; i--) {
                                File file = new File(mList.get(i).getPath());
                                if (!file.exists()) {
                                    DataInfo removed = mMultiChoiceAdapter.getDataList().remove(i);
                                    // Also deleted from the DAO, so the row is not paged back in
                                    // later.
                                    mLocalDataInfoDao.deleteDataInfo(removed);
                                }
                            }
                            mMultiChoiceAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (mMultiChoiceAdapter.getDataList().size() == 0) {
                }
                // In select-all mode, newly appended rows are checked too, so the whole-list
                // selection covers them.
                if (mIsOnEdit) {
                    if (mEditStatus == 2) {
                        mMultiChoiceAdapter.setSelectedAll(mEditAllStatus, mEditStatus, false);
                    }
                }
            }
        }
    }

    /**
     * Deletes the given rows through the DAO off the main thread behind a loading dialog, then
     * updates the adapter and the action mode.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private Collection<DataInfo> dataInfoList;

        public DeleteTask(Collection<DataInfo> dataInfoList) {
            this.dataInfoList = dataInfoList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(R.string.dialog_delete_loading, false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Select-all with pages still unloaded deletes every stored row except the canceled
            // ones. Otherwise the given collection is deleted. Either way, the DAO reports
            // progress through callBack.
            if (mEditStatus == 2) {
                if (isLoadedDone) {
                    dataInfoList.toArray();
                    return mLocalDataInfoDao.deleteDataInfo(dataInfoList);
                } else {
                    return mLocalDataInfoDao.deleteExceptDataInfo(mMultiChoiceAdapter.getCanceledList());
                }
            } else {
                dataInfoList.toArray();
                return mLocalDataInfoDao.deleteDataInfo(dataInfoList);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // A null or false result counts as failure.
            if (result != null && result) {
                dataInfoList.toArray();
                // Reduced by the adapter's checked count as it stands when the delete ends.
                totalCount = totalCount - mMultiChoiceAdapter.getSelectedList().size();
                // An empty collection removes every loaded row and resets the title to zero.
                if (dataInfoList.isEmpty()) {
                    mMultiChoiceAdapter.removeData(mMultiChoiceAdapter.getDataList());
                    if (mActionMode != null) {
                        mActionMode.setTitle(getString(R.string.select_num, 0));
                    }
                } else {
                    mMultiChoiceAdapter.removeData(dataInfoList);
                }
                // Finishing the action mode leaves edit mode and clears the selection.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                ToastUtils.show(getActivity(), R.string.delete_success);
            } else {
                ToastUtils.show(getActivity(), R.string.delete_failed);
            }
            // For SMS the permission is restored after the delete, whether or not it succeeded.
            if (getFileType() == FileType.SmsFile) {
                if (activity != null && activity instanceof BaseActivity) {
                    ((BaseActivity) activity).restoreSmsPermission();
                }
            }
        }
    }

    /**
     * Sets the action mode title and the toggle text from the checked count. In status 2 the title
     * shows totalCount minus the canceled rows. For example, with totalCount 100, 20 rows loaded
     * and 3 unchecked, num is 17 and the title shows 97. In status 1 with all 20 loaded rows
     * checked, num reaches 20, so the toggle reads cancel-all and the title shows 20.
     */
    protected void setSelectNumStr(int num, boolean isAllBtClick) {
        if (mActionMode != null) {
            // A zero count is read again from the DAO before it is used.
            if (totalCount == 0) {
                totalCount = getTotalCount();
            }
            Log.i("tracer", "setSelectNumStr local num = " + num
                    + " total = " + totalCount
                    + "mMultiChoiceAdapter.getDataList().size() = " + mMultiChoiceAdapter.getDataList().size()
            );
            if (isAllBtClick) {
                if (mEditAllStatus) {
                    if (mEditStatus == 2) {
                        mActionMode.setTitle(getString(R.string.select_num, totalCount));
                    }
                } else {
                    // A deselect-all click empties the adapter's selection and forces num to 0 for
                    // the checks below.
                    if (mEditStatus == 1) {
                        mActionMode.setTitle(getString(R.string.select_num, 0));
                        mMultiChoiceAdapter.getSelectedList().clear();
                        num = 0;
                        mMultiChoiceAdapter.notifyDataSetChanged();
                    }
                }

            }
            // A count at or above the loaded row count counts as everything checked.
            if (num >= mMultiChoiceAdapter.getDataList().size()) {
                if (menuItem != null) {
                    menuItem.setTitle(R.string.opt_cancel_all);
                }
                mEditAllStatus = true;
                if (mEditStatus == 2) {
                    mActionMode.setTitle(getString(R.string.select_num, totalCount));
                } else {
                    mActionMode.setTitle(getString(R.string.select_num, num));
                }
            } else {
                if (menuItem != null) {
                    menuItem.setTitle(R.string.opt_all);
                }
                mEditAllStatus = false;

                if (mEditStatus == 2) {
                    mActionMode.setTitle(getString(R.string.select_num, totalCount - mMultiChoiceAdapter.getCanceledList().size()));
                } else {
                    mActionMode.setTitle(getString(R.string.select_num, num));
                }
            }
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceState deviceState) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onChangeBottomStatu(int num) {
        // Only recolors the bottom bar during edit mode and always returns false.
        if (mIsOnEdit) {
            mBottomMenuView.changeMenuButtonColor(num);
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops a page load that is still running, interrupting it if needed, and ends the action
        // mode before the fragment goes away.
        if (mGetListTask != null && mGetListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetListTask.cancel(true);
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
        super.onDestroy();
    }

    /**
     * Called by the DAO during a delete; the UI work is posted to the main-looper handler. The
     * label shows progress over the selected count, and the percentage is progress*100/count; for
     * example, 5 of 20 gives 25. In select-all mode the count is totalCount minus the canceled
     * rows.
     */
    private DeleteCallBack callBack = new DeleteCallBack() {
        @Override
        public void onProgress(int pos, final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int selectNumber = mMultiChoiceAdapter.getSelectedList().size();
                    if (mEditStatus == 2) {
                        selectNumber = totalCount - mMultiChoiceAdapter.getCanceledList().size();
                    }
                    updateLoadingDialog(getActivity().getResources().getString(R.string.dialog_delete_loading) + " " + progress + " / " +
                            selectNumber, (progress * 100 / selectNumber));
                }
            });
        }
    };

    /**
     * Passed to the DAO in onCreate so it can report delete progress row by row.
     */
    public interface DeleteCallBack {

        void onProgress(int pos, int progress);
    }
}

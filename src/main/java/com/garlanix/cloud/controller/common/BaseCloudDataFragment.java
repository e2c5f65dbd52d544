/*
 * Pages a directory listing from a connected device into the shared multi-choice adapter.
 * getCloudData sends one list command at a time for the current offset, using a command built by
 * the subclass in onCreateGetListCommand. Its listener hands results to loadSuccess, which drops
 * hidden entries for target pickers, updates totalCount and the next offset, and then replaces or
 * appends the adapter data according to the RequestMode recorded when the request was sent. First
 * loads, load-more scrolling through onLoadMore and pull-to-refresh through onDataRefresh all go
 * through getCloudData. The adapter contents survive recreation as a saved parcelable list.
 */
package com.garlanix.cloud.controller.common;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.garlanix.cloud.controller.operate.fragment.DiskFileListCopyFragment;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.model.results.GetDataResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Data must be Parcelable so the adapter contents can be written into a Bundle; GetDataListResult
 * is the page response that wraps those items.
 */
public abstract class BaseCloudDataFragment<Data extends Parcelable, GetDataListResult extends GetDataResponse<Data>, DownloadResult, DeleteResult, EncryptResult, ShareResult>
		extends BaseDataFragment<Data> {

    protected FileType fileType;
    /**
     * Item count reported by the device for the current directory; loadSuccess compares it with
     * offset to find the last page.
     */
    protected int totalCount = 0;
    /**
     * Mode of the request most recently sent; loadSuccess reads it when the result arrives to
     * choose between replacing and appending.
     */
    protected RequestMode mode = RequestMode.FIRST;
    protected CommandTask<GetDataListResult> mGetListTask;
    /**
     * Entries removed from received pages since the last first load or refresh, counted into the
     * next offset. Example: 20 rows shown plus 1 removed entry gives offset 21.
     */
    private int hiddenCount = 0;

    protected void getCloudData(final RequestMode requestMode) {
        // A list request is ignored while the previous one is still running, and mode is only
        // taken over once a request is actually sent, so the running request keeps its own mode.
        if ((mGetListTask == null || mGetListTask.isDone())){
            mode = requestMode;
            final DeviceManger deviceManger = getDeviceManger();
            if (deviceManger != null && deviceManger.isConnected()) {
                // The offset is the one left by the previous loadSuccess, or 0 after initData or
                // onDataRefresh reset it.
                DeviceCommand<GetDataListResult> command = onCreateGetListCommand(offset);
                // A null command from the subclass means nothing is listed, so the list is cleared
                // instead of sending a request.
                if (command == null) {
                    multiChoiceAdapter.setData(null);
                    return;
                }
                command.setCommandListener(new CommandListener<GetDataListResult>() {
                    @Override
                    public void onCancel() {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Exception e) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        isLoadDone = false;
                        // isLoadDone is set back to false so scrolling can retry. A failed
                        // load-more keeps the rows already shown; only a first load or refresh
                        // clears them.
                        if (requestMode == RequestMode.FIRST || requestMode == RequestMode.REFRESH) {
                            multiChoiceAdapter.setData(null);
                        }
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {

                    }

                    @Override
                    public void onResult(GetDataListResult result) {
                        if (result != null) {
                            Log.i("denglin"," GetDataListResult onResult = "+result.getDiskFileTotalNum());
                            loadSuccess(result);
                        } else {
                            // A null result clears the list in every mode, including load-more.
                            multiChoiceAdapter.setData(null);
                        }
                    }

                    @Override
                    public void onStart() {
                        showReturnParentView(false);
                    }
                });
                // Keeping the task is what makes later calls wait until isDone reports true.
                mGetListTask = deviceManger.executeCommand(command);
            } else {
                log.w("denglin", "getCloudData deviceManger = " + deviceManger);
                swipeRefreshLayout.setRefreshing(false);
                if (mode == RequestMode.FIRST || mode == RequestMode.REFRESH) {
                    multiChoiceAdapter.setData(null);
                }
            }
        }
    }

    protected void showReturnParentView(boolean show) {}

    @Override
    protected void initData() {
        offset = 0;
        isLoadDone = false;
    }

    protected void loadFirstDone(){};

    protected abstract DeviceCommand<GetDataListResult> onCreateGetListCommand(int offset);

    /**
     * Appends a page; while select-all is active, selection is reapplied so the newly added rows
     * are selected too.
     */
    protected void loadMoreFinished(Collection<Data> dataCollection) {
        multiChoiceAdapter.addData(dataCollection);
        if (mIsOnEdit && mEditStatus == PickType.ALL_MODE) {
            multiChoiceAdapter.setSelectedAll(isAll, mEditStatus, false);
        }
    }

	protected void noMoreData() {
		this.isLoadDone = true;
	}

	/**
	 * Runs from the list command's onResult with a non-null result; a null item list inside the
	 * result leaves all state unchanged.
	 */
	protected void loadSuccess(final GetDataListResult result) {
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}
        if(result.getResult() != null){
			// offset restarts at 0 for these modes, so the hidden count restarts with it.
			if (mode != RequestMode.LOAD_MORE) {
				hiddenCount = 0;
			}
			// A target picker (upload, copy, move) hides this entry from the list
			if (this instanceof DiskFileListCopyFragment && ((DiskFileListCopyFragment) this).picksTarget()) {
				Iterator  iterator = result.getResult().iterator();
				while (iterator.hasNext()) {
					if (((FileInfo)iterator.next()).getId().equals("$0$5")) {
						iterator.remove();
						hiddenCount++;
					}
				}
			}
            if (!result.getResult().isEmpty()) {
				totalCount = result.getDiskFileTotalNum();

				if (getDirId() != null && getDirId().equals("$0")) {
					// For directory id "$0" the total is lowered by 4 before the end check: a
					// reported 24 becomes 20, so paging stops once offset reaches 20.
					totalCount -= 4;
				}

                if (mode == RequestMode.FIRST) {
                    multiChoiceAdapter.setData(result.getResult());
                    loadFirstDone();
                } else if (mode == RequestMode.LOAD_MORE) {
                    loadMoreFinished(result.getResult());
                } else if (mode == RequestMode.REFRESH) {
                    isLoadDone = false;
                    multiChoiceAdapter.setData(result.getResult());
                    onRefreshDone();
                }
				// The next offset is the adapter size after merging plus the hidden entries
				// removed from the pages, so it matches the device's position.
				offset = multiChoiceAdapter.getDataList().size() + hiddenCount;
				// Example with pages of 20 and totalCount 45: offsets become 20, 40, then 45,
				// which sets isLoadDone and stops scroll-triggered loads.
				if (offset >= totalCount) {
					isLoadDone = true;
				}
            } else {
                // An empty page during load-more only marks the end and keeps the shown rows; an
                // empty first load or refresh clears the list.
                if (mode == RequestMode.LOAD_MORE) {
                    noMoreData();
                } else {
                    multiChoiceAdapter.setData(null);
                }
            }
        }
	}

	/**
	 * lastPosition is not used; the request uses the stored offset. Always reports true.
	 */
	protected boolean onLoadMore(int lastPosition) {
		if (!isLoadDone) {
			getCloudData(RequestMode.LOAD_MORE);
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        Collection<Data> dataCollection = null;
        if (multiChoiceAdapter != null) {
            dataCollection = multiChoiceAdapter.getDataList();
        }
        if (dataCollection != null) {
            // The rows are copied into an ArrayList because Bundle stores parcelable lists in that
            // type.
            outState.putParcelableArrayList("dataList", new ArrayList<Data>(dataCollection));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored rows replace whatever the adapter holds, and only when the adapter was already
		// created.
		if (savedInstanceState != null) {
            ArrayList<Data> dataList = savedInstanceState.getParcelableArrayList("dataList");
            if (multiChoiceAdapter != null) {
                multiChoiceAdapter.setData(dataList);
            }
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Paging is reset before the request so the refresh starts at the first item. If a list
	 * request is still running, getCloudData ignores this call.
	 */
	public boolean onDataRefresh() {
		isLoadDone = false;
		offset = 0;
		getCloudData(RequestMode.REFRESH);
		return true;
	}

	public void onRefreshDone() {}
}

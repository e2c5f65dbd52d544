package com.garlanix.cloud.controller.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.garlanix.cloud.model.enums.PickType;
import com.garlanix.cloud.provider.LocalDataInfoDao;

import java.util.Collection;

/**
 * 手机数据列表页的基类, the local mirror of BaseCloudDataFragment: pages are read from the
 * phone through the fragment's DAO in the background; offset counts the items already shown.
 */
public abstract class BaseLocalDataFragment<Data, Result> extends BaseDataFragment<Data> {

    protected LocalDataInfoDao<Data> localDataInfoDao;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected RequestMode mode = RequestMode.FIRST;
    private AsyncTask<Void, Void, Collection<Data>> mLoadTask;

    protected abstract LocalDataInfoDao<Data> onCreateLocalDataPrivider();

    @Override
    protected void initData() {
        localDataInfoDao = onCreateLocalDataPrivider();
        offset = 0;
        isLoadDone = false;
    }

    /**
     * One page from the given offset; by default the DAO's pages.
     */
    protected Collection<Data> getDatasByPage(int page) {
        return localDataInfoDao.getListByPage(page, LocalDataInfoDao.PAGE_SIZE);
    }

    protected void getLocalData(final RequestMode requestMode) {
        if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        mode = requestMode;
        final int page = requestMode == RequestMode.LOAD_MORE ? offset : 0;
        mLoadTask = new AsyncTask<Void, Void, Collection<Data>>() {
            @Override
            protected Collection<Data> doInBackground(Void... params) {
                return getDatasByPage(page);
            }

            @Override
            protected void onPostExecute(Collection<Data> result) {
                if (!isAdded()) {
                    return;
                }
                loadSuccess(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void loadSuccess(Collection<Data> result) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (result == null || result.isEmpty()) {
            if (mode == RequestMode.LOAD_MORE) {
                noMoreData();
            } else {
                multiChoiceAdapter.setData(null);
                if (mode == RequestMode.FIRST) {
                    loadFirstDone();
                } else {
                    onRefreshDone();
                }
            }
            return;
        }
        if (mode == RequestMode.FIRST) {
            multiChoiceAdapter.setData(result);
            loadFirstDone();
        } else if (mode == RequestMode.LOAD_MORE) {
            loadMoreFinished(result);
        } else {
            isLoadDone = false;
            multiChoiceAdapter.setData(result);
            onRefreshDone();
        }
        offset = multiChoiceAdapter.getDataList().size();
    }

    protected void showReturnParentView(boolean show) {
    }

    protected void loadFirstDone() {
    }

    protected void loadMoreFinished(Collection<Data> dataCollection) {
        multiChoiceAdapter.addData(dataCollection);
        if (mIsOnEdit && mEditStatus == PickType.ALL_MODE) {
            multiChoiceAdapter.setSelectedAll(isAll, mEditStatus, false);
        }
    }

    protected void noMoreData() {
        isLoadDone = true;
    }

    public void onRefreshDone() {
    }

    @Override
    protected boolean onLoadMore(int lastPosition) {
        if (!isLoadDone) {
            getLocalData(RequestMode.LOAD_MORE);
        }
        return true;
    }

    @Override
    public boolean onDataRefresh() {
        isLoadDone = false;
        offset = 0;
        getLocalData(RequestMode.REFRESH);
        return true;
    }
}

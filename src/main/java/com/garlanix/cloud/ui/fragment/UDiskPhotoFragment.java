/*
 * Lists photos from the U-disk in a vertical list through the inherited data-list fragment,
 * marking its adapter with the Photo type. Tapping a non-directory entry opens PhotoDetailActivity
 * with the whole loaded list, the tapped index, the source from and the total count, so the detail
 * screen can page through the photos. removeDetailData drops the matching row by cloud URL and
 * lowers totalCount. It then asks the host activity to load more for this source and type.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.activity.BaseActivity;
import com.garlanix.cloud.ui.activity.PhotoDetailActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.UdiskFileAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;
import com.garlanix.cloud.utils.Constants;

import java.io.File;
import java.util.List;

public class UDiskPhotoFragment extends BaseUDiskDataListFragment {

    private UdiskFileAdapter mAdapter;

    public UDiskPhotoFragment() {
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        /** init recyclerview **/
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads the list with argument 0.
        if (isVisibleToUser) {
            loadData(0);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public FileType getFileType() {
        return FileType.Photo;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.download_udisk_edit;
    }

    @Override
    protected String getRootShareLocalDir(boolean isShare) {
        // Share requests create the share directory and a .nomedia marker so the media scanner
        // skips it; non-share requests return the download directory path.
        if (isShare) {
            File fileShare = new File(Constants.HAME_SHARE);
            if (!fileShare.exists()) {
                fileShare.mkdirs();
            }
            if (fileShare.exists()) {
                File nomedia = new File(fileShare, ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return fileShare.getAbsolutePath();
        }
        return Constants.HAME_DOWNLOAD;
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        mRecyclerView.addItemDecoration(
                new SpacesItemDecoration(getActivity(), 1, R.drawable.diliver));
        // Built once; later calls reuse the same adapter and listener.
        if (mAdapter == null) {
            mAdapter = new UdiskFileAdapter();
            mAdapter.setFragmentType(FileType.Photo);
            mAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {

                @Override
                public void onSelectedChanged(int selectedCount, boolean isAllSelected) {
                    setSelectNumStr(selectedCount, isAllSelected);
                    onChangeBottomStatu(selectedCount);
                }

                @Override
                public void onItemClick(View view, int position, final FileInfo info) {
                    // Tapping a directory row does nothing.
                    if (info != null && !info.getFileType().equals(FileType.Directory)) {
                        // totalCount is fetched lazily: while it is 0, it is requested with a null
                        // argument before launching, so the detail screen receives a count.
                        if (totalCount == 0) {
                            totalCount = getTotalCount(null);
                        }
                        List<FileInfo> list = mAdapter.getDataList();
                        // indexOf finds the tapped entry by the list's equality; an entry not in
                        // the list would give -1.
                        PhotoDetailActivity.launch(getActivity(), list, list.indexOf(info), null, from, totalCount, getFileType().getCode());
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    public boolean onBackPressed() {
        // Closing an open action mode consumes the Back press; with no action mode, false leaves
        // Back to the host.
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
            onEditModeChanged(false, true);
            return true;
        }
        return false;
    }

    public void removeDetailData(FileInfo fileInfo) {
        if (mAdapter == null) {
            return;
        }
        // The scan runs from the last row to the first and stops at the first match, so only one
        // row is removed even if several share the cloud URL. Rows with a null cloud URL are
        // skipped. Example: with 5 rows and a match at index 3, index 4 is checked first, then
        // index 3 is removed and totalCount drops by 1.
        int nLastPos = mAdapter.getDataList().size() - 1;
        for (; nLastPos >= 0; nLastPos--) {
            if (mAdapter.getDataList().get(nLastPos).getCloudUrl() != null &&
                    mAdapter.getDataList().get(nLastPos).getCloudUrl().equals(fileInfo.getCloudUrl())) {
                mAdapter.removeData(mAdapter.getDataList().get(nLastPos));
                totalCount -= 1;
                break;
            }
        }

        Activity activity = getActivity();
        // The host activity is asked to load more for this source and type, so the removal can be
        // followed by further data.
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).notifyLoadMoreData(from, fileType);
        }
        // When no rows remain, the adapter is reset with null data.
        if (mAdapter.getDataList().isEmpty()) {
            Log.i("devlog", "mAdapter.getDataList().size = " + mAdapter.getDataList().size() + " fileType = " + fileType);
            mAdapter.setData(null);
        }
    }
}

/*
 * Supplies the photo-specific pieces of a grid of photos stored on the phone, read through
 * LocalPhotoDao, which can be uploaded. Both upload commands are SyncFileCommands typed as Photo,
 * given either the selection or, for upload-all, the deselected files. uploadFiles then also opens
 * MyUdiskListActivity with that same list. Tapping a photo opens PhotoDetailActivity at its index,
 * and removeDetailData removes one photo from both the local store and the grid while keeping the
 * inherited totalCount in step.
 */
package com.garlanix.cloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.garlanix.cloud.R;
import com.garlanix.cloud.dao.LocalDataInfoDao;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.SyncFileCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.activity.MyUdiskListActivity;
import com.garlanix.cloud.ui.activity.PhotoDetailActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.PictureAdapter;

import java.util.Collection;
import java.util.List;

public class LocalPhotoFragment extends BaseLocalDataListFragment<FileInfo, Void> {
    /**
     * Built lazily; the span lookup, the click listener and removeDetailData all read it.
     */
    private PictureAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected DeviceCommand<Void> onCreateUploadCommand(Collection<FileInfo> upLoadDataList) {
        SyncFileCommand syncFileCommand = new SyncFileCommand(getActivity());
        syncFileCommand.setFileInfoList(upLoadDataList);
        // The Photo type tells the sync command what kind of file it carries; the upload-all
        // variant below sets the same type.
        syncFileCommand.setType(FileType.Photo);
        return syncFileCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateUploadAllCommand(Collection<FileInfo> unSelectList) {
        SyncFileCommand syncFileCommand = new SyncFileCommand(getActivity());
        syncFileCommand.setUnSelectList(unSelectList);
        syncFileCommand.setType(FileType.Photo);
        return syncFileCommand;
    }

    @Override
    protected LocalDataInfoDao<FileInfo> onCreateLocalDataInfoProvider() {
        return new LocalPhotoDao(getActivity());
    }

    @Override
    public FileType getFileType() {
        return FileType.Photo;
    }

    @Override
    protected int getMenu() {
        return R.menu.local_edit;
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(getActivity(), getFileType());
            mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
                @Override
                public void onItemClick(List<FileInfo> fileInfoList, FileInfo fileInfo) {
                    // Passes the whole loaded list, the tapped photo's index in it (indexOf gives
                    // -1 if it is absent), the from_local tag and the total count.
                    PhotoDetailActivity.launch(getActivity(), fileInfoList, fileInfoList.indexOf(fileInfo), null, "from_local", getTotalCount());
                }

                @Override
                public void onSelectedChanged(int selectCount, boolean flag) {
                    setSelectNumStr(selectCount, flag);
                    onChangeBottomStatu(selectCount);
                }
            });
        }
        return mAdapter;
    }

    /**
     * Removes the photo whose f_id equals the argument's. A negative f_id in the argument matches
     * nothing, and a null argument is dereferenced inside the loop whenever the adapter holds
     * data.
     */
    public void removeDetailData(FileInfo fileInfo) {
        if (mAdapter != null) {
            int size = mAdapter.getDataList().size();
            if (size > 0) {
                // Scans from the end and breaks at the first match, so at most one row is removed
                // per call.
                for (int i = size - 1; i >= 0; i--) {
                    if (fileInfo.getF_id() >= 0 && mAdapter.getDataList().get(i).getF_id() == fileInfo.getF_id()) {
                        // Deletes through a fresh DAO. totalCount drops only when that delete
                        // succeeds, but the row leaves the grid either way; for example, 10 photos
                        // with a successful delete leave totalCount at 9 and 9 rows.
                        boolean isRemoved = new LocalPhotoDao(getActivity()).deleteDataInfo(mAdapter.getDataList().get(i));
                        if (isRemoved) {
                            totalCount--;
                        }
                        Log.i("photo_debug", " 删除本地图片 fileInfo = " + fileInfo.getId());
                        mAdapter.removeData(mAdapter.getDataList().get(i));

                        break;
                    }
                }
            }
            if (mAdapter.getDataList().isEmpty()) {
                // Once the last photo is gone, the adapter data is reset with null rather than
                // left as an empty list.
                mAdapter.setData(null);
            }
        }
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        // Same four-column vertical grid as the cloud video list; all view types except 2 take one
        // column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, 1, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 spans the full row
                return mAdapter.getItemViewType(position) == 2 ? 4 : 1;
            }
        });
        return layoutManager;
    }

    @Override
    protected void uploadFiles(Collection<FileInfo> selectList, boolean isAll) {
        // Runs the base upload first, then opens MyUdiskListActivity with the same selection, the
        // Photo type and the all flag.
        super.uploadFiles(selectList, isAll);
        MyUdiskListActivity.launch(getActivity(), selectList, getFileType(), isAll);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

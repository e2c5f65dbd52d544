/*
 * Shows locally stored videos in a four-column grid, loaded through a LocalVideoDao, and builds
 * SyncFileCommand uploads tagged as FileType.Video. The base list fragment asks for the provider,
 * adapter and layout manager. The adapter's selection callbacks update the base class's count
 * label and bottom bar, and a tapped item opens VideoViewActivity marked "from_local". Starting an
 * upload runs the base implementation first, then opens MyUdiskListActivity with the same
 * selection and select-all flag.
 */
package com.garlanix.cloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.dao.LocalDataInfoDao;
import com.garlanix.cloud.dao.LocalVideoDao;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.SyncFileCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.activity.MyUdiskListActivity;
import com.garlanix.cloud.ui.activity.VideoViewActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.PictureAdapter;

import java.util.Collection;
import java.util.List;

public class LocalVideoFragment extends BaseLocalDataListFragment<FileInfo, Void> {

    private PictureAdapter mAdapter;

    @Override
    protected DeviceCommand<Void> onCreateUploadCommand(Collection<FileInfo> upLoadDataList) {
        // The type set here matches what getFileType() returns, so the command and this fragment
        // name the same file category.
        SyncFileCommand syncFileCommand = new SyncFileCommand(getActivity());
        syncFileCommand.setFileInfoList(upLoadDataList);
        syncFileCommand.setType(FileType.Video);
        return syncFileCommand;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected DeviceCommand<Void> onCreateUploadAllCommand(Collection<FileInfo> unSelectList) {
        // In select-all mode only the deselected items are handed over, not the selection.
        SyncFileCommand syncFileCommand = new SyncFileCommand(getActivity());
        syncFileCommand.setUnSelectList(unSelectList);
        syncFileCommand.setType(FileType.Video);
        return syncFileCommand;
    }

    @Override
    protected LocalDataInfoDao<FileInfo> onCreateLocalDataInfoProvider() {
        return new LocalVideoDao(getActivity());
    }

    @Override
    protected int getMenu() {
        return R.menu.local_edit;
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        // The adapter and its listener are created once, on the first call, and the same instance
        // is returned after that.
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(getActivity(), getFileType());
            mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
                @Override
                public void onItemClick(List<FileInfo> fileInfoList,FileInfo fileInfo) {
                    if (fileInfo != null){
                        VideoViewActivity.launch(getActivity(), fileInfo , "from_local");
                    }
                }

                @Override
                public void onSelectedChanged(int num, boolean isAllBtClick) {
                    setSelectNumStr(num, isAllBtClick);
                    onChangeBottomStatu(num);
                }
            });
        }
        return mAdapter;
    }

    @Override
    public FileType getFileType() {
        return FileType.Video;
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This reads mAdapter directly, so onCreateAdapter must have run before the grid
                // lays out items. For example, view type 2 returns 4 and fills the row, while any
                // other type returns 1, so four items share a row.
                int viewType = mAdapter.getItemViewType(position);
                // time header items span the full row
                return viewType == 2 ? 4 : 1;
            }
        });
        return layoutManager;
    }
    @Override
    protected void uploadFiles(Collection<FileInfo> selectList, boolean isAll) {
        super.uploadFiles(selectList, isAll);
        // Runs after the base upload step and passes the same selection and isAll flag to the next
        // screen.
        MyUdiskListActivity.launch(getActivity(), selectList, getFileType(), isAll);
    }
}

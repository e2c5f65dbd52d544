/*
 * Shows photos in a four-column grid, taken from a backup when getBackupInfo() is non-null or from
 * the device media library when it is null. It builds the matching device commands to list,
 * delete, download, share and encrypt them. Most factories choose their command class by whether a
 * backup is present. Local target folders come from getRootShareLocalDir, which branches on the
 * inherited from value. The count field caches the total handed to PhotoDetailActivity: the first
 * item tap fills it, getTotalCount prefers it once it is non-zero, and removeDetailData lowers it
 * along with totalCount.
 */
package com.garlanix.cloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.device.command.DeleteAllCommand;
import com.garlanix.cloud.device.command.DeleteFileCommand;
import com.garlanix.cloud.device.command.DeleteMediaFileCommand;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.DownloadAllCommand;
import com.garlanix.cloud.device.command.DownloadFileCommand;
import com.garlanix.cloud.device.command.DownloadFileDirCommand;
import com.garlanix.cloud.device.command.EncryptFilesCommand;
import com.garlanix.cloud.device.command.GetFileListCommand;
import com.garlanix.cloud.device.command.GetMediaListCommand;
import com.garlanix.cloud.device.command.ShareCloudFilesCommand;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.ui.activity.PhotoDetailActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.PictureAdapter;
import com.garlanix.cloud.utils.Constants;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * 云照片
 */
public class CloudPhotoFragment extends BaseCloudDataListFragment<FileInfo, GetFileListResult, Void, Void, Void> {

    /**
     * Created once in onCreateAdapter. The span lookup reads it directly, so it must exist before
     * the grid lays out.
     */
    private PictureAdapter mAdapter;
    /**
     * Cached photo total, where 0 means not yet computed. It is filled on the first item tap and
     * decremented by removeDetailData.
     */
    private int count = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        // Items of view type 2 span all 4 columns and every other item takes one cell. So a header
        // followed by six photos lays out as a full row, then a row of four and a row of two.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 标题项占满整行
                return mAdapter.getItemViewType(position) == 2 ? 4 : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public FileType getFileType() {
        return FileType.Photo;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.download_edit;
    }

    @Override
    protected String getRootShareLocalDir(boolean isShare) {
        // For a plain download the path depends on from. "from_history" gives the SD picture root,
        // "from_media" gives the picture download folder, and anything else gives the general
        // download folder. from must be non-null, because equals is called on it.
        String path;
        if (!isShare) {
            if (from.equals("from_history")) {
                path = Constants.ROOT_SD_PIC;
            } else if (from.equals("from_media")) {
                path = Constants.HAME_DOWNLOAD_PICTURE;
            } else {
                path = Constants.HAME_DOWNLOAD;
            }
        } else {
            // For sharing, the share folder is created if missing. An empty .nomedia file is
            // placed in it so the Android media scanner skips the shared copies.
            File shareFolder = new File(Constants.HAME_SHARE);
            if (!shareFolder.exists()) {
                shareFolder.mkdirs();
            }

            // Existence is checked again because the result of mkdirs is ignored; the marker file
            // is only written into a folder that is really there.
            if (shareFolder.exists()) {
                File noMediaFile = new File(shareFolder, ".nomedia");
                if (!noMediaFile.exists()) {
                    try {
                        // If creating the marker fails, the error is only printed, and the share
                        // path is still returned.
                        noMediaFile.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            path = shareFolder.getAbsolutePath();
        }
        return path;
    }

    @Override
    protected int getTotalCount(BackupInfo mBackupInfo) {
        int tempCount;
        if (mBackupInfo != null) {
            // With a backup, the cached count wins once it is non-zero. For example, count is set
            // to 50 on first tap and two removals bring it to 48; that 48 is returned instead of
            // getPhotoCount().
            tempCount = 0 == count ? mBackupInfo.getPhotoCount() : count;
        } else {
            // Without a backup, count is ignored and the base class supplies the total.
            tempCount = super.getTotalCount(mBackupInfo);
        }
        return tempCount;
    }

    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(BackupInfo mBackupInfo, int offset) {
        DeviceCommand<GetFileListResult> deviceCommand;
        // Media listing passes the paging offset through setOffset. Backup listing uses the backup
        // id and passes the offset as num.
        if (mBackupInfo == null) {
            GetMediaListCommand mediaListCommand = new GetMediaListCommand(getActivity(), 20, FileType.Photo);
            mediaListCommand.setOffset(offset);
            deviceCommand = mediaListCommand;
        } else {
            GetFileListCommand fileListCommand = new GetFileListCommand(getActivity(), mBackupInfo.getMoId(), FileType.Photo);
            fileListCommand.setNum(offset);
            deviceCommand = fileListCommand;
        }
        return deviceCommand;
    }


    @Override
    protected DeviceCommand<Void> onCreateDeleteCommand(BackupInfo mBackupInfo, Collection<FileInfo> selectList) {
        DeviceCommand<Void> deviceCommand;
        // Both branches hand the selected items over; only the backup branch passes the backup id.
        if (mBackupInfo == null) {
            DeleteMediaFileCommand deleteFileCommand = new DeleteMediaFileCommand(getActivity(), 0);
            deviceCommand = deleteFileCommand;
            deleteFileCommand.setDeleteList(selectList);
        } else {
            DeleteFileCommand deleteFileCommand = new DeleteFileCommand(getActivity(), mBackupInfo.getMoId());
            deviceCommand = deleteFileCommand;
            deleteFileCommand.setDeleteList(selectList);
        }
        return deviceCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDeleteAllCommand(BackupInfo backupInfo, Collection<FileInfo> unSelectList) {
        // Delete-all accepts a null backup by falling back to 0 for the id. It receives the
        // unselected items, not the selected ones.
        DeleteAllCommand deleteAllFileCommand = new DeleteAllCommand(getActivity(), backupInfo != null ? backupInfo.getMoId() : 0);
        deleteAllFileCommand.setUnSelectFileList(unSelectList);
        deleteAllFileCommand.setBackupInfo(backupInfo);
        deleteAllFileCommand.setFileType(FileType.Photo);
        return deleteAllFileCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDownloadCommand(BackupInfo mBackupInfo, Collection<FileInfo> selectList, boolean isMove) {
        DeviceCommand<Void> deviceCommand;
        // Media downloads use DownloadFileDirCommand tagged "from_media", and backup downloads use
        // DownloadFileCommand tagged "from_history". Both take their folder from
        // getRootShareLocalDir(false), which branches on the fragment's own from field, not on the
        // tag set here. isMove is ignored.
        if (mBackupInfo == null) {
            DownloadFileDirCommand downloadFileDirCommand = new DownloadFileDirCommand(getActivity());
            deviceCommand = downloadFileDirCommand;
            downloadFileDirCommand.setFileInfoList(selectList);
            downloadFileDirCommand.setFileType(getFileType());
            downloadFileDirCommand.setFrom("from_media");
            downloadFileDirCommand.setLocalDir(getRootShareLocalDir(false));
            downloadFileDirCommand.setShared(false);
        } else {
            DownloadFileCommand downloadFileCommand = new DownloadFileCommand(getActivity(), mBackupInfo.getMoId());
            deviceCommand = downloadFileCommand;
            downloadFileCommand.setFrom("from_history");
            downloadFileCommand.setFileInfoList(selectList);
            downloadFileCommand.setLocalDir(getRootShareLocalDir(false));
        }
        return deviceCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDownloadAllCommand(BackupInfo backupInfo, Collection<FileInfo> unSelectList) {
        DownloadAllCommand downloadFileCommand = new DownloadAllCommand(getActivity());
        downloadFileCommand.setBackupInfo(backupInfo);
        downloadFileCommand.setFileType(FileType.Photo);
        downloadFileCommand.setUnSelectFileList(unSelectList);
        // Only the media branch sets a local directory here; the backup branch sets just the from
        // tag.
        if (backupInfo == null) {
            downloadFileCommand.setFrom("from_media");
            downloadFileCommand.setLocalDir(Constants.HAME_DOWNLOAD_PICTURE);
        } else {
            downloadFileCommand.setFrom("from_history");
        }
        return downloadFileCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateEncryptCommand(Collection<FileInfo> mSelectList, String password, String from) {
        // Encrypts only the selected items. from is the value the caller passes in, not the
        // fragment field.
        EncryptFilesCommand encryptFilesCommand = new EncryptFilesCommand(getActivity(), password);
        encryptFilesCommand.setSelectList(mSelectList);
        encryptFilesCommand.setFrom(from);
        encryptFilesCommand.setFileType(getFileType());
        return encryptFilesCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateEncryptAllCommand(Collection<FileInfo> unSelectList, String password, String from) {
        EncryptFilesCommand encryptFilesCommand = new EncryptFilesCommand(getActivity(), password);
        encryptFilesCommand.setUnSelectList(unSelectList);
        encryptFilesCommand.setFrom(from);
        encryptFilesCommand.setFileType(getFileType());
        // Unlike single encrypt, encrypt-all also sets the backup id, falling back to 0 when no
        // backup is shown.
        encryptFilesCommand.setMoId(getBackupInfo() != null ? getBackupInfo().getMoId() : 0);
        return encryptFilesCommand;
    }

    @Override
    protected DeviceCommand<Collection<FileInfo>> onCreateDownloadShareAllCommand(Collection<FileInfo> unSelectList) {
        // Share-all excludes the unselected items and yields a collection of FileInfo. Its local
        // directory is the download path from getRootShareLocalDir(false), not the share folder.
        // The media source also gets a fixed directory id.
        ShareCloudFilesCommand downloadFileCommand = new ShareCloudFilesCommand(getActivity());
        downloadFileCommand.setFileType(getFileType());
        downloadFileCommand.setUnSelectList(unSelectList);
        downloadFileCommand.setLocalDir(getRootShareLocalDir(false));
        if (from.equals("from_media")) {
            downloadFileCommand.setDirId("$0$1");
        }
        downloadFileCommand.setFrom(from);
        downloadFileCommand.setBackupInfo(getBackupInfo());
        return downloadFileCommand;
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(getActivity(), getFileType());
            mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
                @Override
                public void onItemClick(List<FileInfo> picList, FileInfo clickItemData) {
                    // count is computed only on the first tap and reused after that. totalCount is
                    // used when non-zero; otherwise it is the backup's photo count, or
                    // getTotalCount(null) for media. For example, totalCount 0 with a 120-photo
                    // backup gives 120.
                    if (count == 0) {
                        if (getBackupInfo() != null) {
                            if (totalCount == 0) {
                                count = getBackupInfo().getPhotoCount();
                            } else {
                                count = totalCount;
                            }
                        } else {
                            if (totalCount == 0) {
                                count = getTotalCount(null);
                            } else {
                                count = totalCount;
                            }
                        }
                    }
                    // Opens the detail screen at the tapped item's index in picList, passing the
                    // backup, from and the cached count.
                    PhotoDetailActivity.launch(getActivity(), picList, picList.indexOf(clickItemData), getBackupInfo(), from, count);
                }

                @Override
                public void onSelectedChanged(int selectNum, boolean forceChanged) {
                    Log.i("devlog", "onSelectedChanged num = " + selectNum);
                    // Keeps the selection label and bottom bar in step, as the contacts list does.
                    setSelectNumStr(selectNum, forceChanged);
                    onChangeBottomStatu(selectNum);
                }
            });
        }

        return mAdapter;
    }

    /**
     * Removes at most one item: the last one in the list whose non-null thumbnail URL equals
     * fileInfo's. The search stops at the first match from the end, and that match lowers count
     * and totalCount by one. fileInfo is dereferenced only when a candidate has a thumbnail URL. A
     * call before the adapter exists does nothing.
     */
    public void removeDetailData(FileInfo fileInfo) {
        if(mAdapter != null) {
            int size = mAdapter.getDataList().size();
            for (int i = size - 1; i >= 0; i--) {
                if (mAdapter.getDataList().get(i).getThumUrl() != null
                        && mAdapter.getDataList().get(i).getThumUrl().equals(fileInfo.getThumUrl())) {
                        mAdapter.removeData(mAdapter.getDataList().get(i));
                        --count;
                        --totalCount;
                        break;
                }
            }

            // When the last item is gone, the adapter data is reset with setData(null) rather than
            // left as an empty list.
            if(mAdapter.getDataList().isEmpty()){
                Log.i("devlog","mAdapter.getDataList().size = " +mAdapter.getDataList().size() +" fileType = "+fileType);
                mAdapter.setData(null);
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Supplies the video-specific pieces of a cloud list screen that works in two modes. With a
 * BackupInfo it works on a stored backup identified by its mo id; with null it works on the
 * phone's media library. Most command factories branch on that null check, choosing a media or a
 * backup variant of the list, delete and download commands and tagging downloads with from_media
 * or from_history. The local target directory comes from getRootShareLocalDir, which reads the
 * inherited from field rather than those tags. Videos are shown in a four-column grid, and tapping
 * one opens a player activity.
 */
package com.garlanix.cloud.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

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
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.ui.activity.VideoViewActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.PictureAdapter;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.ToastUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class CloudVideoFragment extends BaseCloudDataListFragment<FileInfo, GetFileListResult, Void, Void, Void> {

    /**
     * Created lazily in onCreateAdapter; the span lookup below reads it, so the adapter must exist
     * before the grid lays out items.
     */
    private PictureAdapter mAdapter;
    /**
     * Holds the last tapped video and is set by the item click listener.
     */
    private FileInfo curData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        // Four columns, orientation 1 (vertical), not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, 1, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Every other view type takes a single column, so four such cells fill one row.
            @Override
            public int getSpanSize(int position) {
                // view type 2 spans the full row
                return mAdapter.getItemViewType(position) == 2 ? 4 : 1;
            }
        });
        return layoutManager;
    }

    @Override
    public FileType getFileType() {
        return FileType.Video;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.download_edit;
    }

    @Override
    protected String getRootShareLocalDir(boolean isShared) {
        // For sharing, the method returns the Constants.HAME_SHARE directory, creating it first if
        // needed. Otherwise it maps the from field: from_history gives ROOT_SD_VIDEO, from_media
        // gives HAME_DOWNLOAD_VIDEO, and any other value gives HAME_DOWNLOAD.
        String shareDir;
        if (isShared) {
            File shareDirFile = new File(Constants.HAME_SHARE);
            if (!shareDirFile.exists()) {
                shareDirFile.mkdirs();
            }
            // The result of mkdirs is not trusted; existence is checked again, and the absolute
            // path is returned whether or not the directory could be made.
            if (shareDirFile.exists()) {
                // An empty .nomedia file tells the Android media scanner to skip the folder, so
                // shared copies do not show up in gallery apps.
                File noMedia = new File(shareDirFile, ".nomedia");
                if (!noMedia.exists()) {
                    try {
                        noMedia.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            shareDir = shareDirFile.getAbsolutePath();
        } else {
            // from is dereferenced directly, so it must be set before a non-shared directory is
            // requested.
            if (from.equals("from_history")) {
                shareDir = Constants.ROOT_SD_VIDEO;
            } else if (from.equals("from_media")) {
                shareDir = Constants.HAME_DOWNLOAD_VIDEO;
            } else {
                shareDir = Constants.HAME_DOWNLOAD;
            }
        }
        return shareDir;
    }

    @Override
    protected int getTotalCount(BackupInfo mBackupInfo) {
        return mBackupInfo != null ? mBackupInfo.getVideoCount() : super.getTotalCount(mBackupInfo);
    }

    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(BackupInfo backupInfo, int offset) {
        DeviceCommand<GetFileListResult> command;
        // Media mode builds GetMediaListCommand and sets the offset on it. Backup mode builds
        // GetFileListCommand for the backup's mo id and passes the offset through setNum.
        if (backupInfo == null) {
            GetMediaListCommand mediaListCommand = new GetMediaListCommand(getActivity(), 20, FileType.Video);
            mediaListCommand.setOffset(offset);
            command = mediaListCommand;
        } else {
            GetFileListCommand getFileListCommand = new GetFileListCommand(getActivity(), backupInfo.getMoId(), FileType.Video);
            getFileListCommand.setNum(offset);
            command = getFileListCommand;
        }
        return command;
    }

    @Override
    protected DeviceCommand<Void> onCreateDeleteCommand(BackupInfo backupInfo, Collection<FileInfo> selectList) {
        DeviceCommand<Void> command;
        if (backupInfo == null) {
            // In media mode the delete command is constructed with 0 where backup mode passes the
            // backup's mo id.
            DeleteMediaFileCommand deleteMediaCommand = new DeleteMediaFileCommand(getActivity(), 0);
            command = deleteMediaCommand;
            deleteMediaCommand.setDeleteList(selectList);
        } else {
            DeleteFileCommand deleteFileCommand = new DeleteFileCommand(getActivity(), backupInfo.getMoId());
            deleteFileCommand.setDeleteList(selectList);
            command = deleteFileCommand;
        }
        return command;
    }

    @Override
    protected DeviceCommand<Void> onCreateDeleteAllCommand(BackupInfo backupInfo, Collection<FileInfo> unSelectList) {
        // Works in both modes: a null backup is passed through as is, and the mo id falls back to
        // 0.
        DeleteAllCommand deleteAllCommand = new DeleteAllCommand(getActivity(), backupInfo != null ? backupInfo.getMoId() : 0);
        deleteAllCommand.setUnSelectFileList(unSelectList);
        deleteAllCommand.setBackupInfo(backupInfo);
        deleteAllCommand.setFileType(FileType.Video);
        return deleteAllCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateDownloadCommand(BackupInfo backupInfo, Collection<FileInfo> selectList, boolean isSharedDir) {
        DeviceCommand<Void> command;
        if (backupInfo == null) {
            // Media downloads are tagged from_media and marked not shared. Their local dir still
            // comes from the fragment's own from field, not from the tag set on the command, and
            // the isSharedDir argument is not consulted.
            DownloadFileDirCommand downloadDirCommand = new DownloadFileDirCommand(getActivity());
            command = downloadDirCommand;
            downloadDirCommand.setFileInfoList(selectList);
            downloadDirCommand.setFileType(getFileType());
            downloadDirCommand.setFrom("from_media");
            downloadDirCommand.setLocalDir(getRootShareLocalDir(false));
            downloadDirCommand.setShared(false);
        } else {
            // Backup downloads are tagged from_history and also take their directory from
            // getRootShareLocalDir(false).
            DownloadFileCommand downloadFileCommand = new DownloadFileCommand(getActivity(), backupInfo.getMoId());
            downloadFileCommand.setFrom("from_history");
            downloadFileCommand.setFileInfoList(selectList);
            downloadFileCommand.setLocalDir(getRootShareLocalDir(false));
            command = downloadFileCommand;
        }
        return command;
    }

    @Override
    protected DeviceCommand<Void> onCreateDownloadAllCommand(BackupInfo backupInfo, Collection<FileInfo> unSelectList) {
        DownloadAllCommand downloadFileCommand = new DownloadAllCommand(getActivity());
        downloadFileCommand.setBackupInfo(backupInfo);
        downloadFileCommand.setFileType(FileType.Video);
        downloadFileCommand.setUnSelectFileList(unSelectList);
        // Media mode fixes the target directory at HAME_DOWNLOAD_VIDEO; backup mode sets no local
        // dir here.
        if (backupInfo == null) {
            downloadFileCommand.setFrom("from_media");
            downloadFileCommand.setLocalDir(Constants.HAME_DOWNLOAD_VIDEO);
        } else {
            downloadFileCommand.setFrom("from_history");
        }
        return downloadFileCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateEncryptCommand(Collection<FileInfo> selectList, String pwd, String from) {
        EncryptFilesCommand encryptFilesCommand = new EncryptFilesCommand(getActivity(), pwd);
        encryptFilesCommand.setSelectList(selectList);
        encryptFilesCommand.setFrom(from);
        return encryptFilesCommand;
    }

    @Override
    protected DeviceCommand<Void> onCreateEncryptAllCommand(Collection<FileInfo> unSelectList, String pwd, String from) {
        // Encrypt-all passes the deselected files and the current backup's mo id, or 0 when no
        // backup is loaded. The single-selection variant above sends only the chosen files and
        // sets no mo id.
        EncryptFilesCommand encryptFilesCommand = new EncryptFilesCommand(getActivity(), pwd);
        encryptFilesCommand.setUnSelectList(unSelectList);
        encryptFilesCommand.setFrom(from);
        encryptFilesCommand.setMoId(getBackupInfo() != null ? getBackupInfo().getMoId() : 0);
        return encryptFilesCommand;
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        if (mAdapter == null) {
            mAdapter = new PictureAdapter(getActivity(), getFileType());
            mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
                @Override
                public void onItemClick(List<FileInfo> fileInfoList, FileInfo fileInfo) {
                    curData = fileInfo;
                    if(curData!=null){
                        // A tapped item opens VideoViewActivity with the fragment's current from
                        // value.
                        VideoViewActivity.launch(getActivity(), curData,from);
                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(fileInfo.getCloudUrl()), "video/*");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PackageManager pm = getActivity().getPackageManager();
                        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
                        boolean isIntentSafe = resolveInfo.size() > 0;
                        if(isIntentSafe){
                            startActivity(intent);
                        }else {
                            ToastUtils.show(getActivity(),R.string.file_open_failed);
                        }
                    }
                }

                @Override
                public void onSelectedChanged(int selectCount, boolean flag) {
                    // Refreshes the selection counter text and the bottom action area for the new
                    // count.
                    setSelectNumStr(selectCount, flag);
                    onChangeBottomStatu(selectCount);
                }
            });
        }
        return mAdapter;
    }

}

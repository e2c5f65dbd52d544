/*
 * Browses all files of the udisk folder tree as a vertical list and also acts as a destination
 * picker for decrypting or uploading. A path bar shows the current folder, rebuilt from the base
 * class's directory id and path segments after each item click or parent change. When the base
 * class holds pending decrypt or upload items, the new-folder and confirm buttons appear and the
 * host's edit menu is hidden. Confirm then starts the matching all-items or selected-items
 * operation. It also supplies the local share or download root and can drop one entry matched by
 * cloud URL.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.activity.BaseActivity;
import com.garlanix.cloud.ui.activity.MyUdiskListActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.UdiskFileAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;
import com.garlanix.cloud.utils.Constants;

import java.io.File;

public class UDiskAllFileFragment extends BaseUDiskDataListFragment {
    private UdiskFileAdapter mAdapter;

    private TextView pathTv;
    private LinearLayout createFolderContainer;
    private RelativeLayout createFolder;
    private RelativeLayout decryptHere;
    private RelativeLayout pathContainer;


    @Override
    protected RecyclerView.LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createFolderContainer = (LinearLayout) view.findViewById(R.id.create_folder_container);
        createFolder = (RelativeLayout) view.findViewById(R.id.create_folder_layout);
        decryptHere = (RelativeLayout) view.findViewById(R.id.decrypt_file_destination);//确定按钮
        pathContainer = (RelativeLayout) view.findViewById(R.id.cloud_path_container);
        // The path bar and new-folder container are always made visible. The buttons inside them
        // keep their layout default until showCreateFolderBt runs.
        createFolderContainer.setVisibility(View.VISIBLE);
        pathTv = (TextView) view.findViewById(R.id.cloud_path);
        pathContainer.setVisibility(View.VISIBLE);
        pathTv.setText(getUdiskPath());
        // A non-empty decrypt list or a non-empty upload list turns on picker mode. Null and empty
        // lists are treated the same.
        if ((getDecryptList() != null && !getDecryptList().isEmpty())||(getUploadList() != null && !getUploadList().isEmpty())){
            showCreateFolderBt(true);
        }
        createFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            createFolder();
            }
        });
        decryptHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checks are independent, so when both lists hold items, decryption and
                // upload both start. isAll() picks the bulk variant for each.
                if (getDecryptList() != null && !getDecryptList().isEmpty()){
                    if (isAll()) {
                        decryptAll();
                    } else {
                        decrypt();
                    }
                }
                if (getUploadList() != null && !getUploadList().isEmpty()){
                    if (isAll()) {
                        startUploadAll();
                    } else {
                        startUpload();
                    }
                }
            }
        });
    }
    @Override
    public FileType getFileType() {
        return FileType.AllFile;
    }
    @Override
    protected int getMenuRes() {
        return R.menu.download_udisk_edit;
    }
    /**
     * 共享时返回共享目录(确保存在并带有 .nomedia)，否则返回下载目录
     */
    @Override
    protected String getRootShareLocalDir(boolean isShare) {
        if (isShare) {
            File fileShare = new File(Constants.HAME_SHARE);
            if (!fileShare.exists()) {
                fileShare.mkdirs();
            }
            // Checked again because mkdirs can fail. The .nomedia marker is created only in a
            // folder that exists, and a failure to create it is only printed.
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
            // The share path is returned even if the directory could not be created.
            return fileShare.getAbsolutePath();
        } else {
            return Constants.HAME_DOWNLOAD;
        }
    }
    /**
     * A null dir id or "$0" gives "/". Otherwise the path segments are joined with no separator,
     * so ["/a", "/b"] gives "/a/b", and no segments give an empty string.
     */
    private  String  getUdiskPath(){
        String pathStr = "";
        if (getDirId() != null){
            if (getDirId().equals("$0")){
                pathStr = "/";
            }else if(getPathList() != null && !getPathList().isEmpty()){
               for (String path : getPathList()){
                   pathStr += path;
               }
            }
        }else {
            pathStr = "/";
        }
        return pathStr;
    }

    /**
     * 显示或隐藏新建文件夹和确定按钮，同时切换页面的编辑菜单
     */
    @Override
    protected void showCreateFolderBt(boolean isVisible){
        // The cast below assumes the host is a MyUdiskListActivity. The edit menu is hidden
        // exactly while the picker buttons are shown and is restored when they are hidden.
        final Activity activity = getActivity();
        if (!isVisible) {
            createFolder.setVisibility(View.GONE);
            decryptHere.setVisibility(View.GONE);
            ((MyUdiskListActivity) activity).hideEdit(false);
        } else {
            ((MyUdiskListActivity) activity).hideEdit(true);
            createFolder.setVisibility(View.VISIBLE);
            decryptHere.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        // The divider is added on every call, while the adapter and its listener are built only
        // once and reused.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 1, R.drawable.diliver));
        if (mAdapter == null) {
            mAdapter = new UdiskFileAdapter();
            mAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {
                @Override
                public void onSelectedChanged(int num, boolean isAllBtClick) {
                    setSelectNumStr(num, isAllBtClick);
                    onChangeBottomStatu(num);
                }

                @Override
                public void onItemClick(View view, int position, FileInfo fileInfo) {
                    if (fileInfo != null) {
                        onUdiskItemClick(fileInfo);
                        // The label is refreshed after onUdiskItemClick so it picks up any
                        // directory change that call made.
                        pathTv.setText(getUdiskPath());
                    }
                }
            });
        }
        return mAdapter;
    }

    @Override
    protected void setParentName() {
        super.setParentName();
        // Keeps the path label in step once the base class has updated the parent.
        pathTv.setText(getUdiskPath());
    }

    /**
     * Scans from the end and removes the first entry whose cloud URL equals the given one, so at
     * most one entry is removed and totalCount drops by at most one. Entries with a null cloud URL
     * never match. The host is then notified with the base class's from and fileType values, and a
     * list left empty is reset through setData(null).
     */
    public void removeDetailData(FileInfo fileInfo) {
        if (mAdapter != null) {
            int size = mAdapter.getDataList().size();
            for (int i = (size - 1); i >= 0; i--) {
                if (mAdapter.getDataList().get(i).getCloudUrl() != null && mAdapter.getDataList().get(i).getCloudUrl().equals(fileInfo.getCloudUrl())) {
                    mAdapter.removeData(mAdapter.getDataList().get(i));
                    totalCount--;
                    break;
                }
            }
            Activity activity = getActivity();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).notifyLoadMoreData(from, fileType);
            }
            if (mAdapter.getDataList().isEmpty()) {
                Log.i("devlog" , "mAdapter.getDataList().size = " + mAdapter.getDataList().size() + " fileType = " + fileType );
                mAdapter.setData(null);
            }
        }
    }
}

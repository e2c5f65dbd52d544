/*
 * Lists music files from one disk directory as a vertical list. It supplies
 * BaseDisplayCloudFragment with an UdiskFileAdapter, a paged list command and an empty-state view.
 * Tapping an item opens it with the "from_udisk" source tag, and selection changes are passed on
 * to onDataSelectedChanged.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.adapter.UdiskFileAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

public class UDiskMusicFragment extends BaseDisplayCloudFragment {

    private UdiskFileAdapter mAdapter;

    public UDiskMusicFragment() {
    }

    public static UDiskMusicFragment newInstance(String param1) {
        UDiskMusicFragment fragment = new UDiskMusicFragment();
        Bundle args = new Bundle();
        args.putString("type", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getDirId() {
        // The list command built in onCreateGetListCommand sets the same directory id.
        return "$0$7";
    }

    @Override
    public FileType getFileType() {
        return FileType.Music;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        return llm;
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        mAdapter=new UdiskFileAdapter();
        // A divider decoration is added to the recycler each time an adapter is created here.
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 0, R.drawable.diliver));
        mAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {
            @Override
            public void onItemClick(View view, int position, FileInfo item) {
                // A tap on a null item is ignored.
                if(item!=null){
                    openUdiskFile(item, "from_udisk");
                }
            }

            @Override
            public void onLongClick(View view, int position, FileInfo item) {

            }

            @Override
            public void onSelectedChanged(int position, boolean selected) {
                onDataSelectedChanged(position, selected);
            }
        });
        return mAdapter;
    }

    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(final int startIndex) {
        // Each request starts at startIndex and asks for up to 200 entries; for example,
        // startIndex 200 fetches entries 200 to 399.
        GetDiskFileListCommand cmd = new GetDiskFileListCommand(getActivity(), FileType.Music);
        cmd.setDirId("$0$7");
        cmd.setOffset(startIndex);
        cmd.setPageSize(200);
        cmd.setLastName("");
        return cmd;
    }

    @Override
    protected void showEmptyView(boolean show) {
        Log.i("denglin"," showEmptyView = "+show);
        // Returns early when the empty-state view has not been bound yet.
        if(emptyText==null)return ;
        if (show) {
            // Showing the empty view also marks loading as done.
            isLoadDone = true;
            emptyText.setVisibility(View.VISIBLE);
            // getActivity() and the resources need an attached fragment, so the text and icon are
            // set only while added.
            if(isAdded()) {
                emptyText.setText(getActivity().getString(R.string.empty_music));
                Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_music_none);
                int w = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
                // setCompoundDrawables draws using the drawable's bounds, so the icon is sized to
                // a w by w square taken from the dimension resource.
                drawable.setBounds(0, 0, w, w);
                emptyText.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

}

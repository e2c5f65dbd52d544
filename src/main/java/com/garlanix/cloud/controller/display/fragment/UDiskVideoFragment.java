/*
 * Lists the video files of one disk directory in a four-column grid and loads them page by page.
 * The overrides supply the pieces BaseDisplayCloudFragment asks for: the grid layout, a
 * PictureAdapter set up for video, a paged list command, and the empty-state view. Tapping an item
 * opens that file. Selection changes reach the base class only while edit mode is on.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.adapter.PictureAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;

import java.util.Iterator;
import java.util.List;

public class UDiskVideoFragment extends BaseDisplayCloudFragment {

    /**
     * Puts the label into the fragment's arguments Bundle under the key "type", so Android
     * restores it if the fragment is recreated.
     */
    public static UDiskVideoFragment newInstance(String intentlable) {
        Bundle bundle = new Bundle();
        bundle.putString("type", intentlable);
        UDiskVideoFragment fragment = new UDiskVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // The grid has four columns. The lookup below gives view type 2 all four spans and every
        // other item one span, so a header fills its own row and up to four thumbnails share each
        // row under it.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header rows take the whole width
                return multiChoiceAdapter.getItemViewType(position) == 2 ? 4 : 1;
            }
        });
        return layoutManager;
    }

    @Override
    public String getDirId() {
        // This literal is also set on the list command in onCreateGetListCommand, so the two
        // places name the same directory.
        return "$0$2";
    }

    @Override
    public FileType getFileType() {
        return FileType.Video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        // The adapter is declared final so the anonymous listener can read its current selection
        // when an item is clicked.
        final PictureAdapter mAdapter = new PictureAdapter(getActivity(), FileType.Video);
        mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
            @Override
            public void onItemClick(List<FileInfo> dataList, FileInfo data) {
                // The selection is walked only to log each name. The tapped item is then opened
                // whatever is selected, tagged "from_udisk".
                List<FileInfo> infos = mAdapter.getSelectedList();
                Iterator<FileInfo> iterator = infos.iterator();
                while (iterator.hasNext()) {
                    FileInfo info = iterator.next();
                    Log.i("denglin", "  info name = " + info.getName());
                }
                openUdiskFile(data, "from_udisk");
            }

            @Override
            public void onSelectedChanged(int position, boolean isSelected) {
                // Selection changes go through the override below, so the edit-mode check is
                // applied to them.
                onDataSelectedChanged(position, isSelected);
            }
        });
        return mAdapter;
    }

    @Override
    protected void onDataSelectedChanged(int position, boolean isSelected) {
        // Outside edit mode the change is dropped and the base class never sees it.
        if (mIsOnEdit) {
            super.onDataSelectedChanged(position, isSelected);
        }

    }


    @Override
    protected DeviceCommand<GetFileListResult> onCreateGetListCommand(int offset) {
        // The caller supplies the offset and the page size is fixed at 20, so successive pages ask
        // for 20 entries each from the same directory.
        GetDiskFileListCommand command = new GetDiskFileListCommand(getActivity(), FileType.Video);
        command.setDirId("$0$2");
        command.setOffset(offset);
        command.setPageSize(20);
        command.setLastName("");
        return command;
    }

    @Override
    protected void showEmptyView(boolean isShow) {
        Log.i("denglin", " showEmptyView = " + isShow);
        // emptyText can be null before the view exists; returning early keeps the calls below from
        // hitting a null reference.
        if (emptyText == null) {
            return;
        }
        if (isShow) {
            // Showing the empty view also marks loading as finished.
            isLoadDone = true;
            emptyText.setVisibility(View.VISIBLE);
            // getString needs an attached fragment. When detached, the view is still made visible,
            // but its text and icon are left unchanged.
            if (isAdded()) {
                emptyText.setText(getString(R.string.empty_video));
                Drawable img = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_movie_none);
                // The icon is made square, with the global empty width as its side.
                // setCompoundDrawables draws nothing without bounds, so they are set first, and
                // the icon goes in the top slot above the text.
                int emptyViewLength = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
                img.setBounds(0, 0, emptyViewLength, emptyViewLength);
                emptyText.setCompoundDrawables(null, img, null, null);
            }
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows photos from one disk directory in a four-column grid. It supplies BaseDisplayCloudFragment
 * with a PictureAdapter, a list command that pages by 20 and an empty-state view. The fragment
 * registers on the default EventBus in onCreate and unregisters in onDestroy. While registered, a
 * LoadPhotoEvent from the "from_udisk" source makes it request the next page after the items it
 * already holds. Tapping opens the file, and selection changes go to onDataSelectedChanged.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.adapter.PictureAdapter;
import com.garlanix.cloud.controller.display.events.LoadPhotoEvent;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.GetDiskFileListCommand;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.model.results.GetFileListResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class UDiskPhotoFragment extends BaseDisplayCloudFragment {

    public UDiskPhotoFragment() {
    }

    public static UDiskPhotoFragment newInstance(String param1) {
        UDiskPhotoFragment fragment = new UDiskPhotoFragment();
        Bundle args = new Bundle();
        args.putString("type", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getDirId() {
        return "$0$1";
    }

    @Override
    public FileType getFileType() {
        return FileType.Photo;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // The column count also equals the span returned for full-width rows, so the two values
        // must change together.
        int columnCount = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnCount, LinearLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header rows span the full width
                switch (multiChoiceAdapter.getItemViewType(position)) {
                    // View type 2 takes all 4 spans and every other type takes 1. So four ordinary
                    // items share a row, and a type-2 item sits alone on its row.
                    case 2:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        return gridLayoutManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so events arrive for the whole
        // created lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        final PictureAdapter mAdapter = new PictureAdapter(getActivity(), FileType.Photo);
        mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {

            @Override
            public void onItemClick(List<FileInfo> list, FileInfo item) {
                // The current selection's names are only logged; opening the tapped item does not
                // depend on them.
                List<FileInfo> selectedFiles = mAdapter.getSelectedList();
                for (FileInfo info : selectedFiles) {
                    Log.i("denglin", "  info name = " + info.getName());
                }
                openUdiskFile(item, "from_udisk");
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
        GetDiskFileListCommand cmd = new GetDiskFileListCommand(getActivity(), FileType.Photo);
        cmd.setDirId("$0$1");
        // Pages hold 20 items starting at startIndex; for example, with 40 items loaded the next
        // request uses offset 40.
        cmd.setPageSize(20);
        cmd.setOffset(startIndex);
        cmd.setLastName("");
        return cmd;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(LoadPhotoEvent event) {
        // A null event is ignored. getFrom() is dereferenced, so events must carry a non-null
        // source.
        if (event == null) return;
        if (event.getFrom().equals("from_udisk") && getFileType() == FileType.Photo) {
            List<FileInfo> reservedList = new ArrayList<>();
            reservedList.addAll(multiChoiceAdapter.getDataList());
            int size = reservedList.size();
            List<String> idList = event.getIdList();
            if (idList != null && !idList.isEmpty()) {
                // Walks from the end so that removing index i does not shift the lower indexes
                // still to visit. A null or empty id list leaves the copy untouched.
                for (int i = size - 1; i >= 0; i--) {
                    if (!idList.contains(reservedList.get(i).getId())) {
                        reservedList.remove(i);
                    }
                }
            }
            // The adapter's current item count is the start index; for example, 40 held items lead
            // to a request at offset 40 for 20 more.
            onLoadMore(multiChoiceAdapter.getDataList().size());
        }
    }

    @Override
    protected void showEmptyView(boolean show) {
        Log.i("denglin"," showEmptyView = "+show);
        // Nothing is shown until the empty-state view is bound.
        if(emptyText==null)return ;
        if (show) {
            isLoadDone = true;
            emptyText.setVisibility(View.VISIBLE);
            // getString and the drawable need an attached fragment, so the text and icon are set
            // only while added.
            if(isAdded()) {
                emptyText.setText(getString(R.string.empty_pic));

                Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_pic_none);
                int w = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
                // The bounds must be set because setCompoundDrawables uses them; the icon becomes
                // a w by w square.
                drawable.setBounds(0, 0, w, w);
                emptyText.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }
}

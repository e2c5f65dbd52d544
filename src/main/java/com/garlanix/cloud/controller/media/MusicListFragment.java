/*
 * Shows the playlist owned by the hosting MusicPlayActivity as a vertical list, and sends row taps
 * back to that activity's startPlayMusic. initData reads the list from the activity and hands it
 * to the adapter. onCreateAdapter builds the MusicAdapter with a divider and keeps a reference to
 * it, so notifyPlayStatus can later redraw every row.
 */
package com.garlanix.cloud.controller.media;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.media.adapter.MusicAdapter;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.util.List;

public class MusicListFragment extends BaseDataFragment<FileInfo> {
    /**
     * Static, so it is shared by every instance and holds whatever the latest newInstance call
     * passed, unlike the per-fragment "from" argument.
     */
    private static String fromWhere;

    private List<FileInfo> musicList;
    private MusicAdapter mAdapter;

    public static MusicListFragment newInstance(String from) {
        Bundle args = new Bundle();
        args.putString("from", from);
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        fromWhere = from;
        return fragment;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.music_fragment_list;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    protected void initData() {
        // When the host is not a MusicPlayActivity, musicList stays null and null is what setData
        // receives.
        if (mContext instanceof MusicPlayActivity) {
            musicList = ((MusicPlayActivity) mContext).getFileInfoList();
        }
        // Data is pushed only once the adapter exists; before that this call has no effect on the
        // list.
        if (multiChoiceAdapter != null) {
            multiChoiceAdapter.setData(musicList);
        }
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        initAdapter();
    }

    @Override
    public void onDeviceStateChanged(DeviceManger object, DeviceState oldState) {

    }

    /**
     * Redraws all rows without changing the data, so per-row play state is drawn again from the
     * current values.
     */
    public void notifyPlayStatus() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 0, R.drawable.music_diliver));
        // Kept in a field so notifyPlayStatus refreshes this same adapter instance.
        mAdapter = new MusicAdapter();
        mAdapter.setAdapterListener(new MusicAdapter.MusicAdapterListener() {
            @Override
            public void onItemClick(View view, int position, FileInfo fileInfo) {
                FragmentActivity aty = getActivity();
                // Taps are ignored while the fragment is detached (getActivity is null) or hosted
                // by another activity.
                if (aty != null && aty instanceof MusicPlayActivity) {
                    ((MusicPlayActivity) aty).startPlayMusic(fileInfo);
                }
            }
        });
        return mAdapter;
    }

}

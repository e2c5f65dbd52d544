/*
 * Shows the phone's videos in a four-column grid using PictureAdapter in video mode, with
 * LocalVideoDao supplying data to the base class. getFileList fetches every local video from a
 * newly built LocalVideoDao. A tap opens the video and selection toggles go to
 * onDataSelectedChanged. An empty list shows a video-specific message and icon.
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
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalDataInfoDao;
import com.garlanix.cloud.provider.LocalVideoDao;

import java.util.ArrayList;
import java.util.List;

public class PhoneVideoFragment extends BaseDisplayLocalFragment {
	private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

	/**
	 * Provider returned to the base class, replaced each time onCreateLocalDataPrivider is called.
	 */
	private LocalVideoDao localVideoDao;
	public static PhoneVideoFragment newInstance(String phoneOrCloud) {
		Bundle bundle = new Bundle();
		bundle.putString("type", phoneOrCloud);
		PhoneVideoFragment fragment = new PhoneVideoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * Reads all local videos from getAllFromLocalForShare on a new LocalVideoDao built from
	 * mContext, separate from the provider instance.
	 */
	@Override
	protected List<FileInfo> getFileList(){
		List<FileInfo> mFileInfoList = new ArrayList<>();
		LocalVideoDao localVideoDao = new LocalVideoDao(mContext);
		return localVideoDao.getAllFromLocalForShare();
	}

	@Override
	public FileType getFileType() {
		return FileType.Video;
	}
	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		// Vertical grid with four columns.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// A view type of 2 fills the whole row of four columns, and any other type fills
				// one column, so ordinary items sit four to a row.
				return multiChoiceAdapter.getItemViewType(position) == 2 ? 4 : 1;
			}
		});
		return gridLayoutManager;
	}

	@Override
	protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
		// Same adapter as the photo tab, switched to videos by FileType.Video.
		final PictureAdapter mAdapter = new PictureAdapter(getActivity(), FileType.Video);
		mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
			@Override
			public void onItemClick(final List<FileInfo> list, final FileInfo fileInfo) {
				// Logs each selected item's name, then opens the tapped video.
				final List<FileInfo> mList = mAdapter.getSelectedList();
				for (FileInfo info : mList) {
					Log.i("debugtag","  info name = "+info.getName());
				}
				openLocalFile(fileInfo);
			}
			@Override
			public void onSelectedChanged(final int position, final boolean selected) {
				onDataSelectedChanged(position, selected);
			}
		});
        return mAdapter;
	}

	@Override
	protected LocalDataInfoDao<FileInfo> onCreateLocalDataPrivider() {
		localVideoDao = new LocalVideoDao(getActivity());
		return localVideoDao;
	}

	@Override
	protected void showEmptyView(final boolean isEmpty) {
		Log.i("debugtag"," showEmptyView = "+isEmpty);
		if (isEmpty) {
			// With no videos, loading is flagged as finished so that paging stops.
			isLoadDone = true;
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.empty_video));
			Drawable emptyDrawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_movie_none);
			int emptyWidth = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
			// The bounds must be set for setCompoundDrawables to draw the icon, here as a square
			// of global_empty_width.
			emptyDrawable.setBounds(0, 0, emptyWidth, emptyWidth);
			emptyText.setCompoundDrawables(null, emptyDrawable, null, null);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}
}

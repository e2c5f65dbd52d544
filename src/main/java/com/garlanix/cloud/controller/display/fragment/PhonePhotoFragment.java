/*
 * Shows the phone's photos in a four-column grid using PictureAdapter, with LocalPhotoDao as the
 * base class's data provider. getFileList reads the full photo list through its own new
 * LocalPhotoDao. Tapping an item opens it, and selection changes go back to the base class through
 * onDataSelectedChanged. When the list is empty, a photo-specific empty message and icon are
 * shown.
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
import com.garlanix.cloud.provider.LocalPhotoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机图片
 */
public class PhonePhotoFragment extends BaseDisplayLocalFragment {
	private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    /**
     * Provider handed to the base class; it is created again each time onCreateLocalDataPrivider
     * runs.
     */
    private LocalPhotoDao localPhotoDao;
	public static PhonePhotoFragment newInstance(String phoneOrCloud) {
		Bundle bundle = new Bundle();
		bundle.putString("type", phoneOrCloud);
		PhonePhotoFragment fragment = new PhonePhotoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds a separate LocalPhotoDao from mContext and returns every local photo from
	 * getAllFromLocalForShare; it does not go through the paged provider.
	 */
	@Override
	protected List<FileInfo> getFileList(){
		List<FileInfo> mFileInfoList = new ArrayList<>();
		LocalPhotoDao localPhotoDao = new LocalPhotoDao(mContext);
		return localPhotoDao.getAllFromLocalForShare();
	}

	@Override
	public FileType getFileType() {
		return FileType.Photo;
	}

	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		// Four columns per row, scrolling vertically.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Items of view type 2 span all four columns and take a full row, while any other
				// item takes one column. For example, a type-2 row followed by eight photos gives
				// one full row and then two rows of four.
				return multiChoiceAdapter.getItemViewType(position) == 2 ? 4 : 1;
			}
		});
		return gridLayoutManager;
	}

	@Override
	protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
		// The adapter is told FileType.Photo; the video tab uses the same adapter with Video.
		final PictureAdapter mAdapter = new PictureAdapter(getActivity(), FileType.Photo);
		mAdapter.setAdapterListener(new PictureAdapter.PictureAdapterListener() {
			@Override
			public void onItemClick(final List<FileInfo> list, final FileInfo fileInfo) {
				// Logs the names of the currently selected photos before opening the tapped one.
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
		localPhotoDao = new LocalPhotoDao(getActivity());
		return localPhotoDao;
	}


	@Override
	protected void showEmptyView(final boolean isEmpty) {

		Log.i("debugtag"," showEmptyView = "+isEmpty);
		if (isEmpty) {
			// Marks loading done so that no further page is asked for when there are no photos.
			isLoadDone = true;
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.empty_pic));
			Drawable emptyDrawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_pic_none);
			int emptyWidth = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
			// Compound drawables draw within their bounds, so the icon is sized here as a square
			// of global_empty_width.
			emptyDrawable.setBounds(0, 0, emptyWidth, emptyWidth);
			emptyText.setCompoundDrawables(null, emptyDrawable, null, null);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}
}

/*
 * Lists videos from the U-disk in a vertical list through the inherited data-list fragment,
 * marking its adapter with the Video type. Selection changes go to the base class's counter and
 * bottom bar. Tapping a non-directory entry starts VideoViewActivity with that single entry and
 * the source from.
 */
package com.garlanix.cloud.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.activity.VideoViewActivity;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.UdiskFileAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;
import com.garlanix.cloud.utils.Constants;

import java.io.File;

public class UDiskVideoFragment extends BaseUDiskDataListFragment {

	private UdiskFileAdapter mAdapter;

	public UDiskVideoFragment() {
	}

	@Override
	protected RecyclerView.LayoutManager onCreateLayoutManager() {
		/** init recyclerview **/
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return layoutManager;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, the list is reloaded with argument 0.
		if (isVisibleToUser) {
			loadData(0);
		}
	}

	@Override
	public FileType getFileType() {
		return FileType.Video;
	}

	@Override
	protected int getMenuRes() {
		return R.menu.download_udisk_edit;
	}

	@Override
	protected String getRootShareLocalDir(boolean isShare) {
		// Sharing uses the share directory, created with a .nomedia marker so the media scanner
		// skips it; the path is returned even if creation failed. Other cases return the download
		// directory.
		if (isShare) {
			File fileShare = new File(Constants.HAME_SHARE);
			if (!fileShare.exists()) {
				fileShare.mkdirs();
			}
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
			return fileShare.getAbsolutePath();
		}
		return Constants.HAME_DOWNLOAD;
	}

	@Override
	protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
		mRecyclerView.addItemDecoration(
				new SpacesItemDecoration(getActivity(), 1, R.drawable.diliver));
		// The adapter and listener are built only once and reused on later calls.
		if (mAdapter == null) {
			mAdapter = new UdiskFileAdapter();
			mAdapter.setFragmentType(FileType.Video);
			mAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {

				@Override
				public void onSelectedChanged(int selectedCount, boolean isAllSelected) {
					setSelectNumStr(selectedCount, isAllSelected);
					onChangeBottomStatu(selectedCount);
				}

				@Override
				public void onItemClick(View view, int position, final FileInfo info) {
					// Directory rows are ignored, and only the tapped entry is passed on, not the
					// surrounding list.
					if (info != null && !info.getFileType().equals(FileType.Directory)) {
						VideoViewActivity.launch(getActivity(), info, from);
					}
				}
			});
		}
		return mAdapter;
	}

	@Override
	public boolean onBackPressed() {
		// An open action mode is closed and the Back press consumed; otherwise false lets the host
		// handle Back.
		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
			onEditModeChanged(false, true);
			return true;
		}
		return false;
	}
}

/*
 * Lists document entries from the U-disk in a vertical list, filling in the hooks of the inherited
 * data-list fragment: layout manager, file type, edit menu, local target directory and adapter.
 * The adapter is built once. It reports selection changes back to the base class's selection
 * counter and bottom bar, and it hands a tapped entry to FileUtils for opening.
 */
package com.garlanix.cloud.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.ui.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.ui.adapter.UdiskFileAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.FileUtils;

import java.io.File;

public class UDiskDocFragment extends BaseUDiskDataListFragment {

	private UdiskFileAdapter mAdapter;

	public UDiskDocFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, the list is reloaded with argument 0, so returning
		// to this tab refreshes it.
		if (isVisibleToUser) {
			loadData(0);
		}
	}

	@Override
	protected RecyclerView.LayoutManager onCreateLayoutManager() {
		/** init recyclerview **/
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return layoutManager;
	}

	@Override
	public FileType getFileType() {
		return FileType.Doc;
	}

	@Override
	protected int getMenuRes() {
		return R.menu.download_udisk_edit;
	}

	@Override
	protected String getRootShareLocalDir(boolean isShare) {
		// For sharing, the share directory is created if absent and a .nomedia marker is put in it
		// so Android's media scanner skips its contents. The absolute path is returned even if
		// creating the directory failed. Other requests get the download directory.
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
		// The adapter and its listener are built only on the first call; later calls return the
		// same instance.
		if (mAdapter == null) {
			mAdapter = new UdiskFileAdapter();
			mAdapter.setAdapterListener(new UdiskFileAdapter.UdiskFileAdapterListener() {

				@Override
				public void onSelectedChanged(int selectedCount, boolean isAllSelected) {
					setSelectNumStr(selectedCount, isAllSelected);
					onChangeBottomStatu(selectedCount);
				}

				@Override
				public void onItemClick(View view, int position, final FileInfo info) {
					// Only null entries are ignored; directories are not filtered here and go to
					// FileUtils like any file.
					if (info != null) {
                        FileUtils.openCloudFile(getActivity(), info, getDeviceManger());
					}
				}
			});
		}
		return mAdapter;
	}

	@Override
	public boolean onBackPressed() {
		// While multi-select action mode is open, Back closes it, drops the reference and tells
		// the base class that editing ended, returning true to consume the press. Otherwise false
		// lets the host handle Back.
		if (mActionMode != null) {
			mActionMode.finish();
			mActionMode = null;
			onEditModeChanged(false, true);
			return true;
		}
		return false;
	}

}

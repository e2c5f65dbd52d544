/*
 * Browses folders under the download root and lists the files of one folder at a time, loaded in
 * full from LocalDownloadDao. The current folder is held in dirLocal, and dirMap records the
 * folders opened on the way down. Tapping a folder sets dirLocal, adds it to dirMap and reloads.
 * The go-parent button takes the previous entry in dirMap and reloads, and it is shown only away
 * from the root and outside edit mode. When setDownload(true) is called before initView, a bottom
 * button hands the current folder to DisplayDelegateActivity.
 */
package com.garlanix.cloud.controller.display.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.adapter.MultiChoiceAdapter;
import com.garlanix.cloud.controller.display.DisplayDelegateActivity;
import com.garlanix.cloud.controller.display.adapter.DownloadFileAdapter;
import com.garlanix.cloud.controller.operate.fragment.LocalDownloadFragment;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalDataInfoDao;
import com.garlanix.cloud.provider.LocalDownloadDao;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.ui.BottomView;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

public class PhoneDownloadFragment extends BaseDisplayLocalFragment {
    private static final String TAG = LocalDownloadFragment.class.getSimpleName();
    /**
     * Folder being listed; every reload reads it, and it is compared with the root to decide
     * whether the go-parent button shows.
     */
    private String dirLocal = Constants.HAME_DOWNLOAD;
    /**
     * Folders opened so far, root first; a folder already present is not added again, so it keeps
     * its earlier position.
     */
    private LinkedList<String> dirMap = new LinkedList<>();

    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    private DownloadFileAdapter mAdapter;

	/**
	 * Assigned in onCreateLocalDataPrivider and read by getDatasByPage, so the provider hook must
	 * run before any load.
	 */
	private LocalDownloadDao localDownloadDao;
	/**
	 * Only read in initView, so setDownload has to be called before the view is built for the
	 * download button to appear.
	 */
	private boolean isDownload = false;
	@Nullable
	private String getParentPath(){

		if(dirMap != null){
			if(!dirMap.isEmpty()){
				if(dirMap.contains(dirLocal)){
					dirMap.remove(dirLocal);
				}
				int position = dirMap.size();
				String tmpDir = dirMap.get(position-1);
				return tmpDir;
			}
		}
		return  null;
	}

	public static PhoneDownloadFragment newInstance(String phoneOrCloud) {
		Bundle bundle = new Bundle();
		bundle.putString("type", phoneOrCloud);
		PhoneDownloadFragment fragment = new PhoneDownloadFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void returnParent() {
		// Resetting offset and the done flag makes the reload start from the first page of the
		// parent.
		this.offset = 0;
		this.isLoadDone = false;
		dirLocal = getParentPath();
		mRecyclerView.setVisibility(View.INVISIBLE);
		getLocalData(BaseDataFragment.RequestMode.FIRST);
	}

	private void startCreateFolder(String name) {
		// Creates the folder inside the current folder, then reloads so that it appears; mkdirs
		// also creates any missing parent folders.
		final File file = new File(dirLocal, name);
		try {
			if (!file.exists()) {
				file.mkdirs();
			}
			this.offset = 0;
			this.isLoadDone = false;
			getLocalData(BaseDataFragment.RequestMode.FIRST);
		} catch (final Exception e) {
		}
	}

	public void createNewFolder() {
		showInputNameDialog(getString(R.string.create_folder), getString(R.string.create_folder_content), null, null, new LoadingDialog.InputCallback() {
			@Override
			public void onInput(@NonNull final LoadingDialog loadingDialog, final EditText editText) {
				final String folderName = editText.getText().toString();
				// An empty name leaves the dialog open with nothing done.
				if(TextUtils.isEmpty(folderName)) {
					return;
				}
				// An invalid name clears the field and shows the error as a red hint, keeping the
				// dialog open for another try.
				if(!StringUtils.inputRightDirName(folderName)) {
					editText.getText().clear();
					editText.setHint(R.string.folder_name_invalid);
					editText.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
				} else {
					loadingDialog.dismiss();
					startCreateFolder(folderName);
				}
			}

			@Override
			public void onPositiveClick(@NonNull LoadingDialog loadingDialog) {

			}
		});
	}

	@Override
	protected Collection<FileInfo> getDatasByPage(final int page) {
		// The page number is ignored and the whole folder is returned at once; onLoadMore only
		// marks loading done, so the folder is never paged.
		return localDownloadDao.getDataListFromDir(dirLocal);
	}
	@Override
	public FileType getFileType() {
		return FileType.AllFile;
	}
	@Override
	protected RecyclerView.LayoutManager getLayoutManager() {
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		linearLayoutManager.setSmoothScrollbarEnabled(true);
		return linearLayoutManager;
	}

	@Override
	protected int getMenuId(final boolean isOnEdit) {
		return isOnEdit ? R.menu.menu_display_local_edit : R.menu.menu_display_select;
	}

	@Override
	protected void initView() {
		super.initView();
		// Seeds the navigation list with the starting folder so that getParentPath can return to
		// it.
		if (!dirMap.contains(dirLocal)) {
			dirMap.add(dirLocal);
		}

		//返回上级目录
		goParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnParent();
			}
		});

		if(isDownload){
			if(bottom == null) {
				bottom = (BottomView) mRootView.findViewById(R.id.bottomLayout);
			}
			bottom.addButton(getString(R.string.select_to_download), getResources().getColor(R.color.white),
					R.drawable.shape_radius_red, new BottomView.OnButtonClickListener() {
						@Override
						public boolean onButtonClick(View v) {
							FragmentActivity activity = getActivity();
							if(activity instanceof DisplayDelegateActivity){
								((DisplayDelegateActivity) activity).clickForDownloadResult(dirLocal);
							}
							return false;
						}
					});
		}
	}

	@Override
	protected void loadFirstDone() {
		super.loadFirstDone();
		isLoadDone = true;
	}

	@Override
	protected MultiChoiceAdapter<FileInfo, ?> onCreateAdapter() {
		mRecyclerView.addItemDecoration(new SpacesItemDecoration(getActivity(), 0, R.drawable.diliver));
		// The adapter and its listener are built once and reused when the hook runs again.
		if (mAdapter == null) {
			mAdapter = new DownloadFileAdapter();

			mAdapter.setDownloadFileAdapterListener(new DownloadFileAdapter.DownloadFileAdapterListener() {
				@Override
				public void onItemClick(final int position, final FileInfo model) {
					// A folder is opened in place with a fresh first-page load, while a file is
					// handed to openLocalFile.
					if (model != null) {
						final File file = new File(model.getPath());
						if (file.isDirectory()) {//文件夹
							offset = 0;
							dirLocal = file.getAbsolutePath();
							isLoadDone = false;
							if (!dirMap.contains(dirLocal)) {
								dirMap.add(dirLocal);
							}
							getLocalData(BaseDataFragment.RequestMode.FIRST);
						} else {
							openLocalFile(model);
						}
					}
				}

				@Override
				public void onSelectedChanged(final int position, final boolean selected) {
					onDataSelectedChanged(position, selected);
				}
			});
		}
		return mAdapter;
	}

	@Override
	protected LocalDataInfoDao<FileInfo> onCreateLocalDataPrivider() {
		localDownloadDao = new LocalDownloadDao(getActivity());
		return localDownloadDao;
	}

	@Override
	public boolean onDataRefresh() {
		super.onDataRefresh();
		isLoadDone = true;
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dirMap.clear();
		// Clears the navigation state, so the fragment does not keep its folder position after
		// being destroyed.
		dirLocal = null;
	}

	@Override
	protected void onEditModeChanged(final boolean isOnEdit) {
		super.onEditModeChanged(isOnEdit);
		// On leaving edit mode, go-parent is shown only when the current folder is not the
		// download root.
		if (!mIsOnEdit) {
			if(!dirLocal.equals(Constants.HAME_DOWNLOAD)){
				goParent.setVisibility(View.VISIBLE);
			}else{
				goParent.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected boolean onLoadMore(final int page) {
		// There is never a second page, because getDatasByPage already returned the whole folder.
		isLoadDone = true;
		return true;
	}

	public void setDownload(boolean download) {
		isDownload = download;
	}

	@Override
	protected void showEmptyView(final boolean isEmpty) {
		if (isEmpty) {
			isLoadDone = true;
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.empty_files));
			Drawable emptyDrawable = ContextCompat.getDrawable(mContext, R.mipmap.ico_files_none);
			int emptyWidth = (int) mContext.getResources().getDimension(R.dimen.global_empty_width);
			// setCompoundDrawables draws using the drawable's bounds, so the bounds are set here
			// to a square of global_empty_width.
			emptyDrawable.setBounds(0, 0, emptyWidth, emptyWidth);
			emptyText.setCompoundDrawables(null, emptyDrawable, null, null);
		} else {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void showReturnParentView(final boolean isOnEdit) {

		// Go-parent stays hidden at the root and also while editing, so that no one can navigate
		// during a selection.
		if(!dirLocal.equals(Constants.HAME_DOWNLOAD)){
			if (!isOnEdit) {
				goParent.setVisibility(View.VISIBLE);
			} else {
				goParent.setVisibility(View.GONE);
			}
		}else{
			goParent.setVisibility(View.GONE);
		}
	}
}

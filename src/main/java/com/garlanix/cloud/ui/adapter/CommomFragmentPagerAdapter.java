/*
 * Pages through a list of FileInfo for a ViewPager, one PhotoDetailFragment per entry. getItem
 * builds a fragment from the cloud URL or, when that is null, from the local path. instantiateItem
 * then refreshes whatever fragment the manager returns with the FileInfo now at that position.
 * getItemId and getItemPosition consult the fragment passed to setCurDeleteFragment and its "tag"
 * argument, and notifyChangeInPosition moves baseId so that new ids differ from earlier ones.
 */
package com.garlanix.cloud.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.ui.fragment.PhotoDetailFragment;

import java.util.List;

public class CommomFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<FileInfo> fileInfoList;
	private FileInfo fileInfo;
	/**
	 * Cached list size, 0 for a null list. getCount returns it, so a list that changes size must
	 * be passed through setDataList.
	 */
	private int mSize;
	private FragmentManager fragmentManager;
	private int position;

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public CommomFragmentPagerAdapter(FragmentManager fm, List<FileInfo> fileInfoList, FileInfo fileInfo, int position) {
		super(fm);

		this.fileInfoList = fileInfoList;
		this.fileInfo = fileInfo;
		this.mSize = fileInfoList != null ? fileInfoList.size() : 0;
		this.fragmentManager = fm;
		this.position = position;
	}

	@Override
	public int getCount() {
		return mSize;
	}

	private Fragment mDeleteFragment;

	public void removeAllFragment() {
	}

	public void removeData(FileInfo fileInfo, int position) {
	}

	@Override
	public Fragment getItem(int position) {
		// The base class calls this only when no fragment is already stored under this page's id.
		return PhotoDetailFragment.newInstance(fileInfoList, fileInfoList.get(position), fileInfoList.get(position).getCloudUrl() == null ? fileInfoList.get(position).getPath() : fileInfoList.get(position).getCloudUrl());
	}

	private boolean isDelete = false;

	@Override
	public int getItemPosition(Object object) {
		// Returns -1, which PagerAdapter treats as POSITION_UNCHANGED, unless a delete fragment
		// with a "tag" argument is set. In that case the first call returns POSITION_NONE,
		// whichever page object it is asked about, and clears the stored fragment.
		int result = -1;

		if (mDeleteFragment != null && mDeleteFragment.getArguments().get("tag") != null) {
			isDelete = false;
			result = POSITION_NONE;
			mDeleteFragment = null;
		}

		return result;
	}

	private long baseId = 0;

	@Override
	public long getItemId(int position) {
		// While a delete fragment without a "tag" argument is set, ids are offset by baseId
		// (baseId 12 and position 3 give 15), so fragments are looked up under new ids. Otherwise
		// the id is the position itself.
		return (mDeleteFragment != null && mDeleteFragment.getArguments().get("tag") == null) ? baseId + position : position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoDetailFragment fragment = (PhotoDetailFragment) super.instantiateItem(container, position);
		// The manager may return a fragment made earlier for this slot, so its data is reset to
		// the current list entry.
		if (position >= 0 && position < getCount()) {
			FileInfo info = fileInfoList.get(position);
			fragment.resetFragmentData(info);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);

		Fragment fragment = (Fragment) object;
		container.removeView(fragment.getView());
	}

	public void setCurDeleteFragment(Fragment fragment) {
		mDeleteFragment = fragment;
	}

	/**
	 * Adds the count plus n on each call; for example, 5 pages with n = 2 add 7 to baseId.
	 */
	public void notifyChangeInPosition(int n) {
		// shift the ID returned by getItemId outside the range of all previous
		// fragments
		baseId += getCount() + n;
	}

	public void setDataList(List<FileInfo> fileInfoList) {
		this.fileInfoList = fileInfoList;
		this.mSize = fileInfoList != null ? fileInfoList.size() : 0;
	}

	public void setData(FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	public void setIsDelete(boolean isDelete) {

		this.isDelete = isDelete;

	}

	public void setPosition(int position) {
		this.position = position;
	}

}

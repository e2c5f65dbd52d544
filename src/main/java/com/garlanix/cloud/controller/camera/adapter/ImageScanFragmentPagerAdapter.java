/*
 * Supplies a ViewPager with one PhotoDetailFragment per entry of a file list, and the page count
 * is fixed from the list size when the adapter is built. getItem creates a new fragment when the
 * base class has none for a position. instantiateItem then passes the current FileInfo into
 * whichever fragment the base class returned, including a restored one.
 */
package com.garlanix.cloud.controller.camera.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.garlanix.cloud.controller.display.fragment.PhotoDetailFragment;
import com.garlanix.cloud.model.FileInfo;

import java.util.List;

/**
 * Picture browsing PagerAdapter
 */

public class ImageScanFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<FileInfo> fileInfoList;

    /**
     * Set once in the constructor, so later changes to the list do not change the page count.
     */
    private int mSize;

    public ImageScanFragmentPagerAdapter(FragmentManager fm, List<FileInfo> fileInfoList) {
        super(fm);
        this.fileInfoList = fileInfoList;
        mSize = (fileInfoList == null) ? 0 : fileInfoList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // After the base class removes the fragment, its view is also taken out of the container.
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Fragment getItem(int position) {
        // The cloud URL is used when present; the local path is used only when the URL is null.
        return PhotoDetailFragment.newInstance(fileInfoList, fileInfoList.get(position), fileInfoList.get(position).getCloudUrl() == null?
                fileInfoList.get(position).getPath() : fileInfoList.get(position).getCloudUrl());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoDetailFragment fragment = (PhotoDetailFragment) super.instantiateItem(container, position);
        // Out-of-range positions get the fragment as it is, without a data reset.
        if (position < 0 || position >= getCount()) {
            return fragment;
        }

        FileInfo fileInfo = fileInfoList.get(position);
        fragment.resetFragmentData(fileInfo);
        return fragment;
    }

}

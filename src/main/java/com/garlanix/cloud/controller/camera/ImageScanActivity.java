/*
 * Pages through image paths passed in the intent, starting at the last one, and titles each page
 * as "n/total". The ViewPager is backed by one FileInfo per path, so page index equals array
 * index. mPosition is shared by the page listener, the previous and next buttons, and the filter
 * button, so the filter action opens the path currently shown in ImageBeautifyActivity. A top menu
 * item opens the full photo display.
 */
package com.garlanix.cloud.controller.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.camera.adapter.ImageScanFragmentPagerAdapter;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.widget.toolbar.DToolbar;
import com.garlanix.cloud.widget.ui.BottomView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageScanActivity extends BaseActivity{

    private static final String IMAGE_PATHS = "imagePaths";
    private ViewPager mViewPager;
    private ImageScanFragmentPagerAdapter mPagerAdapter;
    private FrameLayout imageScanLayout;
    private int mPosition;
    private BottomView mBottomMenuView;
    private String[] imagePaths;

    /**
     * Keeps mPosition and the title in step with swipes, as well as with button moves that go
     * through setCurrentItem.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mPosition = position;
            setImageTitle(mPosition);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * One entry per path, in array order. A path with no file gets size 0, since File.length
     * returns 0 then.
     */
    private List<FileInfo> generateFileInfo() {
        List<FileInfo> fileInfos = new ArrayList<>();
        for(String imagePath : imagePaths){
            File file = new File(imagePath);
            FileInfo captureFileInfo = new FileInfo();
            captureFileInfo.setFileType(FileType.Photo);
            captureFileInfo.setPath(imagePath);
            captureFileInfo.setParent(file.getParent());
            captureFileInfo.setSize(file.length());
            captureFileInfo.setName(file.getName());
            fileInfos.add(captureFileInfo);
        }
        return fileInfos;
    }

    public static void launch(Context context, String[] imagePaths) {
        Intent launchIntent = new Intent(context, ImageScanActivity.class);
        launchIntent.putExtra(IMAGE_PATHS, imagePaths);
        context.startActivity(launchIntent);
    }

    /**
     * Stops at the last index; with 3 images, next at position 2 does nothing.
     */
    private void next() {
        if(mPosition == imagePaths.length-1){
            return;
        }
        mPosition++;
        mViewPager.setCurrentItem(mPosition);
    }

    /**
     * Stops at index 0.
     */
    private void privous() {
        if(mPosition == 0){
            return;
        }
        mPosition--;
        mViewPager.setCurrentItem(mPosition);
    }

    private void setImageTitle(int position) {
        // E.g. position 0 of 3 paths gives the title text followed by " 1/3".
        String template = getString(R.string.title_photo_detail) + " " + (position + 1) + "/" + imagePaths.length;
        changeTitle(template);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_image_scan;
    }

    @Override
    protected void initView() {
        imageScanLayout = (FrameLayout) findViewById(R.id.image_scan_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        mBottomMenuView = (BottomView) findViewById(R.id.bottomMenuView);

        toolbar.setBackgroundResource(android.R.color.transparent);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.title_photo_detail));
        setSupportActionBar(toolbar.getToolbar());
        toolbar.getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.all_photos){
                    // Opens the photo display screen from the top menu.
                    DisplayActivity.launch(getContext(), null, false, 1);
                }
                return true;
            }
        });

        // The extra was stored as a String[], so the CharSequence[] read back is really a String[]
        // and the cast holds.
        imagePaths = (String[])getIntent().getCharSequenceArrayExtra(IMAGE_PATHS);
        // Starts on the last image; an empty array would give -1.
        mPosition = imagePaths.length-1;

        mPagerAdapter = new ImageScanFragmentPagerAdapter(getSupportFragmentManager(), generateFileInfo());

        // Keeps up to 3 pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mPosition);

        mBottomMenuView.setMenu(R.menu.menu_image_scan);
        mBottomMenuView.setOnMenuItemClickListener(new BottomView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.camera_filter) {
                    // mPosition always matches the shown page, so this opens the image on screen.
                    ImageBeautifyActivity.launch(getContext(), imagePaths[mPosition]);
                } else if (menuItem.getItemId() == R.id.previous) {
                    privous();
                } else if (menuItem.getItemId() == R.id.next) {
                    next();
                }
                return true;
            }
        });
        // Sets the first title directly rather than waiting for the page listener.
        setImageTitle(mPosition);
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_image_scan_top, menu);
        return true;
    }
}

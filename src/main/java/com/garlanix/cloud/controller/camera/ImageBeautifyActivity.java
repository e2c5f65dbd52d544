/*
 * Shows one image, given by path, in a GPU-rendered view and lets the user try filters from a
 * horizontal list, then saves the filtered result as a new JPEG and hands it to upload. launch
 * puts the path in the intent, and initView reads it, loads the image and builds the list. Each
 * filter pick swaps the view's filter and refreshes the menu, so Cancel and Save show only while a
 * filter other than ORIGINAL is active. SaveTask captures the rendered bitmap off the main thread,
 * writes it into the photo folder, then dismisses the loading dialog and starts the upload on the
 * main thread.
 */
package com.garlanix.cloud.controller.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.camera.adapter.FilterAdapter;
import com.garlanix.cloud.controller.camera.filter.FilterType;
import com.garlanix.cloud.controller.camera.tools.GPUImageFilterTools;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageBeautifyActivity extends BaseActivity {

    private static final String IMAGE_PATH = "imagePath";
    private Toolbar toolbar;
    private RecyclerView filterRecyclerView;

    private FilterAdapter filterAdapter;
    private FilterType currentFilterType = FilterType.ORIGINAL;
    private GPUImageView gpuImageView;
    private String imagePath;
    /**
     * ORIGINAL sits first, so list position 0 is the unfiltered image that cancel scrolls back to.
     */
    private FilterType[] filterTypes = new FilterType[]{
            FilterType.ORIGINAL,
            FilterType.GRAYSCALE,
            FilterType.SEPIA,
            FilterType.HUE,
            FilterType.EMBOSS,
            FilterType.POSTERIZE,
            FilterType.INVERT,
            FilterType.VIGNETTE
    };

    /**
     * Asks the adapter to restore its state, then scrolls the list back to its first entry,
     * ORIGINAL.
     */
    private void cancel() {
        filterAdapter.restore();
        filterRecyclerView.scrollToPosition(0);
    }

    /**
     * 初始化列表
     */
    private void initFilterRecyclerView() {
        // Set filter RecyclerView
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecyclerView.setLayoutManager(layout);

        // Set filter RecyclerView adapter
        filterAdapter = new FilterAdapter(getContext(), filterTypes, imagePath);
        filterAdapter.setOnFilterChangeListener(new FilterAdapter.onFilterChangeListener() {
            @Override
            public void onFilterChanged(FilterType filterType) {
                // Builds a new filter for the chosen type and re-renders the same loaded image
                // with it.
                gpuImageView.setFilter(GPUImageFilterTools.createFilterForType(getContext(), filterType));
                gpuImageView.requestRender();
                currentFilterType = filterType;
                // Makes the framework call onPrepareOptionsMenu again, which shows or hides Cancel
                // and Save for the new currentFilterType.
                invalidateOptionsMenu();
            }
        });
        filterRecyclerView.setAdapter(filterAdapter);
    }

    public static void launch(Context context, String imagePath) {
        Intent launchIntent = new Intent(context, ImageBeautifyActivity.class);
        launchIntent.putExtra(IMAGE_PATH, imagePath);
        context.startActivity(launchIntent);
    }

    private void saveImage() {
        // Each tap starts a new task, and each task writes a new timestamped file.
        new SaveTask().execute();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_image_beautify;
    }

    @Override
    protected void initView() {
        super.initView();
        toolbar = (Toolbar) findViewById(R.id.toolbar_image_beauty);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ico_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.action_cancel:
                        cancel();
                        break;
                    case R.id.action_save:
                        saveImage();
                        break;
                }
                return false;
            }
        });

        filterRecyclerView = (RecyclerView) findViewById(R.id.filter_listView);
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimage);
        // Comes only from the extra set in launch; a missing extra gives null, and new File(null)
        // throws NullPointerException.
        imagePath = getIntent().getStringExtra(IMAGE_PATH);
        gpuImageView.setImage(new File(imagePath));
        // Called last, because the adapter needs imagePath and the listener needs gpuImageView.
        initFilterRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_image_beauty, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items stay hidden while ORIGINAL is active, since there is nothing to undo or save.
        menu.findItem(R.id.action_cancel).setVisible(!currentFilterType.equals(FilterType.ORIGINAL));
        menu.findItem(R.id.action_save).setVisible(!currentFilterType.equals(FilterType.ORIGINAL));
        return super.onPrepareOptionsMenu(menu);
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {

        String filePath;
        File file;

        @Override
        protected Void doInBackground(Void... voids) {
            // Yields a "Picture_<timestamp>.jpg" path in the photo folder, or an empty string when
            // storage is unavailable.
            filePath = CameraHelper.getOutPutMeidiaFile(CaptureType.CAMERA);
            file = new File(filePath);
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                Bitmap bitmap = null;
                try {
                    bitmap = gpuImageView.capture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // JPEG at quality 80 on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissDialog();
            // Runs on the main thread after the write. The size is read from the file as written,
            // so it reflects the compressed JPEG.
            FileInfo captureFileInfo = new FileInfo();
            captureFileInfo.setFileType(FileType.Photo);
            captureFileInfo.setPath(filePath);
            captureFileInfo.setParent(file.getParent());
            captureFileInfo.setSize(file.length());
            captureFileInfo.setName(file.getName());
            DeviceService.startUploadCaptureFile(context, captureFileInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading dialog that onPostExecute dismisses.
            showLoading(getString(R.string.filter_saving_image));
        }
    }
}

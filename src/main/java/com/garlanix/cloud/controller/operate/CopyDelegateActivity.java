/*
 * Hosts one folder-picking fragment, chosen from the launching intent, and ends with the chosen
 * folder packed into the result. The fragment calls back into clickForUploadResult or
 * clickForDownloadResult, and both go through finishWith.
 */
package com.garlanix.cloud.controller.operate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.operate.fragment.DiskFileListCopyFragment;
import com.garlanix.cloud.controller.operate.fragment.LocalDownloadFragment;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * 选择复制目标文件夹: a folder of the U-disk to upload to (isUpload), or of the phone to download
 * to (isDownload). The request's extras come back in "copyBundle" with the folder chosen: result
 * code 0 with "dirId" for an upload, 1 with "localDir" for a download.
 */
public class CopyDelegateActivity extends BaseActivity {

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, CopyDelegateActivity.class);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_sync;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.select_to_copy));
        setSupportActionBar(toolbar.getToolbar());
        // Only isUpload is read. Any launch without it shows the phone download picker.
        if (getIntent().getBooleanExtra("isUpload", false)) {
            DiskFileListCopyFragment fragment = DiskFileListCopyFragment.newInstance("upload");
            fragment.setUpload(true);
            addFragment(R.id.sync_content, fragment);
        } else {
            LocalDownloadFragment fragment = LocalDownloadFragment.newInstance("download");
            fragment.setDownload(true);
            addFragment(R.id.sync_content, fragment);
        }
    }

    private void finishWith(int resultCode, String key, String dir) {
        // Copies the launching intent's extras, so the caller gets its own keys back next to the
        // folder. With no extras, an empty bundle is used.
        Bundle bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        bundle.putString(key, dir);
        setResult(resultCode, new Intent().putExtra("copyBundle", bundle));
        finish();
    }

    public void clickForUploadResult(String dirId) {
        // RESULT_CANCELED is 0 and RESULT_FIRST_USER is 1. These two codes are what tell the
        // caller which kind of folder came back.
        finishWith(RESULT_CANCELED, "dirId", dirId);
    }

    public void clickForDownloadResult(String localDir) {
        finishWith(RESULT_FIRST_USER, "localDir", localDir);
    }
}

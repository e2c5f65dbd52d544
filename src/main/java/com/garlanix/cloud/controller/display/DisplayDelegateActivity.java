/*
 * Opens a folder picker as its only fragment and returns the chosen folder to the caller. initView
 * reads the intent's flags: "isDownload" picks a phone folder picker, and otherwise a U-disk
 * picker gets the move, copy and decrypt flags and the "from" source. The fragment then calls one
 * of the clickFor methods, and each ends in finishWith, which sets the result and closes the
 * screen.
 */
package com.garlanix.cloud.controller.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.display.fragment.PhoneDownloadFragment;
import com.garlanix.cloud.controller.operate.fragment.DiskFileListCopyFragment;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * 选择目标文件夹 of the file manager: a U-disk folder to move, copy or decrypt into, or a phone
 * folder to download into. The request's bundle comes back with the folder chosen: download 1
 * ("copyBundle", "localDir"), decrypt 16, copy 17, move 18 ("targetDirId").
 */
public class DisplayDelegateActivity extends BaseActivity {

    public static final int RESULT_DOWNLOAD = 1;
    public static final int RESULT_DECRYPT = 16;
    public static final int RESULT_COPY = 17;
    public static final int RESULT_MOVE = 18;

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, DisplayDelegateActivity.class);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_sync;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        Intent intent = getIntent();
        // Download wins over the other flags; the phone picker always starts from "from_local".
        if (intent.getBooleanExtra("isDownload", false)) {
            setToolbar(true, R.mipmap.ico_back, getString(R.string.select_to_copy));
            PhoneDownloadFragment fragment = PhoneDownloadFragment.newInstance("from_local");
            fragment.setDownload(true);
            addFragment(R.id.sync_content, fragment);
        } else {
            DiskFileListCopyFragment fragment = DiskFileListCopyFragment.newInstance(intent.getStringExtra("from"));
            fragment.setMove(intent.getBooleanExtra("isMove", false));
            fragment.setCopy(intent.getBooleanExtra("isCopy", false));
            fragment.setDecrypt(intent.getBooleanExtra("isDecrypt", false));
            // Move wins over decrypt, and any other request gets the copy title, e.g. isMove and
            // isDecrypt both true show the move title.
            setToolbar(true, R.mipmap.ico_back, getString(intent.getBooleanExtra("isMove", false)
                    ? R.string.move_to_copy : intent.getBooleanExtra("isDecrypt", false)
                    ? R.string.select_to_decrypt : R.string.select_to_copy));
            addFragment(R.id.sync_content, fragment);
        }
        // Runs after setToolbar, once the toolbar field has been filled from the layout.
        setSupportActionBar(toolbar.getToolbar());
    }

    /**
     * The caller's request bundle is copied and sent back with the folder added, so whatever it
     * carried returns along with the choice.
     */
    private void finishWith(int resultCode, String bundleName, String key, String dir) {
        Bundle request = getIntent().getBundleExtra(bundleName);
        // A missing request bundle gives a result bundle that holds only the chosen folder.
        Bundle bundle = request != null ? new Bundle(request) : new Bundle();
        bundle.putString(key, dir);
        // A download result comes back under "copyBundle", not the name it was sent under. For
        // example, clickForUdiskCopyResult("42") returns code 17 with "copyUdiskBundle", which
        // holds the request's entries plus targetDirId "42".
        setResult(resultCode, new Intent().putExtra(bundleName.equals("downloadBundle") ? "copyBundle" : bundleName, bundle));
        finish();
    }

    public void clickForDownloadResult(String localDir) {
        finishWith(RESULT_DOWNLOAD, "downloadBundle", "localDir", localDir);
    }

    public void clickForDecryptResult(String dirId) {
        finishWith(RESULT_DECRYPT, "decryptBundle", "targetDirId", dirId);
    }

    public void clickForUdiskCopyResult(String dirId) {
        finishWith(RESULT_COPY, "copyUdiskBundle", "targetDirId", dirId);
    }

    public void clickForUdiskMoveResult(String dirId) {
        finishWith(RESULT_MOVE, "moveUdiskBundle", "targetDirId", dirId);
    }
}

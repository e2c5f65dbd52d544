/*
 * Shows the backup-and-restore choice screen in a fragment and lets deeper fragments on the back
 * stack be left one at a time. The system back key and the toolbar's back icon both go through
 * onBackPressed. It pops one fragment and finishes the activity only when there is nothing left to
 * pop.
 */
package com.garlanix.cloud.controller.sync;

import android.content.Context;
import android.content.Intent;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.sync.fragment.SyncMainFragment;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * 备份与恢复: photos and videos, contacts and SMS, chosen on SyncMainFragment; back returns to
 * the choice.
 */
public class SyncActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SyncActivity.class));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_sync;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.backup_restore));
        setSupportActionBar(toolbar.getToolbar());
        addFragment(R.id.sync_content, SyncMainFragment.newInstance());
    }

    public void setToolbarTitle(String title) {
        changeTitle(title);
    }

    @Override
    protected void onBackClick() {
        // Makes the toolbar icon behave the same as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when the stack is empty, which is the case on the
        // choice screen itself.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
    }
}

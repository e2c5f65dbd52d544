/*
 * Hosts a single contacts fragment, either backup or restore, chosen by the launch flag, in the
 * sync container without a pager. Select-all goes to that fragment.
 */
package com.garlanix.cloud.controller.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseDataFragment;
import com.garlanix.cloud.controller.common.BaseTabActivity;
import com.garlanix.cloud.controller.sync.fragment.ContactsBackupFragment;
import com.garlanix.cloud.controller.sync.fragment.ContactsRestoreFragment;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * 通讯录备份或恢复: the phone's contacts to back up, or the backups on the disk to restore.
 */
public class ContactsActivity extends BaseTabActivity {

    public static void launch(Context context, boolean isBackup) {
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("isBackup", isBackup);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_sync;
    }

    @Override
    protected FragmentPagerAdapter getFragmentPagerAdapter() {
        // There are no pager pages; the one fragment is added to sync_content in initView.
        return null;
    }

    @Override
    protected void initView() {
        // With the extra missing, the screen opens in backup mode.
        boolean isBackup = getIntent().getBooleanExtra("isBackup", true);
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(isBackup ? R.string.backup_contacts : R.string.restore_contacts));
        setSupportActionBar(toolbar.getToolbar());
        hideMenuItemPick(true);
        addFragment(R.id.sync_content, isBackup ? ContactsBackupFragment.newInstance("contacts")
                : ContactsRestoreFragment.newInstance("contacts"));
    }

    public void setToolbarTitle(String title) {
        changeTitle(title);
    }

    @Override
    public void setAllSelect(boolean isAll) {
        // Finds the fragment currently in the container. If it is not a BaseDataFragment,
        // select-all is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sync_content);
        if (fragment instanceof BaseDataFragment) {
            ((BaseDataFragment) fragment).setAllSelect(isAll);
        }
    }
}

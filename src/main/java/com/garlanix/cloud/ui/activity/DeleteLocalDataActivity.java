/*
 * Lists four kinds of local phone data (contacts, SMS, photos, videos) under a header row, each
 * with its current count, and deletes every ticked kind after the user confirms. The adapter
 * reports how many rows are ticked through onSelectedChanged, which stores the count in
 * mCheckNumber and restyles the delete button. Back and home clear the ticks before they leave the
 * screen. DeleteTask runs deleteDataInfo over the shared mList on a worker thread, then on the
 * main thread shows a result toast, clears the selection, refreshes the list and calls
 * restoreSmsPermission.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.garlanix.cloud.R;
import com.garlanix.cloud.dao.LocalContactsDao;
import com.garlanix.cloud.dao.LocalDataInfoDao;
import com.garlanix.cloud.dao.LocalPhotoDao;
import com.garlanix.cloud.dao.LocalSmsDao;
import com.garlanix.cloud.dao.LocalVideoDao;
import com.garlanix.cloud.model.CommomInfo;
import com.garlanix.cloud.ui.adapter.CommomTextAdapter;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.utils.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeleteLocalDataActivity extends BaseActivity implements CommomTextAdapter.CommomTextAdapterListener {
    private List<CommomInfo> mList = new ArrayList<>();
    private Handler handler;
    private RecyclerView mRecyclerView;
    private Button deleteButton;
    private LinearLayoutManager mLinearLayoutManager;
    private CommomTextAdapter mCommomTextAdapter;
    private Activity mContext;
    private LocalDataInfoDao<CommomInfo> mLocalDataInfoDao;
    private LocalContactsDao mLocalContactsProvider;
    private LocalSmsDao mLocalSmsProvider;
    private LocalPhotoDao mLocalPhotoProvider;
    private LocalVideoDao mLocalVideoProvider;
    /**
     * Number of ticked rows as last reported to onSelectedChanged; zero makes the delete button
     * only show a hint, and makes back and home leave the screen.
     */
    private int mCheckNumber = 0;
    /**
     * Parallel to mMenuTitles and to mMenuNumbers in initData: index 0 is the header row with no
     * icon, and indexes 1 to 4 are contacts, SMS, photos and videos, so all three arrays must keep
     * the same order and length.
     */
    private int[] mMenuIcons = new int[]{0, R.drawable.contact_default_icon, R.drawable.contact_default_icon, R.drawable.contact_default_icon, R.drawable.contact_default_icon};
    private int[] mMenuTitles = new int[]{R.string.delete_local_data, R.string.contacts, R.string.sms, R.string.photo, R.string.video};
    private DeleteTask mDeleteTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_local_data);

        mContext = this;

        handler = new Handler(Looper.getMainLooper());
        initToolBar();
        initView();
        // initView must run first because initData fills the adapter that initView creates.
        initData();
    }

    private void initToolBar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.delete_local_data);
        setSupportActionBar(mToolbar);
    }

    private void initData() {
        mLocalContactsProvider = new LocalContactsDao(mContext);
        mLocalSmsProvider = new LocalSmsDao(mContext);
        mLocalPhotoProvider = new LocalPhotoDao(mContext);
        mLocalVideoProvider = new LocalVideoDao(mContext);

        // Each count is read synchronously on the main thread; for example, 12 local contacts puts
        // 12 at index 1, which the row then shows as "12".
        int[] mMenuNumbers = new int[]{0, mLocalContactsProvider.getTotalNum(), mLocalSmsProvider.getTotalNum(), mLocalPhotoProvider.getTotalNum(), mLocalVideoProvider.getTotalNum()};

        mCommomTextAdapter.setMenuIcons(mMenuIcons);
        mCommomTextAdapter.setMenuTiles(mMenuTitles);
        mCommomTextAdapter.setMenuNumbers(mMenuNumbers);

        // One CommomInfo per title, so mList always holds five rows, including the header row.
        for (int i = 0; i < mMenuTitles.length; i++) {
            CommomInfo info = new CommomInfo();
            info.setImgId(mMenuIcons[i]);
            info.setTitle(getString(mMenuTitles[i]));
            info.setNumber(String.valueOf(mMenuNumbers[i]));
            mList.add(info);
        }
        mCommomTextAdapter.setData(mList);
    }

    private void initView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = findViewById(R.id.delete_menu_list);
        deleteButton = findViewById(R.id.delete_menu_bt);
        mCommomTextAdapter = new CommomTextAdapter(mContext);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mCommomTextAdapter);
        mCommomTextAdapter.setCommomTextAdapterListener(this);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCheckNumber != 0) {
                    // The SMS row is always in mList, so this loop asks for the permission on
                    // every confirmed delete, whichever rows are ticked.
                    for (CommomInfo info : mList) {
                        if (info.getTitle().equals(getResources().getString(R.string.sms)) && mContext != null && mContext instanceof BaseActivity) {
                            ((BaseActivity) mContext).requestPermission();
                            break;
                        }
                    }

                    new AlertDialog.Builder(mContext).setMessage(R.string.dialog_delete).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startDelete();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
                } else {
                    ToastUtils.show(mContext, R.string.please_select_file);
                }
            }
        });
    }

    /**
     * A new task is created only when none exists or the last one has FINISHED, so confirming
     * again while a delete is pending or running does nothing.
     */
    private synchronized void startDelete() {
        if (mDeleteTask == null || mDeleteTask.getStatus() == AsyncTask.Status.FINISHED) {
            mDeleteTask = new DeleteTask();
            mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Matches rows by their displayed title against the string resources. Each flag starts true,
     * so kinds that are not ticked count as success. For example, with contacts and photos ticked
     * and the photo deleteAll returning false, the result is true && true && false && true, which
     * is false.
     */
    private boolean deleteDataInfo(Collection<CommomInfo> dataInfoList) {
        boolean isContactsDeleted = true;
        boolean isSmsDeleted = true;
        boolean isPhotosDeleted = true;
        boolean isVideosDeleted = true;

        for (CommomInfo info : dataInfoList) {
            if (info.getCheck()) {
                if (info.getTitle().equals(getResources().getString(R.string.contacts))) {
                    isContactsDeleted = mLocalContactsProvider.deleteAll();
                } else if (info.getTitle().equals(getResources().getString(R.string.sms))) {
                    isSmsDeleted = mLocalSmsProvider.deleteAll();
                } else if (info.getTitle().equals(getResources().getString(R.string.photo))) {
                    isPhotosDeleted = mLocalPhotoProvider.deleteAll();
                } else if (info.getTitle().equals(getResources().getString(R.string.video))) {
                    isVideosDeleted = mLocalVideoProvider.deleteAll();
                }
                // The count is reset to "0" for every ticked row, even when that kind's deleteAll
                // failed or the row is the header.
                info.setNumber(String.valueOf(0));
            }
        }

        return isContactsDeleted && isSmsDeleted && isPhotosDeleted && isVideosDeleted;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.local_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = true;
        int id = item.getItemId();
        if (id == R.id.done) {
            if (!isFinishing()) finish();
        } else if (id == android.R.id.home) {
            // With rows ticked, home only clears the selection; a second press with nothing ticked
            // finishes the activity.
            if (mCheckNumber > 0) {
                onSelectedChanged(0);
                if (mCommomTextAdapter != null) {
                    mCommomTextAdapter.setCancleCheck(true);
                }
            } else {
                finish();
            }
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DeleteLocalDataActivity.class);
        context.startActivity(intent);
    }

    /**
     * Called by the adapter whenever the tick count changes, and with 0 from this class whenever
     * the selection is reset.
     */
    @Override
    public void onSelectedChanged(int number) {
        mCheckNumber = number;
        if (number > 0) {
            deleteButton.setTextColor(getResources().getColor(R.color.white));
            deleteButton.setBackgroundResource(R.drawable.delete_done_button);
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.primary));
            deleteButton.setBackgroundResource(R.drawable.delete_button_normal);
        }
    }

    @Override
    public void onBackPressed() {
        if (mCheckNumber > 0) {
            onSelectedChanged(0);
            if (mCommomTextAdapter != null) {
                mCommomTextAdapter.setCancleCheck(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a loading dialog, deletes off the main thread, then reports the result and resets the
     * screen.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(R.string.dialog_delete_loading, true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            mList.toArray();
            // Changes the counts in the shared CommomInfo rows from the worker thread; the list is
            // redrawn only later, through notifyDataSetChanged in onPostExecute.
            return deleteDataInfo(mList);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // A null result is reported as a failure.
            if (result != null && result) {
                ToastUtils.show(mContext, R.string.delete_success);
            } else {
                ToastUtils.show(mContext, R.string.delete_failed);
            }
            // The selection is cleared whether or not the delete succeeded.
            onSelectedChanged(0);
            if (mCommomTextAdapter != null) {
                mCommomTextAdapter.setCancleCheck(true);
                mCommomTextAdapter.notifyDataSetChanged();
            }
            // As with the request before the delete, the SMS row is always present, so
            // restoreSmsPermission runs after every delete.
            for (CommomInfo info : mList) {
                if (info.getTitle().equals(getResources().getString(R.string.sms)) && mContext != null && mContext instanceof BaseActivity) {
                    ((BaseActivity) mContext).restoreSmsPermission();
                    break;
                }
            }
        }
    }
}

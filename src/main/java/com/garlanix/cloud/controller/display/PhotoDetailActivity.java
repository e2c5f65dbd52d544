/*
 * Pages through photos one by one and lets the user share or delete the one shown. initView copies
 * the list from DataTempStore, sets up a pager whose pages are made on demand, keeps the "n/total"
 * title in step with the page, and wires the bottom menu. Share and delete both act on current(),
 * which reads the pager's current item. A local photo is deleted at once, and a U-disk photo
 * through a command run by the DeviceManger. Both ways end in finishWith, which returns the photo
 * to the caller.
 */
package com.garlanix.cloud.controller.display;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.display.fragment.PhotoDetailFragment;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.DeleteUdiskFileCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.provider.LocalPhotoDao;
import com.garlanix.cloud.utils.DataTempStore;
import com.garlanix.cloud.utils.FileUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.toolbar.DToolbar;
import com.garlanix.cloud.widget.ui.BottomView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片详情: the photos handed over in DataTempStore, one a page from "position"; a tap shows or
 * hides the bars. Deleting the photo shown closes the screen with result 3 (phone), 8 (U-disk) or
 * 10 (encrypted folder) and the file in "fileInfo".
 */
public class PhotoDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    private BottomView bottom;
    private List<FileInfo> photos;
    /**
     * The source tag: "from_local" means phone storage and "from_security" the encrypted folder;
     * any other value is treated as a U-disk source.
     */
    private String from;
    /**
     * The total the caller reports, which can exceed the photos handed over, so the title shows
     * the larger of the two.
     */
    private int totalCount;

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, PhotoDetailActivity.class);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_photo_detail;
    }

    @Override
    protected void initView() {
        from = getIntent().getStringExtra("from");
        // Copied so that later changes to the shared store do not change the pages under the
        // pager.
        photos = new ArrayList<>(DataTempStore.getInstance().getData());
        // Falls back to the number of photos handed over.
        totalCount = getIntent().getIntExtra("totalCount", photos.size());
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, "");
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The state adapter drops fragments that leave the screen and keeps only their saved
        // state, so memory stays bounded with many photos.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets the whole list as well as its own photo, plus the source tag.
                return PhotoDetailFragment.newInstance(photos, photos.get(position), from);
            }

            @Override
            public int getCount() {
                return photos.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        // A negative position is clamped to the first page.
        int position = Math.max(0, getIntent().getIntExtra("position", 0));
        viewPager.setCurrentItem(position);
        // The page listener does not fire when the requested item is already current, e.g. 0, so
        // the title is set directly here.
        showPosition(position);
        bottom = (BottomView) findViewById(R.id.bottomLayout);
        bottom.setMenu(R.menu.menu_photo_detail);
        bottom.setOnMenuItemClickListener(new BottomView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.share) {
                    share();
                } else if (menuItem.getItemId() == R.id.delete) {
                    delete();
                }
                return true;
            }
        });
    }

    private void showPosition(int position) {
        // Position 2 with totalCount 50 and 10 photos gives "3/50".
        changeTitle((position + 1) + "/" + Math.max(totalCount, photos.size()));
    }

    private FileInfo current() {
        // Returns null on an empty list, and share and delete then do nothing.
        return photos.isEmpty() ? null : photos.get(viewPager.getCurrentItem());
    }

    public void hideAction(boolean hide) {
        // Inverts its argument: hideAction(true) hides both bars.
        showControlView(!hide);
    }

    public void showControlView(boolean show) {
        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
        bottom.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean isLocal() {
        return "from_local".equals(from);
    }

    private void share() {
        FileInfo fileInfo = current();
        if (fileInfo == null) {
            return;
        }
        // Local photos are shared by file URI; other sources go through FileUtils.openCloudFile
        // with the device manager.
        if (isLocal()) {
            FileUtils.shareLocalFiles(this, FileType.Photo,
                    new ArrayList<>(Collections.singletonList(Uri.fromFile(new File(fileInfo.getPath())))));
        } else {
            FileUtils.openCloudFile(this, fileInfo, getDeviceManger());
        }
    }

    private void delete() {
        final FileInfo fileInfo = current();
        if (fileInfo == null) {
            return;
        }
        showDeleteDialog(getString(R.string.delete), getString(R.string.dialog_delete_content, "1"),
                new LoadingDialog.HameDialogClick() {
                    @Override
                    public void onPositive(LoadingDialog dialog) {
                        if (isLocal()) {
                            new LocalPhotoDao(context).deleteDataInfo(fileInfo);
                            // A local deletion goes through LocalPhotoDao and closes the screen
                            // with result 3 without waiting on the device.
                            finishWith(3, fileInfo);
                        } else {
                            deleteFromDisk(fileInfo);
                        }
                    }
                });
    }

    private void deleteFromDisk(final FileInfo fileInfo) {
        DeviceManger deviceManger = getDeviceManger();
        // With no device, or one that is not connected, only the Wi-Fi settings dialog is shown
        // and nothing is deleted.
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        DeleteUdiskFileCommand command = new DeleteUdiskFileCommand(context);
        // Only this photo is selected and the cancel list is empty; setAll(false) below keeps the
        // command to the selected list.
        command.setSelectList(Collections.singletonList(fileInfo));
        command.setCancelList(new ArrayList<FileInfo>());
        // The photo's parent is passed as the folder to delete from.
        command.setDirId(fileInfo.getParent());
        command.setAll(false);
        command.setFileType(FileType.Photo);
        command.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {
                showLoading(getString(R.string.delete_file_loading));
            }

            @Override
            public void onResult(Void aVoid) {
                dismissDialog();
                // The encrypted folder returns result 10 and every other source 8.
                finishWith("from_security".equals(from) ? 10 : 8, fileInfo);
            }

            @Override
            public void onError(Exception e) {
                // On failure the screen stays open on the same photo.
                showErrorDialog(getString(R.string.delete_failed), 0);
            }

            @Override
            public void onProgress(CommandProgress progress) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
            }
        });
        deviceManger.executeCommand(command);
    }

    private void finishWith(int resultCode, FileInfo fileInfo) {
        // FileInfo can go into an Intent extra only as a Parcelable or Serializable, which
        // putExtra's overloads require.
        setResult(resultCode, new Intent().putExtra("fileInfo", fileInfo));
        finish();
    }
}

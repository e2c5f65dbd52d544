/*
 * Builds a screen of entry rows from the udisk_menu menu resource instead of a list adapter.
 * setMenu inflates the menu into a standalone MenuBuilder, and invalidateMenu turns each item into
 * an inflated row view that carries its MenuItem as its tag. A tap reaches onClick, which passes
 * the item to mOnMenuItemClickListener, and that opens the matching screen or shows a
 * not-connected toast. The encrypted-files row first verifies a control password with the device
 * through EncryptpassConfirmCommand, using the password cached in DeviceManger or one the user
 * types, and the same dialog can send a password change. The static deviceName is set by launch
 * and read in initView.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.device.command.ModifyEncryptControlPassCommand;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;

public class DiskInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DiskInfoActivity.class.getSimpleName();
    /**
     * Static, so it keeps its value across launches; launch overwrites it only with a non-empty
     * name.
     */
    private static String deviceName = "";
    private MaterialDialog materialDialog;
    private Menu mMenu;
    private LinearLayout container;
    private LayoutInflater layoutInflater;
    private Activity activity;
    public RelativeLayout mReturnBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udisk_container);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (toolbar.getNavigationIcon() != null)
            toolbar.setNavigationIcon(null);
        // Kept as the context for toasts and screen launches made from the anonymous callbacks
        // below.
        activity = this;
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        layoutInflater = LayoutInflater.from(this);
        TextView subTitle = findViewById(R.id.toolbar_title_sub);
        container = findViewById(R.id.udisk_item_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (deviceName != null && !deviceName.equals("")) {
            subTitle.setText("");
        }
        // Must come after container and layoutInflater are assigned, because invalidateMenu uses
        // both and skips every item while container is null.
        setMenu(R.menu.udisk_menu);
        mReturnBackLayout = findViewById(R.id.base_activity_back);
        mReturnBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    public void onBackClick(View view){
        if (view != null){
            finish();
        }
    }
    /**
     * The MenuBuilder is never attached to the toolbar; it only supplies items and their ids. Each
     * item at index i becomes the i-th child of container, so four menu items give rows 0 to 3 in
     * menu order.
     */
    public void setMenu(@MenuRes int menuId) {

        if (mMenu == null) {
            mMenu = new MenuBuilder(this);
        } else {
            mMenu.clear();
        }

        SupportMenuInflater inflater = new SupportMenuInflater(this);
        inflater.inflate(menuId, mMenu);

        int menuSize = mMenu.size();
        MenuItem item;
        for (int i = 0; i < menuSize; i++) {
            item = mMenu.getItem(i);
            invalidateMenu(item, i);
        }
    }

    /**
     * The first three known ids get a bottom divider as tall as global_padding, while backup
     * history keeps the layout's own divider height. An item with any other id still gets a row,
     * with the layout's default image and texts.
     */
    private void invalidateMenu(MenuItem item, int i) {
        if (item != null && container != null) {
            View contentView = layoutInflater.inflate(R.layout.activity_udisk_item, container, false);

            RelativeLayout layout = contentView.findViewById(R.id.fragment_udisk_item_layout);
            ImageView contentImg = contentView.findViewById(R.id.udisk_item_content_img);
            TextView content = contentView.findViewById(R.id.udisk_item_content_text);
            TextView contentSub = contentView.findViewById(R.id.udisk_item_content_text_sub);
            RelativeLayout div = contentView.findViewById(R.id.fragment_udisk_item_bottom_div);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) div.getLayoutParams();

            if (item.getItemId() == R.id.my_photo_videos) {
                lp.height = (int) getResources().getDimension(R.dimen.global_padding);
                contentImg.setBackgroundResource(R.drawable.my_photo_videos);
                content.setText(R.string.my_medias);
                contentSub.setText(R.string.my_medias_desp);
            } else if (item.getItemId() == R.id.my_disk_files) {
                lp.height = (int) getResources().getDimension(R.dimen.global_padding);
                contentImg.setBackgroundResource(R.drawable.my_disk_files);
                content.setText(R.string.my_udisk_files);
                contentSub.setText(R.string.my_udisk_files_desp);
            } else if (item.getItemId() == R.id.my_encrypt_files) {
                lp.height = (int) getResources().getDimension(R.dimen.global_padding);
                contentImg.setBackgroundResource(R.drawable.my_encrypt_files);
                content.setText(R.string.my_encrypt_files);
                contentSub.setText(R.string.my_encrypt_files_desp);
            }
            else if (item.getItemId() == R.id.my_backup_history) {
                contentImg.setBackgroundResource(R.drawable.my_backup_history);
                content.setText(R.string.my_backup_history);
                contentSub.setText(R.string.my_backup_history_desp);
            }
            // The MenuItem is stored as the row's tag so onClick can recover the item from the
            // tapped view.
            item.setActionView(contentView);
            contentView.setTag(item);
            contentView.setOnClickListener(this);
            // Rows are added in increasing i, so each index equals the container's current child
            // count and the rows keep menu order.
            container.addView(contentView, i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean isSuccess = true;
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            default:
                isSuccess = super.onOptionsItemSelected(item);
                break;
        }
        return isSuccess;
    }

    @Override
    public void onDeviceStateChanged(DeviceState deviceState, String udiskType) {
        switch (deviceState){
            default:

                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Requires a non-null name because equals is called on it; an empty name leaves the previous
     * deviceName in place.
     */
    public static void launch(final Context context, String name) {
        if (!name.equals("")) {
            deviceName = name;
        }
        Intent intent = new Intent(context, DiskInfoActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Reads back the MenuItem stored on the row in invalidateMenu; every row this class
        // creates carries one.
        MenuItem item = (MenuItem) v.getTag();
        mOnMenuItemClickListener.onMenuItemClick(item);
    }

    public OnMenuItemClickListener mOnMenuItemClickListener = new OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(MenuItem item) {
            // A null manager skips the not-connected check, so the target screen still opens.
            DeviceManger deviceManger = getDeviceManger();
            switch (item.getItemId()) {
                case R.id.my_photo_videos:
                    if (deviceManger != null && !deviceManger.isConnected()) {
                        ToastUtils.show(activity, R.string.not_cloud_disk);
                    } else {
                        CloudDiskActivity.launch(activity, null, "from_media");
                    }
                    break;
                case R.id.my_disk_files:
                    if (deviceManger != null && !deviceManger.isConnected()) {
                        ToastUtils.show(activity, R.string.not_cloud_disk);
                    } else {
                        MyUdiskListActivity.launch(activity, "from_udisk");
                    }
                    break;
                case R.id.my_encrypt_files:
                    // A cached control password is verified straight away with isFirst false, so
                    // no match toast is shown. startConfirmPass does its own connection check and
                    // sends nothing when the device is disconnected.
                    if(deviceManger != null && !deviceManger.getControlPass().isEmpty()){
                        startConfirmPass(deviceManger.getControlPass(),false);
                    }else if (deviceManger != null && !deviceManger.isConnected()) {
                        ToastUtils.show(activity, R.string.not_cloud_disk);
                    }else {
                        // Only onConfirm and onModifyPass act: onConfirm verifies the typed
                        // password with isFirst true, so a match is toasted, and onModifyPass
                        // sends a password change. onEncrypt and onCancel do nothing.
                        showInputPassDialog(getString(R.string.encrypt_input_control_pass),getString(R.string.encrypt_get_files_content), new InuputCallBack() {
                            @Override
                            public void onConfirm(String pass) {
                                startConfirmPass(pass,true);
                            }

                            @Override
                            public void onEncrypt(String pass) {

                            }

                            @Override
                            public void onModifyPass(String oldPass, String newPass) {
                                modifyControlPass(oldPass,newPass);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                    break;
                case R.id.my_backup_history:
                    if (deviceManger != null && !deviceManger.isConnected()) {
                        ToastUtils.show(activity, R.string.not_cloud_disk);
                    } else {
                        HistoryActivity.launch(activity);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem item);
    }

    /**
     * Sends the check only while connected. On success it caches pass in DeviceManger, so the next
     * tap on the encrypted-files row takes the cached-password branch, and then it opens
     * EncryptFileActivity with the password. isFirst only decides whether the match toast is
     * shown.
     */
    private void startConfirmPass(final String pass,final boolean isFirst) {
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null && deviceManger.isConnected()) {
            EncryptpassConfirmCommand command = new EncryptpassConfirmCommand(DiskInfoActivity.this,pass);
            command.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Void aVoid) {
                    if(isFirst){
                        ToastUtils.show(activity,R.string.encrypt_compare_succeed);
                    }
                    dismissLoadingDialog();
                    deviceManger.setControlPass(pass);
                    EncryptFileActivity.launch(activity,pass);
                }

                @Override
                public void onError(Exception e) {
                    // Builds the message from the failure prefix plus the text ExceptionString
                    // derives from the cause's localized message, so the exception must carry a
                    // cause.
                    ToastUtils.show(activity,getString(R.string.encrypt_compare_failed)+ExceptionString.getErrorMessage(activity,e.getCause().getLocalizedMessage()));
                }

                @Override
                public void onProgress(CommandProgress commandProgress) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onCancel() {

                }
            });
            deviceManger.executeCommand(command);
        }
    }
    /**
     * Sends nothing unless the device is connected; the outcome is reported only as a success or
     * failure toast.
     */
    private void modifyControlPass(String oldPass,String newPass){
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null && deviceManger.isConnected()) {
            ModifyEncryptControlPassCommand command = new ModifyEncryptControlPassCommand(DiskInfoActivity.this,oldPass,newPass);
            command.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Void aVoid) {
                    dismissLoadingDialog();
                    ToastUtils.show(activity,R.string.encrypt_modify_success);
                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.show(activity,R.string.encrypt_modify_failed);
                }

                @Override
                public void onProgress(CommandProgress commandProgress) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onCancel() {

                }
            });
            deviceManger.executeCommand(command);
        }
    }
}

/*
 * Collects the password for a Wi-Fi network chosen on the previous screen, which arrives as the
 * "wlanInfo" extra, validates it, and sends a bridge command to the connected device. Once the
 * device answers that command, it polls the device's bridge status through getBridgeInfo. A report
 * with a non-empty SSID and status 1 counts as success. Poll callbacks report WIFIBridged or
 * DisWIFIBridged to the device manager's delegate, and this activity's onDeviceStateChanged turns
 * those states into the success or failure dialog. The polling runnable and the command callbacks
 * share the isBridged and bridgeCount fields, which are reset each time a bridge command returns.
 */
package com.garlanix.cloud.controller.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.setting.adapter.BridgedWifiInfo;
import com.garlanix.cloud.controller.setting.adapter.WifiApi;
import com.garlanix.cloud.controller.setting.adapter.WlanInfo;
import com.garlanix.cloud.controller.setting.command.GetBridgeInfoCommand;
import com.garlanix.cloud.controller.setting.command.WifiBridgeCommand;
import com.garlanix.cloud.disk.DeviceDelegate;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.custom.WifiLoadingView;
import com.garlanix.cloud.widget.toolbar.DToolbar;

public class SettingBridgePasswordActivity extends BaseActivity {
	private WlanInfo wlanInfo;

	private TextView title;
	private EditText wifiPassTv;
	private Button connectBt;
	private WifiApi wifiApi;
	private CommandTask<BridgedWifiInfo> bridgedWifiInfoCommandTask;
	private CommandTask<String> bridgeTask;
	private CommandTask<Void> getBridgeInfoTask;
	/**
	 * Becomes true once a poll sees a confirmed bridge or the device connection is gone; while
	 * true, the polling runnable stops re-posting itself and getBridgeInfo returns at once.
	 */
	private boolean isBridged = false;
	private Handler handler;
	/**
	 * Number of status polls started since the last bridge command result; polling stops at 10,
	 * and only the tenth poll's result can report DisWIFIBridged.
	 */
	private int bridgeCount = 0;

	@Override
	protected int getContentLayout() {
		return R.layout.activity_setting_bridge_pass;
	}

	@Override
	protected void initView() {
		toolbar = (DToolbar) findViewById(R.id.toolbar);
		title = (TextView) findViewById(R.id.wifi_bridge_title);
		wifiPassTv = (EditText) findViewById(R.id.wifi_bridge_pass_edit);
		connectBt = (Button) findViewById(R.id.wifi_bridge_connect);
		setToolbar(true, R.mipmap.ico_back,
				getString(R.string.wifi_bridge));
		setSupportActionBar(toolbar.getToolbar());
		connectBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bridge();
			}
		});
	}

	/**
	 * Runs its checks in order and stops at the first failure with a toast or dialog: connection,
	 * an upload in progress, empty text, format, then length. The emptiness and format checks use
	 * the trimmed text, but the 8 to 63 character length check counts the untrimmed text; the
	 * trimmed text is what gets sent.
	 */
	private void bridge() {
		DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
			return;
		}
		if (deviceManger.isUploading()) {
			ToastUtils.showToast(R.string.device_is_uploading);
			return;
		}
		if (TextUtils.isEmpty(wifiPassTv.getText().toString().trim())) {
			ToastUtils.showToast(R.string.setting_hint_set_wifi_pwd_not_empty);
			return;
		}

		if (!StringUtils.inputIsWifiPass(wifiPassTv.getText().toString().trim())) {
			ToastUtils.showToast(R.string.setting_hint_set_wifi_pwd_format_not_currect);
			return;
		}
		if (wifiPassTv.getText().toString().length() < 8
				|| wifiPassTv.getText().toString().length() > 63) {
			ToastUtils.showToast(R.string.wifi_bridge_input_pass_length_invalid);
			return;
		}
		startBridge(deviceManger, wifiPassTv.getText().toString().trim());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiApi = new WifiApi(context);
		handler = new Handler(Looper.getMainLooper());
		Intent intent = getIntent();
		if (intent != null) {
			wlanInfo = intent.getParcelableExtra("wlanInfo");
		}
		// Shows the chosen network's SSID in the prompt, or the literal "WIFI" when no extra was
		// passed.
		title.setText(getString(
				R.string.wifi_bridge_input_pass,
				wlanInfo != null ? wlanInfo
						.getSsid() : "WIFI"));
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	/**
	 * Callers must add the "wlanInfo" parcelable extra themselves; without it, startBridge returns
	 * without doing anything.
	 */
	public static Intent getCallingIntent(Context context) {
		return new Intent(context.getApplicationContext(),
				SettingBridgePasswordActivity.class);
	}

	private void startBridge(DeviceManger deviceManger, String pass) {
		if (wlanInfo == null) {
			return;
		}
		wifiApi.setErrorCallBack(new WifiApi.ErrorCallBack() {
			@Override
			public void onError(int code) {

			}

			@Override
			public void onSuccess() {

			}


		});
		// Allows only one bridge command in flight; taps while one is running are ignored.
		if (bridgeTask == null || bridgeTask.isDone()) {
			WifiBridgeCommand command = new WifiBridgeCommand(context);
			command.setPass(pass);
			command.setWlanInfo(wlanInfo);
			command.setCommandListener(
					new CommandListener<String>() {
						@Override
						public void onResult(String result) {
							// Reset on each command result, so a retry gets a fresh set of 10
							// polls.
							bridgeCount = 0;
							isBridged = false;
							// Poll the bridge status every 3 seconds until bridged or 10 attempts
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.obtainMessage();
									// The runnable re-posts itself only while fewer than 10 polls
									// have run and no bridge is confirmed. The first poll runs 3 s
									// after the result, so polls fall at about 3, 6, … 30 s; the
									// run at about 33 s sees a count of 10 and stops.
									if (bridgeCount < 10) {
										if (!isBridged) {
											getBridgeInfo();
											handler.postDelayed(this, 3 * 1000);
										}
									}
								}
							}, 3 * 1000);
						}

						@Override
						public void onError(Exception e) {
							Log.i("denglin",
									"WifiBridgeCommand onError e = " + e.getMessage());
							// A failed bridge command skips polling entirely and shows the failure
							// dialog directly.
							dismissDialog();
							showContentDialog(getString(R.string.wifi_bridged_fail),
									R.drawable.ico_route_faild, R.color.grey_800);
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onStart() {
							// The loading dialog stays up until one of the result dialogs calls
							// dismissDialog.
							showWifiBridgeLoading();
						}

						@Override
						public void onProgress(CommandProgress progress) {

						}

						@Override
						public void onComplete() {

						}
					});
			bridgeTask = deviceManger.executeCommand(command);
		}
	}

	private void getBridgeInfo() {
		if (isBridged) {
			return;
		}
		final DeviceManger deviceManger = getDeviceManger();
		// A lost device connection during polling is treated as success: it shows the done dialog
		// and sets isBridged so that polling stops.
		if (deviceManger == null || !deviceManger.isConnected()) {
			dismissDialog();
			showContentDialog(getString(R.string.wifi_bridged_done),
					R.drawable.ico_route_success, R.color.grey_800);
			isBridged = true;
			return;
		}
		// The count rises before the in-flight check, so a poll skipped because the previous query
		// is still running still uses up one of the 10 attempts.
		bridgeCount++;
		if (bridgedWifiInfoCommandTask == null
				|| bridgedWifiInfoCommandTask.isDone()) {
			GetBridgeInfoCommand command = new GetBridgeInfoCommand(context);
			command.setCommandListener(
					new CommandListener<BridgedWifiInfo>() {
						@Override
						public void onResult(BridgedWifiInfo result) {
							DeviceInfo deviceInfo = deviceManger.getDeviceInfo();
							DeviceDelegate deviceDelegate = deviceManger.getDeviceDelegate();
							// Success needs all three: a non-null result, a non-empty SSID and
							// status 1.
							if (result != null
									&& !TextUtils.isEmpty(result.getSsid())
									&& result.getStatus() == 1) {
								isBridged = true;
								// isBridged is already set, so polling stops even when there is no
								// device info. The state is stored and reported only when device
								// info exists.
								if (deviceInfo != null) {
									deviceManger.setBridgedWifiInfo(result);
									Log.i("denglin", "getBridgeInfo WIFIBridged  ="+
											result.toString());
									if (deviceDelegate != null) {
										deviceDelegate.onDeviceStateChanged(
												DeviceState.WIFIBridged, deviceInfo);
									}
								}
							} else {
								// Misses before the tenth poll are silent and wait for the next
								// poll. At count 10 the failure goes to the delegate, possibly
								// with null device info, which onDeviceStateChanged then ignores.
								if (bridgeCount == 10) {
									Log.i("denglin", "getBridgeInfo bridgeCount == 10");
									if (deviceDelegate != null) {
										deviceDelegate.onDeviceStateChanged(
												DeviceState.DisWIFIBridged, deviceInfo);
									}
								}
							}
						}

						@Override
						public void onError(Exception e) {
							isBridged = false;

							// Clearing the task lets the next poll start a new query.
							bridgedWifiInfoCommandTask = null;
							final DeviceInfo deviceInfo = deviceManger.getDeviceInfo();
							DeviceDelegate deviceDelegate = deviceManger.getDeviceDelegate();

							if (deviceDelegate != null) {
								if (bridgeCount == 10) {
									deviceDelegate.onDeviceStateChanged(
											DeviceState.DisWIFIBridged, deviceInfo);
								}
							}

						}

						@Override
						public void onCancel() {
							isBridged = false;
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onProgress(CommandProgress progress) {

						}

						@Override
						public void onComplete() {
						}
					});
			bridgedWifiInfoCommandTask = deviceManger.executeCommand(command);
		}
	}

	private void showWifiBridgeLoading() {
		// loadingDialogDelegate comes from BaseActivity; when it is null, no loading view is
		// shown.
		if (loadingDialogDelegate != null) {
			WifiLoadingView wifiLoadingView = new WifiLoadingView(context);
			loadingDialogDelegate.showWifiBridgeLoading(wifiLoadingView);
		}
	}

	@Override
	public void onDeviceStateChanged(DeviceState deviceState, DeviceInfo deviceInfo) {
		super.onDeviceStateChanged(deviceState, deviceInfo);
		// The dialogs are shown only when device info is non-null. Other states are handled only
		// by the superclass.
		switch (deviceState) {
		case WIFIBridged:
			if (deviceInfo != null) {
				dismissDialog();
				showContentDialog(getString(R.string.wifi_bridged_done),
						R.drawable.ico_route_success, R.color.grey_800);
			}
			break;
		case DisWIFIBridged:
			if (deviceInfo != null) {
				dismissDialog();
				showContentDialog(getString(R.string.wifi_bridged_fail),
						R.drawable.ico_route_faild, R.color.grey_800);
			}
			break;
		}
	}
}

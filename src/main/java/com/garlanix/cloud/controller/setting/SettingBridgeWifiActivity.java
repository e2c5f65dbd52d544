/*
 * Lists the Wi-Fi networks the connected device can see and opens SettingBridgePasswordActivity
 * with the one the user picks. loadData runs on create and on each tap of the refresh view; it
 * fetches the list through a device command and feeds the adapter, and an adapter observer toggles
 * the empty view. getBridgeInfo runs on every resume, so coming back from the password screen
 * refreshes which network is marked as bridged. Its result is kept in mBridgedWifiInfo, which the
 * click handler uses to block re-bridging the network that is already bridged. A Disconnected
 * device state clears the list.
 */
package com.garlanix.cloud.controller.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.CloudApplication;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.setting.adapter.BridgedWifiInfo;
import com.garlanix.cloud.controller.setting.adapter.GetWlanDataResult;
import com.garlanix.cloud.controller.setting.adapter.WifiHotsListAdapter;
import com.garlanix.cloud.controller.setting.adapter.WlanInfo;
import com.garlanix.cloud.controller.setting.command.GetBridgeInfoCommand;
import com.garlanix.cloud.controller.setting.command.GetWifiHotsCommand;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.toolbar.DToolbar;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;

public class SettingBridgeWifiActivity extends BaseActivity {

	private RelativeLayout refresh;

	private RecyclerView recyclerView;
	private TextView emptyView;
	private CommandTask<GetWlanDataResult> getWifiHotsTask;
	private CommandTask<BridgedWifiInfo> bridgedWifiInfoCommandTask;
	/**
	 * Last bridge status from the device. It is null until the first query succeeds and keeps its
	 * old value when a query fails.
	 */
	private BridgedWifiInfo mBridgedWifiInfo;
	private Handler handler;

	private WifiHotsListAdapter wifiHotsListAdapter;
	private String curBridgeSsid = "";

	@Override
	protected int getContentLayout() {
		return R.layout.activity_bridge_wifi;
	}

	@Override
	protected void initView() {
		toolbar = (DToolbar) findViewById(R.id.toolbar);
		refresh = (RelativeLayout) findViewById(R.id.title_refresh);
		emptyView = (TextView) findViewById(R.id.emptyView);
		recyclerView = (RecyclerView) findViewById(R.id.bridge_recyclerView);
		recyclerView.setLayoutManager(onCreateLayoutManager());
		recyclerView.addItemDecoration(new SpacesItemDecoration(context, 0, R.drawable.diliver));
		recyclerView.setHasFixedSize(true);
		setToolbar(true, R.mipmap.ico_back,
				getString(R.string.wifi_bridge));
		setSupportActionBar(toolbar.getToolbar());
	}

	private RecyclerView.LayoutManager onCreateLayoutManager() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return layoutManager;
	}

	@Override
	protected void onBackClick() {
		finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(Looper.getMainLooper());
		// Captured once at creation; the click handler checks this same instance rather than
		// fetching the manager again.
		final DeviceManger deviceManger = getDeviceManger();
		wifiHotsListAdapter = new WifiHotsListAdapter();

		wifiHotsListAdapter.registerAdapterDataObserver(
				new RecyclerView.AdapterDataObserver() {
					// Only whole-set change notifications reach onChanged; range notifications
					// such as notifyItemInserted go to other observer methods and leave the empty
					// view unchanged.
					@Override
					public void onChanged() {
						super.onChanged();
						if (wifiHotsListAdapter.getDataList().size() == 0) {
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
					}
				});

		wifiHotsListAdapter.setAdapterListener(
				new WifiHotsListAdapter.WifiHotsListAdapterListener() {
					@Override
					public void onItemClick(View view, int position, WlanInfo wlanInfo) {
						if (wlanInfo != null) {
							if (deviceManger != null && deviceManger.isConnected()) {
								Log.i("denglin", "wlanInfo.getFlag() = " + wlanInfo.getFlag());
								// Picking the network that is already bridged (status 1, same
								// SSID) shows a toast instead of opening the password screen.
								if (mBridgedWifiInfo != null
										&& mBridgedWifiInfo.getStatus() == 1
										&& wlanInfo.getSsid().equals(mBridgedWifiInfo.getSsid())) {
									ToastUtils.showToast(R.string.wifi_bridged);
									return;
								}
								Intent intent = SettingBridgePasswordActivity
										.getCallingIntent(context);
								intent.putExtra("wlanInfo", wlanInfo);
								startActivity(intent);
							} else {
								showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
							}
						}
					}
				});

		recyclerView.setAdapter(wifiHotsListAdapter);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
		loadData();

	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, SettingBridgeWifiActivity.class);
		context.startActivity(intent);
	}

	private void loadData() {
		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
			return;
		}
		// Allows only one scan in flight; refresh taps during a scan are ignored.
		if (getWifiHotsTask == null || getWifiHotsTask.isDone()) {
			DeviceCommand command = onCreateGetWifiHotsCommand();
			command.setCommandListener(
					new CommandListener<GetWlanDataResult>() {
						@Override
						public void onResult(GetWlanDataResult result) {
							dismissDialog();
							// curBridgeSsid changes only when the result is non-null and
							// non-empty.
							if (result != null && !result.isEmpty()) {
								curBridgeSsid = result.getCurBridgeSsid();
							}
							Log.i("denglin",
									" result = " + result + " wifiHotsListAdapter = "
											+ wifiHotsListAdapter);
							if (wifiHotsListAdapter != null) {
								wifiHotsListAdapter.setData(
										result != null ? result.getList() : null);
							}
						}

						@Override
						public void onError(Exception e) {
							dismissDialog();
							Log.i("denglin", " error result = " + e.toString());
							if (wifiHotsListAdapter != null) {
								wifiHotsListAdapter.setData(null);
							}
							// Sets the empty view directly, since the error path should not depend
							// on the observer firing.
							emptyView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onStart() {
							// The non-cancelable loading dialog is dismissed in both onResult and
							// onError.
							showLoading(getString(R.string.wifi_searching), false);
						}

						@Override
						public void onProgress(CommandProgress progress) {

						}

						@Override
						public void onComplete() {
						}
					});
			getWifiHotsTask = deviceManger.executeCommand(command);

		}
	}

	private DeviceCommand onCreateGetWifiHotsCommand() {
		return new GetWifiHotsCommand(context);
	}

	/**
	 * Returns silently when disconnected, leaving the adapter's bridged mark unchanged.
	 */
	private void getBridgeInfo() {
		final DeviceManger deviceManger = getDeviceManger();
		if (deviceManger == null || !deviceManger.isConnected()) {
			return;
		}
		if (bridgedWifiInfoCommandTask == null
				|| bridgedWifiInfoCommandTask.isDone()) {
			// Uses the application context, unlike the scan command, which uses the activity
			// context.
			GetBridgeInfoCommand command = new GetBridgeInfoCommand(CloudApplication.getContext());
			command.setCommandListener(
					new CommandListener<BridgedWifiInfo>() {
						@Override
						public void onResult(BridgedWifiInfo result) {
							Log.i("denglin",
									"SettingActivity bridgedWifiInfo = " +
											(result != null ? result.toString() : ""));
							// The adapter receives every result, including null or unbridged ones,
							// so an earlier bridged mark is replaced.
							wifiHotsListAdapter.setBridgedWifiInfo(result);
							mBridgedWifiInfo = result;
							// Only a confirmed bridge (non-empty SSID, status 1) is stored on the
							// device manager; both branches redraw the list.
							if (result != null
									&& !TextUtils.isEmpty(result.getSsid())
									&& result.getStatus() == 1) {
								deviceManger.setBridgedWifiInfo(mBridgedWifiInfo);
								wifiHotsListAdapter.notifyDataSetChanged();
							} else {
								wifiHotsListAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onError(Exception e) {
						}

						@Override
						public void onCancel() {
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

	@Override
	public void onDeviceStateChanged(DeviceState deviceState, DeviceInfo deviceInfo) {
		super.onDeviceStateChanged(deviceState, deviceInfo);
		switch (deviceState) {
		case Disconnected:
			Log.i("denglin", " bridge activity Disconnected");
			// Clears the list only when it holds entries, which avoids a needless data update when
			// it is already empty.
			if (wifiHotsListAdapter != null && !wifiHotsListAdapter.getDataList().isEmpty()) {
				wifiHotsListAdapter.setData(null);
			}
			break;
		}
	}

	/**
	 * Runs after onCreate on first display and again each time the user returns from the password
	 * screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getBridgeInfo();
	}
}

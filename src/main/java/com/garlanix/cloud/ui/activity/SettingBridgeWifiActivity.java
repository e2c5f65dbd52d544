/*
 * Shows the Wi-Fi hotspots reported by the connected device and lets the user bridge the device to
 * one of them. loadData runs a hotspot-search command through the device manager, fills the
 * adapter and records the SSID the device is already bridged to. A tap on a row rechecks the
 * connection and asks for a password unless that row is the current bridge, then startBridgeHot
 * runs the WifiApi bridge call on a new thread. WifiApi results are posted to the main-thread
 * handler, which dismisses the loading dialog and on completion calls startReconnect. Device state
 * changes clear the list on disconnect and reload it on connect.
 */
package com.garlanix.cloud.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.controller.setting.adapter.WifiApi;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.GetWifiHotsCommand;
import com.garlanix.cloud.device.command.WifiReconnectCommand;
import com.garlanix.cloud.model.GetWlanDataResult;
import com.garlanix.cloud.model.WlanInfo;
import com.garlanix.cloud.ui.adapter.WifiHotsListAdapter;
import com.garlanix.cloud.widget.ui.SpacesItemDecoration;
import com.garlanix.cloud.utils.ToastUtils;

public class SettingBridgeWifiActivity extends BaseActivity {
    private Context mContext;
    private Handler handler;
    private RelativeLayout mReturnBack;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private WifiHotsListAdapter wifiHotsListAdapter;
    private ImageView refresh;
    private WifiApi wifiApi;
    /**
     * Last reconnect command task; startReconnect only starts another one when this is null or
     * done, so repeated bridge completions do not stack reconnect commands.
     */
    private CommandTask<Void> reconnectTask;
    /**
     * SSID the device reports as currently bridged, taken from the latest non-empty search result.
     * It starts empty, so until a result arrives every row asks for a password.
     */
    private String curBridgeSsid = "";

    /**
     * Guards loadData: while this task is still running, refresh taps and reconnect events start
     * no second search.
     */
    private CommandTask<GetWlanDataResult> getWifiHotsTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_wifi);
        mContext = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (toolbar.getNavigationIcon() != null) {
            toolbar.setNavigationIcon(null);
        }
        wifiApi = new WifiApi(mContext);
        // Bound to the main looper because bridgeToSSID runs on a worker thread and its callbacks
        // may arrive there, so all dialog and toast work is posted through this handler.
        handler = new Handler(Looper.getMainLooper());
        initView();
    }

    private void initView() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        refresh = (ImageView) findViewById(R.id.toolbar_title_refresh);
        emptyView = (TextView) findViewById(R.id.emptyView);


        recyclerView = (RecyclerView) findViewById(R.id.bridge_recyclerView);
        recyclerView.addItemDecoration(new SpacesItemDecoration(mContext, 1, R.drawable.diliver));
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(onCreateLayoutManager());
        wifiHotsListAdapter = new WifiHotsListAdapter();
        // Only onChanged is overridden, so the empty view follows whole-list change notifications;
        // item-range notifications leave it as it was.
        wifiHotsListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                int size = wifiHotsListAdapter.getDataList().size();
                if (size == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        wifiHotsListAdapter.setAdapterListener(new WifiHotsListAdapter.WifiHotsListAdapterListener() {
            @Override
            public void onItemClick(View view, int pos, final WlanInfo info) {
                // Rows with null info are ignored. The connection is checked again at click time
                // because the device may have dropped since the list was loaded.
                if (info != null) {
                    DeviceManger deviceManger = getDeviceManger();
                    if (deviceManger != null && deviceManger.isConnected()) {
                        bridgeHot(info);
                    } else {
                        ToastUtils.show(mContext, R.string.not_cloud_disk);
                    }
                }
            }
        });
        recyclerView.setAdapter(wifiHotsListAdapter);

        mReturnBack = (RelativeLayout) findViewById(R.id.base_activity_back);
        mReturnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // The first search starts as soon as the views are wired; with no connected device it only
        // shows the not-connected toast.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDeviceStateChanged(DeviceState deviceState, String udiskType) {
        // Device states other than these two are ignored.
        switch (deviceState) {

            case Disconnected:
                Log.i("devname", " bridge activity Disconnected");
                // Hotspots from the lost device are dropped by passing null to setData, the same
                // value onResult passes for a null result; an already empty list is left alone.
                if (wifiHotsListAdapter != null && !wifiHotsListAdapter.getDataList().isEmpty()) {
                    wifiHotsListAdapter.setData(null);
                }
                break;
            case Connected:
                Log.i("devname", " bridge activity Connected");
                // Reloading after a reconnect also refreshes curBridgeSsid from the new result.
                loadData();
                break;
        }
    }

    private void loadData() {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null && deviceManger.isConnected()) {
            // A search still in progress makes this call a silent no-op, with no toast and no
            // second dialog.
            if (getWifiHotsTask == null || getWifiHotsTask.isDone()) {
                DeviceCommand<GetWlanDataResult> onCreateGetWifiHotsCommand = onCreateGetWifiHotsCommand();
                onCreateGetWifiHotsCommand.setCommandListener(new CommandListener<GetWlanDataResult>() {

                    @Override
                    public void onStart() {
                        showLoadingDialog(R.string.wifi_searching, true);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Log.i("devname", " error result = " + e.toString());
                        // The empty view is forced visible, but the adapter keeps whatever data it
                        // already held.
                        emptyView.setVisibility(View.VISIBLE);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {

                    }

                    @Override
                    public void onResult(GetWlanDataResult result) {
                        dismissLoadingDialog();
                        // A null or empty result keeps the previous curBridgeSsid, even though the
                        // list below is replaced or cleared.
                        if (result != null && !result.isEmpty()) {
                            curBridgeSsid = result.getCurBridgeSsid();
                        }
                        Log.i("devname", " result = " + result + " wifiHotsListAdapter = " + wifiHotsListAdapter);
                        if (wifiHotsListAdapter != null) {
                            wifiHotsListAdapter.setData(result == null ? null : result.getDataList());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });
                // Kept so the isDone check above can tell whether a search is still pending.
                getWifiHotsTask = deviceManger.executeCommand(onCreateGetWifiHotsCommand);
            }
        } else {
            ToastUtils.show(mContext, R.string.not_cloud_disk);
        }
    }

    /**
     * 桥接到该热点
     *
     * @param wlanInfo
     */
    private void bridgeHot(final WlanInfo wlanInfo) {
        if (wlanInfo != null) {
            // The SSID is wrapped in double quotes for the prompt text, e.g. an SSID of Home is
            // shown as "Home".
            String message = "\"" + wlanInfo.getSsid() + "\"";
            Log.i("devname", "curBridgeSsid = " + curBridgeSsid + " wifiApi = " + wifiApi);
            // The password prompt appears when no bridged SSID is known or the tapped SSID differs
            // from it; tapping the row that is already bridged only shows a toast.
            if (curBridgeSsid == null || curBridgeSsid.isEmpty() || !wlanInfo.getSsid().equals(curBridgeSsid)) {

                showInputPassDialog("", getString(R.string.wifi_bridge_input_pass, message),
                        new InuputCallBack() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm(final String inputPass) {
                                // Only confirm leads to a bridge attempt; cancel and the other
                                // callbacks do nothing.
                                startBridgeHot(wlanInfo, inputPass);
                            }

                            @Override
                            public void onEncrypt(String s) {

                            }

                            @Override
                            public void onModifyPass(String s, String s2) {

                            }
                        });
            } else {
                ToastUtils.show(mContext, "wifi已桥接");
            }
        }
    }

    private void startBridgeHot(final WlanInfo wlanInfo, final String inputPass) {
        DeviceManger deviceManger = getDeviceManger();
        // The connection is checked again because the user may spend time in the password dialog.
        if (deviceManger != null && deviceManger.isConnected()) {
            // Set before the worker thread starts, so the callback is already in place when
            // bridgeToSSID reports its outcome.
            wifiApi.setErrorCallBack(new WifiApi.ErrorCallBack() {
                @Override
                public void onError(int errorCode) {
                    // Error code -1 is handled the same as success: dismiss the dialog and
                    // reconnect. Any other error code dismisses the dialog and shows a failure toast.
                    if (errorCode == -1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(mContext, "桥接完成 ");
                                dismissLoadingDialog();
                                startReconnect();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtils.show(mContext, "桥接失败");
                            }
                        });
                    }
                }

                @Override
                public void onSuccess() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(mContext, "桥接完成 ");
                            dismissLoadingDialog();
                            startReconnect();
                        }
                    });
                }
            });
            // Shown before the thread starts; each callback path below dismisses it.
            showLoadingDialog(R.string.wifi_wifi_bridging, true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("devname", "  wlanInfo.getSsid() = " + wlanInfo.getSsid());
                    // Both the row's stored password and the typed one are passed. The outcome
                    // comes back only through the callback set above.
                    wifiApi.bridgeToSSID(wlanInfo, wlanInfo.getSsidPassword(), "ASCII", inputPass);
                }
            }).start();
        } else {
            ToastUtils.show(mContext, R.string.not_cloud_disk);
        }
    }

    private void startReconnect() {
        DeviceManger deviceManger = getDeviceManger();
        Log.i("devname", "开始重连 deviceManger = " + deviceManger);
        // A reconnect that is still running blocks a new one, so only one reconnect command is in
        // flight.
        if (reconnectTask == null || reconnectTask.isDone()) {
            // Reconnect is only attempted when the device has dropped its link. If it is still
            // connected, or there is no device manager, nothing happens.
            if (deviceManger != null && !deviceManger.isConnected()) {
                WifiReconnectCommand reconnectCommand = new WifiReconnectCommand(mContext);
                // Fixed SSID and password settings, not the ones of the hotspot just bridged.
                reconnectCommand.setSsid("HameDisk_0508");
                reconnectCommand.setPass("12345678");
                reconnectCommand.setCommandListener(new CommandListener<Void>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtils.show(mContext, "重连失败");
                    }

                    @Override
                    public void onProgress(CommandProgress progress) {

                    }

                    @Override
                    public void onResult(Void result) {
                        // Only a toast is shown; reloading the list is left to the Connected case
                        // of onDeviceStateChanged.
                        ToastUtils.show(mContext, "重连成功");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                reconnectTask = deviceManger.executeCommand(reconnectCommand);

            }
        }
    }

    /**
     * Returns a raw DeviceCommand, which loadData assigns to a typed variable without a check.
     */
    private DeviceCommand onCreateGetWifiHotsCommand() {
        return new GetWifiHotsCommand(mContext);
    }

    private RecyclerView.LayoutManager onCreateLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        return layoutManager;
    }

    /**
     * The intent has no FLAG_ACTIVITY_NEW_TASK, so callers should pass an Activity context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingBridgeWifiActivity.class);
        context.startActivity(intent);
    }

}

package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.WifiApi;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.GetWlanDataResult;

/**
 * Scans wifi hotspots through the device. A new WifiApi is built on every exec.
 */
public class GetWifiHotsCommand extends DeviceCommand<GetWlanDataResult>{

	private WifiApi wifiApi;
	
	public GetWifiHotsCommand(Context context) {
		super(context);
	}
	
	@Override
	public GetWlanDataResult exec(DeviceManger deviceManger) throws Exception {
		wifiApi = new WifiApi(getContext());
		return wifiApi.startScanWifiHostsByDevice(deviceManger);
	}

}

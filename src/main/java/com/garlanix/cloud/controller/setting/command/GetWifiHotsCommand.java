/*
 * Asks the device for the Wi-Fi hotspots it can see and returns the adapter's result unchanged.
 * Unlike most commands here, it gets the adapter without passing a context.
 */
package com.garlanix.cloud.controller.setting.command;

import android.content.Context;

import com.garlanix.cloud.controller.setting.adapter.GetWlanDataResult;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.DeviceCommand;

/**
 * The wifi hotspots that the device sees.
 */
public class GetWifiHotsCommand extends DeviceCommand<GetWlanDataResult>{

	public GetWifiHotsCommand(Context context) {
		super(context);
	}
	
	@Override
	public GetWlanDataResult exec(DeviceManger deviceManger) throws Exception {
		return HMIAdapter.getInstance().getWifiList();
	}

}

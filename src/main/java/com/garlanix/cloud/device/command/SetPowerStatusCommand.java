/*
 * Writes three power settings to the device in one adapter call.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;

import com.garlanix.cloud.api.HMIAdapter;
import com.garlanix.cloud.device.DeviceManger;

public class SetPowerStatusCommand extends DeviceCommand<Void>{

	private int isOpen;
	private int powerWifi; 
	private int powerShutDown;
	
	/**
	 * The three integers are stored as given and passed to the adapter in this order; no range is
	 * checked here.
	 */
	public SetPowerStatusCommand(Context context, int isOpen, int powerWifi, int powerShutDown) {
		super(context);
		this.isOpen = isOpen;
		this.powerWifi = powerWifi;
		this.powerShutDown = powerShutDown;
	}

	@Override
	public Void exec(DeviceManger deviceManger) throws Exception {
		HMIAdapter hmiAdapter = HMIAdapter.getInstance(getContext());
		hmiAdapter.setPowerStatus(isOpen,powerWifi,powerShutDown);
		return null;
	}

}

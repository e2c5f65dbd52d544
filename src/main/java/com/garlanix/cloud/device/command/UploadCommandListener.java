/*
 * Command listener for result-less commands, adding a callback that receives the failed command.
 */
package com.garlanix.cloud.device.command;

public interface UploadCommandListener extends CommandListener<Void> {

  public void onFailed(DeviceCommand<Void> command); 
}

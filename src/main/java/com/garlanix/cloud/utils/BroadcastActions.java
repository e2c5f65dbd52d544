/*
 * Shared action names and extra keys for intents passed between app components. UpgradeService
 * sends ACTION_HAVE_UPGRADE_INFO with the info under EXTRA_UPGRADE_INFO, and
 * ACTION_FM_UPGRADE_INFO with no extras.
 */
package com.garlanix.cloud.utils;

public interface BroadcastActions {
    String APPLICATION_ID = "com.garlanix.cloud";
    String ACTION_HAVE_UPGRADE_INFO = "com.garlanix.cloud.haveUpgradeInfo";
    String EXTRA_UPGRADE_INFO = "upgradeInfo";
    String ACTION_FM_UPGRADE_INFO = "com.garlanix.cloud.haveFmUpgradeInfo";
    String ACTION_DEVICE_STATE_CHANGED = "com.garlanix.cloud.deviceStateChanged";
    String EXTRA_DEVICE_INFO = "deviceInfo";
    /**
     * Has the same value as EXTRA_DEVICE_INFO, so both keys address the same extra.
     */
    String UDISK_DEVICE = "deviceInfo";
    String EXTRA_STATE = "state";
    String EXTRA_File_Transfer = "fileTransfer";
    String ACTION_TRANSFER_PROGRESS = "com.garlanix.cloud.fileTransfer";
    String ACTION_BACKUP_INFO_DATA = "com.garlanix.cloud.historyBackupInfo";
    String ACTION_USB_STATE_CHANGED = "com.garlanix.cloud.usbStateChanged";
    String USB_STATE = "usb_state";

}

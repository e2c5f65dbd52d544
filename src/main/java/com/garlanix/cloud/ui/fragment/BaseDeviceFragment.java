/*
 * Abstract base for device fragments: it defaults the file type to photos and requires subclasses
 * to handle selection-count changes, device state changes and entering edit mode.
 */
package com.garlanix.cloud.ui.fragment;

import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.model.enums.FileType;

/**
 * 基类Fragment
 */
public abstract class BaseDeviceFragment extends BaseFragment {

    public FileType getFileType() {
        return FileType.Photo;
    }


    public abstract boolean onChangeBottomStatu(int selectCount);

    public abstract void onDeviceStateChanged(DeviceState deviceState);

    public abstract void startEditMode();
}

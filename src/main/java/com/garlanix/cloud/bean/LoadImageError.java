/*
 * Pairs an image-loader failure reason with the index of the item that failed; both are set only
 * in the constructor.
 */
package com.garlanix.cloud.bean;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class LoadImageError {
    private FailReason mFailReason;
    private int mIndex;
    public LoadImageError(FailReason reason,int index) {
        mFailReason = reason;
        mIndex = index;
    }
    public FailReason getmFailReason() {
        return mFailReason;
    }

    public int getmIndex() {
        return mIndex;
    }
}

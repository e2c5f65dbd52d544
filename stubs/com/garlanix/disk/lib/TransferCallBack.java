// Stand-in: part of the Wi-Fi disk maker's SDK (com.garlanix.disk.lib), which cannot be had.
package com.garlanix.disk.lib;

/**
 * Progress of the running transfer.
 */
public interface TransferCallBack {

    /**
     * The bytes done so far of the current file; done reaches fileSize when the file is finished.
     */
    void onTransfer(long fileSize, long done);

    /**
     * The target already holds the file (done true): it is counted as finished without a transfer.
     */
    void alreadyTransfer(boolean done, long size);
}

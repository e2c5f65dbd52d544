/*
 * Wraps a FutureTask so callers can cancel, poll or wait for a command's result, and can keep the
 * command itself alongside it.
 */
package com.garlanix.cloud.disk.command;

import java.util.concurrent.FutureTask;

public class CommandTask<Result> {
    private DeviceCommand<Result> resultDeviceCommand;
    private FutureTask<Result> mFutureTask;

    public CommandTask(FutureTask<Result> futureTask) {
        this.mFutureTask = futureTask;
    }

    public void cancel() {
        // Passing true interrupts the worker thread if the command is already running.
        mFutureTask.cancel(true);
    }

    /**
     * Null until setDeviceCommand is called.
     */
    public DeviceCommand<Result> getDeviceCommand() {
        return resultDeviceCommand;
    }

    /**
     * Blocks until the task ends; a cancelled task throws CancellationException and a failed one
     * throws ExecutionException.
     */
    public Result getResult() throws Exception {
        return mFutureTask.get();
    }

    public boolean isDone() {
        return mFutureTask.isDone();
    }

    public void setDeviceCommand(DeviceCommand<Result> deviceCommand) {
        this.resultDeviceCommand = deviceCommand;
    }
}

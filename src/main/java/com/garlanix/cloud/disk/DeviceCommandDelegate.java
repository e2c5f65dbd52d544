/*
 * Runs DeviceCommand objects in the background on single-thread executors and reports their
 * lifecycle through the command's post* methods. The normal pool and the sync-all pool each run
 * one command at a time in submission order, while the two pools run alongside each other. Every
 * submission posts the starting message on the caller's thread. It then wraps command.exec in a
 * FutureTask whose done() reports result, cancel or error, and returns a CommandTask holding the
 * future and the command. The cancel methods shut a pool down and null it, and the next submission
 * or getter creates a new one.
 */
package com.garlanix.cloud.disk;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.DeviceCommand;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DeviceCommandDelegate {
    private ExecutorService executorService;
    private ExecutorService executorServiceAnother;
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed to every command's exec so commands reach the device through it.
     */
    private DeviceManger mDeviceManger;

    public DeviceCommandDelegate(DeviceManger deviceManger) {
        executorService = Executors.newSingleThreadExecutor();
        executorServiceAnother = Executors.newSingleThreadExecutor();
        this.mDeviceManger = deviceManger;
    }

    /**
     * shutdownNow drops queued tasks, which never run, so their done() never fires and no message
     * is posted for them. A running command is only interrupted, so its done() still reports a
     * result or an error, not a cancel.
     */
    public void cancelNormalTask() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
            // Nulling the field lets executeCommand and getExecutors build a fresh executor later.
            executorService = null;
        }
    }

    public void cancelSyncAllTask() {
        if (executorServiceAnother != null && !executorServiceAnother.isShutdown()) {
            executorServiceAnother.shutdownNow();
            executorServiceAnother = null;
        }
    }

    public <Result, Progress> CommandTask<Result> executeCommand(@NonNull final DeviceCommand<Result> command) {

        // Runs synchronously on the calling thread, before the task is queued.
        command.postStartingMessage();

        final Callable<Result> callable = new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return command.exec(mDeviceManger);
            }
        };
        FutureTask<Result> task = new FutureTask<Result>(callable) {
            @Override
            protected void done() {
                super.done();
                try {
                    if (!isCancelled()) {
                        command.postResultMessage(get());
                    } else {
                        command.postCancel();
                    }
                } catch (Exception e) {
                    command.postErrorMessage(e);
                }
            }
        };
        // Recreates the pool after cancelNormalTask.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(task);
        // The wrapper is built after submission, so the command may already have finished by the
        // time it is returned.
        CommandTask<Result> ct = new CommandTask<Result>(task);
        ct.setDeviceCommand(command);
        return ct;
    }

    /**
     * Same flow as executeCommand, but on the sync-all pool; only cancelSyncAllTask affects these
     * commands.
     */
    public <Result, Progress> CommandTask<Result> executeCommandUseAnotherPool(@NonNull final DeviceCommand<Result> command) {
        command.postStartingMessage();
        final Callable<Result> callable = new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return command.exec(mDeviceManger);
            }
        };
        FutureTask<Result> task = new FutureTask<Result>(callable) {
            @Override
            protected void done() {
                super.done();
                try {
                    if (!isCancelled()) {
                        command.postResultMessage(get());
                    } else {
                        command.postCancel();
                    }
                } catch (Exception e) {
                    command.postErrorMessage(e);
                }
            }
        };
        if (executorServiceAnother == null) {
            executorServiceAnother = Executors.newSingleThreadExecutor();
        }
        executorServiceAnother.execute(task);
        CommandTask<Result> ct = new CommandTask<Result>(task);
        ct.setDeviceCommand(command);
        return ct;
    }

    /**
     * Falls back to the normal pool when no executor is given, and like executeCommand it
     * recreates that pool if it is null.
     */
    public <Result, Progress> CommandTask<Result> executeCommandUseSpecifyPool(@NonNull final DeviceCommand<Result> command, ExecutorService executorService) {
        command.postStartingMessage();
        final Callable<Result> callable = new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return command.exec(mDeviceManger);
            }
        };
        FutureTask<Result> task = new FutureTask<Result>(callable) {
            @Override
            protected void done() {
                super.done();
                try {
                    if (!isCancelled()) {
                        command.postResultMessage(get());
                    } else {
                        command.postCancel();
                    }
                } catch (Exception e) {
                    command.postErrorMessage(e);
                }
            }
        };
        // A caller-supplied executor is used as given, and neither cancel method shuts it down.
        if (executorService != null) {
            executorService.execute(task);
        } else
            getExecutors().execute(task);
        CommandTask<Result> ct = new CommandTask<Result>(task);
        ct.setDeviceCommand(command);
        return ct;
    }

    /**
     * Exposes the normal pool, creating it if needed, for example to pass to
     * executeCommandUseSpecifyPool.
     */
    public ExecutorService getExecutors() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    /**
     * Sync-all counterpart of getExecutors, also created on demand.
     */
    public ExecutorService getSyncAllExecutor() {
        if (executorServiceAnother == null) {
            executorServiceAnother = Executors.newSingleThreadExecutor();
        }
        return executorServiceAnother;
    }


}

/*
 * Runs DeviceCommand objects one at a time on a single background thread and reports each outcome
 * back through the command's post* methods. executeCommand announces the start on the caller's
 * thread, wraps command.exec(mDeviceManger) in a FutureTask whose done() hook picks result, cancel
 * or error, and returns a CommandTask around that future. cancelAll shuts the executor down and
 * nulls it, and the next executeCommand creates a new executor, so the delegate stays usable after
 * a cancel.
 */
package com.garlanix.cloud.device;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class DeviceCommandDelegate {

    private DeviceManger mDeviceManger;
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * A single-thread executor queues commands in submission order, so no two commands run against
     * the device manager at once.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private int errorCode;

    public DeviceCommandDelegate(DeviceManger deviceManger) {
        this.mDeviceManger = deviceManger;
    }



    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public <Result, Progress> CommandTask<Result> executeCommand(@NonNull final DeviceCommand<Result> command) {
        // Called on the caller's thread before submission, so the start notice is issued before
        // the command can run.
        command.postStartingMessage();

        Callable<Result> callable = new Callable<Result>() {


            @Override
            public Result call() throws Exception {
                // Runs on the executor thread; anything thrown here is caught by the FutureTask
                // and comes back out of get() wrapped in an ExecutionException.
                return command.exec(mDeviceManger);
            }
        };

        FutureTask<Result> futureTask = new FutureTask<Result>(callable) {

            @Override
            protected void done() {
                super.done();
                try {
                    // done() also runs on cancellation, and get() on a cancelled future throws
                    // CancellationException, so the cancelled case is checked first.
                    if (!isCancelled()) {
                        command.postResultMessage(get());
                    } else {
                        command.postCancel();
                    }
                } catch (Exception e) {
                    // When exec threw, e is the ExecutionException from get(), so the command
                    // receives the wrapper with the real cause inside it.
                    command.postErrorMessage(e);
                }
            }
        };
        // Null after cancelAll; rebuilt here so commands submitted after a cancel still run.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(futureTask);

        // Returned at once; the command may still be queued or running.
        return new CommandTask<>(futureTask);
    }


    /**
     * shutdownNow interrupts the running command and drops queued ones. Dropped tasks are
     * cancelled here, so done() runs and their commands get the cancel callback.
     */
    public void cancelAll() {
        if (executorService != null && !executorService.isShutdown()) {
            for (Runnable dropped : executorService.shutdownNow()) {
                if (dropped instanceof FutureTask) {
                    ((FutureTask<?>) dropped).cancel(false);
                }
            }
            // Nulling the reference makes the next executeCommand build a new executor rather than
            // submit to a shut-down one, which would throw RejectedExecutionException.
            executorService = null;
        }

    }

}

/*
 * Wraps a FutureTask: getResult blocks until the command finishes and rethrows its failure wrapped
 * in ExecutionException, cancel interrupts a running task, and isDone polls for completion.
 */
package com.garlanix.cloud.device.command;

import java.util.concurrent.FutureTask;

public class CommandTask<Result> {

    private FutureTask<Result> mFutureTask;

    public CommandTask(FutureTask<Result> futureTask) {
        this.mFutureTask = futureTask;
    }

    public Result getResult() throws Exception {
        return mFutureTask.get();
    }

    public void cancel() {
        mFutureTask.cancel(true);
    }

    public boolean isDone() {
        return mFutureTask.isDone();
    }
}

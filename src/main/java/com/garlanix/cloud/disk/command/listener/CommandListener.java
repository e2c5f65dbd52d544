/*
 * Callback contract for a command that reports start, progress, a typed result, errors,
 * cancellation and completion.
 */
package com.garlanix.cloud.disk.command.listener;

public interface CommandListener<Result> {
    void onCancel();

    void onComplete();

    void onError(Exception e);

    void onProgress(CommandProgress progress);

    void onResult(Result result);

    void onStart();
}

/*
 * Base for operations run against the device. Subclasses implement exec, which does the work
 * synchronously on whatever thread calls it, and report through an optional CommandListener. Every
 * post method hands the listener call to one main-looper handler shared by all commands, so
 * callbacks run on the UI thread in the order posted. Progress posts are throttled to one per 50
 * ms unless sent immediately, and directPostProgressMessage calls the listener on the current
 * thread. The cancel hooks reach the device adapter singleton.
 */
package com.garlanix.cloud.disk.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.garlanix.cloud.CloudApplication;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.log.HMLog;

/**
 * 设备命令的基类
 */
public abstract class DeviceCommand<Result> {
    /**
     * Static, so every command posts to the same main-thread queue.
     */
    protected static Handler sHandler = new Handler(Looper.getMainLooper());
    protected HMLog log = new HMLog("DeviceCommand");
    /**
     * elapsedRealtime of the last throttled progress post. It starts at 0, and elapsedRealtime is
     * well above 50 by then, so the first post always goes through.
     */
    private long lastProgressTime = 0;
    protected CommandListener<Result> commandListener;
    protected Context mContext;

    /**
     * Keeps the application context rather than the caller's, so a command that outlives an
     * Activity does not hold on to it.
     */
    public DeviceCommand(Context context) {

        if (context instanceof CloudApplication) {
            mContext = context;
        } else {
            mContext = context.getApplicationContext();
        }

    }

    public void clearData() {
        /* clear data.*/
    }

    protected void directPostProgressMessage(CommandProgress commandProgress) {
        // Runs on the caller's thread rather than the main looper and skips the 50 ms throttle.
        CommandListener<Result> listener = commandListener;
        if (listener != null) {
            listener.onProgress(commandProgress);
        }
    }

    public abstract Result exec(DeviceManger deviceManger) throws Exception;

    public CommandListener<Result> getCommandListener() {
        return commandListener;
    }

    public Context getContext() {
        return mContext;
    }

    public void postCancel() {
        // The listener is read once into a final local, so the posted callback uses the listener
        // set at posting time even if setCommandListener changes it before the callback runs.
        final CommandListener<Result> listener = commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }
    }

    public void postComplete() {
        final CommandListener<Result> listener = commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            });
        }
    }

    public void postErrorMessage(@NonNull final Exception e) {
        final CommandListener<Result> listener = commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(e);
                }
            });
        }
    }

    protected void postProgressMessage(final CommandProgress commandProgress) {
        long progressTime = SystemClock.elapsedRealtime();
        // Example: calls at 1000, 1030 and 1060 ms post at 1000, skip 1030 (a 30 ms gap) and post
        // at 1060 (a 60 ms gap). The time is updated whenever the gap passes, even when no
        // listener is set.
        if (progressTime - lastProgressTime > 50) {
            final CommandListener<Result> listener = commandListener;
            if (listener != null) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(commandProgress);
                    }
                });
            }
            lastProgressTime = progressTime;
        }
    }

    protected void postProgressMessage(final CommandProgress commandProgress, boolean immediately) {
        long progressTime = SystemClock.elapsedRealtime();
        final CommandListener<Result> listener = commandListener;
        // An immediate post skips the gap check and leaves lastProgressTime unchanged, so it does
        // not hold back the next throttled update.
        if (immediately) {
            if (listener != null) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(commandProgress);
                    }
                });
            }
        } else if (progressTime - lastProgressTime > 50) {
            if (listener != null) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(commandProgress);
                    }
                });
            }
            lastProgressTime = progressTime;
        }
    }

    public void postResultMessage(@NonNull final Result result) {
        final CommandListener<Result> listener = commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        }
    }

    public void postStartingMessage() {
        final CommandListener<Result> listener = commandListener;
        if (listener != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
    }

    /**
     * Does nothing here; subclasses override it to stop their work.
     */
    public void setCanceled(boolean isCanceled) {
        /* set cancel */
    }

    public void setCommandListener(CommandListener<Result> commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * Sets the adapter's ex-cancel flag, which is separate from what setCanceled overrides set.
     */
    public void setExTaskCanceled(boolean isCanceled) {
        HMIAdapter.getInstance().setExCanceled(isCanceled);
    }
}

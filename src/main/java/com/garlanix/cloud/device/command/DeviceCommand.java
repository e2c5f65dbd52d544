/*
 * Base for device commands: subclasses implement exec and report back through an optional
 * CommandListener. Each post method reads the listener once and hands the callback to a handler on
 * the main looper, so listener methods run on the main thread in posting order. Progress posts are
 * throttled per instance, while directPostProgressMessage calls the listener on the current thread
 * without throttling.
 */
package com.garlanix.cloud.device.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.disk.log.HMLog;

/**
 * 设备命令基类
 */
public abstract class DeviceCommand<Result>
{
    protected HMLog log = new HMLog("DeviceCommand");
    /**
     * Elapsed-realtime timestamp of the last progress post that passed the throttle; 0 lets the
     * first post through.
     */
    private long lastProgressTime = 0;
    protected CommandListener<Result> commandListener;

    /**
     * Shared by all commands and bound to the main looper, so every posted callback runs on the UI
     * thread.
     */
    protected static Handler sHandler = new Handler(Looper.getMainLooper());

    protected Context mContext;

    public DeviceCommand(Context context)
    {
        // Keeps the application context rather than the one passed in, so a command does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();
    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * 执行命令
     *
     * @param deviceManger
     * @return
     */
    public abstract Result exec(DeviceManger deviceManger) throws Exception;

    /**
     * 设置命令监听器
     *
     * @param commandListener
     */
    public void setCommandListener(CommandListener<Result> commandListener)
    {
        this.commandListener = commandListener;
    }

    public CommandListener<Result> getCommandListener()
    {
        return this.commandListener;
    }

    /**
     * 发送进度消息
     *
     * @param progress 进度
     */
    protected void postProgressMessage(final CommandProgress progress)
    {
        long current = SystemClock.elapsedRealtime();
        // A post within 50 ms of the last one that passed is dropped rather than queued: posts at
        // 0, 30 and 60 ms dispatch the first and third. The timestamp advances even when no
        // listener is set.
        if (current - lastProgressTime > 50)
        {
            final CommandListener<Result> listener = commandListener;
            if (listener != null)
            {
                // The Runnable holds the progress object itself, so if the caller keeps mutating
                // it, the listener sees its values at run time, not at post time.
                sHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onProgress(progress);
                    }
                });
            }
            lastProgressTime = current;
        }
    }

    /**
     * 发送完成消息
     *
     * @param result 结果
     */
    public void postResultMessage(@NonNull final Result result)
    {
        // Copying the listener to a local pins the one registered at post time; a later
        // setCommandListener does not redirect callbacks already queued.
        final CommandListener<Result> listener = commandListener;
        if (listener != null)
        {
            sHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onResult(result);
                }
            });
        }
    }

    /**
     * 发送异常消息
     *
     * @param e 异常
     */
    public void postErrorMessage(@NonNull final Exception e)
    {
        final CommandListener<Result> listener = commandListener;
        if (listener != null)
        {
            sHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onError(e);
                }
            });
        }
    }

    public void postStartingMessage()
    {
        final CommandListener<Result> listener = commandListener;
        if (listener != null)
        {
            sHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onStart();
                }
            });
        }
    }

    protected void directPostProgressMessage(CommandProgress progress)
    {
        final CommandListener<Result> listener = commandListener;
        if (listener != null)
        {
            listener.onProgress(progress);
        }
    }

    public void setCanceled(boolean isCancel){
        
    }
    
    public void postCancel(){
        final CommandListener<Result> listener = commandListener;
        if (listener != null)
        {
            sHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onCancel();
                }
            });
        }
    }
    
    public void postComplete(){
        final CommandListener<Result> listener = commandListener;
        if (listener != null)
        {
            sHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.onComplete();
                }
            });
        }
    }
}

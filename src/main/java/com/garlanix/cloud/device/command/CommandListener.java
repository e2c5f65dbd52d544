package com.garlanix.cloud.device.command;

/**
 * 命令监听，通过 setCommandListener(CommandListener) 方法进行设置
 */
public interface CommandListener<Result> {
    /**
     * 命令开始
     */
    void onStart();

    /**
     * 命令执行进度
     */
    void onProgress(CommandProgress progress);

    /**
     * 命令执行结果
     */
    void onResult(Result result);

    /**
     * 命令执行出错
     */
    void onError(Exception e);

    /**
     * 命令被取消
     */
    void onCancel();

    /**
     * 命令结束
     */
    void onComplete();
}

package com.garlanix.cloud.common;

/**
 * 
 * @Description 配置参数（日志输出等）
 */
public interface Constants {

	/**
	 * 是否需要捕获异常
	 */
	boolean IS_HANDLER_EXCEPTION = false;
	
	/**
	 * 是否需要日志写入到本地
	 */
	boolean IS_LOG_TO_FILE = true;
	
	/**
	 * 是否需要日志写入到控制台
	 */
	boolean IS_LOG_TO_CONSOLE = true;
	
	/**
	 * 日志存放总根目录：Hame/CloudDisk/log
	 */
	String LOG_ROOT_PATH = "Hame/CloudDisk/log";
	
}

/*
 * Integer result codes for cloud-disk operations: 0 means success and every failure is negative.
 * By their comments, -1 to -20 cover account, file and server-side errors, -50 to -63 cover
 * sending, receiving and connection failures, and -99 covers a buffer that is too small.
 */
package com.garlanix.cloud.device;

/**
 * All fields are implicitly public static final, including the two declared without modifiers. The
 * value -60 is held by both COULD_SEND_NOT_COMPLETE and CLOUD_CODE_SEND_NOT_COMPLETED, so a switch
 * over these codes can use only one of them as a case label.
 */
public interface ResultCode {
    /**
     * 返回成功
     */
    public static final int COULD_CODE_OK = 0;
    /**
     * 用户名或密码为空
     */
    public static final int COULD_CODE_NAMEPASS_ZERO = -1;
    /**
     * 用户名已被占用
     */
    public static final int COULD_CODE_NAME_USED = -2;
    /**
     * 数据库错误
     */
    public static final int COULD_CODE_SQL_ERROR = -3;
    /**
     * 文件创建失败
     */
    public static final int COULD_CODE_MKDIR_ERROR = -4;
    /**
     * 用户不存在
     */
    public static final int COULD_CODE_NO_USER = -5;
    /**
     * 用户名或密码错误
     */
    public static final int COULD_CODE_PASSWD_ERROR = -6;
    /**
     * 用户未登陆启动失败
     */
    public static final int COULD_CODE_NO_LOGIN = -7;
    /**
     * 时间格式错误
     */
    public static final int COULD_CODE_TIME_ERROR = -8;
    /**
     * 格式错误
     */
    public static final int COULD_CODE_FORMAT_ERROR = -9;
    /**
     * 数据过长
     */
    public static final int COULD_CODE_DATA_TOOLONG = -10;
    /**
     * nvram错误
     */
    public static final int COULD_CODE_NVRAM_ERROR = -11;
    /**
     * 没有文件
     */
    public static final int COULD_CODE_NO_FILE = -12;
    /**
     * 处理错误
     */
    public static final int COULD_CODE_HANDL_ERROE = -13;
    /**
     * 打开文件错误
     */
    public static final int COULD_CODE_OPEN_MAIL = -14;
    /**
     * 数据错误
     */
    public static final int COULD_CODE_DATA_CHECK = -15;
    /**
     * 线程创建错误
     */
    public static final int COULD_CODE_PTHREAD = -16;
    /**
     * 数据越界
     */
    public static final int COULD_CODE_DATA_OUT = -17;
    /**
     * 已经存在
     */
    public static final int COULD_CODE_EXIST = -18;
    /**
     * 接收超时
     */
    public static final int COULD_CODE_RECVDATA = -19;
    /**
     * 没有操作权限
     */
    public static final int COULD_CODE_NO_POWER = -20;
    /**
     * 数据异常 :server 端无法连接至云盘服务
     */
    public static final int COULD_CODE_CONNECT = -51;
    /**
     * 不完整数据发送,网络中断
     */
    public static final int COULD_CODE_SOCKET = -50;
    /**
     * 数据发送错误
     */
    public static final int COULD_CODE_SEND = -52;
    /**
     * 接收异常
     */
    public static final int COULD_CODE_RECV = -53;
    /**
     * 没 返回时间
     */
    public static final int COULD_CODE_GETTIME = -54;
    /**
     * 接收数据错误
     */
    public static final int COULD_CODE_DATA_ERROR = -55;
    /**
     * 格式校验错误
     */
    public static final int COULD_CODE_FILE_FORMAT = -56;
    /**
     * 设置通信套接字失败
     */
    public static final int COULD_CODE_SETSOCK = -57;
    /**
     * 接收反馈超时
     */
    public static final int COULD_TIME_OUT = -58;
    /**
     * 内存申请失败
     */
    public static final int COULD_MALLOC_ERROR = -59;
    /**
     * 不完整数据接收
     */
    public static final int COULD_SEND_NOT_COMPLETE = -60;
    /**
     * 没有接收到数据
     */
    public static final int COULD_CODE_RECVDATA_NULL = -62;
    /**
     * web 数据获取错误
     */
    public static final int COULD_CODE_ERROR_COLLECT = -63;
    /**
     * 缓存区过小
     */
    public static final int COULD_CODE_BUFF_SMALL = -99;

    /**
     * 发送数据不完整
     */
    int CLOUD_CODE_SEND_NOT_COMPLETED = -60;
    /**
     * 创建上传目录失败
     */
    int CLOUD_CODE_ENCRYPT_DIRECTORY_ERROR = -61;

}

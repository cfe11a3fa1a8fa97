/*
 * Holds the numeric result codes the app compares against: 100 and 200 for server status, the
 * 170000 and 520000 ranges for SDK and account checks, codes around 175000 for VoIP calls, and the
 * 529999–590017 span for IM, server and group errors. The class holds only int constants and
 * cannot be instantiated. Several names share a value: CONNECTING and CONNECTTING are both 100,
 * REMOUNT_CALL_BUSY and REMOTE_CALL_DECLINED are both 175603, and NON_GROUP_MEMBER and
 * NON_GROUPMEMBER are both 560072. A switch statement can therefore use only one name from each
 * pair. CCPHelper.isStateError treats any value above REQUEST_SUCCESS as an error.
 */
package com.app.pinealgland.cppphone;

/**
 * The class is final, so no subclass can add codes or shadow them. These are compile-time
 * constants that callers inline, so if a value changes, every caller must be recompiled.
 */
public final class CCPErrorCode {
    /**
     * The constructor is private and empty, so this holder of constants can never be created.
     */
    private CCPErrorCode() {
    }

    //===============================服务端错误=======================================
    /**
     * 100 服务器连接中
     */
    public static final int CONNECTING = 100;

    /**
     * 100 服务器连接中
     */
    public static final int CONNECTTING = 100;

    /**
     * 200 请求处理成功
     */
    public static final int REQUEST_SUCCESS = 200;


    //========================各模块错误=======================================
    /**************    APP token & sdkinfo 验证 ***********************************/
    /**
     * 520005 APPTOKEN 未携带
     */
    public static final int APPTOKEN_EMPTY = 520005;


    /**
     * 520004 时间参数未携带
     */
    public static final int TIMESTAMP_EMPTY = 520004;

    /**
     * 520003 md5token 未携带
     */
    public static final int MD5_TOKEN_EMPTY = 520003;


    /**
     * 520007 md5token时间失效
     */
    public static final int MD5_TOKEN_TIME_INVALID = 520007;

    /**
     * 520008 md5token 验证失败
     */
    public static final int MD5_TOKEN_INVALID = 520008;


    /**
     * 520016   token 验证失败
     */
    public static final int TOKEN_AUTH_FAILED = 520016;


    /**
     * 175480 暂时不可用
     */
    public static final int TEMPORARILY_NOT_AVAILABLE = 175480;


    /**************    各模块 informational，argumental    **********************************/
    /**
     * 170000 SDK 尚未初始化
     */
    public static final int SDK_NOT_INIT = 170000;


    /**
     * 170001 意外的参数错误
     */
    public static final int SDK_TEXT_LENGTH_LIMIT = 170001;


    /**
     * 170002 请检查所填写的任何一项参数是否有空
     */
    public static final int PARAMETER_EMPTY = 170002;


    /**
     * 170003 登录尚未成功，或 VoIP ID 尚未被激活
     */
    public static final int SDK_NOT_LOGIN = 170003;


    /**
     * 170004 调用sendMessage()接口发送文本或二进制消息失败
     */
    public static final int SENDMSG_FAILED = 170004;


    /**
     * 170005 正在发起另一次录音，请稍候再试
     */
    public static final int SDK_IS_RECORDING = 170005;


    /**
     * 170006 已达最大录音时长 或  录音超时
     */
    public static final int RECORD_TIMEOUT = 170006;


    /**
     * 170007 当前录音已停止
     */
    public static final int RECORD_STOPED = 170007;

    /**
     * 170008 长时间按住录音键时间太短
     */
    public static final int RECORD_TIME_TOO_SHORT = 170008;


    /**
     * 170009 未知错误
     */
    public static final int SDK_UNKNOWN_ERROR = 170009;


    /**
     * 170010 录音设备故障，请检查录音设备
     */
    public static final int RECORD_ERROR = 170010;


    /**
     * 170011 该语音文件不存在
     */
    public static final int FILE_NOT_EXIST = 170011;


    /**
     * 170012 您当前正处于通话中，请稍候再拨
     */
    public static final int TYPES_WRONG = 170012;


    /**
     * 170013 当前接口仅限VOIP呼叫类型使用
     */
    public static final int SDK_INTERFACE_ACCESS_ERROR = 170013;


    /**
     * 170014 对方SDK不支持此功能
     */
    public static final int REMOUTE_SDK_UNSUPPORT = 170014;


    /**
     * 170015 callid为空
     */
    public static final int NO_CALLID = 170015;


    /**
     * 170016 没有配置文件
     */
    public static final int SDK_NO_CONFIGFILE = 170016;


    /**
     * 170020 呼叫太频繁，请稍候再拨
     */
    public static final int SDK_CALL_FREQUENTLY = 170020;


    /**
     * 170021 请求太频繁
     */
    public static final int SDK_REQUEST_FREQUENTLY = 170021;


    /**
     * 170022 变声设置失败
     */
    public static final int VOICE_CHANGE_FAIL = 170022;

    /**
     * 170486 当前线路忙
     */
    public static final int SDK_CALL_BUSY = 170486;

    // ==============================VOIP 模块错误===============================
    /**
     * 175001    没有响应
     */
    public static final int NO_RESPONSE = 175001;

    /**
     * 175408 呼叫请求超时
     */
    public static final int CALL_TIMEOUT = 175408;

    /**
     * 175409 应答超时
     */
    public static final int CALL_MISSED = 175409;

    /**
     * 175004 被踢下线
     */
    public static final int SDK_KICKED_OFF = 175004;

    /**
     * 175404 被叫不在线
     */
    public static final int REMOTE_OFFLINE = 175404;

    /**
     * 175410 SDK已抛弃此呼叫，已存在新呼叫
     */
    public static final int SDK_GONE = 175410;

    /*
    175603
    被叫拒接
     */
    public static final int REMOUNT_CALL_BUSY = 175603;

    /*
    175603
    对方拒接
     */
    public static final int REMOTE_CALL_DECLINED = 175603;

    /*
    175486
    占线
     */
    public static final int REMOTE_CALL_BUSY = 175486;

  //=====================================IM模块=======================================

    public static final int NON_GROUP_MEMBER = 560072;
    /**
     * SPEAK_LIMIT_FILE takes the value right after NON_GROUP_MEMBER, 560073. Its text counterpart,
     * SPEAK_LIMIT_TEXT, uses 580010, so a check for either limit needs both constants.
     */
    public static final int SPEAK_LIMIT_FILE = 560073;

  //========================服务器异常==================================================

    /**
     * 559999 账号系统内部异常
     */
    public static final int CONNECTOR_SERVER_EXCEPTION = 559999;


    /**
     * 529999 API接入异常
     */
    public static final int AUTH_SERVER_EXCEPTION = 529999;
    /*===========================================群组操作错误==================================================
    * **/

    public static final int NON_GROUPMEMBER = 560072;
    /**
     * These group codes follow NON_GROUPMEMBER, which repeats the 560072 of NON_GROUP_MEMBER, so
     * the two names can't be separate case labels.
     */
    public static final int GROUP_NON_EXISTENT = 590010;
    public static final int MEMBER_ALREADY_EXIST = 590017;
    /**
     * Unlike SPEAK_LIMIT_FILE, this value lies in the 580000 range, between the IM codes and the
     * group codes.
     */
    public static final int SPEAK_LIMIT_TEXT = 580010;//禁言

}

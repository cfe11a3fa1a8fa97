/*
 * Integer codes for call, channel, media-switch, callback and text-message events. They are
 * written in hex from 0x2003 to 0x2022 (8195 to 8226), so none collide with the CCPErrorCode
 * values or the CCPHelper call states.
 */
package com.app.pinealgland.cppphone;

public final class CCPVoIPStateCode {

	/**
	 * 呼叫回调状态
	 */
	public static final int ONJOINCHANNELSUCCESS = 0x2022;
	/*
	 * 取消
	 */
	public static final int ONLEAVECHNNEL = 0x2021;


	public static final int ONUSEROFFLINE = 0x2020;

	public static final int ONUSERJOINED = 0x2019;

	/**
	 * DTMF_RECEIVED DTMF消息接收 SWITCH_CALL_MEDIA_TYPE_RESPONSE响应呼叫媒体类型切换
	 * SWITCH_CALL_MEDIA_TYPE_REQUEST请求呼叫媒体类型切换 VIDEO_RATIO_CHANGED分辨率变化
	 */
	public static final int DTMF_RECEIVED = 0x2015;

	public static final int SWITCH_CALL_MEDIA_TYPE_REQUEST = 0x2016;
	public static final int SWITCH_CALL_MEDIA_TYPE_RESPONSE = 0x2017;
	public static final int VIDEO_RATIO_CHANGED = 0x2018;

	public static final int WHAT_ON_CALL_ALERTING = 0x2003;
	public static final int WHAT_ON_CALL_ANSWERED = 0x2004;
	public static final int WHAT_ON_CALL_PAUSED = 0x2005;
	public static final int WHAT_ON_CALL_PAUSED_REMOTE = 0x2006;
	public static final int WHAT_ON_CALL_RELEASED = 0x2007;
	public static final int WHAT_ON_CALL_PROCEEDING = 0x2008;
	public static final int WHAT_ON_CALL_TRANSFERED = 0x2009;
	/**
	 * The hex digits make the list look consecutive, but it is not: 0x2009 is 8201 and 0x2010 is
	 * 8208. Range checks must therefore use the constants themselves.
	 */
	public static final int WHAT_ON_CALL_MAKECALL_FAILED = 0x2010;

	// ******************* 回拨专用 ****** //
	public static final int WHAT_ON_CALL_BACKING = 0x2013;
	/**
	 * A separate code from VIDEO_RATIO_CHANGED, which is 0x2018.
	 */
	public static final int WHAT_ON_CALL_VIDEO_RATIO_CHANGED = 0x2014;

	// ****** 短信专用 ***//
	public static final int WHAT_ON_TEXT_MESSAGE_RECEIVED = 0x2011;
	public static final int WHAT_ON_TEXT_REPORT_RECEIVED = 0x2012;

}

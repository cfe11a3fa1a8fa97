/*
 * The callback contract that VoIpCallHandle calls for each call Message and each video ratio
 * change.
 */
package com.app.pinealgland.cppphone;

import android.os.Message;

import com.yuntongxun.ecsdk.VideoRatio;

public  interface IOnCallStateListener {
	public void onCallEvents(Message msg);
	public void onVideoRatioChanged(VideoRatio videoRatio) ;
}

/*
 * Static pairs of getters and setters that keep live-stream settings in SharedPreferences. The
 * RTMP address goes in the "qukan" file; the record switch, storage path, camera size, bitrate,
 * frame rate and audio gain go in the "setting" file. Each put writes one key with commit and
 * returns whether the write succeeded. Each get returns a fixed default until its put has stored a
 * value. A put and its get only work together while they use the same file name and key.
 */
package com.app.pinealgland.utils.qukan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置相关工具
 * 
 */
public class ConfigureUtil
{
	/**
	 * 获取AppKey
	 * @return
	 */
	public static String getAppKey()
	{
		return "YOUR_APP_KEY";
	}



	/**
	 * 保存rtmp地址
	 * @param ctx
	 * @param rtmpUrl
	 * @return
	 */
	public static boolean putRtmpUrl(Context ctx, String rtmpUrl)
	{
		// Uses a different preferences file from the other settings, so getRtmpUrl must read
		// "qukan" as well.
		SharedPreferences spf = ctx.getSharedPreferences("qukan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("rtmp_url", rtmpUrl);
		// commit writes synchronously on the calling thread and returns false if the write fails.
		return editor.commit();
	}

	/**
	 * 获取rtmp 地址
	 * @param ctx
	 * @return
	 */
	public static String getRtmpUrl(Context ctx)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("qukan", Context.MODE_PRIVATE);
		// Returns an empty string until putRtmpUrl has stored an address.
		return sharedPreferences.getString("rtmp_url", "");
	}

	/**
	 * 设置录制开关
	 * @param ctx
	 * @param recordSwitch
	 * @return
	 */
	public static boolean putRecordSwitch(Context ctx, boolean recordSwitch)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("record_switch", recordSwitch);
		return editor.commit();
	}

	/**
	 * 获取录制开关
	 * @param ctx
	 * @return
	 */
	public static boolean getRecordSwitch(Context ctx)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The switch reads as off until putRecordSwitch has stored a value.
		return sharedPreferences.getBoolean("record_switch", false);
	}

	/**
	 * 设置目标存储路径
	 * @param ctx
	 * @param sdcardPath
	 * @return
	 */
	public static boolean putSdCardPath(Context ctx, String sdcardPath)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("sdcard_path", sdcardPath);
		return editor.commit();
	}

	/**
	 * 获取目标存储路径
	 * @param ctx
	 * @return
	 */
	public static String getSDCardPath(Context ctx)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Returns an empty string until a path has been saved.
		return sharedPreferences.getString("sdcard_path", "");
	}

	/**
	 * 设置视频的尺寸
	 * @param ctx
	 * @param iVideoCameraSize
	 * @return
	 */
	public static boolean putVideoCameraSize(Context ctx, int iVideoCameraSize)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("video_camera_size", iVideoCameraSize);
		return editor.commit();
	}

	/**
	 * 获取视频的尺寸
	 * @param ctx
	 * @return
	 */
	public static int getVideoCameraSize(Context ctx)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Falls back to 2 when no size has been stored.
		return sharedPreferences.getInt("video_camera_size", 2);
	}

	/**
	 * 设置视频的比特率
	 * @param ctx
	 * @param nVideoBitrate
	 * @return
	 */
	public static boolean putVideoBitRate(Context ctx, int nVideoBitrate)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("video_bitrate", nVideoBitrate);
		return editor.commit();
	}

	/**
	 * 获取视频的比特率
	 * @param ctx
	 * @return
	 */
	public static int getVideoBitRate(Context ctx)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Falls back to 600 when no bitrate has been stored.
		return sharedPreferences.getInt("video_bitrate", 600);
	}

	/**
	 * 设置视频的帧率
	 * @param ctx
	 * @param nVideoFps
	 * @return
	 */
	public static boolean putVideoFrameRate(Context ctx, int nVideoFps)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("video_framerate", nVideoFps);
		return editor.commit();
	}

	/**
	 * 获取视频的帧率
	 * @param ctx
	 * @return
	 */
	public static int getVideoFrameRate(Context ctx)
	{
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Falls back to 10 when no frame rate has been stored.
		return sharedPreferences.getInt("video_framerate", 10);
	}
	/**
	 * Stores the value under "AudioGainRatio", which must match the key getAudioGainRatio reads.
	 */
	public static boolean putAudioGainRatio(Context ctx,int p){
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("AudioGainRatio",p);
		return editor.commit();
	}
	public static int getAudioGainRatio(Context ctx){
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Falls back to 0 when no gain has been stored.
		return sharedPreferences.getInt("AudioGainRatio",0);
	}
}

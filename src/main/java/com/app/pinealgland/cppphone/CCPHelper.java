/*
 * Provides one shared object, built on the application context, for device facts and for the
 * current call record. It also has static helpers for call states and call time. getInstance
 * creates the object on its first call and returns the same one afterwards. fromDuration turns
 * milliseconds into an HH:MM:SS string and splits the time with integer_div, which divides by
 * repeated addition.
 */
package com.app.pinealgland.cppphone;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.app.pinealgland.AppApplication;

/**
 * 设备信息与通话状态的帮助类。
 */
public class CCPHelper {

    public static final String TAG = "CCPHelper";

    private Context context;

    /** 呼叫状态 */
    public static final int STATE_IDLE = 0x0;
    public static final int STATE_PROCESSING = 0x01;
    public static final int STATE_ALERTING = 0x02;
    public static final int STATE_ANSWER = 0x04;
    public static final int STATE_REALSE = 0x08;
    /**
     * Every failure code below has this 0x80 bit set, and isStateFail tests for it.
     * STATE_FAIL_TIMEOUT and STATE_FAIL_NOTFOUND share 0xC0, so they can't be told apart.
     */
    public static final int STATE_FAIL = 0x80;
    public static final int STATE_FAIL_BUSY = 0xA0;
    public static final int STATE_FAIL_DECLINED = 0x90;
    public static final int STATE_FAIL_TIMEOUT = 0xC0;
    public static final int STATE_FAIL_NOTFOUND = 0xc0;
    public static final int STATE_FAIL_NONETWORK = 0xb0;
    /**
     * 171506 is 0x29DF2. Its low byte, 0xF2, has the 0x80 bit set, so isStateFail reports it as a
     * failure. It is also above 200, so isStateError reports it too.
     */
    public static final int STATE_FAIL_CALLER_OFFLINE = 171506;
    
    /**
     * A mutable pair of a call id and an int status, stored as the current call through
     * setCallEntity. The status is never range-checked.
     */
    public static class CallEntity{
    	private String callid;
    	private int status;
    	public CallEntity() {
		}
    	
    	public CallEntity(String callid, int status) {
    		this.callid = callid;
    		this.status = status;
    	}
    	public String getCallid() {
			return callid;
		}
    	public void setCallid(String callid) {
			this.callid = callid;
		}
    	public int getStatus() {
			return status;
		}
    	public void setStatus(int status) {
			this.status = status;
		}
    	
    }

    private static CCPHelper sInstance;
    private CallEntity callEntity;
    public static CCPHelper getInstance() {
        if(sInstance == null) {
            sInstance = new CCPHelper(AppApplication.getApp());
        }
        return sInstance;
    }

    private CCPHelper(Context context) {
        this.context = context;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getVendor() {
        return Build.BRAND;
    }

    public int getSDKVersion(){
        return Build.VERSION.SDK_INT;
    }
    /**
     * 
     * 获取系统版本
     * @return
     *          字符串类型
     */
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
    /**
     * 获取设备唯一标识
     */
    public String getDevicNO(){
        // Tries the telephony device id first and then the Wi-Fi MAC address. If both are null or
        // empty it returns a single space, so the result is never empty.
        String deviceNO =  getDeviceId();
        if(!TextUtils.isEmpty(deviceNO)){
            return deviceNO;
        }else if(!TextUtils.isEmpty(getMacAddress())){
            return getMacAddress();
        }
        return " ";
    }
    
    public String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getDeviceId() : null;
    }

    public String getMacAddress() {
    	WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        if(wifiMan != null) {
        	WifiInfo wifiInf = wifiMan.getConnectionInfo();
        	return wifiInf != null && wifiInf.getMacAddress() != null ? wifiInf.getMacAddress() : null;
        }
        return null;
    }
    /** 获取当前的通话信息*/
	public CallEntity getCallEntity() {
		return callEntity;
	}
	/** 设置当前的通话信息*/
	public void setCallEntity(CallEntity callEntity) {
		this.callEntity = callEntity;
	}
	public static boolean isStateFail(int state){
		// Masks out every bit except 0x80. For example, 0xA0 gives 0x80 and counts as failed,
		// while STATE_ANSWER, 0x04, gives 0 and does not.
		return  STATE_FAIL ==  (state & STATE_FAIL);
	}
	
	public static boolean isStateError(int state){
		// Every STATE_ constant except STATE_FAIL_CALLER_OFFLINE is at most 0xC0 (192), so those
		// states are not errors here. Codes such as 175404 are.
		return state > CCPErrorCode.REQUEST_SUCCESS;
	}
	
	/**
	 * Takes milliseconds and truncates to whole seconds, padding each field to two digits. For
	 * example, 75000 gives 00:01:15 and 5000 gives 00:00:05.
	 */
	public static String fromDuration(int duration){
		String div = "";
		if(duration < (1000 * 10)){
			div = "00:00:0" + String.valueOf(duration / 1000);
		} else if(duration < (1000 * 60)){
			div = "00:00:" + String.valueOf(duration / 1000);
		} else if(duration < 600000){
			int[] result = integer_div(duration, 60000);
			String second = String.valueOf(result[1] / 1000);
			if(result[1] < (1000 * 10)){
				second = "0" + second;
			}
			div = "00:0" + String.valueOf(result[0]) + ":" + second;
		} else if(duration < 3600000){
			int[] result = integer_div(duration, 60000);
			String second = String.valueOf(result[1] / 1000);
			if(result[1] < (1000 * 10)){
				second = "0" + second;
			}
			div = "00:" + String.valueOf(result[0]) + ":" + second;
		} else if(duration < 36000000){
			int[] result1 = integer_div(duration, 3600000);
			int[] result2 = integer_div(result1[1], 60000);
			String minute = String.valueOf(result2[0]);
			// Minute padding uses the remainder left after the hours. For 3725000 ms, that is 1 h
			// and 125000 ms, which splits into 2 min and 5000 ms, so the result is 01:02:05.
			if(result1[1] < (1000 * 60 * 10)){
				minute = "0" + minute;
			}
			String second = String.valueOf(result2[1] / 1000);
			if(result2[1] < (1000 * 10)){
				second = "0" + second;
			}
			div = "0" + String.valueOf(result1[0]) + ":" + minute + ":" + second;
		} else{
			int[] result1 = integer_div(duration, 3600000);
			int[] result2 = integer_div(result1[1], 60000);
			String minute = String.valueOf(result2[0]);
			if(result1[1] < (1000 * 60 * 10)){
				minute = "0" + minute;
			}
			String second = String.valueOf(result2[1] / 1000);
			if(result2[1] < (1000 * 10)){
				second = "0" + second;
			}
			div = String.valueOf(result1[0]) + ":" + minute + ":" + second;
		}
		return div;
	}
	
	/** 通过累加除数求商和余数，返回 {商, 余数}；除数为0时返回null */
	public static int[] integer_div(int dividend, int divisor){
		if(divisor == 0){
			return null;
		} else if(dividend < divisor){
			return new int[]{0, dividend};
		}
		int quotient = 0;
		int remainder = 0;
		int j = 0;
		int multiple = divisor;
		// The loop keeps multiple == (j + 1) * divisor. It stops at the first multiple that leaves less
		// than one divisor.
		while(dividend >= multiple){
			// For 125000 divided by 60000: after 60000, 65000 is left, which is not below the
			// divisor, so multiple grows to 120000. Then 5000 is left, which is below it, giving
			// {2, 5000}.
			if((dividend - multiple) < divisor){
				quotient += j + 1;
				remainder = dividend - multiple;
				break;
			}
			multiple += divisor;
			j ++;
		}
		return new int[]{quotient, remainder};
	}

}

/*
 * Downloads a file over HTTP into memory while reporting percent progress to a registered
 * listener, writes a byte array to a file, and reads the app's own version code and name from the
 * package manager. downloadApk blocks until the whole body is read and returns the bytes, which
 * byte2File can then store. Failures are printed and turned into default values: an empty array,
 * 0, or "unknow".
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadHelper {
	
	OnUpdateDownLoadTips downLoadTipsListener;
	
	public byte[] downloadApk(String HttpUrl) {
		// Blocks the calling thread for the whole request; the connection manager is shut down in
		// finally on every path.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(HttpUrl);
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		byte[] data = new byte[0];
		
		try {
			httpResponse = httpClient.execute(httpGet);
			httpEntity = httpResponse.getEntity();
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			
			// Status 200 to 300 inclusive counts as success; any other status returns the empty
			// array.
			if (httpCode >= 200 && httpCode <= 300) {
				InputStream is = httpEntity.getContent();
				byte[] buf = new byte[2048000];
				int length = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// getContentLength is negative when the server sends no length, and then no
				// progress is published.
				long total = httpEntity.getContentLength();
				int count = 0;
				Integer percent = 0;
				
				while ((length = is.read(buf)) != -1) {
					baos.write(buf, 0, length);
					count += length;
					if (total > 0) {
						// Progress is the share of bytes read so far: 512 of 2048 bytes gives 25.
						// The listener must be set before this point, or the call throws, the
						// catch prints it, and the empty array is returned.
						percent = (int)(((float)count/total) * 100);
						downLoadTipsListener.publishProgressDownload(percent);
					}
				}
				
				// Data is replaced only after the loop ends, so an error mid-stream returns the
				// empty array rather than a partial body.
				data = baos.toByteArray();
			}
			
		}  catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return data;
	}
	
	public void setOnUpdateDownLoadTipsListener(OnUpdateDownLoadTips listener) {
		this.downLoadTipsListener = listener;
	}
	/** 获取VersionCode */
	public static int getVersionCode(Context context)
	{
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/** 获取VersionName */
	public static String getVersionName(Context context)
	{
		String versionName = "unknow";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	//字节转即保存成文件
	public static void byte2File(byte[] buf,String filePath,String fileName){  
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;  
        File file = null;  
        try {  
            File dir = new File(filePath);  
            if(!dir.exists()){//判断文件目录是否存在  
                dir.mkdirs();  
            }
            file = new File(filePath+File.separator+fileName);  
            // FileOutputStream replaces any existing file with this name.
            fos = new FileOutputStream(file);   
            bos = new BufferedOutputStream(fos);  
            bos.write(buf);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            if (bos != null) {  
                try {  
                    bos.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                }  
            }  
            if (fos != null) {  
                try {  
                    fos.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                }  
            }  
        }  
    } 
	
	public static interface OnUpdateDownLoadTips {
		public void publishProgressDownload(Integer percent);
	}
	
}

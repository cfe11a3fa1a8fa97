/*
 * Picks a random name from a bundled asset file that holds one name per line, decoded as GB2312.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class RandomNameUtil {

    public static String getRandomNameRes(Context context) throws IOException {

        //获得改Activity关联的一个AssetManager对象
        AssetManager assetManager = context.getAssets();
        //调用方法打开当前资源文件，返回一个InputStream对象
        InputStream randomIS = assetManager.open("random_name.txt");
        //查看文件大小
        int size = randomIS.available();
        //设定buffer尺寸
        byte[] buffer = new byte[size];
        //文件内容读取
        randomIS.read(buffer);
        //关闭流
        randomIS.close();
        //buffer按GB2312编码转换为字符串
        String allNames = new String(buffer, "GB2312");
        String[] strPool = allNames.split("\n");
        // The bounds passed are 0 and the last index; trim strips spaces and a carriage return
        // left over from the split, e.g. "name\r" becomes "name".
        int randomNum = MathUtil.getRandom(0, (strPool.length - 1));
        return strPool[randomNum].trim();
    }
}

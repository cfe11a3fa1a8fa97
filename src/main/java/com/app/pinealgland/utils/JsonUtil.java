/*
 * Converts between JSON and objects with Gson, including a JSON array into a list of one type.
 */
package com.app.pinealgland.utils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonUtil {

	/**
	 * 把json转换成实体类
	 * @param jsonStr 被转换的json
	 * @param clas 转换的的实体类
	 * @return 转换后的实体类集合,转换失败返回null
	 */
	public static<T>  ArrayList<T> gson2List(String jsonStr, Class<T> clas) {
		ArrayList<T> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			// An empty array or unparseable text returns null rather than an empty list; each
			// element is re-read as a string and parsed with a new Gson.
			if(jsonArray != null && jsonArray.length()>0){
				list = new ArrayList<T>();
				for(int i = 0 ; i < jsonArray.length() ; i++){
					T t  = gson2Obj(jsonArray.getString(i), clas);
					list.add(t);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static<T> T gson2Obj(String jsonStr, Class<T> clas) {
		Gson gson = new Gson();
		return  gson.fromJson(jsonStr, clas);
	}

	/**
	 * 把实体类转换成json
	 * @param object 待转换的实体类
	 * @return json
	 */
	public static String gsonToJson(Object object){
		Gson gson = new Gson();
		return gson.toJson(object);
	}



}

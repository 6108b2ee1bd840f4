/*
 * Sends fire-and-forget report requests about a download to one or more URLs with OkHttp, as a GET
 * or as a form POST depending on the entity's reportMethod. Requests are enqueued asynchronously
 * and their outcome is only logged.
 */
package com.jalmelio.downloader.util;

import com.jalmelio.downloader.FileEntity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpUtils {
	
	public static final int GET = 0;
	public static final int POST = 1;
	
	/**
	 * Enqueues one request per URL, all sharing a client created for this call and the same form
	 * map; nothing is sent when the entity is null or the list is null or empty.
	 */
	public static void reportDataList(final FileEntity fileEntity,List<String> list,Map<String,String> map){
		LogUtils.e(" reportDataList()."+"list"+(list == null ? null : list.size()));
		if(fileEntity==null){
			return;
		}
		OkHttpClient okHttpClient = new OkHttpClient();
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				String url = list.get(i);
				Request request = getRequest(url,fileEntity.reportMethod, map);
				okHttpClient.newCall(request).enqueue(new Callback() {
					
					@Override
					public void onResponse(Call call, Response response) {
						LogUtils.w("post reportDataList 200 成功");
					}
					
					@Override
					public void onFailure(Call call, IOException e) {
						LogUtils.w(" post reportDataList 200 失败");
					}
				});
			}
		}
	}
	
	public static void reportDataString(FileEntity fileEntity,String url , Map<String,String> map){
		
		if(fileEntity==null){
			return;
		}
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = getRequest(url ,fileEntity.reportMethod,map);
		okHttpClient.newCall(request).enqueue(new Callback() {
				
				@Override
				public void onResponse(Call call, Response response) {
					LogUtils.w("post reportDataString 200 成功");
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					LogUtils.w("post reportDataString 200 失败");
				}
			});
		}
	
	
	/**
	 * Matches method case-sensitively against get and post, returning null for anything else. A
	 * GET ignores the map, while a POST encodes each map entry as a form field, e.g. {id=7}
	 * becomes the body id=7.
	 */
	public static Request getRequest(String url,String method, Map<String, String> map){
		Request request = null;
		
		if("get".equals(method)){
			request = new Request.Builder().url(url).build();
			
		}else if("post".equals(method)){
			FormBody formBody = null;
			FormBody.Builder builder = new FormBody.Builder();
			if(map!=null){
				for(String key: map.keySet()){
					builder.add(key, map.get(key));
				}
			}
			formBody = builder.build();
			
			request = new Request.Builder().url(url).post(formBody).build();
			
		}
		
		return request;
	}

}

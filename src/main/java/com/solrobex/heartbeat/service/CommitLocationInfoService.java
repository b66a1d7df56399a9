/*
 * Sends the user's province, city, latitude and longitude to the location endpoint each time the
 * service is started. initData copies these values and the token from the application object. It
 * turns the coordinates into strings only when they are non-null, and URL-encodes non-empty city
 * and province names in UTF-8. commitLocation then builds the query URL and issues the request
 * through GetData. pHandler receives the reply but discards every message, so the result is not
 * used.
 */
package com.solrobex.heartbeat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.solrobex.heartbeat.app.AppApplication;
import com.solrobex.heartbeat.bean.TokenInfo;
import com.solrobex.heartbeat.task.GetData;
import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 提交个人所在的城市位置
 * 
 */

public class CommitLocationInfoService extends Service {

	private String locProvince;
	private String locCity;
	private TokenInfo token;
	private String lat;
	private String lon;
	/**
	 * Every message falls to the default case, so replies are ignored.
	 */
	Handler pHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initData();
		commitLocation();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		this.stopSelf();
		super.onDestroy();
	}

	/**
	 * 初始化相关数据
	 */
	private void initData() {
		AppApplication systemApplication = (AppApplication) getApplication();
		token = systemApplication.info;
		// A null coordinate leaves lat or lon null, and string concatenation then writes "null"
		// into the URL.
		if(((AppApplication) getApplication()).lon!=null)
			lon=Double.toString(((AppApplication) getApplication()).lon);
		if(((AppApplication) getApplication()).lat!=null)
			lat=Double.toString(((AppApplication) getApplication()).lat);
		locCity=((AppApplication) getApplication()).locCity;
		locProvince=((AppApplication) getApplication()).locProvince;
		// Encoding keeps non-ASCII place names valid inside the query string.
		try {
			if(!StringUtils.isEmpty(locCity))
				locCity=URLEncoder.encode(locCity, "UTF-8");
			if(!StringUtils.isEmpty(locProvince))
				locProvince=URLEncoder.encode(locProvince, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交个人位置信息
	 */
	private void commitLocation() {
		// Must run after initData, since it reads the fields it sets.
		String url = CommonConstant.location + "?administrativeArea="+locProvince+"&latitude="+lat+"&locality="+locCity
				+"&longitude="+lon+"&token="+token.getToken()+"&user_id="+token.getUserId()+"&platform=2&v=3.2";
		GetData get = new GetData(url, pHandler);
		get.getDataInfo();
	}

}

package com.solrobex.heartbeat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.LocationClient;
import com.solrobex.heartbeat.app.AppApplication;

/**
 * Runs the app's location client until AppApplication.MyLocationListener has a fix and stops this
 * service.
 */
public class LocationService extends Service {
	private LocationClient mLocationClient;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = ((AppApplication) getApplication()).mLocationClient;
		mLocationClient.start();
	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		super.onDestroy();
	}
}

/*
 * Wraps one ProgressDialog per instance, built in the constructor as an indeterminate spinner with
 * the given message, cancelable by the back key but not by an outside touch.
 */
package com.solrobex.heartbeat.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class Progress {
	private String message;
	private Context context;	
	private ProgressDialog mDialog;
	
	public Progress(Context context,String message){
		this.message = message;
		this.context = context;
		if(mDialog == null){
			mDialog = new ProgressDialog(context);
			setProgress();
		}else{
			mDialog.setMessage(message);
		}
	}
	
	public void setProgress(){
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("");
		mDialog.setMessage(message);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
	}
	
	public void showDialog(){
		// Any exception from show() is swallowed, so a failed show reports nothing.
		try {
			if(context != null){
				mDialog.show();
			}
		} catch (Exception e) {}
		
	}
	
	public void dismissDialog(){
		// Only dismisses a showing dialog, so a repeat call or a call before showDialog does
		// nothing.
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	public void setMessage(String content){
		mDialog.setMessage(content);
	}
}

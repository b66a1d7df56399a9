/*
 * Resizes bitmaps toward fixed display bounds, MAX of 330 and MIN of 180 pixels.
 * decodeBitmapFromPath reads a file and probes only its size first. If either side is below MAX,
 * it decodes at full size and stretches each axis to an exact target. Otherwise it decodes with a
 * sample size, and when sampling would push the short side below MIN it sends the result to
 * centerSquareScaleBitmap for a centred crop. handlerReceiveBitmap makes the same choices for a
 * bitmap already in memory, and loadImageFromLocal just delegates.
 */
package com.solrobex.heartbeat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

public class ImageUtils {
	
	public static final int MAX = 330;//最大边界
	public static final int MIN = 180;//最小边界
	
	/**
	 * 从本地加载图片
	 */
	public static Bitmap loadImageFromLocal(String path){
		return decodeBitmapFromPath(path);
	}
	
	/**
	 * 按正例适当加载图片
	 */
	public static Bitmap decodeBitmapFromPath(String path){
		boolean needFixSquare = false;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without allocating
		// pixels, so the real size is known before a sample size is chosen.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,options);
		
		final int width = options.outWidth;
		final int height = options.outHeight;
		
		int widthRatio = 1;
		int heightRatio = 1;
		
		Log.i("--------->","原始bitmap width = " + width + ", height = " + height);
		
		// Example: a 1000x400 file gives widthRatio round(3.03)=3, and 400/3=133 is below MIN, so
		// needFixSquare is set. A 330x330 file enters none of these branches and keeps the default
		// sample size.
		if(width > MAX || height > MAX){
			if(width > height){		//横图
				widthRatio = Math.round((float) width / (float) MAX);
				options.inSampleSize = widthRatio;
				int temp_height = height / options.inSampleSize;
				if(temp_height < MIN){		//当缩小后的图片高度 < 最小边界时，将此图片裁切
					needFixSquare = true;
				}
			}else if(width < height){//竖图
				heightRatio = Math.round((float) height / (float) MAX);
				options.inSampleSize = heightRatio;
				int temp_width = width / options.inSampleSize;
				if(temp_width < MIN){		//当缩小后的图片宽度 < 最小边界时，将此图片裁切
					needFixSquare = true;
				}
			}else if(width == height){//正方形图
				heightRatio = Math.round((float) height / (float) MAX);
				options.inSampleSize = heightRatio;
			}
		}
		
		Bitmap bitmap = null;
		
		// Any side under MAX lands here even if the other side set a sample size above, because
		// inSampleSize is reset to 1. Each axis is scaled on its own, so aspect is not kept:
		// landscape ends at 330x180, portrait at 180x330 and square at 330x330; e.g. 200x100
		// scales by 1.65 and 1.8.
		if(width < MAX || height < MAX){	//只要两边有一边小于边界值 ，则放大此图片以使两边都为大于等于边界值。
			Matrix matrix = new Matrix();
			if(width > height){//横图
				matrix.postScale((float)MAX / (float)width, (float) MIN / (float)height);
			}else if(width < height){//竖图
				matrix.postScale((float) MIN / (float) width, (float)MAX / (float)height);
			}else if(width == height){//正方形图
				matrix.postScale((float)MAX / (float)width, (float)MAX / (float)height);
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			bitmap = BitmapFactory.decodeFile(path,options);	//将bitmap解码成内存图
			if(bitmap == null){
				return null;
			}
			
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
			
			Log.i("---->","放大后图片的 width = " + bitmap2.getWidth() + ", height = " + bitmap2.getHeight());
			
			bitmap = bitmap2;
		}else{ 								//将图片缩小至接近边界值,缩放过程中若图片的宽度或高度 < 最小边界值时，则裁切此图片
			Log.i("--------->","inSampleSize = " + options.inSampleSize);  
			
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path,options);	//将bitmap解码成内存图片
			
			// needFixSquare is only set in the landscape and portrait cases, so square images are
			// never cropped here.
			if(needFixSquare){
				bitmap = centerSquareScaleBitmap(bitmap, MAX);
			}else{
				Log.i("--------->","bitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
			}
			
		}
		return bitmap;
	}
	
	/**
	 * 将图片按比例裁减为正方形
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap,int edgeLength){
		
		// Returns null for a null bitmap or a non-positive edge, or when scaling or cropping
		// throws; a bitmap with no side above edgeLength comes back unchanged.
		if(null == bitmap || edgeLength <= 0){
			return null;
		}
		
		Bitmap result = bitmap;
		int widthOrg = bitmap.getWidth();
		int heightOrg = bitmap.getHeight();
		
		// Scales so the shorter side equals edgeLength, then crops a centred window whose size
		// comes from literals, not from edgeLength. Example with 500x200 and 330:
		// longerEdge=330*500/200=825, scaled to 825x330, crop origin (247, 75), result 330x180.
		if(widthOrg > edgeLength || heightOrg > edgeLength){
			//计算将图片缩小后的接近边界值的宽度与高度
			int longerEdge = (edgeLength * Math.max(widthOrg, heightOrg)) / Math.min(widthOrg, heightOrg);
			int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
			int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
			Bitmap scaledBitmap;
			
			try{
				//根据新的宽高创建缩小后的图片
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
			}catch (Exception e) {
				return null;
			}
			
			//计算图片裁切后的左上角的坐标
			int xTopLeft = (scaledWidth - edgeLength) / 2;
			int yTopLeft = (scaledHeight - edgeLength) / 2;
			
			try{
				if(widthOrg > heightOrg){		//横图 ，横为330，高为180
					result = Bitmap.createBitmap(scaledBitmap, xTopLeft, (scaledHeight - 180) / 2, 330, 180);
				}else if(widthOrg < heightOrg){//竖图，横为180，高为330
					result = Bitmap.createBitmap(scaledBitmap, (scaledWidth - 180) / 2, yTopLeft, 180, 330);
				}else{							//正方形
					result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, 330, 330);
				}
				scaledBitmap.recycle();
			}catch (Exception e) {
				return null;
			}
			
		}
		if(result != null){
			Log.i("---->","裁剪后图片的 width = " + result.getWidth() + ", height = " + result.getHeight());
		}
		
		return result;
	}
	
	/**
	 * 不存储bitmap，得到界面显示bitmap。处理服务器返回的bitmap
	 */
	public static Bitmap handlerReceiveBitmap(Bitmap bitmap){
		boolean needFixSquare = false;
		
		// bitmap must be non-null, since its size is read at once.
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		
		Log.i("--------->","接收到的bitmap width = " + width + ", height = " + height);
		
		int widthRatio = 1;
		int heightRatio = 1;
		
		// options is never passed to a decoder here; only its inSampleSize field is used, as the
		// divisor for scaling.
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		if(width > MAX || height > MAX){
			if(width > height){		//横图
				widthRatio = Math.round((float) width / (float) MAX);
				options.inSampleSize = widthRatio;
				int temp_height = height / options.inSampleSize;
				if(temp_height < MIN){		//当缩小后的图片高度 < 最小边界时，将此图片裁切
					needFixSquare = true;
				}
			}else if(width < height){//竖图
				heightRatio = Math.round((float) height / (float) MAX);
				options.inSampleSize = heightRatio;
				int temp_width = width / options.inSampleSize;
				if(temp_width < MIN){		//当缩小后的图片宽度 < 最小边界时，将此图片裁切
					needFixSquare = true;
				}
			}else if(width == height){//正方形图
				heightRatio = Math.round((float) height / (float) MAX);
				options.inSampleSize = heightRatio;
			}
		}
		
		if(width < MAX || height < MAX){	//只要两边有一边小于边界值 ，则放大此图片以使两边都为大于等于边界值。
			Matrix matrix = new Matrix();
			if(width > height){//横图
				matrix.postScale((float)MAX / (float)width, (float) MIN / (float)height);
			}else if(width < height){//竖图
				matrix.postScale((float) MIN / (float) width, (float)MAX / (float)height);
			}else if(width == height){//正方形图
				matrix.postScale((float)MAX / (float)width, (float)MAX / (float)height);
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
			
			Log.i("---->","放大后图片的 width = " + bitmap2.getWidth() + ", height = " + bitmap2.getHeight());
			
			bitmap = bitmap2;
		}else{ 								//将图片缩小至接近边界值,缩放过程中若图片的宽度或高度 < 最小边界值时，则裁切此图片
			Log.i("--------->","inSampleSize = " + options.inSampleSize);  
			
			options.inJustDecodeBounds = false;
			
			if(needFixSquare){
				bitmap = centerSquareScaleBitmap(bitmap, MAX);
			}else{
				// Example: 1000x700 gives ratio 3 and 700/3=233, which is at least MIN, so there
				// is no crop and the result is 333x233; a ratio of 1, as for 400x340, leaves the
				// bitmap untouched.
				if(options.inSampleSize > 1){		//按采样率缩小，与从文件解码时相同
					bitmap = Bitmap.createScaledBitmap(bitmap, width / options.inSampleSize, height / options.inSampleSize, true);
				}
				Log.i("--------->","bitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
			}
			
		}
		return bitmap;
	}
	
}

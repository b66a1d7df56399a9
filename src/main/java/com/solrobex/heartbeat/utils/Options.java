/*
 * Builds image-loader display options from one shared base, which sets the placeholder and honours
 * EXIF orientation. The variants differ only in caching and decoding. Each call builds a new
 * options object.
 */
package com.solrobex.heartbeat.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solrobex.heartbeat.R;

/**
 * Image display options; every image shows default_icon while loading, without an url and on
 * failure.
 */
public class Options {

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon)
				.considerExifParams(true);
	}

	public static DisplayImageOptions getOptions() {
		return builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Cached on disk only and decoded with whole-number subsampling into RGB_565, which uses 2
	 * bytes per pixel and has no alpha.
	 */
	public static DisplayImageOptions getOptionsSmall() {
		return builder().cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static DisplayImageOptions getOptionsSmallcacheInMemory() {
		// The same decoding as the small variant, but also kept in memory.
		return builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public static DisplayImageOptions getOptionsBigPicInMemory() {
		// Scaled exactly to the target size and kept in the default bitmap config.
		return builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	public static DisplayImageOptions getOptionsNoCache() {
		// Nothing is cached, so every display loads from the source again.
		return builder().build();
	}
}

// Stand-in for ShareSDK's one-key share (not served by any registry): show() hands the title, the text and the address to Android's own share sheet, the one share service this device has.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title, titleUrl, text;

	public void disableSSOWhenAuthorize(boolean disable) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setLatitude(float latitude) {
	}

	public void setLongitude(float longitude) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	/** A plain-text ACTION_SEND (subject: the title; text: the text, the address added unless the text holds it) in the chooser. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, titleUrl == null || text.contains(titleUrl) ? text : text + " " + titleUrl);
		context.startActivity(Intent.createChooser(send, title));
	}
}

/*
 * Lets the user crop a picture and save it as the head photo. The picture arrives as encoded image
 * bytes in the "bitmap" intent extra and is shown in a ClipImageLayout. Confirming clips it,
 * writes it as a JPEG to CommonConstant.myhead, flags SetArchivesActivity to refresh, and closes
 * the screen.
 */
package com.solrobex.heartbeat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrobex.heartbeat.utils.CommonConstant;
import com.solrobex.heartbeat.view.ClipImageLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropArchivesActivity extends BaseActivity {
	
	private ClipImageLayout id_clipImageLayout;
	private TextView img_back,tv_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cilp_activity);
				
		id_clipImageLayout=(ClipImageLayout)findViewById(R.id.id_clipImageLayout);
		img_back=(TextView)findViewById(R.id.img_back);
		tv_location=(TextView)findViewById(R.id.tv_location);
		// The extra must hold encoded image data; if decoding fails, the view is left empty.
		byte[] data=getIntent().getByteArrayExtra("bitmap");
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			id_clipImageLayout.mZoomImageView.setImageBitmap(bitmap);
		}
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CropArchivesActivity.this.finish();
			}
		});
		tv_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The file is saved before the refresh flag is set, so the screen that is returned
				// to can read the new file.
				Bitmap bitmap = id_clipImageLayout.clip();
				CropArchivesActivity.this.savaPic(bitmap);
				SetArchivesActivity.isRefresh=true;
				CropArchivesActivity.this.finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Returns the saved file, or null if the bitmap is null or the write fails.
	 */
	private File savaPic(Bitmap bitmap) {
		FileOutputStream fos = null;
		File file = null;
		if (bitmap != null) {
			try {
				fos=new FileOutputStream(CommonConstant.myhead);
				// Quality 100 gives the least JPEG loss; each save overwrites the previous head
				// photo at the same path.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				file = new File(CommonConstant.myhead);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

}

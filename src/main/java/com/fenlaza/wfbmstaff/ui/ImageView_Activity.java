/*
 * Shows one image loaded by Glide from MainConfig.imageUrl joined with the "url" intent extra,
 * with a default head image on load error. Tapping the surrounding layout closes the screen.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.util.MainConfig;

public class ImageView_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_layout);
		String url = getIntent().getStringExtra("url");
		LinearLayout imageview_layout = (LinearLayout)findViewById(R.id.imageview_layout);
		imageview_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0 for both animation ids turns off the exit transition.
				overridePendingTransition(0,0);
			}
		});
		ImageView iv = (ImageView)findViewById(R.id.imageview_iv);
		Glide.with(this)
		.load(MainConfig.imageUrl+url)
		.error(R.drawable.defult_head_img)
		.into(iv);
	}

}

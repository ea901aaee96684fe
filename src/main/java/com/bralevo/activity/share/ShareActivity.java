/*
 * Shows the image and URL passed as the share_img and share_url extras. The button sends that URL
 * as plain text through the system chooser.
 */
package com.bralevo.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.activity.BaseActivity;
import com.bumptech.glide.Glide;

public class ShareActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// Read once into a final local so the click listener sends exactly the text that is shown.
		final String shareUrl = getIntent().getStringExtra("share_url");
		Glide.with(this).load(getIntent().getStringExtra("share_img")).into((ImageView) findView(R.id.share_img));
		((TextView) findView(R.id.share_url)).setText(shareUrl);
		findView(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, shareUrl);
				startActivity(Intent.createChooser(send, "分享"));
			}
		});
	}
}

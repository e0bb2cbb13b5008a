package com.peldero.fastrecordpro.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.greenwireapss.fastrecordpro.entities.Video;
import com.peldero.fastrecordpro.R;
import com.peldero.fastrecordpro.utils.VideoApplication;

import java.io.File;

/**
 * Hands the video given in the extra "video" to the Facebook app, which does the sharing, or
 * says that app is not installed. It finishes either way.
 */
public class FacebookShare extends Activity {
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Video video = (Video) getIntent().getSerializableExtra("video");
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("video/mp4");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(video.getUri())));
		share.setPackage(FACEBOOK_PACKAGE);
		if (VideoApplication.isIntentAvailable(this, share)) {
			startActivity(share);
		} else {
			Toast.makeText(this, R.string.facebook_not_installed, Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}

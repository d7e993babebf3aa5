/*
 * Shows one GIF, read from a fixed path on external storage, in a view from the activity's layout,
 * and leaves the view blank when loading fails.
 */
package com.obvotra.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.R;

public class MainActivity extends Activity {
	GifImageView gifview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		gifview = (GifImageView) findViewById(R.id.gifview);
		GifDrawable gd;
		try {
			// Constructing the GifDrawable reads the file at once, so a missing or unreadable file
			// fails here, inside the try.
			gd = new GifDrawable(Environment.getExternalStorageDirectory() + "/.uigreat.download/1438152664461.gif");
			gifview.setImageDrawable(gd);
		} catch (Exception e) {
			// A missing or unreadable GIF leaves the view empty.
		}

	}

}

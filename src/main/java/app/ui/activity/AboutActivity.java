/*
 * Shows the about screen in the titled layout with a back control and appends the installed
 * version name to the app name.
 */
package app.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import app.ui.TitleActivity;

import com.obvotra.uigreat.R;

public class AboutActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		showBackwardView(R.drawable.back_btn, true);
		setBackText("返回");
		setBackTextVisible(true);
		setTitle(getString(R.string.text_about));

		String version = "";
		try {
			// If the lookup fails, version stays empty and the text ends in " V".
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView appName = (TextView) findViewById(R.id.text_app_name);
		appName.setText(getString(R.string.app_name) + " V" + version);
	}
}

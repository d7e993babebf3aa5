package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.activity.AboutActivity;
import app.ui.activity.LoginActivity;
import app.ui.activity.QuestionBackActivity;
import app.ui.activity.SettingActivity;
import app.ui.activity.StartActivity;
import app.util.GetBitmapUtil;

import com.obvotra.test.MainActivity;
import com.obvotra.uigreat.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifImageView;

public class SettingsTest extends ServerTestBase {

	/**
	 * The view must be laid out with a non-zero size, or createBitmap throws; it also needs NATIVE
	 * graphics to draw real pixels.
	 */
	private static int[] pixels(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	/** Settings from the side menu; feedback reaches the server, about shows the name, the switch slides. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsFromSideMenu() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		// settingLinear in the side menu starts SettingActivity, and open() checks and builds it.
		start.findViewById(R.id.settingLinear).performClick();
		SettingActivity setting = open(SettingActivity.class, shadowOf(start).getNextStartedActivity());
		assertEquals("登录", ((TextView) setting.findViewById(R.id.setting_loginout_text)).getText().toString());

		setting.findViewById(R.id.setting_about).performClick();
		AboutActivity about = open(AboutActivity.class, shadowOf(setting).getNextStartedActivity());
		String name = ((TextView) about.findViewById(R.id.text_app_name)).getText().toString();
		// Only the prefix must match the app name, so the about screen may add text after it.
		assertTrue(name, name.startsWith(about.getString(R.string.app_name)));

		setting.findViewById(R.id.setting_question).performClick();
		QuestionBackActivity question = open(QuestionBackActivity.class, shadowOf(setting).getNextStartedActivity());
		((EditText) question.findViewById(R.id.question_phonenum)).setText("13800000000");
		((EditText) question.findViewById(R.id.question_content)).setText("字太小");
		question.findViewById(R.id.question_confirmbtn).performClick();
		idle();
		assertEquals(1, server.feedbacks().size());
		// The server records each feedback as its phone number and content.
		assertArrayEquals(new String[] {"13800000000", "字太小"}, server.feedbacks().get(0));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(question.isFinishing());

		// Drawing is compared because the switch exposes no checked state here: a click must
		// change the pixels and a second click restore them exactly.
		View slip = setting.findViewById(R.id.setting_autoload_switch);
		int[] off = pixels(slip);
		slip.performClick();
		int[] on = pixels(slip);
		assertFalse(Arrays.equals(off, on));
		slip.performClick();
		assertArrayEquals(off, pixels(slip));
	}

	/** Logging out clears the user (prefs and side menu); logged out, the row opens LoginActivity. */
	@Test
	public void logOutClearsUser() {
		// Logging in before the start makes StartActivity show the user in the side menu when it
		// is created.
		logIn();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		idle();
		TextView loginText = (TextView) start.get().findViewById(R.id.logintext);
		assertEquals("demo", loginText.getText().toString());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView row = (TextView) setting.findViewById(R.id.setting_loginout_text);
		assertEquals("退出登录", row.getText().toString());
		setting.findViewById(R.id.setting_loginout).performClick();
		// Logging out finishes the settings screen without starting another activity.
		assertTrue(setting.isFinishing());
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertFalse(StartActivity.sp.getBoolean("check", true));
		for (String key : new String[] {"username", "password", "uid", "hashcode", "email"}) {
			// Each field must be stored as "" rather than removed, since the null default would
			// fail the assertion.
			assertEquals(key, "", StartActivity.sp.getString(key, null));
		}
		// Pause and resume make StartActivity re-read the prefs and reset the side menu text.
		start.pause().resume();
		assertEquals("登录", loginText.getText().toString());

		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("登录", ((TextView) setting.findViewById(R.id.setting_loginout_text)).getText().toString());
		setting.findViewById(R.id.setting_loginout).performClick();
		// Logged out, the same row keeps the screen open and starts LoginActivity instead.
		assertFalse(setting.isFinishing());
		open(LoginActivity.class, shadowOf(setting).getNextStartedActivity());
	}

	/** Clear cache deletes `/.sampleapp` with the downloads and nested folders in it, and nothing else. */
	@Test
	public void clearCacheEmptiesSampleapp() throws Exception {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Downloading a GIF writes it under .sampleapp and returns its path; the nested and empty
		// folders added next check that deletion goes all the way down.
		String gif = GetBitmapUtil.getGifImageByUrl("http://www.designhub.example/files/gif1.gif", true);
		assertTrue(gif, gif.startsWith(root + "/.sampleapp/") && new File(gif).length() > 0);
		File nested = new File(root + "/.sampleapp/a/b");
		assertTrue(nested.mkdirs() && new File(nested, "c.png").createNewFile());
		assertTrue(new File(root + "/.sampleapp/empty").mkdir());
		// A file in a different folder must survive, to show that clearing stays inside
		// .sampleapp.
		File other = new File(root + "/.uigreat.download/keep.gif");
		assertTrue(other.getParentFile().mkdirs() && other.createNewFile());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_clearcash_relativelayout).performClick();
		idle();
		assertEquals("清空缓存成功", ShadowToast.getTextOfLatestToast());
		// The .sampleapp folder itself is removed, not just emptied.
		assertFalse(new File(root + "/.sampleapp").exists());
		assertTrue(other.exists());
	}

	/**
	 * The GIF test screen inflates its GifImageView and survives the library's failure; no GIF can show, as
	 * the library's native part does not load on this host.
	 */
	@Test
	@Config(instrumentedPackages = "pl.droidsonroids.gif")
	public void gifTestScreen() {
		// The instrumentedPackages setting loads the GIF library's classes through Robolectric's
		// instrumenting class loader. The screen must still inflate its GifImageView and stay open
		// even though the library fails.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.findViewById(pl.droidsonroids.gif.R.id.gifview) instanceof GifImageView);
		assertFalse(main.isFinishing());
	}
}

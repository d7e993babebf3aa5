/*
 * Exercises the prototype tab of StartActivity. It lists the zip files in an external download
 * folder, unzips one and shows its index page in ShowPrototypeActivity, and deletes prototypes
 * through a long-press dialog or a slide-out delete area. It also covers the help pager with its
 * dots and the HttpServerActivity upload server over Wi-Fi. External storage is reported as
 * mounted before each test, and zip() writes real archives into dir. Touches are built as
 * MotionEvents on the ListView, with the main looper's clock advanced between down and up to
 * decide whether a press counts as long.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.activity.HelpViewpagerActivity;
import app.ui.activity.HttpServerActivity;
import app.ui.activity.ShowPrototypeActivity;
import app.ui.activity.StartActivity;
import app.ui.fragment.PrototypeMainFragment;

import com.obvotra.uigreat.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class PrototypeTest extends ServerTestBase {
	/**
	 * This is the folder the tab lists and uploads land in, and tests create it or block it with a
	 * plain file.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "com.uigreat.download");
	/**
	 * Holds the latest StartActivity controller so a test can destroy the screen while a deletion
	 * is still pending.
	 */
	private ActivityController<StartActivity> tab;

	@Before
	public void mountStorage() {
		// Makes Environment report mounted external storage for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** List the zips, open one (unzipped, index page loaded), delete by long press, help pages and dots. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listOpenDeleteAndHelp() throws Exception {
		dir.mkdirs();
		File zip = zip("demo.zip");
		// readme.txt is not a zip, so the list counts only demo.zip.
		new File(dir, "readme.txt").createNewFile();
		StartActivity start = prototypeTab();
		ListView list = (ListView) fragmentView(start).findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());

		// Opening the row unzips into a folder named after the zip, and the WebView loads that
		// folder's index.html as a file URL.
		ShowPrototypeActivity show = open(start, list, 0);
		File index = new File(dir, "demo/index.html");
		assertTrue(index.isFile());
		assertEquals("file://" + index.getAbsolutePath(),
				shadowOf((WebView) show.findViewById(R.id.web)).getLastLoadedUrl());

		// Pressing without moving and holding for 1000 ms makes a long press that opens the delete
		// dialog.
		touch(list, 0, 50, 50, 1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The negative button only closes the dialog, so the zip is kept.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(zip.exists());
		touch(list, 0, 50, 50, 1000);
		// The positive button removes both the zip and its unzipped folder; the emptied list is
		// then hidden and a toast is shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertFalse(zip.exists());
		assertFalse(new File(dir, "demo").exists());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("删除原型成功", ShadowToast.getTextOfLatestToast());

		fragmentView(start).findViewById(R.id.help_text).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(HelpViewpagerActivity.class.getName(), intent.getComponent().getClassName());
		HelpViewpagerActivity help = Robolectric.buildActivity(HelpViewpagerActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_viewPager);
		ViewGroup dots = (ViewGroup) help.findViewById(R.id.help_icon_viewGroup);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, dots.getChildCount());
		// Dots are checked by the drawable resource each one was created from: focused on the
		// current page, unfocused elsewhere.
		pager.setCurrentItem(2);
		assertEquals(R.drawable.page_indicator_unfocused, dot(dots, 0));
		assertEquals(R.drawable.page_indicator_focused, dot(dots, 2));
		int[] pages = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3, R.drawable.help_4, R.drawable.help_5 };
		for (int i = 0; i < pages.length; i++) {
			pager.setCurrentItem(i);
			// NATIVE graphics mode gives decoded bitmaps real pixels. Each page's top-left pixel
			// is compared with the centre of the focused dot and the next dot, wrapping so that
			// page 5 compares with dot 0.
			int page = BitmapFactory.decodeResource(help.getResources(), pages[i]).getPixel(0, 0);
			int focused = colour(dots, i), unfocused = colour(dots, (i + 1) % pages.length);
			assertTrue("page " + (i + 1), focused != page && unfocused != page && focused != unfocused);
		}
	}

	/**
	 * A name with several dots unzips into the folder before the first dot; the slide delete removes it and
	 * the zip only, and still says so when the screen closes before it ends. Sliding a row shows its delete area
	 * and opens nothing.
	 */
	@Test
	public void dottedNameFolderIsTheOneDeleted() throws Exception {
		dir.mkdirs();
		File zip = zip("shop.v2.zip");
		File other = zip("other.zip");
		new File(dir, "other").mkdir();
		new File(dir, "other/index.html").createNewFile();
		StartActivity start = prototypeTab();
		ListView list = (ListView) fragmentView(start).findViewById(R.id.list);
		// The adapter's order is not fixed, so the position of shop.v2.zip is looked up.
		int pos = ((PrototypeMainFragment.MessageItem) list.getAdapter().getItem(0)).title.equals("shop.v2.zip") ? 0 : 1;

		open(start, list, pos);
		assertTrue(new File(dir, "shop/index.html").isFile());
		// The folder name is the part before the first dot, "shop", not "shop.v2".
		assertFalse(new File(dir, "shop.v2").exists());

		View row = list.getChildAt(pos);
		// Sliding left from the right edge to x = 10 with no hold opens nothing and scrolls the
		// row by exactly its delete area's width.
		touch(list, pos, list.getWidth() - 10, 10, 0);
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(row.getScrollX() > 0);
		assertEquals(row.findViewById(R.id.holder).getWidth(), row.getScrollX());
		row.findViewById(R.id.holder).performClick();
		// The screen is destroyed before idle(), so the deletion's result arrives after the
		// activity is gone and must still delete and show its toast.
		tab.pause().stop().destroy();
		idle();
		assertEquals("删除原型成功", ShadowToast.getTextOfLatestToast());
		assertFalse(zip.exists());
		assertFalse(new File(dir, "shop").exists());
		// Only the slid row's zip and folder go; the other zip, its folder and its list entry
		// stay.
		assertTrue(other.exists());
		assertTrue(new File(dir, "other/index.html").exists());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("other.zip", ((PrototypeMainFragment.MessageItem) list.getAdapter().getItem(0)).title);
	}

	/** A download folder that can't be listed (a file in its place) shows the help panel. */
	@Test
	public void unlistableFolderShowsHelp() throws Exception {
		// A plain file at the folder's path makes listing fail.
		assertTrue(dir.createNewFile());
		assertEquals(View.VISIBLE, fragmentView(prototypeTab()).findViewById(R.id.helpcontentlinear).getVisibility());
	}

	/** The forward button on tab 3 opens the server screen; switch on shows the address, takes an upload; off stops it. */
	@Test
	public void uploadServerOverWifi() throws Exception {
		StartActivity start = prototypeTab();
		start.findViewById(R.id.button_forward).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(HttpServerActivity.class.getName(), intent.getComponent().getClassName());
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Connection info with no address comes first, so turning the server on shows the
		// no-address text.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		ActivityController<HttpServerActivity> controller = Robolectric.buildActivity(HttpServerActivity.class, intent)
				.setup();
		try {
			View toggle = controller.get().findViewById(R.id.main_button_switch);
			TextView address = (TextView) controller.get().findViewById(R.id.iptextview);
			toggle.performClick();
			assertEquals(context.getString(R.string.text_noipaddress), address.getText().toString());
			// Switched off again before an address is set, so the next click starts the server
			// with a real address.
			toggle.performClick();

			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
			shadowOf(wifi).setConnectionInfo(info);
			toggle.performClick();
			assertEquals("http://192.168.1.23:" + HttpServerActivity.PORT, address.getText().toString());

			byte[] data = "PK-prototype".getBytes(StandardCharsets.UTF_8);
			// A multipart upload with a non-ASCII file name must report success and land in dir
			// under that name with the same bytes.
			assertTrue(upload("原型.zip", data).contains("上传成功：1"));
			assertArrayEquals(data, Files.readAllBytes(new File(dir, "原型.zip").toPath()));

			// Once the switch is off, new connections to the port are refused.
			toggle.performClick();
			try {
				upload("late.zip", data);
				fail("server still running");
			} catch (ConnectException expected) {
			}
		} finally {
			// The activity is destroyed in finally, so it is torn down even when an assertion
			// fails.
			controller.destroy();
		}
	}

	private StartActivity prototypeTab() {
		tab = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = tab.get();
		idle();
		// button_state4 switches to the prototype tab, and the second idle() lets its list load.
		start.findViewById(R.id.button_state4).performClick();
		idle();
		return start;
	}

	private static View fragmentView(StartActivity start) {
		// The fragment is found by the tag equal to its class name, which the app must use when
		// adding it.
		return start.getSupportFragmentManager().findFragmentByTag(PrototypeMainFragment.class.getName()).getView();
	}

	private static ShowPrototypeActivity open(StartActivity start, ListView list, int pos) {
		// Touching at x = 50 with no move and no hold is a plain tap on the row.
		touch(list, pos, 50, 50, 0);
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(ShowPrototypeActivity.class.getName(), intent.getComponent().getClassName());
		ShowPrototypeActivity show = Robolectric.buildActivity(ShowPrototypeActivity.class, intent).setup().get();
		idle();
		return show;
	}

	/** A finger on row pos: down at x0, moves to x1, held for ms, then up. */
	private static void touch(ListView list, int pos, float x0, float x1, long ms) {
		View row = list.getChildAt(pos);
		// Events go to the row's vertical centre.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Four MOVE events step evenly from x0 to x1; for example, 50 to 10 gives 40, 30, 20 and
		// 10.
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
		}
		// Advancing the looper's clock by ms lets long-press callbacks fire when ms passes the
		// long-press timeout; with 0 they stay pending and the press stays short.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
		// The extra second lets handlers posted on ACTION_UP run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static int colour(ViewGroup dots, int i) {
		// The dot must hold a BitmapDrawable, and its centre pixel stands for the dot's colour.
		Bitmap b = ((BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static int dot(ViewGroup dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private File zip(String name) throws Exception {
		File file = new File(dir, name);
		// dir must already exist. The single entry is index.html, and close() writes the archive's
		// central directory.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry("index.html"));
		out.write("<html><body>proto</body></html>".getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	private static String upload(String name, byte[] data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpServerActivity.PORT + "/")
				.openConnection(Proxy.NO_PROXY);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = conn.getOutputStream();
		// The body is built by hand: one part named "file" between --XyZ delimiters, closed by
		// --XyZ--.
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read() returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}

/*
 * Robolectric tests of StartActivity's inspiration tab: its list fragment, the grid fragment that
 * the forward button swaps in, load more and refresh on both, and the GIF viewer
 * ShowGifimageActivity opened from a row image, with caching, saving, sharing and favouriting.
 * openInspiration builds StartActivity into the field c and switches to the second tab, and the
 * helpers find fragments by their class-name tag. Grid reloads are checked after later(), which
 * advances the main looper by one second; list reloads need only idle(). The external .sampleapp
 * and .uigreat.download folders are emptied before each test, so cache and save checks start from
 * nothing.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.GifView;
import app.ui.PullToRefreshView;
import app.ui.RefreshListView;
import app.ui.activity.LoginActivity;
import app.ui.activity.ShowGifimageActivity;
import app.ui.activity.StartActivity;
import app.ui.adapter.LingGanListViewAdapter;
import app.ui.fragment.LingGanFragment;
import app.ui.fragment.LingGanGridFragment;
import app.ui.javabean.LingGan;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ApiServer;

public class InspirationTest extends ServerTestBase {
	/**
	 * Module base for inspiration queries; the GIF view tags use the same host.
	 */
	private static final String API = "http://www.designhub.example/api/client_manager/index.php?module=";
	/**
	 * Set by openInspiration so that listAndGrid can destroy the activity at the end.
	 */
	private ActivityController<StartActivity> c;

	@Before
	public void emptyStorage() {
		// Deletes only the files directly inside each folder; a missing folder lists as null and
		// is skipped.
		for (String d : new String[] { ".sampleapp", ".uigreat.download" }) {
			File[] files = new File(Environment.getExternalStorageDirectory(), d).listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
		}
	}

	/**
	 * Inspiration list load more and refresh; forward toggles the grid, whose footer and header do the same.
	 * A refresh with nothing new keeps the next page for load more; one with new items starts again at page 2.
	 * Only the shown list and grid keep a receiver, and none once the screen closes.
	 */
	@Test
	public void listAndGrid() throws Exception {
		// The first page shows ten and one load more reaches eleven, so the server holds eleven
		// inspirations here.
		addItems("inspirations", "iid", 8, 3);
		StartActivity a = openInspiration();
		LingGanFragment list = fragment(a, LingGanFragment.class);
		RefreshListView lv = list(a);
		assertEquals(10, items(lv.getAdapter()).size());
		// Child 1 is the first item row, after the header at child 0.
		View row = lv.getChildAt(1);
		assertEquals("下拉刷新动画", text(row, R.id.fragment_linggan_listview_title));
		assertEquals("2", text(row, R.id.fragment_linggan_listview_num));
		// A refresh with nothing new must keep the next page, so the load more after it still
		// appends the eleventh item.
		lv.getmOnRefreshListener().onRefresh();
		idle();
		lv.getmOnRefreshListener().onLoadMoring();
		idle();
		assertEquals(11, items(lv.getAdapter()).size());
		// One new item, new12, makes twelve on the server. The refresh now replaces the list with
		// a fresh first page of ten led by it, and load more starts again at page 2, adding two
		// for 12.
		addItems("inspirations", "iid", 0, 1);
		lv.getmOnRefreshListener().onRefresh();
		idle();
		assertEquals(10, items(lv.getAdapter()).size());
		assertEquals("new12", items(lv.getAdapter()).get(0).getTitle());
		// The refresh must end back in Pull_Down so another refresh can start.
		assertEquals(RefreshListView.DisplayMode.Pull_Down, lv.getCurrentState());
		lv.getmOnRefreshListener().onLoadMoring();
		idle();
		assertEquals(12, items(lv.getAdapter()).size());

		View forward = a.findViewById(R.id.button_forward);
		// Forward hides the list fragment and shows the grid, which loads its own first page.
		forward.performClick();
		idle();
		LingGanGridFragment grid = fragment(a, LingGanGridFragment.class);
		assertTrue(grid.isVisible() && list.isHidden());
		GridView gv = (GridView) grid.getView().findViewById(R.id.refresh_linggangridview);
		PullToRefreshView ptr = (PullToRefreshView) grid.getView().findViewById(R.id.prefreshgridview);
		assertEquals(10, items(gv.getAdapter()).size());
		// The grid starts from the same server state, with new12 first.
		assertEquals("new12", text(gv.getChildAt(0), R.id.fragment_linggan_gridview_title));
		// Header and footer refresh are called directly on the grid fragment; later() gives their
		// delayed work time to run.
		grid.onHeaderRefresh(ptr);
		later();
		grid.onFooterRefresh(ptr);
		later();
		assertEquals(12, items(gv.getAdapter()).size());
		// A second new item, new13, makes thirteen: the grid refresh restarts with the first ten,
		// and the footer load adds the remaining three.
		addItems("inspirations", "iid", 0, 1);
		grid.onHeaderRefresh(ptr);
		later();
		assertEquals(10, items(gv.getAdapter()).size());
		assertEquals("new13", items(gv.getAdapter()).get(0).getTitle());
		grid.onFooterRefresh(ptr);
		later();
		assertEquals(13, items(gv.getAdapter()).size());

		forward.performClick();
		idle();
		assertTrue(list.isVisible() && grid.isHidden());
		// While both fragments exist, exactly two receivers, one per fragment, are expected for
		// this action.
		Intent state = new Intent("changelingganstate");
		assertEquals(2, shadowOf(a.getApplication()).getReceiversForIntent(state).size());
		c.destroy();
		assertFalse(shadowOf(a.getApplication()).hasReceiverForIntent(state));
	}

	/** A grid whose first load failed fills on pull-down refresh. */
	@Test
	public void gridRefreshAfterFailedLoad() throws Exception {
		StartActivity a = openInspiration();
		// Stopping the server before the first switch to the grid makes the grid's first load fail
		// and leaves its adapter empty.
		server.stop();
		a.findViewById(R.id.button_forward).performClick();
		idle();
		LingGanGridFragment grid = fragment(a, LingGanGridFragment.class);
		GridView gv = (GridView) grid.getView().findViewById(R.id.refresh_linggangridview);
		assertEquals(0, gv.getAdapter().getCount());
		// A new stub server on a free port replaces the stopped one, through useAsProxy(), before
		// the header refresh.
		server = ApiServer.start(0).useAsProxy();
		grid.onHeaderRefresh((PullToRefreshView) grid.getView().findViewById(R.id.prefreshgridview));
		later();
		// Eight is the number of inspirations the server starts with, the same count
		// failedLoadMoreAddsNothing sees.
		assertEquals(8, items(gv.getAdapter()).size());
	}

	/** GIF viewer from an inspiration image: pages, dots, the GIF, more, save, menus, share, favourite. */
	@Test
	public void gifViewer() throws Exception {
		StartActivity a = openInspiration();
		ShowGifimageActivity g = openViewer(a);
		ViewPager vp = (ViewPager) g.findViewById(R.id.viewPager);
		ViewGroup dots = (ViewGroup) g.findViewById(R.id.dotviewGroup);
		TextView title = (TextView) g.findViewById(R.id.giftitletextview);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.yuandian_icon_nor, resId(dots.getChildAt(0).getBackground()));
		assertEquals(R.drawable.yuandian_icon_sel, resId(dots.getChildAt(2).getBackground()));
		assertEquals("下拉刷新动画-弹性下拉", title.getText().toString());
		// assertShown checks that the GIF view has a size and that the served bytes reached the
		// .sampleapp cache.
		assertShown(vp, "gif1.gif");
		// The loading indicator is hidden once the GIF is shown.
		assertEquals(View.GONE, g.findViewById(R.id.loading_anomi_tag).getVisibility());

		vp.setCurrentItem(1);
		idle();
		assertEquals("下拉刷新动画-加载中", title.getText().toString());
		assertEquals(R.drawable.yuandian_icon_sel, resId(dots.getChildAt(0).getBackground()));
		assertEquals(R.drawable.yuandian_icon_nor, resId(dots.getChildAt(2).getBackground()));
		assertShown(vp, "gif2.gif");

		ImageButton more = (ImageButton) g.findViewById(R.id.gifmorebtn);
		ImageButton star = (ImageButton) g.findViewById(R.id.gifsavebtn);
		View share = g.findViewById(R.id.gifsharebtn);
		// The star, share button and title start hidden, and each click on more toggles all three
		// together.
		assertEquals(View.GONE, star.getVisibility());
		more.performClick();
		assertTrue(star.isShown() && share.isShown() && title.isShown());
		more.performClick();
		assertFalse(star.isShown() || share.isShown() || title.isShown());

		// Each of the three save paths must write exactly one file whose bytes match the served
		// GIF.
		File dir = new File(Environment.getExternalStorageDirectory(), ".uigreat.download");
		g.findViewById(R.id.downimg_btn).performClick();
		idle();
		assertSaved(dir, "gif2.gif");
		// Second save path: the options menu item.
		shadowOf(g).clickMenuItem(R.id.opmenu_saveimage);
		idle();
		assertSaved(dir, "gif2.gif");
		// Third save path: a long press opens a list dialog whose first entry saves.
		assertTrue(vp.performLongClick());
		idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("保存到手机", menu.getAdapter().getItem(0).toString());
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		idle();
		assertSaved(dir, "gif2.gif");

		// more is clicked again to show the share button, which the last toggle had hidden.
		more.performClick();
		share.performClick();
		Intent chooser = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// Without a login the star shows a toast and starts LoginActivity instead of favouriting.
		star.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(g).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// LoginActivity is built from the viewer's own intent; after the login the same viewer
		// instance is used again.
		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.usernameedittext)).setText("demo");
		((EditText) la.findViewById(R.id.passwordedittext)).setText("demo123");
		la.findViewById(R.id.loginbtn).performClick();
		idle();
		star.performClick();
		idle();
		assertEquals(R.drawable.lg_star_sel, resId(star.getDrawable()));
		// The favourite must reach the server and also show in the inspiration list already open
		// in StartActivity.
		assertEquals("true", serverInspiration("8").getFavornot());
		assertEquals("true", items(list(a).getAdapter()).get(0).getFavornot());
		// A second click removes the favourite and switches the icon back.
		star.performClick();
		idle();
		assertEquals(R.drawable.lg_star_nor, resId(star.getDrawable()));
		assertEquals("false", serverInspiration("8").getFavornot());
	}

	/** Offline, a GIF page shows nothing and adds no file to /.sampleapp; saving fails with a toast. */
	@Test
	public void gifViewerOffline() throws Exception {
		// The viewer opens while online, so the first GIF is cached, and the number of cached
		// files is taken before the server stops.
		ShowGifimageActivity g = openViewer(openInspiration());
		File cache = new File(Environment.getExternalStorageDirectory(), ".sampleapp");
		int cached = cache.list().length;
		server.stop();
		ViewPager vp = (ViewPager) g.findViewById(R.id.viewPager);
		vp.setCurrentItem(1);
		idle();
		assertEquals(cached, cache.list().length);
		assertEquals(View.GONE, g.findViewById(R.id.loading_anomi_tag).getVisibility());
		// A GIF that failed to load measures 0 wide.
		GifView gif = (GifView) vp.findViewWithTag("http://www.designhub.example/files/gif2.gif");
		gif.measure(0, 0);
		assertEquals(0, gif.getMeasuredWidth());
		g.findViewById(R.id.downimg_btn).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存失败！"));
		// The failed save must leave the download folder empty.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), ".uigreat.download").list().length);
	}

	/** An empty, a "hashcode error" or an unreachable page on load more adds nothing (list and grid). */
	@Test
	public void failedLoadMoreAddsNothing() throws Exception {
		// With a login the list's first page already holds all eight items, so load more finds
		// nothing and adds nothing.
		logIn();
		StartActivity a = openInspiration();
		RefreshListView lv = list(a);
		assertEquals(8, items(lv.getAdapter()).size());
		lv.getmOnRefreshListener().onLoadMoring();
		idle();
		assertEquals(8, items(lv.getAdapter()).size());
		a.findViewById(R.id.button_forward).performClick();
		idle();
		LingGanGridFragment grid = fragment(a, LingGanGridFragment.class);
		GridView gv = (GridView) grid.getView().findViewById(R.id.refresh_linggangridview);
		PullToRefreshView ptr = (PullToRefreshView) grid.getView().findViewById(R.id.prefreshgridview);
		assertEquals(8, items(gv.getAdapter()).size());

		// A second login elsewhere makes the stored hashcode stale for the next two load mores.
		GetBeansService.GetUserInfo(API + "login", "demo", "demo123");
		lv.getmOnRefreshListener().onLoadMoring();
		idle();
		assertEquals("您的用户名已在其他终端登录，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(8, items(lv.getAdapter()).size());
		assertEquals(RefreshListView.DisplayMode.Pull_Down, lv.getCurrentState());
		// Resetting the toasts ensures the message checked next comes from the grid, not from the
		// list.
		ShadowToast.reset();
		grid.onFooterRefresh(ptr);
		later();
		assertEquals("您的用户名已在其他终端登录，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(8, items(gv.getAdapter()).size());

		// With the server down, the list and grid load mores both run within the same later() call
		// and must each leave eight items.
		server.stop();
		lv.getmOnRefreshListener().onLoadMoring();
		grid.onFooterRefresh(ptr);
		later();
		assertEquals(8, items(lv.getAdapter()).size());
		assertEquals(8, items(gv.getAdapter()).size());
	}

	private StartActivity openInspiration() {
		// Kept in c so that a test can destroy the activity.
		c = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity a = c.get();
		idle();
		// button_state2 is the inspiration tab.
		a.findViewById(R.id.button_state2).performClick();
		idle();
		return a;
	}

	private static RefreshListView list(StartActivity a) {
		return (RefreshListView) fragment(a, LingGanFragment.class).getView().findViewById(R.id.refresh_lingganview);
	}

	private static ShowGifimageActivity openViewer(StartActivity a) {
		// The photo in the first row, child 1 after the header, opens the viewer; the intent is
		// read from the application's shadow.
		list(a).getChildAt(1).findViewById(R.id.fragment_linggan_listview_photo).performClick();
		Intent open = shadowOf(a.getApplication()).getNextStartedActivity();
		ShowGifimageActivity g = Robolectric.buildActivity(ShowGifimageActivity.class, open).setup().get();
		idle();
		return g;
	}

	private LingGan serverInspiration(String iid) {
		// Reads the favornot value the server reports for the stored session, scanning only the
		// first ten; returns null if the iid is not among them.
		for (LingGan l : GetBeansService.GetLingGanList(API + "inspirations&start=1&length=10&uid="
				+ StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", ""))) {
			if (l.getIid().equals(iid))
				return l;
		}
		return null;
	}

	private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
		// Fragments are looked up by a tag equal to their class name; the result is null if none
		// was added.
		return c.cast(a.getSupportFragmentManager().findFragmentByTag(c.getName()));
	}

	private static List<LingGan> items(Object adapter) {
		// List adapters come wrapped with the header and footer, while the grid's adapter is used
		// as it is.
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return ((LingGanListViewAdapter) adapter).getLingGans();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int resId(Drawable d) {
		// The resource id the drawable was created from, which tells the selected and unselected
		// icons apart.
		return shadowOf(d).getCreatedFromResId();
	}

	private static void later() {
		// Advances the main looper clock by one second so delayed posts run, then calls idle().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		idle();
	}

	private static void assertShown(ViewPager vp, String name) throws Exception {
		GifView gif = (GifView) vp.findViewWithTag("http://www.designhub.example/files/" + name);
		gif.measure(0, 0);
		assertTrue(gif.getMeasuredWidth() > 0);
		// True if any cached file equals the served GIF byte for byte; file names are not checked.
		boolean cached = false;
		for (File f : new File(Environment.getExternalStorageDirectory(), ".sampleapp").listFiles())
			cached |= Arrays.equals(served(name), Files.readAllBytes(f.toPath()));
		assertTrue(cached);
	}

	private static byte[] served(String name) throws Exception {
		// Reads the GIF from the stub server's resources to serve as the reference bytes.
		return ApiServer.class.getResourceAsStream("files/" + name).readAllBytes();
	}

	private void assertSaved(File dir, String name) throws Exception {
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		// The toast must name the absolute path of the single saved file.
		assertTrue(ShadowToast.getTextOfLatestToast().equals("图片已保存至：" + saved[0].getAbsolutePath()));
		assertArrayEquals(served(name), Files.readAllBytes(saved[0].toPath()));
		// Deleting the file empties the folder, so the next assertSaved again expects exactly one
		// file.
		assertTrue(saved[0].delete());
	}
}

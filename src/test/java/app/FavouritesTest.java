/*
 * Robolectric tests of the favourites screen MySavelistActivity: listing, paging through its
 * footer, opening items, adding a link through a dialog, deleting it with a long press, and ending
 * the loading of refused reloads. The static helpers are shared building blocks. login stores a
 * session through LoginActivity, adapter unwraps the list's HeaderViewListAdapter, and open clicks
 * a row and returns the url extra of the ShowContentActivity intent. pull and height drive the
 * list's gestures and measure its footer. DataRulesTest reuses API from here.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import app.ui.RefreshListView;
import app.ui.activity.LoginActivity;
import app.ui.activity.MySavelistActivity;
import app.ui.activity.ShowContentActivity;
import app.ui.activity.StartActivity;
import app.ui.adapter.SaveListViewAdapter;
import app.ui.javabean.Favorite;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends ServerTestBase {
	/**
	 * Base of every module URL; callers append the module name and its query parameters.
	 */
	static final String API = "http://www.appserver.example/api/client_manager/index.php?module=";

	static void login(String user, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameedittext)).setText(user);
		((EditText) login.findViewById(R.id.passwordedittext)).setText(pwd);
		login.findViewById(R.id.loginbtn).performClick();
		idle();
		// Fails the calling test right here if the login did not succeed, so later failures are
		// not blamed on the list.
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Expects the latest dialog to have a positiveButton; a NullPointerException here means no
		// such dialog was shown.
		d.findViewById(R.id.positiveButton).performClick();
		idle();
	}

	static SaveListViewAdapter adapter(RefreshListView list) {
		// The list wraps its adapter together with its header and footer views, so this unwrapping
		// is needed to reach SaveListViewAdapter.
		return (SaveListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String open(Activity a, RefreshListView list, int position) {
		// Positions count the header row, so position 1 is the first favourite; with 11 favourites
		// the wrapped count is 13, one header plus the footer.
		list.performItemClick(null, position, position);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowContentActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("url");
	}

	static void addLink(Activity a, String link) {
		a.findViewById(R.id.button_forward).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etlink)).setText(link);
		confirm();
	}

	/** A finger drag down the list, from a scroll to its top on into a pull. */
	static void pull(RefreshListView list) {
		// All events share the down time t. Each move steps 50 pixels down every 20 ms, reaching y
		// 410 at t+160, and ACTION_UP lifts at the same y at t+200.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 8; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, 10 + i * 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 410, 0));
	}

	/** The height the list gives a row of its width. */
	static int height(View row, RefreshListView list) {
		// The width is fixed to the list's width and the height left unspecified, so a collapsed
		// footer measures 0 and a shown one measures its content.
		row.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		return row.getMeasuredHeight();
	}

	/** List, load more (its footer shows only while loading) keeps the first page, open, add a link, delete it. */
	@Test
	public void favouritesList() {
		login("demo", "demo123");
		String hash = StartActivity.sp.getString("hashcode", ""), uid = StartActivity.sp.getString("uid", "");
		// One inspiration plus ten articles make eleven favourites, one more than the first page
		// of ten.
		GetBeansService.SetFav(API + "favorite", "inspiration", "1", "1", hash, uid, "", "");
		for (int aid = 1; aid <= 10; aid++)
			GetBeansService.SetFav(API + "favorite", "article", "" + aid, "1", hash, uid, "", "");

		MySavelistActivity a = Robolectric.buildActivity(MySavelistActivity.class).setup().get();
		idle();
		RefreshListView list = (RefreshListView) a.findViewById(R.id.mysavelist);
		assertEquals(10, adapter(list).getCount());
		assertEquals("十个优秀的作品集网站", adapter(list).getFavs().get(0).getTitle());

		HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last row of the wrapped adapter.
		View footer = wrapped.getView(wrapped.getCount() - 1, null, list);
		assertEquals(0, height(footer, list));
		// Clicking the footer starts a load more. Before idle() the footer is expanded; after
		// idle() it is collapsed again.
		footer.performClick();
		assertTrue(height(footer, list) > 0);
		idle();
		assertEquals(0, height(footer, list));
		// The eleventh favourite is appended after the first ten, so the first page keeps its
		// order.
		assertEquals(11, adapter(list).getCount());
		assertEquals("十个优秀的作品集网站", adapter(list).getFavs().get(0).getTitle());
		assertEquals("加载进度", adapter(list).getFavs().get(10).getTitle());
		assertEquals(13, list.getAdapter().getCount());
		// Position 11 is favs index 10, the inspiration, so its URL uses iid. Position 1 is the
		// newest article, aid 10.
		assertEquals(API + "content&iid=1", open(a, list, 11));
		assertEquals(API + "content&aid=10", open(a, list, 1));

		String link = API + "content&aid=1";
		addLink(a, link);
		assertEquals("添加链接成功", ShadowToast.getTextOfLatestToast());
		// Adding a link reloads the first page, so the count drops back to 10, with the new url
		// favourite first and its title and image taken from the linked page.
		assertEquals(10, adapter(list).getCount());
		Favorite f = adapter(list).getFavs().get(0);
		assertEquals("url", f.getType());
		assertEquals(link, f.getUrl());
		assertEquals("设计周活动回顾", f.getTitle());
		assertEquals("http://www.newsportal.example/files/news1.png", f.getImage());
		assertEquals(link, open(a, list, 1));

		// A long press on the first row asks for confirmation before deleting, which confirm()
		// gives.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		assertEquals("删除链接成功", ShadowToast.getTextOfLatestToast());
		// Length 20 fetches every favourite at once, so no url entry can hide on a later page.
		for (Favorite g : GetBeansService.GetFavoritesList(API + "favorite&start=1&length=20&uid=" + uid
				+ "&hashcode=" + hash))
			assertFalse("url".equals(g.getType()));
		assertEquals("十个优秀的作品集网站", adapter(list).getFavs().get(0).getTitle());
	}

	/**
	 * A link to a page that answers only GET is saved; a load more or a refresh that the server refuses (the
	 * user logged in elsewhere) shows why and ends its loading, so the list takes the next one.
	 */
	@Test
	public void plainPageAndRefusedReloads() throws Exception {
		// A loopback server on a port picked by the OS, answering GET with a page and any other
		// method with 405.
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		web.createContext("/", ex -> {
			byte[] page = "<html><head><title>Plain page</title></head></html>".getBytes("UTF-8");
			ex.sendResponseHeaders("GET".equals(ex.getRequestMethod()) ? 200 : 405, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		web.start();
		login("demo", "demo123");
		MySavelistActivity a = Robolectric.buildActivity(MySavelistActivity.class).setup().get();
		idle();
		addLink(a, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + web.getAddress().getPort()
				+ "/page.html");
		// The server stops right after the link is saved, so the page title must already be stored
		// by then.
		web.stop(0);
		assertEquals("添加链接成功", ShadowToast.getTextOfLatestToast());
		RefreshListView list = (RefreshListView) a.findViewById(R.id.mysavelist);
		assertEquals("Plain page", adapter(list).getFavs().get(0).getTitle());

		// A fresh login elsewhere makes the stored hashcode stale, so the following load more and
		// refresh are refused.
		GetBeansService.GetUserInfo("http://www.app-server.example/api/client_manager/index.php?module=login", "demo",
				"demo123");
		HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
		View footer = wrapped.getView(wrapped.getCount() - 1, null, list);
		footer.performClick();
		idle();
		assertEquals("您的用户名已在其他终端登录，请重新登录", ShadowToast.getTextOfLatestToast());
		// The collapsed footer shows that the refused load more ended its loading.
		assertEquals(0, height(footer, list));

		pull(list);
		// The pull leaves the list in Refreshing until idle() runs the refused refresh.
		assertEquals(RefreshListView.DisplayMode.Refreshing, list.getCurrentState());
		idle();
		// The refused refresh adds a toast of its own, making four, and puts the list back to
		// Pull_Down so another pull can start.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(RefreshListView.DisplayMode.Pull_Down, list.getCurrentState());
	}
}

/*
 * Tests how GetBeansService and the favourites screen react to bad server answers: a query without
 * a login, a stale hashcode after a second login, and a stopped server. openFavourites and refresh
 * are the path the screen takes. Building MySavelistActivity triggers the first query, and calling
 * the list's refresh listener triggers another, each followed by idle().
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ui.RefreshListView;
import app.ui.activity.MySavelistActivity;
import app.ui.activity.StartActivity;
import app.ui.javabean.Favorite;
import app.ui.javabean.UserInfo;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DataRulesTest extends ServerTestBase {
	/**
	 * Reuses FavouritesTest's module base so both tests send their queries to the same URLs; LOGIN
	 * uses a different host.
	 */
	static final String API = FavouritesTest.API;
	static final String LOGIN = "http://www.app-server.example/api/client_manager/index.php?module=login";

	static RefreshListView openFavourites() {
		MySavelistActivity a = Robolectric.buildActivity(MySavelistActivity.class).setup().get();
		idle();
		return (RefreshListView) a.findViewById(R.id.mysavelist);
	}

	static void refresh(RefreshListView list) {
		// Calls the listener directly instead of simulating a pull gesture.
		list.getmOnRefreshListener().onRefresh();
		idle();
	}

	/** A failed query is one item "-100" titled with the server's message; the favourites screen toasts it. */
	@Test
	public void failedQuery() {
		// There is no uid or hashcode in the query, so the server refuses it and GetFavoritesList
		// returns one placeholder item with id -100.
		List<Favorite> favs = GetBeansService.GetFavoritesList(API + "favorite&start=1&length=10");
		assertEquals(1, favs.size());
		assertEquals("-100", favs.get(0).getId());
		assertEquals("请先登录", favs.get(0).getTitle());

		RefreshListView list = openFavourites();
		// The first load shows the screen's own message and a later refresh shows the server's
		// message; neither one sets an adapter.
		assertEquals("查询收藏出错，请尝试重新登录", ShadowToast.getTextOfLatestToast());
		refresh(list);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());
	}

	/** After a second login the first hashcode gets "hashcode error" and the favourites screen's toast. */
	@Test
	public void hashcodeError() {
		UserInfo first = GetBeansService.GetUserInfo(LOGIN, "demo", "demo123");
		// The second login makes the first hashcode stale, while the second hashcode still works
		// and returns an empty list.
		UserInfo second = GetBeansService.GetUserInfo(LOGIN, "demo", "demo123");
		assertTrue(GetBeansService.GetFavoritesList(API + "favorite&start=1&length=10&uid=" + second.getUid()
				+ "&hashcode=" + second.getHashcode()).isEmpty());

		StartActivity.sp.edit().putBoolean("check", true).putString("uid", first.getUid())
				.putString("hashcode", first.getHashcode()).commit();
		RefreshListView list = openFavourites();
		assertEquals("您的用户名已在其他终端登录，请重新登录", ShadowToast.getTextOfLatestToast());
		// Counting toasts checks that the refresh shows a new toast rather than leaving the old
		// one as the latest.
		int shown = ShadowToast.shownToastCount();
		refresh(list);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals("您的用户名已在其他终端登录，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	/** A network failure gives empty lists, no user and a failed favourite; the screen stays empty and quiet. */
	@Test
	public void networkFailure() {
		UserInfo user = GetBeansService.GetUserInfo(LOGIN, "demo", "demo123");
		StartActivity.sp.edit().putBoolean("check", true).putString("uid", user.getUid())
				.putString("hashcode", user.getHashcode()).commit();
		// Stopping the server after a valid login is stored keeps the network failure apart from
		// the login itself.
		server.stop();
		assertNull(GetBeansService.GetUserInfo(LOGIN, "demo", "demo123"));
		assertTrue(GetBeansService.GetChiCunList(API + "size").isEmpty());
		assertTrue(GetBeansService.GetFavoritesList(API + "favorite&start=1&length=10").isEmpty());
		// SetFav reports false when the request cannot be made.
		assertFalse(GetBeansService.SetFav(API + "favorite", "article", "1", "1", user.getHashcode(), user.getUid()));

		RefreshListView list = openFavourites();
		// No toast at all: unlike a server error, a network failure is expected to stay silent.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());
	}
}

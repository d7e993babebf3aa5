/*
 * Drives StartActivity's news list under Robolectric against a local API server. It checks first
 * load and paging, tag filtering, like and favourite from the list and from the article screen,
 * login prompts, and what happens when calls fail. The helpers start the activity, unwrap the
 * list's adapter, fire the list's refresh listener and open ShowNewsActivity from a row's image.
 * Every click and refresh is followed by idle(), so AsyncTask results posted to the main looper
 * are applied before any assertion. Expected ids are fetched from the server with the same paging
 * parameters, so the tests compare the list against the server's own order.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import app.ui.RefreshListView;
import app.ui.activity.LoginActivity;
import app.ui.activity.ShowNewsActivity;
import app.ui.activity.StartActivity;
import app.ui.adapter.NewsListViewAdapter;
import app.ui.javabean.Favorite;
import app.ui.javabean.News;
import app.ui.javabean.UserInfo;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends ServerTestBase {

	/**
	 * Module name and query parameters are appended to this base for direct server calls that
	 * bypass the UI.
	 */
	private static final String API = "http://www.appserver.example/api/client_manager/index.php?module=";

	/**
	 * c, a and list are replaced on every start(), and s on every article(), so they always refer
	 * to the latest screen.
	 */
	private ActivityController<StartActivity> c;
	private StartActivity a;
	private RefreshListView list;
	private ShowNewsActivity s;

	private void start() {
		// setup() runs create, start and resume, and idle() then lets the first page load finish
		// before the list is read.
		c = Robolectric.buildActivity(StartActivity.class).setup();
		a = c.get();
		idle();
		list = (RefreshListView) a.findViewById(R.id.refresh_listview);
	}

	private List<News> items() {
		// The list wraps its adapter in a HeaderViewListAdapter because of its header row, so it
		// must be unwrapped to reach the NewsListViewAdapter and its backing beans.
		return ((NewsListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getNewss();
	}

	private String aids() {
		List<String> s = new ArrayList<String>();
		for (News n : items())
			s.add(n.getAid());
		// List.toString gives "[a, b, c]", the same format serverAids produces, so the two strings
		// can be compared directly.
		return s.toString();
	}

	/** The first row on screen (the header is child 0). */
	private View row() {
		// Child index matches adapter position only while the list is at the top, so a scrolled
		// list would make row() return the wrong row.
		assertEquals(0, list.getFirstVisiblePosition());
		return list.getChildAt(1);
	}

	private void click(View v, int id) {
		v.findViewById(id).performClick();
		idle();
	}

	/**
	 * Searches the activity's whole decor view, for buttons outside any list row.
	 */
	private void click(int id) {
		click(a.getWindow().getDecorView(), id);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void refresh(boolean more) {
		// Calls the listener directly instead of simulating a pull gesture: true loads the next
		// page and appends it, false reloads page 1 and replaces the list.
		if (more)
			list.getmOnRefreshListener().onLoadMoring();
		else
			list.getmOnRefreshListener().onRefresh();
		idle();
	}

	private Intent started() {
		// Pops the oldest unconsumed start intent, so each call consumes one and calls must follow
		// the order the app started activities in.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private View article() {
		click(row(), R.id.fragment_news_listview_photo);
		Intent intent = started();
		assertEquals(ShowNewsActivity.class.getName(), intent.getComponent().getClassName());
		// The built ShowNewsActivity is kept in s so tests can reach its WebView and its own
		// started intents.
		s = Robolectric.buildActivity(ShowNewsActivity.class, intent).setup().get();
		idle();
		return s.getWindow().getDecorView();
	}

	/** The aids of the stand-in's first pages of 100 articles (the app's page size) of a tag, "" for all. */
	private static String serverAids(String tag, int pages) {
		List<String> s = new ArrayList<String>();
		// start carries the page number p, not an item offset; for example, pages = 2 with 112
		// articles yields all 112 ids in page order.
		for (int p = 1; p <= pages; p++)
			for (News n : GetBeansService.GetNewsList(API + "articles&start=" + p + "&length=100&tag=" + tag))
				s.add(n.getAid());
		return s.toString();
	}

	/** Logs in through LoginActivity started by the given intent. */
	private void loginUi(Intent intent) {
		// The activity is built from the intent the app started, so any extras the app attached
		// reach LoginActivity as they would on a device.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.usernameedittext)).setText("demo");
		((EditText) login.findViewById(R.id.passwordedittext)).setText("demo123");
		click(login.getWindow().getDecorView(), R.id.loginbtn);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}

	/** The server's likenonot/favornot of an article for the logged-in user. */
	private String serverState(String aid) {
		// The uid and hashcode from prefs make the server report per-user flags, and the result
		// reads as "like/fav", e.g. "true/false". It is null when the aid is not among the first
		// 100 articles.
		for (News n : GetBeansService.GetNewsList(API + "articles&start=1&length=100&uid="
				+ StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", "")))
			if (n.getAid().equals(aid))
				return n.getLikenonot() + "/" + n.getFavornot();
		return null;
	}

	/**
	 * First load, pull to refresh, load more appends page 2 to page 1, past the end nothing more.
	 * Closing the screen lets go of the list's receiver.
	 */
	@Test
	public void loadRefreshAndPaging() throws Exception {
		// With 100 copies inserted at index 12 the server holds 112 articles, as the load-more
		// assertion shows: a full first page of 100 and a second page of 12.
		addItems("articles", "aid", 12, 100);
		start();
		assertEquals(100, items().size());
		assertEquals(serverAids("", 1), aids());
		View r = row();
		assertEquals("扁平化设计的新趋势", text(r, R.id.fragment_news_listview_title));
		assertEquals("资讯", text(r, R.id.fragment_news_listview_tag));
		refresh(true);
		assertEquals(112, items().size());
		assertEquals(serverAids("", 2), aids());
		// Pull to refresh drops page 2 and shows page 1 only.
		refresh(false);
		assertEquals(serverAids("", 1), aids());
		refresh(true);
		// The second load-more asks past the 112th article, gets nothing, and leaves the list
		// unchanged.
		refresh(true);
		assertEquals(serverAids("", 2), aids());
		c.destroy();
		// After destroy, no receiver for the "changestate" action may still be registered.
		assertFalse(shadowOf(a.getApplication()).hasReceiverForIntent(new Intent("changestate")));
	}

	/**
	 * The eye button shows the tags; each reloads only its tag, refresh and load more keep it.
	 * 全部 shows all again, also after a tag whose newest article is the newest of all, and while all are shown.
	 */
	@Test
	public void tagFilter() throws Exception {
		// addItems copies the first article, which sits before the insertion point, so every copy
		// carries its tag; only the original articles carry other tags.
		addItems("articles", "aid", 12, 100);
		start();
		// button_forward opens the tag panel that the following tag clicks use.
		click(R.id.button_forward);
		click(R.id.tag_news_info);
		assertEquals(serverAids("资讯", 1), aids());
		refresh(true);
		// The tag has 105 articles: 100 on page 1 and 5 on page 2.
		assertEquals(105, items().size());
		assertEquals(serverAids("资讯", 2), aids());
		refresh(false);
		assertEquals(serverAids("资讯", 1), aids());
		click(R.id.tag_news_all);
		assertEquals(serverAids("", 1), aids());
		// A second tap on the all-tag while all are already shown must leave paging working.
		click(R.id.tag_news_all);
		refresh(true);
		assertEquals(serverAids("", 2), aids());
		click(R.id.tag_news_class);
		// Only original articles carry this tag, so the expected ids are fixed and newest first.
		assertEquals("[11, 8, 5, 2]", aids());
		click(R.id.tag_news_web);
		assertEquals("[10, 7, 3]", aids());
	}

	/** The more button asks to log in; after a real login it shows fav and like, which the server keeps. */
	@Test
	public void likeAndFavouriteFromList() {
		start();
		View r = row();
		// Logged out, the more button shows a toast, keeps the fav button hidden and starts
		// LoginActivity, whose intent is consumed just below.
		click(r, R.id.fragment_news_listview_more);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, r.findViewById(R.id.fragment_news_listview_fav).getVisibility());
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		loginUi(login);

		// The same row view r is reused after login because the list is not rebuilt.
		click(r, R.id.fragment_news_listview_more);
		assertEquals(View.VISIBLE, r.findViewById(R.id.fragment_news_listview_fav).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.fragment_news_listview_support).getVisibility());
		click(r, R.id.fragment_news_listview_fav);
		// The first row is article "12"; favourite is now set on the server while like is not.
		assertEquals("false/true", serverState("12"));
		click(r, R.id.fragment_news_listview_support);
		assertEquals("true/true", serverState("12"));
		List<Favorite> favs = GetBeansService.GetFavoritesList(API + "favorite&start=1&length=10&uid="
				+ StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", ""));
		assertEquals(1, favs.size());
		// The server's favourites list holds exactly this article, with type_id "12".
		assertEquals("12", favs.get(0).getType_id());
	}

	/** An article opened from a row's image: page, like-sum count, like, favourite, share, back. */
	@Test
	public void readArticle() {
		// A second account likes article 12 first, so the article opens with a count of 1 and this
		// user's like raises it to 2.
		UserInfo other = GetBeansService.GetUserInfo(API + "login", "test", "test123");
		assertTrue(GetBeansService.SetLike(API + "like", "article", "12", "1", other.getHashcode(), other.getUid()));
		start();
		// button_list and then linearlogin start LoginActivity from the side menu, and loginUi
		// consumes that intent.
		click(R.id.button_list);
		click(R.id.linearlogin);
		loginUi(started());

		View v = article();
		assertEquals("http://www.newsportal.example/api/client_manager/index.php?module=content&aid=12",
				shadowOf((WebView) s.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals("资讯", text(v, R.id.text_title));
		assertEquals("1", text(v, R.id.newscontent_support_count));
		click(v, R.id.newscontent_support_btn);
		assertEquals("2", text(v, R.id.newscontent_support_count));
		assertEquals("true/false", serverState("12"));
		click(v, R.id.newscontent_fav_btn);
		assertEquals("true/true", serverState("12"));
		// The list's bean for the row reflects the article screen's like and favourite without a
		// reload.
		assertEquals("true", items().get(0).getLikenonot());
		assertEquals("true", items().get(0).getFavornot());

		click(v, R.id.newscontent_share_btn);
		// The chooser is started by ShowNewsActivity itself, so it is read from that activity's
		// shadow rather than the application's.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());
		click(v, R.id.newscontent_back_btn);
		assertTrue(s.isFinishing());
	}

	/** A second press of favourite or like removes it on the server, in the list and in the article. */
	@Test
	public void secondPressTogglesOff() {
		// logIn writes the prefs directly, so no login screen is involved.
		logIn();
		start();
		View r = row();
		click(r, R.id.fragment_news_listview_more);
		click(r, R.id.fragment_news_listview_fav);
		click(r, R.id.fragment_news_listview_support);
		assertEquals("true/true", serverState("12"));
		click(r, R.id.fragment_news_listview_fav);
		assertEquals("true/false", serverState("12"));
		click(r, R.id.fragment_news_listview_support);
		assertEquals("false/false", serverState("12"));

		// Both flags are turned on again from the list, so the article opens with a count of 1 and
		// can toggle both off.
		click(r, R.id.fragment_news_listview_fav);
		click(r, R.id.fragment_news_listview_support);
		View v = article();
		assertEquals("1", text(v, R.id.newscontent_support_count));
		click(v, R.id.newscontent_support_btn);
		assertEquals("0", text(v, R.id.newscontent_support_count));
		assertEquals("false/true", serverState("12"));
		click(v, R.id.newscontent_fav_btn);
		assertEquals("false/false", serverState("12"));
	}

	/** Not logged in, the article's like and favourite ask to log in and change nothing. */
	@Test
	public void articleAsksToLogIn() {
		start();
		View v = article();
		// Each button is checked in turn, and started() consumes the LoginActivity intent it
		// causes.
		for (int id : new int[] { R.id.newscontent_support_btn, R.id.newscontent_fav_btn }) {
			click(v, id);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		}
		assertEquals("0", text(v, R.id.newscontent_support_count));
		// Login happens only now, to read this user's state and show that the earlier presses
		// recorded nothing.
		logIn();
		assertEquals("false/false", serverState("12"));
	}

	/** A replaced login ("hashcode error") and a network failure keep the list; a failed favourite says so. */
	@Test
	public void failuresKeepTheList() {
		logIn();
		start();
		String all = aids();
		// A fresh server login for the same user issues a new hashcode, so the one stored in prefs
		// no longer matches and the next refresh fails.
		GetBeansService.GetUserInfo(API + "login", "demo", "demo123");
		refresh(false);
		assertEquals("您的用户名已在其他终端登录，请重新登录", ShadowToast.getTextOfLatestToast());
		// The failed refresh shows its toast and keeps the list it already had.
		assertEquals(all, aids());
		View r = row();
		click(r, R.id.fragment_news_listview_more);
		click(r, R.id.fragment_news_listview_fav);
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
		// The fav button's tag stays "0" after the failed favourite.
		assertEquals("0", r.findViewById(R.id.fragment_news_listview_fav).getTag());

		// With the server stopped, a refresh keeps the list, while a fresh start has nothing to
		// keep and shows an empty list with no dialog left open.
		server.stop();
		refresh(false);
		assertEquals(all, aids());
		start();
		assertEquals("[]", aids());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

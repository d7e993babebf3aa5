package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavouritesTest extends ServerTestBase {
	static final String API = "http://www.appserver.example/api/client_manager/index.php?module=";

	static void login(String user, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameedittext)).setText(user);
		((EditText) login.findViewById(R.id.passwordedittext)).setText(pwd);
		login.findViewById(R.id.loginbtn).performClick();
		idle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.positiveButton).performClick();
		idle();
	}

	static SaveListViewAdapter adapter(RefreshListView list) {
		return (SaveListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String open(Activity a, RefreshListView list, int position) {
		list.performItemClick(null, position, position);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowContentActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("url");
	}

	/** The height the list gives a row of its width. */
	static int height(View row, RefreshListView list) {
		row.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		return row.getMeasuredHeight();
	}

	/** Job 11: list, load more (its footer shows only while loading) keeps the first page, open, add a link, delete it. */
	@Test
	public void favouritesList() {
		login("demo", "demo123");
		String hash = StartActivity.sp.getString("hashcode", ""), uid = StartActivity.sp.getString("uid", "");
		GetBeansService.SetFav(API + "favorite", "inspiration", "1", "1", hash, uid, "", "");
		for (int aid = 1; aid <= 10; aid++)
			GetBeansService.SetFav(API + "favorite", "article", "" + aid, "1", hash, uid, "", "");

		MySavelistActivity a = Robolectric.buildActivity(MySavelistActivity.class).setup().get();
		idle();
		RefreshListView list = (RefreshListView) a.findViewById(R.id.mysavelist);
		assertEquals(10, adapter(list).getCount());
		assertEquals("十个优秀的作品集网站", adapter(list).getFavs().get(0).getTitle());

		HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getAdapter();
		View footer = wrapped.getView(wrapped.getCount() - 1, null, list);
		assertEquals(0, height(footer, list));
		footer.performClick();
		assertTrue(height(footer, list) > 0);
		idle();
		assertEquals(0, height(footer, list));
		assertEquals(11, adapter(list).getCount());
		assertEquals("十个优秀的作品集网站", adapter(list).getFavs().get(0).getTitle());
		assertEquals("加载进度", adapter(list).getFavs().get(10).getTitle());
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(API + "content&iid=1", open(a, list, 11));
		assertEquals(API + "content&aid=10", open(a, list, 1));

		String link = API + "content&aid=1";
		a.findViewById(R.id.button_forward).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etlink)).setText(link);
		confirm();
		assertEquals("添加链接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(10, adapter(list).getCount());
		Favorite f = adapter(list).getFavs().get(0);
		assertEquals("url", f.getType());
		assertEquals(link, f.getUrl());
		assertEquals("设计周活动回顾", f.getTitle());
		assertEquals("http://www.newsportal.example/files/news1.png", f.getImage());
		assertEquals(link, open(a, list, 1));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		assertEquals("删除链接成功", ShadowToast.getTextOfLatestToast());
		for (Favorite g : GetBeansService.GetFavoritesList(API + "favorite&start=1&length=20&uid=" + uid
				+ "&hashcode=" + hash))
			assertFalse("url".equals(g.getType()));
		assertEquals("十个优秀的作品集网站", adapter(list).getFavs().get(0).getTitle());
	}
}

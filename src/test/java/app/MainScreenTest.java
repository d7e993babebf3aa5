/*
 * Robolectric tests of StartActivity's main screen: the title bar, the four tab buttons and the
 * fragment each shows, what the forward button does on each tab, the first back press, and the
 * side menu rows. The helpers all work through the field a. click presses a view and idles, title
 * reads the title bar, and assertShown checks the five fragments by class-name tag. next pops the
 * class of the next started activity, and tagsVisibility reads the four news tag views as one
 * value.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.ui.activity.HttpServerActivity;
import app.ui.activity.LoginActivity;
import app.ui.activity.SettingActivity;
import app.ui.activity.StartActivity;
import app.ui.fragment.ChiCunFragment;
import app.ui.fragment.LingGanFragment;
import app.ui.fragment.LingGanGridFragment;
import app.ui.fragment.NewsFragment;
import app.ui.fragment.PrototypeMainFragment;

import com.obvotra.uigreat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ServerTestBase {

	/**
	 * Set at the start of each test; every helper reads it.
	 */
	private StartActivity a;

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private String title() {
		return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
	}

	/** Only fragment of the class is added and not hidden. */
	private void assertShown(Class<? extends Fragment> shown) {
		// The count also fails the check when the given class is none of the five, since then
		// nothing counts as shown.
		int seen = 0;
		for (Class<?> c : new Class<?>[] { NewsFragment.class, LingGanFragment.class, LingGanGridFragment.class,
				ChiCunFragment.class, PrototypeMainFragment.class }) {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag(c.getName());
			boolean visible = f != null && f.isAdded() && !f.isHidden();
			// The class name serves as the failure message, naming the fragment that was wrongly
			// shown or hidden.
			assertEquals(c.getSimpleName(), c == shown, visible);
			seen += visible ? 1 : 0;
		}
		assertEquals(1, seen);
	}

	private Class<?> next() {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns null once no started activity is left, which sideMenu uses to prove there was no
		// extra start.
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	private int tagsVisibility() {
		int v = a.findViewById(R.id.tag_news_all).getVisibility();
		// All four tags must share one visibility, and the first one's value is returned.
		for (int id : new int[] { R.id.tag_news_info, R.id.tag_news_class, R.id.tag_news_web })
			assertEquals(v, a.findViewById(id).getVisibility());
		return v;
	}

	/** Title bar, the four tabs, the forward button of each tab, and the first back press. */
	@Test
	public void tabsTitleForwardAndBack() {
		a = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		assertEquals(a.getString(R.string.text_tab_news), title());
		assertShown(NewsFragment.class);
		assertEquals(View.GONE, tagsVisibility());
		click(R.id.button_forward);
		assertEquals(View.VISIBLE, tagsVisibility());
		click(R.id.button_forward);
		assertEquals(View.GONE, tagsVisibility());

		click(R.id.button_state2);
		assertEquals(a.getString(R.string.text_tab_linggan), title());
		assertShown(LingGanFragment.class);
		click(R.id.button_forward);
		assertShown(LingGanGridFragment.class);
		click(R.id.button_forward);
		assertShown(LingGanFragment.class);

		click(R.id.button_state3);
		assertEquals(a.getString(R.string.text_tab_chicun), title());
		assertShown(ChiCunFragment.class);
		// The third tab hides the forward button, and the first tab shows it again later.
		assertEquals(View.GONE, a.findViewById(R.id.button_forward).getVisibility());

		click(R.id.button_state4);
		assertEquals(a.getString(R.string.text_tab_prototype), title());
		assertShown(PrototypeMainFragment.class);
		click(R.id.button_forward);
		// On the fourth tab forward starts HttpServerActivity instead of swapping fragments.
		assertEquals(HttpServerActivity.class, next());

		click(R.id.button_state1);
		assertEquals(a.getString(R.string.text_tab_news), title());
		assertShown(NewsFragment.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_forward).getVisibility());

		// The back key is consumed and only a toast appears; the activity keeps running.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** The menu button opens the side menu; its rows open login, login (for favourites) and settings. */
	@Test
	public void sideMenu() {
		a = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		// The menu is the first child of the reside view and stays invisible until button_list is
		// pressed.
		View menu = ((android.view.ViewGroup) a.findViewById(R.id.reside)).getChildAt(0);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		click(R.id.button_list);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("登录", ((TextView) a.findViewById(R.id.logintext)).getText().toString());

		click(R.id.linearlogin);
		assertEquals(LoginActivity.class, next());
		// Without a login the favourites row shows a toast and opens login instead.
		click(R.id.mysaveLinear);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class, next());
		click(R.id.settingLinear);
		assertEquals(SettingActivity.class, next());
		// Exactly three activities were started, so the queue is now empty.
		assertEquals(null, next());
	}
}

package h2scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.ui.*;
import app.ui.activity.*;
import app.ui.widget.*;
import com.obvotra.uigreat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H2ScratchTest {
	static MotionEvent ev(int a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, a, x, y, 0);
	}

	@Test
	public void start() {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = a.findViewById(R.id.text_title);
		assertEquals("资讯", title.getText().toString());
		assertTrue(a.findViewById(R.id.button_state1).isSelected());
		a.findViewById(R.id.button_state2_linear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.button_state2).isSelected());
		assertFalse(a.findViewById(R.id.button_state1).isSelected());
		System.out.println("title now " + title.getText());
		a.findViewById(R.id.button_state3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("title now " + title.getText());
		a.findViewById(R.id.button_state4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("title now " + title.getText());
		View menu = a.findViewById(R.id.linearlogin);
		ViewGroup reside = a.findViewById(R.id.reside);
		System.out.println("menu vis " + reside.getChildAt(0).getVisibility() + " w " + reside.getWidth());
		a.findViewById(R.id.button_list).performClick();
		System.out.println("menu vis " + reside.getChildAt(0).getVisibility() + " tx " + reside.getChildAt(1).getTranslationX());
		int w = reside.getWidth();
		reside.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, w - 10, 100));
		reside.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, w - 10, 100));
		System.out.println("after tap menu vis " + reside.getChildAt(0).getVisibility() + " tx " + reside.getChildAt(1).getTranslationX());
	}

	@Test
	public void setting() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView title = a.findViewById(R.id.text_title);
		System.out.println("setting title " + title.getText() + " back " + ((TextView) a.findViewById(R.id.text_back)).getVisibility());
		View sw = a.findViewById(R.id.setting_autoload_switch);
		System.out.println("switch " + sw.getWidth() + "x" + sw.getHeight());
		sw.performClick();
		a.findViewById(R.id.button_list).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void refreshList() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final RefreshListView lv = new RefreshListView(a, null);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < 5; i++) items.add("item" + i);
		lv.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items));
		final int[] calls = new int[2];
		lv.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() { calls[0]++; }
			public void onLoadMoring() { calls[1]++; }
		});
		a.setContentView(lv);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("count " + lv.getCount() + " h " + lv.getHeight() + " first child h " + lv.getChildAt(0).getHeight());
		lv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
		for (int y = 60; y <= 450; y += 30) lv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, y));
		assertEquals(RefreshListView.DisplayMode.Release_Refresh, lv.getCurrentState());
		lv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 450));
		assertEquals(1, calls[0]);
		assertEquals(RefreshListView.DisplayMode.Refreshing, lv.getCurrentState());
		lv.onRefreshFinish();
		assertEquals(RefreshListView.DisplayMode.Pull_Down, lv.getCurrentState());
		shadowOf(Looper.getMainLooper()).idle();
		lv.getChildAt(lv.getChildCount() - 1).performClick();
		System.out.println("loadmore calls " + calls[1]);
	}

	@Test
	public void grid() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.fragment_linggangrid);
		PullToRefreshView p = a.findViewById(R.id.prefreshgridview);
		GridView g = a.findViewById(R.id.refresh_linggangridview);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < 4; i++) items.add("item" + i);
		g.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items));
		final int[] calls = new int[2];
		p.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() { public void onHeaderRefresh(PullToRefreshView v) { calls[0]++; } });
		p.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() { public void onFooterRefresh(PullToRefreshView v) { calls[1]++; } });
		shadowOf(Looper.getMainLooper()).idle();
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 50));
		for (int y = 60; y <= 450; y += 30) p.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, y));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 450));
		System.out.println("header calls " + calls[0] + " scrollY " + p.getScrollY());
		p.onHeaderRefreshComplete("x");
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 450));
		for (int y = 440; y >= 50; y -= 30) p.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, y));
		p.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 50));
		System.out.println("footer calls " + calls[1] + " scrollY " + p.getScrollY());
		p.onFooterRefreshComplete();
	}

	@Test
	public void dialog() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] hit = new boolean[1];
		CustomDialogConfirmCancel d = new CustomDialogConfirmCancel.Builder(a).setMessage("是否确定删除？")
			.setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() { public void onClick(View v) { hit[0] = true; } }).create();
		d.show();
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(R.id.positiveButton).performClick();
		assertTrue(hit[0]);
		assertEquals(View.GONE, d.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void gif() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View page = a.getLayoutInflater().inflate(R.layout.layout_gifbtnimage, null);
		a.setContentView(page);
		GifView g = page.findViewById(R.id.gifview);
		java.io.File f = new java.io.File("/work/main/stubs/server/resources/stub/server/files/gif1.gif");
		g.setImageResource(f.getAbsolutePath(), 320, 470);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("gif size " + g.getWidth() + "x" + g.getHeight());
		assertTrue(g.getWidth() > 0);
	}

	@Test
	public void slide() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final ListViewCompat lv = new ListViewCompat(a, null);
		final int[] st = {-1};
		lv.setAdapter(new android.widget.BaseAdapter() {
			public int getCount() { return 3; }
			public Object getItem(int p) { return p; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View c, ViewGroup parent) {
				SlideView s = new SlideView(parent.getContext());
				TextView t = new TextView(parent.getContext()); t.setText("row" + p); t.setPadding(0, 30, 0, 30);
				s.setContentView(t);
				s.setOnSlideListener(new SlideView.OnSlideListener() { public void onSlide(View v, int status) { st[0] = status; } });
				return s;
			}
		});
		a.setContentView(lv);
		shadowOf(Looper.getMainLooper()).idle();
		View row = lv.getChildAt(0);
		System.out.println("row " + row.getWidth() + "x" + row.getHeight() + " holder " + row.findViewById(R.id.holder).getWidth());
		lv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 300, 10));
		for (int x = 290; x >= 100; x -= 20) lv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x, 10));
		lv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 100, 10));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("status " + st[0] + " scrollX " + row.getScrollX());
	}
}

package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.activity.SizeImageActivity;
import app.ui.activity.SizeImageViewpagerActivity;
import app.ui.activity.StartActivity;
import app.ui.fragment.ChiCunFragment;

import com.obvotra.uigreat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.server.ApiServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SizeChartTest extends ServerTestBase {
	private static final String FILES = "http://www.designhub.example/files/";

	/** Size chart grid (tab 2), a chart's sizes, the size pager with its icons, arrows and titles. */
	@Test
	public void sizeCharts() throws Exception {
		ChiCunFragment f = openSizes();
		GridView grid = (GridView) f.getView().findViewById(R.id.chicungridview);
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getChildAt(0);
		assertEquals("iPhone", text(cell, R.id.fragment_chicun_gridview_title));
		assertTrue(served("size1.png").sameAs(shown(cell.findViewById(R.id.fragment_chicun_gridview_photo))));
		grid.performItemClick(cell, 0, 0);
		Intent chart = shadowOf(f.getActivity()).getNextStartedActivity();
		SizeImageActivity sizes = Robolectric.buildActivity(SizeImageActivity.class, chart).setup().get();
		idle();
		assertEquals("iPhone", ((TextView) sizes.findViewById(R.id.text_title)).getText().toString());
		ListView list = (ListView) sizes.findViewById(R.id.size_item_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("iPhone 6 Plus", text(list.getChildAt(1), R.id.sizeimage_item_name));
		assertEquals("(5.5 英寸)", text(list.getChildAt(1), R.id.sizeimage_item_category));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent pages = shadowOf(sizes).getNextStartedActivity();
		SizeImageViewpagerActivity p = Robolectric.buildActivity(SizeImageViewpagerActivity.class, pages).setup().get();
		idle();

		ViewPager vp = (ViewPager) p.findViewById(R.id.size_viewPager);
		ViewGroup icons = (ViewGroup) p.findViewById(R.id.icon_viewGroup);
		View left = p.findViewById(R.id.leftslide_btn), right = p.findViewById(R.id.rightslide_btn);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(5, icons.getChildCount());
		assertPage(p, 0, "iPhone 6", "750 x 1334 px");
		assertTrue(served("sizeimg1.png").sameAs(shown(vp.findViewWithTag(FILES + "sizeimg1.png"))));
		right.performClick();
		idle();
		assertPage(p, 1, "iPhone 6 Plus", "1242 x 2208 px");
		assertEquals(R.drawable.circle_indicator, shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(center(served("ind2.png")), center(shown(icons.getChildAt(2))));
		right.performClick();
		right.performClick();
		idle();
		assertPage(p, 2, "iPhone 5", "640 x 1136 px");
		Bitmap placeholder = BitmapFactory.decodeResource(p.getResources(), R.drawable.phone_icon);
		assertEquals(center(placeholder), center(shown(icons.getChildAt(4))));
		left.performClick();
		idle();
		assertPage(p, 1, "iPhone 6 Plus", "1242 x 2208 px");
		left.performClick();
		left.performClick();
		right.performClick();
		idle();
		assertPage(p, 1, "iPhone 6 Plus", "1242 x 2208 px");
	}

	/** With the network down the size grid stays empty and its loading dialog goes. */
	@Test
	public void sizeChartsOffline() throws Exception {
		server.stop();
		GridView grid = (GridView) openSizes().getView().findViewById(R.id.chicungridview);
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private ChiCunFragment openSizes() {
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		a.findViewById(R.id.button_state3).performClick();
		idle();
		return (ChiCunFragment) a.getSupportFragmentManager().findFragmentByTag(ChiCunFragment.class.getName());
	}

	private static void assertPage(SizeImageViewpagerActivity p, int page, String title, String brief) {
		assertEquals(page, ((ViewPager) p.findViewById(R.id.size_viewPager)).getCurrentItem());
		assertEquals(title, ((TextView) p.findViewById(R.id.sizeviewpager_title_txtview)).getText().toString());
		assertEquals(brief, ((TextView) p.findViewById(R.id.sizeviewpager_vicetitle_txtview)).getText().toString());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Bitmap shown(View v) {
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	private static Bitmap served(String name) {
		return BitmapFactory.decodeStream(ApiServer.class.getResourceAsStream("files/" + name));
	}

	private static int center(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}

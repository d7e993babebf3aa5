/*
 * Pages through five fixed help images in a ViewPager with a row of dot indicators. onCreate
 * builds all page and dot views once and keeps them in parallel arrays indexed by page. The
 * adapter hands out the prebuilt page views, and the page-change listener marks the dot at the
 * selected index as focused.
 */
package app.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.TitleActivity;
import app.util.DensityUtil;

import com.obvotra.uigreat.R;

public class HelpViewpagerActivity extends TitleActivity {
	private static final int[] HELP_IMAGES = { R.drawable.help_1, R.drawable.help_2,
			R.drawable.help_3, R.drawable.help_4, R.drawable.help_5 };
	private ViewPager viewPager;
	private ViewGroup group;
	/**
	 * One ImageView per help image, reused every time the pager shows that page.
	 */
	private ImageView[] pages;
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_viewpager);
		showBackwardView(R.drawable.back_btn, true);
		setBackText("返回");
		setBackTextVisible(true);
		setTitle(getString(R.string.text_help));

		viewPager = (ViewPager) findViewById(R.id.help_viewPager);
		group = (ViewGroup) findViewById(R.id.help_icon_viewGroup);
		pages = new ImageView[HELP_IMAGES.length];
		dots = new ImageView[HELP_IMAGES.length];
		// 4 dp converted to pixels, used as the left and right padding of each dot.
		int margin = DensityUtil.dip2px(this, 4);
		for (int i = 0; i < HELP_IMAGES.length; i++) {
			pages[i] = new ImageView(this);
			pages[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			pages[i].setImageResource(HELP_IMAGES[i]);
			dots[i] = new ImageView(this);
			dots[i].setPadding(margin, 0, margin, 0);
			// Dot 0 starts focused because the pager opens on page 0.
			dots[i].setImageResource(i == 0 ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
			group.addView(dots[i]);
		}
		viewPager.setAdapter(new HelpPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Repaints every dot so that only the selected one shows as focused.
				for (int i = 0; i < dots.length; i++) {
					dots[i].setImageResource(i == position ? R.drawable.page_indicator_focused
							: R.drawable.page_indicator_unfocused);
				}
			}
		});
	}

	private class HelpPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as its key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt view; destroyItem removes the same view so it can be added again
			// later.
			container.addView(pages[position]);
			return pages[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages[position]);
		}
	}
}

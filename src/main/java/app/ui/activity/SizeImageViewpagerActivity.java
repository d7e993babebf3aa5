/*
 * Shows a swipeable set of size images, one page per Sizeitem in the serialized list passed under
 * the intent extra "itemlist", with a title and brief for the current item, a row of indicator
 * icons, and left/right buttons that step the pager. onCreate builds every page view and indicator
 * up front and starts background tasks that download page images and per-item indicator icons.
 * Those tasks write into the URL cache and into indicatoriconlist, which onPageSelected reads when
 * it redraws the indicators. viewpagerindex is shared by the buttons and the page listener, so
 * swiping and tapping stay in step.
 */
package app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.TitleActivity;
import app.ui.javabean.Sizeitem;
import app.util.DensityUtil;
import app.util.GetBitmapUtil;

import com.obvotra.uigreat.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SizeImageViewpagerActivity extends TitleActivity {

    private ArrayList<View> pageview;
    private ImageView[] imageViews;
    private ViewGroup group;
    private ArrayList<Bitmap> indicatoriconlist;
    private Button leftslidebtn, rightslidebtn;
    private TextView sizeimagetitletextview, sizeimagevicetitletextview;
    private ViewPager viewPager;
    /**
     * Screen size in pixels, read in onCreate and passed to GetBitmapUtil as the bounds for every
     * downloaded bitmap.
     */
    int width;
    int height;
    private static final String TAG = SizeImageViewpagerActivity.class.getSimpleName();
    /**
     * Cache of downloaded page images keyed by URL; the soft references let the collector reclaim
     * bitmaps, so a lookup must check both the reference and its referent.
     */
    private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
    private List<Sizeitem> sizeitemlist;
    /**
     * Page index shared by the arrow buttons and onPageSelected, kept within 0..size-1.
     */
    private int viewpagerindex=0;
    private String xtitle;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_viewpager);
        WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width=wm.getDefaultDisplay().getWidth();
        height=wm.getDefaultDisplay().getHeight();
        
        Intent intent=getIntent();
        sizeitemlist=(List<Sizeitem>) intent.getSerializableExtra("itemlist");

        showBackwardView(R.drawable.back_btn, true);
        setBackText("返回");
        setBackTextVisible(true);

        leftslidebtn = (Button) findViewById(R.id.leftslide_btn);
        rightslidebtn = (Button) findViewById(R.id.rightslide_btn);
        ButtonListener listener=new ButtonListener();
        leftslidebtn.setOnTouchListener(listener);
        rightslidebtn.setOnTouchListener(listener);

        viewPager = (ViewPager)findViewById(R.id.size_viewPager);
        sizeimagetitletextview = (TextView) findViewById(R.id.sizeviewpager_title_txtview);
        sizeimagevicetitletextview = (TextView) findViewById(R.id.sizeviewpager_vicetitle_txtview);
        // Item 0 supplies the initial titles, so the list must hold at least one item.
        sizeimagetitletextview.setText(sizeitemlist.get(0).getName());
        sizeimagevicetitletextview.setText(sizeitemlist.get(0).getBrief());
        pageview = new ArrayList<View>();
        indicatoriconlist = new ArrayList<Bitmap>();
        Bitmap resizeBmp;
        // Gives every item a default 20x40 dp thumbnail first, so each index already exists when
        // an indicator task later calls set(index, ...) on the list.
        for (int i = 0; i < sizeitemlist.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phone_icon);
            resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, DensityUtil.dip2px(this,20), DensityUtil.dip2px(this,40));
            indicatoriconlist.add(resizeBmp);
        }

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < sizeitemlist.size(); i++) {
            // A non-empty indicator URL starts a download; an empty one leaves the default
            // thumbnail in place.
            if (!sizeitemlist.get(i).getIndicatorIcon().equals("")) {
                MyAsyncTaskGetSizeBitmapIndicator mybi = new MyAsyncTaskGetSizeBitmapIndicator();
                mybi.targetUrl = sizeitemlist.get(i).getIndicatorIcon();
                mybi.index = i;
                mybi.execute("");
            }
            View view = inflater.inflate(R.layout.layout_sizeimage_imageview, null);
            ImageView imageview = (ImageView) view.findViewById(R.id.sizeimage_imageview);
            // The tag records which URL this view expects, so a finishing download can check it
            // before setting the bitmap.
            imageview.setTag(sizeitemlist.get(i).getSizeImage());
            if (TextUtils.isEmpty(sizeitemlist.get(i).getSizeImage())) {
                imageview.setVisibility(View.GONE);
            } else {
                imageview.setVisibility(View.VISIBLE);
                // Reuses a cached bitmap only when the soft reference exists and has not been
                // cleared; otherwise the image is downloaded.
                if (map.get(sizeitemlist.get(i).getSizeImage()) != null
                        && map.get(sizeitemlist.get(i).getSizeImage()).get() != null) {
                    imageview.setImageBitmap(map.get(sizeitemlist.get(i).getSizeImage()).get());
                } else {
                    MyAsyncTaskGetSizeBitmap myAsyncTaskGetSizeBitmap = new MyAsyncTaskGetSizeBitmap();
                    myAsyncTaskGetSizeBitmap.targetUrl = sizeitemlist.get(i).getSizeImage();
                    myAsyncTaskGetSizeBitmap.imageView = imageview;
                    myAsyncTaskGetSizeBitmap.execute("");
                }
            }
            pageview.add(view);
        }
        group = (ViewGroup)findViewById(R.id.icon_viewGroup);
        // The group interleaves icons and separator lines: for 3 items it receives icon, line,
        // icon, line, icon, with no line after the last icon.
        imageViews = new ImageView[sizeitemlist.size()];

        for (int i=0; i<sizeitemlist.size(); i++) {
            imageView=new ImageView(SizeImageViewpagerActivity.this);
            imageViews[i]=imageView;
            // Page 0 starts selected, so it shows its thumbnail while the others show the plain
            // circle.
            if (i==0) {
                imageViews[i].setImageBitmap(indicatoriconlist.get(0));
            } else {
                imageViews[i].setImageResource(R.drawable.circle_indicator);
            }
            group.addView(imageViews[i]);
            // Separator between icons, 24x2 dp, filled with the line color.
            LinearLayout li = new LinearLayout(this);
            ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(DensityUtil.dip2px(this,24),DensityUtil.dip2px(this,2));
            li.setLayoutParams(para);
            li.setBackgroundResource(R.color.sizeimage_line_color);

            if (i != sizeitemlist.size()-1){
                group.addView(li);
            }
        }

        // 设置Adapter
        viewPager.setAdapter(mPagerAdapter);
        // 设置监听，主要是设置点点的背景
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());

        leftslidebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at the first page: pressing left on page 0 keeps the index at 0 and
                // re-selects page 0.
                viewpagerindex--;
                if(viewpagerindex<0){
                    viewpagerindex=0;
                }
                viewPager.setCurrentItem(viewpagerindex,true);
            }
        });
        rightslidebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at the last page: with 3 items, pressing right on index 2 keeps it at 2.
                viewpagerindex++;
                if(viewpagerindex>sizeitemlist.size()-1){
                    viewpagerindex=sizeitemlist.size()-1;
                }
                viewPager.setCurrentItem(viewpagerindex,true);
            }
        });
    }

    /**
     * Downloads one page image in the background, then on the main thread caches it and shows it
     * in the view it was started for.
     */
    public class MyAsyncTaskGetSizeBitmap extends AsyncTask<String, String, Bitmap> {
        String targetUrl;
        ImageView imageView;
        @Override
        protected Bitmap doInBackground(String... params) {
            return GetBitmapUtil.getBitmapByUrl(targetUrl,true,height,width);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result is cached as a reference to null, which the lookup in onCreate treats
            // like a miss.
            map.put(targetUrl,new SoftReference<Bitmap>(bitmap));
            // Sets the bitmap only if the view's tag still names this URL.
            if (imageView.getTag().equals(targetUrl)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads an item's indicator icon and shrinks it into the same 20x40 dp thumbnail size as
     * the default icon.
     */
    public class MyAsyncTaskGetSizeBitmapIndicator extends AsyncTask<String, String, Bitmap> {
        String targetUrl;
        int index;
        @Override
        protected Bitmap doInBackground(String... params) {
            return GetBitmapUtil.getBitmapByUrl(targetUrl, true, height, width);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Bitmap resizeBmp;
            // A failed download leaves the default thumbnail at this index.
            if (bitmap != null){
                resizeBmp = ThumbnailUtils.extractThumbnail(bitmap, DensityUtil.dip2px(SizeImageViewpagerActivity.this,20),
                                                                    DensityUtil.dip2px(SizeImageViewpagerActivity.this,40));
                // Only the list is updated, not the indicator views; the new icon appears the next
                // time onPageSelected redraws the indicators.
                indicatoriconlist.set(index, resizeBmp);
            }

        }
    }

    // 指引页面Adapter
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        // Each page's stored view is also its key, so identity comparison is enough.
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {

            // The page count equals the number of prebuilt views, one per item.
            return pageview.size();
        }

        // Removes the view from the pager but keeps it in pageview, so instantiateItem can add the
        // same view back later.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(pageview.get(position));

        }

        // Adds the prebuilt view for this position and returns it as the key that isViewFromObject
        // compares against.
        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager)container).addView(pageview.get(position));
            return pageview.get(position);
        }
    };
    // 指引页面更改事件监听器
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Syncs the shared index and titles with the new page, then resets every indicator to the
         * circle and gives the selected one its thumbnail from indicatoriconlist.
         */
        @Override
        public void onPageSelected(int position) {
            viewpagerindex=position;
            sizeimagetitletextview.setText(sizeitemlist.get(position).getName());
            sizeimagevicetitletextview.setText(sizeitemlist.get(position).getBrief());
            for (int i = 0; i < imageViews.length; i++) {
                // Clears any earlier thumbnail before the circle resource is applied.
                imageViews[i].setImageBitmap(null);
                imageViews[i].setImageResource(R.drawable.circle_indicator);
                if (position == i) {
                    imageViews[position].setImageBitmap(indicatoriconlist.get(position));
                }
            }
        }
    }

    /**
     * Dims the arrow buttons' background to alpha 100 while pressed and restores 255 on release.
     * Returning false leaves the event unconsumed, so the click listeners still run.
     */
    class ButtonListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.leftslide_btn || v.getId() == R.id.rightslide_btn) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getBackground().setAlpha(255);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getBackground().setAlpha(100);
                }
            }
            return false;
        }
    }
}

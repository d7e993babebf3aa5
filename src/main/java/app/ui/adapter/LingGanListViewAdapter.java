/*
 * Binds LingGan entries either as full-width list rows or as half-width grid cells, chosen by the
 * listorgrid flag passed to the constructor. For each entry getView shows the title, the number of
 * detail images and a cover image whose box is sized from the screen width, with the bitmap taken
 * from a soft-reference cache or fetched by a MyAsyncTaskGetBitmap. Tapping the cover opens
 * ShowGifimageActivity with the entry's detail list, favourite state and title. The broadcast
 * receiver updates an entry's favourite state in place; the click handlers read that state only
 * when tapped, so the viewer gets the updated value without a redraw.
 */
package app.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.activity.ShowGifimageActivity;
import app.ui.javabean.LingGan;
import app.util.GetBitmapUtil;

import com.obvotra.uigreat.R;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that shows LingGan items as a list or as a grid. Each instance registers its own
 * receiver for "changelingganstate" while a list or grid view observes it.
 */
public class LingGanListViewAdapter extends BaseAdapter {
    private List<LingGan> linggans;
    private Context context;
    /**
     * Decode size for cover downloads; getView rewrites both on every call and the task reads them
     * in the background, so a download uses the values from the latest getView, not necessarily
     * from its own row.
     */
    private int getheight;
    private int getwidth;
    /**
     * Shared by both layouts and keyed by image URL; a collected entry counts as a miss.
     */
    private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * false selects the list layout, true the grid layout.
     */
    private Boolean listorgrid = false;


    public LingGanListViewAdapter(Context context, List<LingGan> linggan, Boolean listorgrid) {
        this.listorgrid = listorgrid;
        this.context = context;

        // A null list becomes an empty one; otherwise the caller's list itself is kept and grows
        // with addLingGan.
        if (linggan == null)
            linggans = new ArrayList<LingGan>();
        else
            this.linggans = linggan;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        registerBroadcastReceiver();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // Removes the same mBroadcastReceiver instance that registerBroadcastReceiver passed in,
        // which is how the registration is matched.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    public void addLingGan(List<LingGan> newLingGans) {
        linggans.addAll(newLingGans);
    }

    public List<LingGan> getLingGans() {
        return linggans;
    }

    @Override
    public int getCount() {
        return linggans.size();
    }

    @Override
    public Object getItem(int position) {
        return linggans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LingGan linggan = linggans.get(position);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

// 屏幕宽度（像素）
        int width = wm.getDefaultDisplay().getWidth();


        // The flag is fixed per adapter, so a recycled view here was always inflated from this
        // same layout and has these ids.
        if (!listorgrid) {
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.listview_fragment_linggan, null);
            }
            // The row's tag holds the entry's detail list.
            convertView.setTag(linggan.getLinggandetaillist());
            ((TextView) convertView.findViewById(R.id.fragment_linggan_listview_title)).setText(linggan.getTitle());
            // The count falls back to "0" when the entry has no detail list.
            if(linggan.getLinggandetaillist()!=null)
            ((TextView) convertView.findViewById(R.id.fragment_linggan_listview_num)).setText(Integer.valueOf(linggan.getLinggandetaillist().size()).toString());
            else
            ((TextView) convertView.findViewById(R.id.fragment_linggan_listview_num)).setText("0");

            ImageView imageView = ((ImageView) convertView
                    .findViewById(R.id.fragment_linggan_listview_photo));
            ViewGroup.LayoutParams para = imageView.getLayoutParams();
            para.width = width;
            // 16:9 box with integer division before the multiply, e.g. width 1080: 1080 / 16 = 67,
            // times 9 = 603.
            para.height = width / 16 * 9;
            // Both fields take para.width, so list-mode downloads are requested at width by width.
            getheight = para.width;
            getwidth = para.width;
            imageView.setLayoutParams(para);

            // Placeholder first, so a recycled row does not show the previous cover while loading.
            imageView.setImageResource(R.drawable.img_temp);
            // The URL in the tag lets onPostExecute tell whether this view still wants the bitmap.
            imageView.setTag(linggan.getImageurl());

            if (TextUtils.isEmpty(linggan.getImageurl())) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);

                // Needs both checks: no entry, or an entry whose bitmap was collected.
                if (map.get(linggan.getImageurl()) != null
                        && map.get(linggan.getImageurl()).get() != null) {
                    imageView.setImageBitmap(map.get(linggan.getImageurl()).get());
                } else {
                    MyAsyncTaskGetBitmap myAsyncTaskGetBitmap = new MyAsyncTaskGetBitmap();
                    myAsyncTaskGetBitmap.targetUrl = linggan.getImageurl();
                    myAsyncTaskGetBitmap.imageView = imageView;
                    myAsyncTaskGetBitmap.execute("");
                }
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No detail images means nothing to show, so a toast replaces the viewer.
                    if (linggan.getLinggandetaillist() == null || linggan.getLinggandetaillist().size() == 0) {
                        Toast.makeText(context, "没有图片", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        // The cast picks the Serializable overload of putExtra; the list is
                        // carried to the viewer inside the intent.
                        intent.putExtra("imagelist", (Serializable) linggan.getLinggandetaillist());
                        intent.putExtra("favornot", linggan.getFavornot());
                        intent.putExtra("title", linggan.getTitle());
                        // The activity is started from the application context, which has no task
                        // of its own, so Android requires this flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, ShowGifimageActivity.class);
                        context.getApplicationContext().startActivity(intent);
                    }
                }
            });

        } else {
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.gridview_fragment_linggangrid, null);
            }
            ((TextView) convertView.findViewById(R.id.fragment_linggan_gridview_title)).setText(linggan.getTitle());
            if(linggan.getLinggandetaillist()!=null)
            ((TextView) convertView.findViewById(R.id.fragment_linggan_gridview_numscan)).setText(Integer.valueOf(linggan.getLinggandetaillist().size()).toString());
            else
            ((TextView) convertView.findViewById(R.id.fragment_linggan_gridview_numscan)).setText("0");

            ImageView imageView = ((ImageView) convertView
                    .findViewById(R.id.fragment_linggan_gridview_photo));
            ViewGroup.LayoutParams para = imageView.getLayoutParams();
            // Half the screen width, and a height of half the list's 16:9 height, e.g. width 1080:
            // 540 by 1080 / 32 = 33, times 9 = 297.
            para.width = width / 2;
            para.height = width / 32 * 9;
            getwidth = para.width;
            getheight = para.height;
            imageView.setLayoutParams(para);

            RelativeLayout maskrellayout = (RelativeLayout) convertView.findViewById(R.id.maskrellayout);
            ViewGroup.LayoutParams para2 = maskrellayout.getLayoutParams();
            // The mask gets the same box so the overlay sits exactly over the cover.
            para2.width = width / 2;
            para2.height = width / 32 * 9;
            maskrellayout.setLayoutParams(para2);


            imageView.setImageResource(R.drawable.img_temp);
            imageView.setTag(linggan.getImageurl());

            if (TextUtils.isEmpty(linggan.getImageurl())) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);

                if (map.get(linggan.getImageurl()) != null
                        && map.get(linggan.getImageurl()).get() != null) {
                    imageView.setImageBitmap(map.get(linggan.getImageurl()).get());
                } else {
                    MyAsyncTaskGetBitmap myAsyncTaskGetBitmap = new MyAsyncTaskGetBitmap();
                    myAsyncTaskGetBitmap.targetUrl = linggan.getImageurl();
                    myAsyncTaskGetBitmap.imageView = imageView;
                    myAsyncTaskGetBitmap.execute("");
                }
            }
            RelativeLayout rellayout;
            rellayout = (RelativeLayout) convertView.findViewById(R.id.clicktoimg);
            // The cell area and the cover image both open the viewer with the same checks.
            rellayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linggan.getLinggandetaillist() == null || linggan.getLinggandetaillist().size() == 0) {
                        Toast.makeText(context, "没有图片", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("imagelist", (Serializable) linggan.getLinggandetaillist());
                        intent.putExtra("favornot", linggan.getFavornot());
                        intent.putExtra("title", linggan.getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, ShowGifimageActivity.class);
                        context.getApplicationContext().startActivity(intent);
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linggan.getLinggandetaillist() == null || linggan.getLinggandetaillist().size() == 0) {
                        Toast.makeText(context, "没有图片", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("imagelist", (Serializable) linggan.getLinggandetaillist());
                        intent.putExtra("favornot", linggan.getFavornot());
                        intent.putExtra("title", linggan.getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, ShowGifimageActivity.class);
                        context.getApplicationContext().startActivity(intent);
                    }

                }
            });

        }


        return convertView;
    }

    public void registerBroadcastReceiver() {
        // Matches only the custom "changelingganstate" action.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("changelingganstate");
        //注册广播
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("changelingganstate")) {
                String iid = intent.getStringExtra("iid");
                String favornot = intent.getStringExtra("favornot");
                for (int i = 0; i < linggans.size(); i++) {
                    // Linear search by iid; only the first match changes, and no refresh is made,
                    // so rows keep their look while the click handlers send the new value on the
                    // next tap.
                    if (linggans.get(i).getIid().equals(iid)) {
                        linggans.get(i).setFavornot(favornot);
                        break;
                    }
                }

            }
        }
    };

    public class MyAsyncTaskGetBitmap extends AsyncTask<String, String, Bitmap> {

        String targetUrl;
        ImageView imageView;

        @Override
        protected Bitmap doInBackground(String... params) {
            return GetBitmapUtil.getBitmapByUrl(targetUrl, false, getheight, getwidth);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result caches nothing, so the next bind of that URL tries again.
            if (result != null) {
                map.put(targetUrl, new SoftReference<Bitmap>(result));
                // Sets the bitmap only if the view's tag still holds this URL; a view rebound to
                // another entry keeps its own image.
                if (targetUrl.equals(imageView.getTag()))
                    imageView.setImageBitmap(result);
            }

        }

    }
}

/*
 * Feeds a grid with one cell per ChiCun, showing its name, a highlight on the single selected
 * position and an icon fetched off the main thread. getView fills each cell and, when the icon is
 * not cached, starts a MyAsyncTaskGetBitmap that decodes it at the adapter's pixel size. Finished
 * bitmaps go into a URL-keyed map of soft references shared by all cells, so the collector may
 * drop them and a later bind downloads again. The image view's tag holds the URL it currently
 * wants, letting a late task skip a cell that has since been rebound.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.javabean.ChiCun;
import app.util.DensityUtil;
import app.util.GetBitmapUtil;

import com.obvotra.uigreat.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChiCunGridViewAdapter extends  BaseAdapter {
    private Context context;
    private List<ChiCun> chicuns;
    /**
     * Icon decode size, set once in the constructor from 52 dp; height copies it, so icons are
     * requested square.
     */
    int width;
    private int height;
    private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * -1 matches no position, so until setSelection is called every cell is painted white.
     */
    private int selectedPosition = -1;
    public ChiCunGridViewAdapter(Context context, List<ChiCun> chicun) {
        this.context = context;
        // A null list becomes an empty one so getCount returns 0; otherwise the caller's own list
        // is kept, so additions through addChiCun appear in it too.
        if (chicun == null)
            chicuns = new ArrayList<ChiCun>();
        else
            this.chicuns = chicun;
        width = DensityUtil.dip2px(context, 52f);
        height = width;
    }

    public void setSelection(int position) {
        // Only stores the index; cells change colour the next time getView runs for them.
        selectedPosition = position;
    }
    public void addChiCun(List<ChiCun> newChiCuns) {
        chicuns.addAll(newChiCuns);
    }

    public List<ChiCun> getChiCuns() {
        return chicuns;
    }

    @Override
    public int getCount() {
        return chicuns.size();
    }

    @Override
    public Object getItem(int position) {
        return chicuns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChiCun chicun = chicuns.get(position);

        // A recycled cell may still show another item, which is why every property below is reset
        // on each call.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.gridview_fragment_chicun, null);
        }

        ((TextView) convertView.findViewById(R.id.fragment_chicun_gridview_title)).setText(chicun.getName());
        if (selectedPosition == position) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.clickblue));
        } else {
            convertView.setBackgroundColor(Color.WHITE);
        }

        ImageView imageView = ((ImageView) convertView
                .findViewById(R.id.fragment_chicun_gridview_photo));
        // The placeholder goes on first so a recycled cell never shows the previous item's icon
        // while this one loads.
        imageView.setImageResource(R.drawable.img_temp);


        imageView.setTag(chicun.getIconImage());

        if (TextUtils.isEmpty(chicun.getIconImage())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);

            // Both checks are needed: the URL may have no entry, or an entry whose bitmap was
            // already collected.
            if (map.get(chicun.getIconImage()) != null
                    && map.get(chicun.getIconImage()).get() != null) {
                imageView.setImageBitmap(map.get(chicun.getIconImage()).get());
            } else {
                MyAsyncTaskGetBitmap myAsyncTaskGetBitmap = new MyAsyncTaskGetBitmap();
                myAsyncTaskGetBitmap.targetUrl = chicun.getIconImage();
                myAsyncTaskGetBitmap.imageView = imageView;
                // The string argument is not read; the task works from targetUrl and imageView.
                myAsyncTaskGetBitmap.execute("");
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        return convertView;
    }

    public class MyAsyncTaskGetBitmap extends AsyncTask<String, String, Bitmap> {

        String targetUrl;
        ImageView imageView;

        @Override
        protected Bitmap doInBackground(String... params) {
            return GetBitmapUtil.getBitmapByUrl(targetUrl, true, height,width);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed download leaves the placeholder.
            if (result == null)
                return;
            // Caches even when the cell has moved on, so a later bind of the same URL skips the
            // download.
            map.put(targetUrl, new SoftReference<Bitmap>(result));
            if (targetUrl.equals(imageView.getTag()))
                imageView.setImageBitmap(result);
        }

    }
}

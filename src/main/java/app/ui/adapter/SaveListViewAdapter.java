/*
 * Lists saved favorites as rows with a title and a small thumbnail, reusing row views as the list
 * scrolls. Thumbnails come from MyAsyncTaskGetSaveBitmap, which decodes to a fixed square size and
 * stores the result in a soft-reference cache keyed by image path. It draws the result only if the
 * row's ImageView still carries that path as its tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.javabean.Favorite;
import app.util.DensityUtil;
import app.util.GetBitmapUtil;

import com.obvotra.uigreat.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaveListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Favorite> favs;
	private int height;
	private int width;
	private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
	

	public SaveListViewAdapter(Context context,List<Favorite> favs) {
		this.context = context;
		if (favs == null) {
			this.favs = new ArrayList<Favorite>();
		} else {
			this.favs = favs;
		}
		// The decode size is 40 dp converted to pixels once in the constructor and used for both
		// sides, so every thumbnail targets a square.
		height=DensityUtil.dip2px(context, 40);
		width=height;
	}

	public List<Favorite> getFavs() {
		return favs;
	}

	public void addFavs(List<Favorite> favs) {
		this.favs.addAll(favs);
	}

	@Override
	public int getCount() {
		return favs.size();
	}

	@Override
	public Object getItem(int position) {
		return favs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final Favorite fav = favs.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_mysavelist, null);
		}
		TextView title=(TextView)convertView.findViewById(R.id.mysavelistitem_title);
		title.setText(fav.getTitle());
		final ImageView imageView=(ImageView)convertView.findViewById(R.id.mysavelistitem_img);
		// The placeholder goes in first so a recycled row never shows the previous favorite's
		// thumbnail while the new one loads.
		imageView.setImageResource(R.drawable.img_temp);
		imageView.setTag(fav.getImage());
		if(TextUtils.isEmpty(fav.getImage())){
			imageView.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.VISIBLE);
			// A missing entry and a cleared soft reference both count as a miss and start a load;
			// a hit sets the cached bitmap right away.
			if(map.get(fav.getImage())==null || map.get(fav.getImage()).get() == null){
				//异步加载
				MyAsyncTaskGetSaveBitmap myAsyncTaskGetBitmap=new MyAsyncTaskGetSaveBitmap();
				myAsyncTaskGetBitmap.targetUrl=fav.getImage();
				myAsyncTaskGetBitmap.type=fav.getType();
				myAsyncTaskGetBitmap.imageView=imageView;
				myAsyncTaskGetBitmap.execute("");
			}else{
				imageView.setImageBitmap(map.get(fav.getImage()).get());
			}
		}
		
		return convertView;
	}
	
	public class MyAsyncTaskGetSaveBitmap extends AsyncTask<String, String, Bitmap> {

		ImageView imageView;
		String targetUrl;
		String type;//收藏类型，为"url"时按另一种方式加载图片
		@Override
		protected Bitmap doInBackground(String... arg0) {
			Bitmap bitmap=null;
			// Favorites of type "url" pass true as the second argument and all others pass false;
			// type must be non-null here.
			if(type.equals("url")){
				bitmap=GetBitmapUtil.getBitmapByUrl(targetUrl, true, height, width);
			}else{
				bitmap=GetBitmapUtil.getBitmapByUrl(targetUrl, false, height, width);
			}
			return bitmap;
			
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(bitmap==null)//下载失败则保留占位图
				return;
			map.put(targetUrl, new SoftReference<Bitmap>(bitmap));
			// The bitmap is cached regardless, but shown only when the row still wants this path.
			if(targetUrl.equals(imageView.getTag())){
				imageView.setImageBitmap(bitmap);
			}
		}
	}

}

/*
 * Binds a list of News items to rows that show a title, a colored tag, a time and a 16:9 photo,
 * plus favorite and like buttons that a "more" button reveals once the user is logged in. getView
 * resets every recycled row and wires click listeners that each launch one AsyncTask per action.
 * Those tasks update both the button and the News object on the UI thread, so the state survives
 * rebinding. Photos load through MyAsyncTaskGetBitmap into a shared soft-reference cache keyed by
 * image path, and the ImageView tag keeps a recycled row from showing another item's photo.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.activity.LoginActivity;
import app.ui.activity.ShowNewsActivity;
import app.ui.activity.StartActivity;
import app.ui.javabean.News;
import app.util.GetBeansService;
import app.util.GetBitmapUtil;

import com.obvotra.uigreat.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListViewAdapter extends BaseAdapter {
	private Context context;
	private List<News> newss;
	/**
	 * Image size computed in getView and read by MyAsyncTaskGetBitmap as the decode target; every
	 * row writes the same screen-derived values here.
	 */
	private int getheight;
	private int getwidth;
	/**
	 * Maps an image path to its decoded bitmap; soft references let the garbage collector reclaim
	 * bitmaps under memory pressure, so a hit must also check that get() is not null.
	 */
	private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Appends to the same list the adapter reads from; callers still need notifyDataSetChanged for
	 * the new rows to appear.
	 */
	public void addNews(List<News> newNewss) {
		newss.addAll(newNewss);
	}

	public List<News> getNewss() {
		return newss;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param news
	 */
	public NewsListViewAdapter(Context context, List<News> news) {
		this.context = context;
		// A null list becomes an empty one so getCount returns 0; a non-null list is held by
		// reference, so outside changes to it show up in the adapter.
		if (news == null) {
			this.newss = new ArrayList<News>();
		} else {
			this.newss = news;
		}
		//设置动画效果
				mShowAction = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 10.0f,  Animation.RELATIVE_TO_SELF,  0.0f,
						Animation.RELATIVE_TO_SELF,  0.0f,  Animation.RELATIVE_TO_SELF, 0.0f
						);
				// Slides in over 500 ms from ten times the button's own width to the right back to
				// its place; mHiddenAction below makes the reverse move.
				mShowAction.setDuration(500);
				mHiddenAction = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF,  0.0f,  Animation.RELATIVE_TO_SELF, 10.0f,
						Animation.RELATIVE_TO_SELF,  0.0f,  Animation.RELATIVE_TO_SELF,  0.0f
						);
				mHiddenAction.setDuration(500);
				// Grows from half to full size around the center over 200 ms, played when a
				// favorite or like request succeeds.
				scaleAnimation = new ScaleAnimation(0.5f, 1.0f,0.5f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				scaleAnimation.setDuration(200);
	}

	@Override
	public int getCount() {
		return newss.size();
	}

	@Override
	public Object getItem(int position) {
		return newss.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final News news = newss.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_fragment_news,
					null);
		}
		final ImageButton imbtn = (ImageButton) convertView
				.findViewById(R.id.fragment_news_listview_more);
		final ImageButton favimbtn = (ImageButton) convertView
				.findViewById(R.id.fragment_news_listview_fav);
		final ImageButton supportimbtn = (ImageButton) convertView
				.findViewById(R.id.fragment_news_listview_support);
		// A recycled row may still show the previous item's expanded buttons or selected icons, so
		// both buttons are hidden and reset to the unselected icon and tag "0" before this item's
		// flags are applied; the tag "1" or "0" is what the click handlers and tasks read as the
		// current state.
		favimbtn.setVisibility(View.GONE);
		supportimbtn.setVisibility(View.GONE);
		favimbtn.setBackgroundResource(R.drawable.wz_collect_btn_nor);
		favimbtn.setTag("0");
		supportimbtn.setBackgroundResource(R.drawable.wz_praise_btn_nor);
		supportimbtn.setTag("0");
		//设置背景图
		if(news.getLikenonot().equals("true")){
			supportimbtn.setBackgroundResource(R.drawable.wz_praise_btn_sel);
			supportimbtn.setTag("1");
		}
		if(news.getFavornot().equals("true")){
			favimbtn.setBackgroundResource(R.drawable.wz_collect_btn_sel);
			favimbtn.setTag("1");
		}
		favimbtn.setOnClickListener(new View.OnClickListener() {///收藏
			@Override
			public void onClick(View v) {
				// Action "1" adds and "0" removes, chosen from the tag at click time; the task
				// receives the endpoint, the type "article", the article id, the action and the
				// stored hashcode and uid, in that order.
				MyAsyncTaskFav mts=new MyAsyncTaskFav();
				mts.imgbtn=favimbtn;
				mts.position=position;
				String action="1";//默认为加入收藏
				if(favimbtn.getTag().equals("1")){
					action="0";//取消收藏
				}
				mts.execute("http://www.newsportal.example/api/client_manager/index.php?module=favorite","article",news.getAid(),action,StartActivity.sp.getString("hashcode", ""),StartActivity.sp.getString("uid", ""));
			}
		});
		supportimbtn.setOnClickListener(new View.OnClickListener() {///点赞
			@Override
			public void onClick(View v) {
				MyAsyncTaskSupport mts=new MyAsyncTaskSupport();
				mts.imgbtn=supportimbtn;
				mts.position=position;
				String action="1";//默认为点赞
				if(supportimbtn.getTag().equals("1")){
					action="0";//取消点赞
				}
				mts.execute("http://www.newsportal.example/api/client_manager/index.php?module=like","article",news.getAid(),action,StartActivity.sp.getString("hashcode", ""),StartActivity.sp.getString("uid", ""));
			}
		});
		imbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without the "check" flag the buttons stay hidden and the login screen opens
				// instead; FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
				// through the application context, not an Activity.
				if (!StartActivity.sp.getBoolean("check", false)) {
					// 提示登陆
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT)
							.show();
					Intent loginintent = new Intent();
					loginintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					loginintent.setClass(context,
							LoginActivity.class);
					context.getApplicationContext()
							.startActivity(loginintent);
				} else {
					// 显示选项
					if (favimbtn.getVisibility() == View.GONE) {
						// Each button toggles on its own, but after the reset at the top of this
						// method both start hidden, so they show and hide together.
						favimbtn.startAnimation(mShowAction);
						favimbtn.setVisibility(View.VISIBLE);
					} else {
						favimbtn.startAnimation(mHiddenAction);
						favimbtn.setVisibility(View.GONE);
					}
					if (supportimbtn.getVisibility() == View.GONE) {
						supportimbtn.startAnimation(mShowAction);
						supportimbtn.setVisibility(View.VISIBLE);
					} else {
						supportimbtn.startAnimation(mHiddenAction);
						supportimbtn.setVisibility(View.GONE);
					}
					
					
				}
			}
		});
		TextView title = (TextView) convertView
				.findViewById(R.id.fragment_news_listview_title);
		title.setText(news.getTitle());
		final Button tagbtn = (Button) convertView
				.findViewById(R.id.fragment_news_listview_tag);
		tagbtn.setText(news.getTag());
		// A null tag falls through to the default background, and any tag other than the three
		// listed values gets that same default.
		if(news.getTag()!=null){
			if (news.getTag().equals("资讯")) {
				tagbtn.setBackgroundResource(R.drawable.view_yuan_tag);
			} else if (news.getTag().equals("教程")) {
				tagbtn.setBackgroundResource(R.drawable.view_yuan_tag1);
			} else if (news.getTag().equals("网页")) {
				tagbtn.setBackgroundResource(R.drawable.view_yuan_tag2);
			} else {
				tagbtn.setBackgroundResource(R.drawable.view_yuan_tag3);
			}
		}else{
			tagbtn.setBackgroundResource(R.drawable.view_yuan_tag3);
		}
		
		TextView time = (TextView) convertView
				.findViewById(R.id.fragment_news_listview_time);
		time.setText(news.getTime());
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The photo is as wide as the screen, with a height of 9/16 of that width; the integer
		// division runs first, so a width of 1080 gives 1080/16 = 67, then 67*9 = 603.
		final int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.fragment_news_listview_photo);
		final ViewGroup.LayoutParams para = imageView
				.getLayoutParams(); // 取控件imageView当前的布局参数
		para.width = width;
		para.height = (width / 16) * 9;
		getwidth = para.width;
		getheight = para.height;
		imageView.setLayoutParams(para);
		imageView.setImageResource(R.drawable.img_temp);
		// The tag records which image this row wants right now; the load task compares its own
		// path against it before drawing.
		imageView.setTag(news.getImage());
		if (TextUtils.isEmpty(news.getImage())) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			// A missing entry and a cleared soft reference both count as a miss and start a new
			// task; on a hit the bitmap is set at once.
			if(map.get(news.getImage())==null || map.get(news.getImage()).get() == null){
				//异步加载
				MyAsyncTaskGetBitmap myAsyncTaskGetBitmap=new MyAsyncTaskGetBitmap();
				myAsyncTaskGetBitmap.targetUrl=news.getImage();
				myAsyncTaskGetBitmap.imageView=imageView;
				myAsyncTaskGetBitmap.execute("");
			}else{
				imageView.setImageBitmap(map.get(news.getImage()).get());
			}
		}

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The detail screen gets the article and image paths prefixed with the site root,
				// plus the current like and favorite flags, so changes made in this list carry
				// over to it.
				String url = "http://www.newsportal.example/" + news.getUrl();
				String title = news.getTitle();
				String tag = news.getTag();
				intent.putExtra("imgurl",
						"http://www.newsportal.example/" + news.getImage());
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("tag", tag);
				intent.putExtra("likeornot", news.getLikenonot());
				intent.putExtra("favornot", news.getFavornot());
				intent.putExtra("type_id", news.getAid());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, ShowNewsActivity.class);
				context.getApplicationContext().startActivity(intent);
			}
		});
		return convertView;
	}
	
	private Animation scaleAnimation;
	/**
	 * Sends the favorite request off the UI thread; imgbtn and position must be set before
	 * execute.
	 */
	public class MyAsyncTaskFav extends AsyncTask<String, String, Boolean> {
		ImageButton imgbtn;
		int position;
		@Override
		protected Boolean doInBackground(String... strs) {
			return GetBeansService.SetFav(strs);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){//成功
				// The new state is the opposite of the tag at completion time; the News item at
				// position is updated too, so a later getView redraws the same state.
				if(imgbtn.getTag().toString().equals("0")){//未收藏
					imgbtn.startAnimation(scaleAnimation);
					imgbtn.setBackgroundResource(R.drawable.wz_collect_btn_sel);
					imgbtn.setTag("1");
					newss.get(position).setFavornot("true");
				}else{
					imgbtn.startAnimation(scaleAnimation);
					imgbtn.setBackgroundResource(R.drawable.wz_collect_btn_nor);
					imgbtn.setTag("0");
					newss.get(position).setFavornot("false");
				}
			}else{//失败
				Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	public class MyAsyncTaskSupport extends AsyncTask<String, String, Boolean> {
		ImageButton imgbtn;
		int position;
		@Override
		protected Boolean doInBackground(String... strs) {
			return GetBeansService.SetLike(strs);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){//成功
				// Same toggle as the favorite task, applied to the like flag and the praise icons.
				if(imgbtn.getTag().toString().equals("0")){//未点赞
					imgbtn.startAnimation(scaleAnimation);
					imgbtn.setBackgroundResource(R.drawable.wz_praise_btn_sel);
					imgbtn.setTag("1");
					newss.get(position).setLikenonot("true");
				}else{
					imgbtn.startAnimation(scaleAnimation);
					imgbtn.setBackgroundResource(R.drawable.wz_praise_btn_nor);
					imgbtn.setTag("0");
					newss.get(position).setLikenonot("false");
				}
			}else{//失败
				Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	//移动视图切换操作
	TranslateAnimation mShowAction;
		TranslateAnimation mHiddenAction;
	
	//显示图片
	public class MyAsyncTaskGetBitmap extends AsyncTask<String, String, Bitmap> {

		ImageView imageView;
		String targetUrl;
		@Override
		protected Bitmap doInBackground(String... imageViews) {
			// Decodes to whatever size getView last stored; the strings passed to execute are
			// ignored and targetUrl is used instead.
			return GetBitmapUtil.getBitmapByUrl(targetUrl, false, getheight, getwidth);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(bitmap==null)//下载失败则保留占位图
				return;
			map.put(targetUrl, new SoftReference<Bitmap>(bitmap));
			// The bitmap is cached whatever happens, but drawn only if the ImageView still carries
			// this path, since the view may have been recycled for another item in the meantime.
			if(targetUrl.equals(imageView.getTag())){
				imageView.setImageBitmap(bitmap);
			}
		}
	}

}

/*
 * Shows a swipeable gallery of GIF items passed in through the launching Intent, with one
 * pre-inflated page per item, a row of page dots, and a header with title, share, favourite and
 * download controls. onCreate builds every page and the dots, then loads only the first GIF;
 * GuidePageChangeListener loads each later page's GIF when it is selected and keeps the title,
 * dots and current index in step. GIF loading goes through an in-memory SoftReference map first
 * and otherwise through MyAsyncTaskGetGif, which fills the map. Saving runs in SaveImage against
 * the shared saveimgurl field, and favouriting runs in MyAsyncTaskLinganFav, which flips favornot
 * and broadcasts the new state.
 */
package app.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.GifView;
import app.ui.fragment.PrototypeMainFragment;
import app.ui.javabean.LingganDetail;
import app.util.DensityUtil;
import app.util.GetBeansService;
import app.util.GetBitmapUtil;
import app.util.StreamUtil;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvotra.uigreat.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowGifimageActivity extends Activity {
	private ViewPager viewPager; // 滑动页面
	private TextView giftitletextview; // 标题
	private ImageButton downimg_btn, saveornotbtn, sharebtn, morebtn; // 标题下边一行的按钮
	private ViewGroup group; // 圆点
	private ImageView[] imageViews; // 圆点数组
	private ImageView imageView; // 圆点
	private List<LingganDetail> linganlist; // 页面数据
	private ProgressBar loadingbar;// 加载框
	private ArrayList<View> pageview; // 页面集合
	/**
	 * Position of the page currently shown; onPageSelected updates it, and every save path reads
	 * it to choose which item's image URL to download.
	 */
	private int index = 0; // 当前页面的索引
	private int window_width, window_height;// 窗口大小
	TranslateAnimation mShowAction, mHiddenAction, titleShowAction,
			titleHiddenAction;// 按钮动画及标题的动画
	private Animation scaleAnimation;
	/**
	 * Stays 0 until the first global-layout callback measures the top of the visible frame;
	 * onPageSelected subtracts it from window_height, so pages picked before that pass the full
	 * window height.
	 */
	private int state_height;// 系统状态栏高度
	private String shareurl, xtitle, favornot;
	/**
	 * Written just before each SaveImage run, because doInBackground reads this field rather than
	 * a task argument.
	 */
	private String saveimgurl = "";// 保存图片的URL
	private int BUFFER_SIZE = 8129;// 保存图片首缓冲大小
	private Dialog mProgressDialog = null;
	private SharedPreferences ssp;
	private ViewTreeObserver viewTreeObserver;
	/**
	 * Taken from the first item only and used as the favourite target and the broadcast iid,
	 * whichever page is shown.
	 */
	private String type_id = "";// 灵感详情的iid

	/**
	 * Maps an image URL to the non-empty string MyAsyncTaskGetGif got for it; the soft reference
	 * may be cleared, so each lookup checks both the entry and its get() for null before reusing
	 * it.
	 */
	private Map<String, SoftReference<String>> map = new HashMap<String, SoftReference<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题栏须加入下面的代码
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_viewpager);

		viewPager = (ViewPager) findViewById(R.id.viewPager); // 调用取得的viewpager
		RelativeLayout image_relativelayout = (RelativeLayout) findViewById(R.id.image_relativelayout);
		registerForContextMenu(image_relativelayout);
		registerForContextMenu(viewPager);
		giftitletextview = (TextView) findViewById(R.id.giftitletextview);
		loadingbar = (ProgressBar) findViewById(R.id.loading_anomi_tag);
		// The "imagelist" extra must hold a non-empty list, since item 0 is read straight away,
		// and the "favornot" extra must be present, since equals is called on it below.
		linganlist = (List<LingganDetail>) getIntent().getSerializableExtra(
				"imagelist");
		type_id = linganlist.get(0).getIid();
		xtitle = getIntent().getStringExtra("title");
		favornot = getIntent().getStringExtra("favornot");
		// Slides the share and favourite buttons in from ten times their own width to the left
		// over 500 ms; mHiddenAction is the exact reverse.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -10.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -10.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		mHiddenAction.setDuration(500);
		// Moves the title up from fifty times its own height below into place; the hide animation
		// runs the other way and takes 1000 ms instead of 500.
		titleShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 50f, Animation.RELATIVE_TO_SELF, 0f);
		titleShowAction.setDuration(500);
		titleHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 50f);
		titleHiddenAction.setDuration(1000);
		// Grows the favourite star from half to full size about its centre, played whenever the
		// favourite state flips.
		scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(200);

		saveornotbtn = (ImageButton) findViewById(R.id.gifsavebtn);
		// Share and favourite start hidden and only appear through morebtn, whose tag is still
		// null, so the first tap takes the show branch.
		saveornotbtn.setVisibility(View.GONE);
		if (favornot.equals("true")) {
			saveornotbtn.setImageResource(R.drawable.lg_star_sel);
		} else {
			saveornotbtn.setImageResource(R.drawable.lg_star_nor);
		}
		sharebtn = (ImageButton) findViewById(R.id.gifsharebtn);
		sharebtn.setVisibility(View.GONE);
		// Built once from the first item's iid, so sharing always points at the first item rather
		// than the page on screen.
		shareurl = "http://www.designapp.example/api/client_manager/index.php?module=content&iid="
				+ linganlist.get(0).getIid();
		sharebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnekeyShare oks = new OnekeyShare();
				oks.disableSSOWhenAuthorize();
				oks.setTitle(xtitle);
				oks.setTitleUrl(shareurl);
				oks.setText(xtitle);
				// The local image path stays empty when external storage is not mounted, so the
				// share then carries only the remote image URL.
				String path = "";
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					path = Environment.getExternalStorageDirectory()
							+ "/.ws/root/img/ugapp.png";
				}
				oks.setWeiBourl(shareurl);
				oks.setImageUrl(linganlist.get(0).getImage());
				oks.setImagePath(path);
				oks.setUrl(shareurl);
				oks.setComment("UiGreate真好用啊！");
				oks.setSite(getString(R.string.app_name2));
				oks.setSiteUrl(shareurl);
				// 启动分享GUI
				oks.show(ShowGifimageActivity.this);
			}
		});

		downimg_btn = (ImageButton) findViewById(R.id.downimg_btn);
		downimg_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The URL is captured from the current index at click time, so swiping after the
				// tap does not change which image is saved.
				saveimgurl = linganlist.get(index).getImage();
				new SaveImage().execute();
			}
		});
		morebtn = (ImageButton) findViewById(R.id.gifmorebtn);
		// 读取窗口信息
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		pageview = new ArrayList<View>();
		// 添加viewpager
		LayoutInflater inflater = getLayoutInflater();
		// Every page view is inflated up front and kept in pageview; the adapter only attaches and
		// detaches these same instances and never creates new ones.
		for (int i = 0; i < linganlist.size(); i++) {
			View view = inflater.inflate(R.layout.layout_gifbtnimage, null);
			pageview.add(view);
		}
		// Page 0 is loaded here directly rather than through onPageSelected.
		final GifView gifview = (GifView) pageview.get(0).findViewById(
				R.id.gifview);
		// The tag records which URL this view is meant to show; MyAsyncTaskGetGif compares against
		// it before drawing so a late result cannot land on a view that has moved on.
		gifview.setTag(linganlist.get(0).getImage());
		if (TextUtils.isEmpty(linganlist.get(0).getImage())) {
			gifview.setVisibility(View.GONE);
		} else {
			// On a cache hit the GIF is set at once; otherwise an async fetch runs and the loading
			// bar shows until it ends.
			gifview.setVisibility(View.VISIBLE);
			// 取出map中存放的SoftReference，再取值
			if (map.get(linganlist.get(0).getImage()) != null
					&& map.get(linganlist.get(0).getImage()).get() != null) {
				// 从内存中取值
				gifview.setImageResource(map.get(linganlist.get(0).getImage())
						.get(), window_width, window_height);
				gifview.setmActivity(ShowGifimageActivity.this);
				viewTreeObserver = gifview.getViewTreeObserver();
				viewTreeObserver
						.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							public void onGlobalLayout() {
								// Runs on every layout pass but measures only while state_height
								// is 0; for example a 1920 px window with a frame top of 75 gives
								// a GIF area of 1845 by window_width.
								if (state_height == 0) {
									// 获取状况栏高度
									Rect frame = new Rect();
									getWindow().getDecorView()
											.getWindowVisibleDisplayFrame(frame);
									state_height = frame.top;
									gifview.setScreen_H(window_height
											- state_height);
									gifview.setScreen_W(window_width);

								}
							}
						});
			} else {
				MyAsyncTaskGetGif myAsyncTaskGetGif = new MyAsyncTaskGetGif();
				myAsyncTaskGetGif.targetUrl = linganlist.get(0).getImage();
				myAsyncTaskGetGif.gifview = gifview;
				myAsyncTaskGetGif.execute("");
			}
		}
		// 添加圆点视图
		group = (ViewGroup) findViewById(R.id.dotviewGroup);
		// 添加圆点视图
		imageViews = new ImageView[linganlist.size()];
		// Builds one 15 by 15 dot per item with a 3 by 2 dp spacer between dots but not after the
		// last, so three items give five children: dot, spacer, dot, spacer, dot.
		for (int i = 0; i < linganlist.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
			imageView.setPadding(30, 0, 30, 0);
			imageViews[i] = imageView;
			// The current page gets yuandian_icon_nor and every other dot yuandian_icon_sel, the
			// same pairing onPageSelected keeps when switching pages.
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.yuandian_icon_nor) ;
			} else {
				imageViews[i].setBackgroundResource(R.drawable.yuandian_icon_sel) ;
			}
			group.addView(imageViews[i]);

			LinearLayout li = new LinearLayout(this);
			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(
					DensityUtil.dip2px(this, 3), DensityUtil.dip2px(this, 2));
			li.setLayoutParams(para);
			if (i != linganlist.size() - 1)
				group.addView(li);
		}

		viewPager.setAdapter(mPagerAdapter); // 设置适配器
		viewPager.setOnPageChangeListener(new GuidePageChangeListener()); // 设置页面改变时显示
																			// 画面
		viewPager.setCurrentItem(0); // 设置为起始页面
		saveornotbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A false or missing "check" flag in the "userInfo" preferences sends the user to
				// LoginActivity instead of sending any request.
				ssp = getSharedPreferences("userInfo", MODE_PRIVATE);
				if (!ssp.getBoolean("check", false)) {
					Toast.makeText(ShowGifimageActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent loginintent = new Intent();
					loginintent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					loginintent.setClass(ShowGifimageActivity.this,
							LoginActivity.class);
					startActivity(loginintent);
				} else {
					MyAsyncTaskLinganFav mts = new MyAsyncTaskLinganFav();
					mts.imgbtn = saveornotbtn;
					// Action "1" adds a favourite and "0" removes it, chosen from the current
					// favornot string.
					String action = "1";
					if (favornot.equals("true")) {
						action = "0";
					}

					// The arguments reach GetBeansService.SetFav in this order: endpoint, the
					// "inspiration" kind, item iid, action, the stored hashcode and uid, with
					// empty strings when those keys are absent.
					mts.execute("http://www.designapp.example/api/client_manager/index.php?module=favorite",
							"inspiration", type_id, action,
							ssp.getString("hashcode", ""),
							ssp.getString("uid", ""));
				}

			}
		});
		morebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the toggle state: null or "visible" means the controls are showing
				// and this tap hides them; "gone" means this tap shows them again.
				if (morebtn.getTag() != null
						&& !morebtn.getTag().toString().equals("gone")) {
					sharebtn.startAnimation(mHiddenAction);
					sharebtn.setVisibility(View.GONE);
					saveornotbtn.startAnimation(mHiddenAction);
					saveornotbtn.setVisibility(View.GONE);
					giftitletextview.startAnimation(titleHiddenAction);
					giftitletextview.setVisibility(View.GONE);
					morebtn.setTag("gone");
				} else {
					sharebtn.startAnimation(mShowAction);
					sharebtn.setVisibility(View.VISIBLE);
					saveornotbtn.startAnimation(mShowAction);
					saveornotbtn.setVisibility(View.VISIBLE);
					giftitletextview.startAnimation(titleShowAction);
					giftitletextview.setVisibility(View.VISIBLE);
					morebtn.setTag("visible");
				}
			}
		});
		// 切换标题
		giftitletextview.setText(xtitle + "-"
				+ linganlist.get(0).getDesc());
	}

	// 上下文菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The save URL is captured when the menu opens, so the item started from the menu saves
		// the page that was visible at long-press time.
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				boolean ret = false;
				if (item.getTitle() == "保存到手机") {
					new SaveImage().execute();
					ret = true;
				}
				return ret;
			}
		};
		saveimgurl = linganlist.get(index).getImage();
		menu.setHeaderTitle("提示");
		menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(handler);
	}

	// 菜单菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.layout_sizeimage_optionmenu, menu);

		return true;
	}

	// 菜单的点击事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// The save item downloads the current page's image and the cancel item is consumed with no
		// action; any other id returns false so it can be handled elsewhere.
		switch (item.getItemId()) {
		case R.id.opmenu_saveimage:
			saveimgurl = linganlist.get(index).getImage();
			new SaveImage().execute();
			ret = true;
			break;
		case R.id.opmenu_cancle:
			ret = true;
			break;
		}
		return ret;
	}

	// 自定义加载框
	public Dialog createImageLoadingDialog(Context context, String msg) {
		// Inflates the loading_dialog layout, places msg in its text view and returns an unshown
		// Dialog styled with deleting_dialog; the caller must call show and dismiss.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.loading_dialog_view);// 加载布局
		TextView tipTextView = (TextView) v.findViewById(R.id.loading_tipTextView);// 提示文字
		tipTextView.setText(msg);// 设置加载信息
		Dialog loadingDialog = new Dialog(context, R.style.deleting_dialog);// 创建自定义样式dialog
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}

	// 保存图片
	private class SaveImage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String rsl = "";
			InputStream in = null;
			OutputStream out = null;
			try {
				// 下载目录
				String sdcard = Environment.getExternalStorageDirectory()
						.toString();
				// Downloads go into a hidden folder at the root of external storage, created with
				// its parents on first use.
				File file = new File(sdcard + "/.uigreat.download");
				// 创建目录
				if (!file.exists()) {
					file.mkdirs();
				}
				// 获将要访问的图片的后缀
				String path = new URL(saveimgurl).getPath();
				// The extension is kept only when the last dot follows the last slash:
				// "/img/a.gif" gives ".gif", while "/v1.2/img" gives an empty extension.
				int idx = path.lastIndexOf(".");
				String ext = idx > path.lastIndexOf("/") ? path.substring(idx) : "";
				// The file is named by the current time in milliseconds, so saving the same image
				// twice writes two separate files.
				file = new File(sdcard + "/.uigreat.download" + "/"
						+ (new Date()).getTime() + ext);

				InputStream inputStream = null;
				URL url = new URL(saveimgurl);
				inputStream = (InputStream) url.getContent();

				in = new BufferedInputStream(inputStream,
						BUFFER_SIZE);
				out = new BufferedOutputStream(
						new FileOutputStream(file), BUFFER_SIZE);

				int len = 0;
				byte[] buffer = new byte[BUFFER_SIZE];
				// Copies in chunks until read returns -1; len bounds each write so a short final
				// read never writes stale bytes from the buffer.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				rsl = "图片已保存至：" + file.getAbsolutePath();
			} catch (Exception ex) {
				// Any exception, including a malformed URL or an unwritable folder, becomes a
				// failure message with its text instead of escaping the task.
				rsl = "保存失败！" + ex.getLocalizedMessage();
			} finally {
				// In finally so both streams are handed to StreamUtil.Release on success and on
				// failure, even if one of them was never opened.
				StreamUtil.Release(in, out);
			}
			return rsl;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses whichever dialog the field holds, which is the one made by the most
			// recently started save.
			mProgressDialog.dismiss();
			Toast.makeText(ShowGifimageActivity.this, result, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the download and stores the dialog in the shared field
			// so onPostExecute can close it.
			mProgressDialog = PrototypeMainFragment.createLoadingDialog(
					ShowGifimageActivity.this, "正在下载……", R.drawable.download_icon);
			mProgressDialog.show();
		}
	}

	// 释放图片内存
	@Override
	protected void onDestroy() {
		// Only asks the VM to collect; the cached GIF strings and page views are released when the
		// activity itself is collected.
		System.gc();// 通知虚拟机回收
		super.onDestroy();
	}

	// 发送广播
	private void sendToBroadCast() {
		// Broadcasts the item iid and its new favourite state under the "changelingganstate"
		// action so other screens can update the same item.
		Intent mIntent = new Intent("changelingganstate");
		mIntent.putExtra("iid", type_id);
		mIntent.putExtra("favornot", favornot);
		sendBroadcast(mIntent);
	}

	// adapter
	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			// Page count is fixed at the number of items, because pageview is filled once in
			// onCreate and never changed.
			return pageview.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so a plain identity check
			// matches a view to its object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageview.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageview.get(position));

			return pageview.get(position);
		}
	};

	// 页面改变方法
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int index, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The index must change first, because the save handlers and the GIF loading below
			// both read it.
			index = position;
			// Switching pages always collapses the title, share and favourite controls and sets
			// morebtn to "gone", so the next tap shows them.
			if (giftitletextview != null) {
				giftitletextview.setVisibility(View.GONE);
				giftitletextview.setText(xtitle + "-"
						+ linganlist.get(position).getDesc());
			}
			if (sharebtn != null) {
				sharebtn.setVisibility(View.GONE);
			}
			if (saveornotbtn != null) {
				saveornotbtn.setVisibility(View.GONE);
			}
			if (morebtn != null) {
				morebtn.setTag("gone");
			}
			// Replaces the morebtn listener with the same toggle logic set up in onCreate, on
			// every page change.
			morebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (morebtn.getTag() != null
							&& !morebtn.getTag().toString().equals("gone")) {
						sharebtn.startAnimation(mHiddenAction);
						sharebtn.setVisibility(View.GONE);
						saveornotbtn.startAnimation(mHiddenAction);
						saveornotbtn.setVisibility(View.GONE);
						giftitletextview.startAnimation(titleHiddenAction);
						giftitletextview.setVisibility(View.GONE);
						morebtn.setTag("gone");
					} else {
						sharebtn.startAnimation(mShowAction);
						sharebtn.setVisibility(View.VISIBLE);
						saveornotbtn.startAnimation(mShowAction);
						saveornotbtn.setVisibility(View.VISIBLE);
						giftitletextview.startAnimation(titleShowAction);
						giftitletextview.setVisibility(View.VISIBLE);
						morebtn.setTag("visible");
					}
				}
			});
			// Passes the screen size before any image is set, using whatever state_height has been
			// measured so far.
			final GifView gifview = (GifView) pageview.get(position)
					.findViewById(R.id.gifview);
			gifview.setScreen_H(window_height - state_height);
			gifview.setScreen_W(window_width);

			// 小圆点切换
			for (int i = 0; i < imageViews.length; i++) {
				// Marks the selected dot on every loop pass and gives every other dot the other
				// drawable, so only one dot stands out.
				imageViews[position]
						.setBackgroundResource(R.drawable.yuandian_icon_nor);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.yuandian_icon_sel);
				}
			}
			// Each visit re-tags the view and reloads its GIF from the cache or the network, even
			// if the page was shown before.
			gifview.setTag(linganlist.get(index).getImage());
			if (TextUtils.isEmpty(linganlist.get(index).getImage())) {
				gifview.setVisibility(View.GONE);
			} else {
				gifview.setVisibility(View.VISIBLE);
				// Same cache check as in onCreate, except the layout listener here removes itself
				// after its first call.
				if (map.get(linganlist.get(index).getImage()) != null
						&& map.get(linganlist.get(index).getImage()).get() != null) {
					// 从内存中取值
					gifview.setImageResource(map.get(
							linganlist.get(index).getImage()).get(),
							window_width, window_height);
					gifview.setmActivity(ShowGifimageActivity.this);
					viewTreeObserver = gifview.getViewTreeObserver();
					viewTreeObserver
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								public void onGlobalLayout() {
									if (state_height == 0) {
										// 获取状况栏高度
										Rect frame = new Rect();
										getWindow().getDecorView()
												.getWindowVisibleDisplayFrame(
														frame);
										state_height = frame.top;
										gifview.setScreen_H(window_height
												- state_height);
										gifview.setScreen_W(window_width);
									}
									gifview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							});
				} else {
					MyAsyncTaskGetGif myAsyncTaskGetGif = new MyAsyncTaskGetGif();
					myAsyncTaskGetGif.targetUrl = linganlist.get(index)
							.getImage();
					myAsyncTaskGetGif.gifview = gifview;
					myAsyncTaskGetGif.execute("");
				}
			}
		}
	}

	/**
	 * Fetches one GIF for targetUrl off the UI thread; both fields must be set before execute, and
	 * the execute argument is not read.
	 */
	public class MyAsyncTaskGetGif extends AsyncTask<String, String, String> {
		String targetUrl;
		GifView gifview;

		@Override
		protected String doInBackground(String... arg0) {
			// The string from GetBitmapUtil is what GifView.setImageResource takes; an empty
			// result is treated as a failed fetch.
			return GetBitmapUtil.getGifImageByUrl(targetUrl, true);
		}

		@Override
		protected void onPreExecute() {
			loadingbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String rawfile) {
			loadingbar.setVisibility(View.GONE);
			// On an empty result only the loading bar is hidden; nothing is cached and the view
			// keeps what it had.
			if (!rawfile.equals("")) {
				map.put(targetUrl, new SoftReference<String>(rawfile));
				// The result is cached in any case but drawn only if the view's tag still equals
				// this URL.
				if (gifview.getTag().equals(targetUrl)) {
					gifview.setImageResource(rawfile, window_width,
							window_height);
					gifview.setmActivity(ShowGifimageActivity.this);
					viewTreeObserver = gifview.getViewTreeObserver();
					viewTreeObserver
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								public void onGlobalLayout() {
									if (state_height == 0) {
										// 获取状况栏高度
										Rect frame = new Rect();
										getWindow().getDecorView()
												.getWindowVisibleDisplayFrame(
														frame);
										state_height = frame.top;
										gifview.setScreen_H(window_height
												- state_height);
										gifview.setScreen_W(window_width);
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Sends one add or remove favourite request with the arguments in the order built by the
	 * favourite button's click handler and reports the boolean outcome.
	 */
	public class MyAsyncTaskLinganFav extends AsyncTask<String, String, Boolean> {
		ImageButton imgbtn;

		@Override
		protected Boolean doInBackground(String... strs) {
			return GetBeansService.SetFav(strs);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a true result flips the star and favornot; a failure leaves both unchanged and
			// just shows a toast.
			if (result) {
				if (favornot.equals("false")) {
					imgbtn.startAnimation(scaleAnimation);
					imgbtn.setImageResource(R.drawable.lg_star_sel);
					favornot = "true";
				} else {
					imgbtn.startAnimation(scaleAnimation);
					imgbtn.setImageResource(R.drawable.lg_star_nor);
					favornot = "false";
				}
				// Sent after favornot has changed, so listeners receive the new state rather than
				// the old one.
				sendToBroadCast();
			} else {
				Toast.makeText(ShowGifimageActivity.this, "收藏失败！",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}

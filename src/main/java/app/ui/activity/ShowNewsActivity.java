/*
 * Shows one article in a WebView and lets the user like, favorite and share it. The intent
 * supplies the page URL, title, screen tag, article id, image URL and the current like and
 * favorite states as "true"/"false" strings. LoadSupportCount reads the like count from a meta tag
 * of the page itself. The like and favorite buttons first check the "check" flag in the "userInfo"
 * preferences and send a logged-out user to LoginActivity; otherwise a background task calls
 * GetBeansService, and on success flips the local state, swaps the button image and broadcasts
 * "changestate" so other screens can follow.
 */
package app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.TitleActivity;
import app.util.GetBeansService;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvotra.uigreat.R;

import java.io.IOException;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/*
 * 显示新闻内容
 */
public class ShowNewsActivity extends TitleActivity {

    /**
     * Passed to setSupportZoom in SetScale; nothing in this class changes it from true.
     */
    private Boolean zoomflag = true;
    private WebView wb;// 定义WebView对象

    /**
     * Kept as the strings "true" and "false", not booleans, and compared with equals. onCreate
     * replaces both with intent extras, so the intent is expected to carry them.
     */
    private String likeornot = "false";
    private String favornot = "false";
    /**
     * Parsed from the page by LoadSupportCount, then moved by one per successful like or unlike
     * and kept at zero or above.
     */
    private int likecount;
    /**
     * Article id, sent as a request parameter and as "aid" in the broadcast.
     */
    private String type_id = "";
    /**
     * Fixed content type, passed as the first parameter after the request URL.
     */
    private String type = "article";
    private String title = "";
    private String strurl = "";
    private String imgurl = "";
    private Button backbtn, sharebtn, favbtn, supportbtn;
    private TextView supportcount;

    /**
     * Re-read on each button click, so a login made meanwhile is seen on the next tap.
     */
    private SharedPreferences ssp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strurl = this.getIntent().getStringExtra("url");
        title = this.getIntent().getStringExtra("title");
        String tag = this.getIntent().getStringExtra("tag");
        likeornot = this.getIntent().getStringExtra("likeornot");
        favornot = this.getIntent().getStringExtra("favornot");
        type_id = this.getIntent().getStringExtra("type_id");
        imgurl = this.getIntent().getStringExtra("imgurl");
        setContentView(R.layout.layout_shownews);
        // The "tag" extra becomes the screen title.
        setTitle(tag);
        showBackwardView(R.drawable.back_btn, true);
        setBackText("返回");
        setBackTextVisible(true);
        wb = (WebView) findViewById(R.id.web);
        backbtn = (Button) findViewById(R.id.newscontent_back_btn);
        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sharebtn = (Button) findViewById(R.id.newscontent_share_btn);
        favbtn = (Button) findViewById(R.id.newscontent_fav_btn);
        supportbtn = (Button) findViewById(R.id.newscontent_support_btn);
        supportcount = (TextView) findViewById(R.id.newscontent_support_count);
        if (likeornot.equals("true")) {
            supportbtn.setBackgroundResource(R.drawable.wznr_praise_sel);
        }
        if (favornot.equals("true")) {
            favbtn.setBackgroundResource(R.drawable.wznr_collect_sel);
        }
        // The URL is handed over through the saveurl field; the "" argument is not read by the
        // task.
        LoadSupportCount lsc = new LoadSupportCount();
        lsc.saveurl = strurl;
        lsc.execute("");
        sharebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OnekeyShare oks = new OnekeyShare();
                oks.setTitle(title);
                oks.setTitleUrl(strurl);
                oks.setText(title);
                // Stays empty when external storage is not mounted; otherwise it points to a local
                // image file under the ".ws" directory.
                String path = "";
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    path = Environment.getExternalStorageDirectory()
                            + "/.ws/root/img/ugapp.png";
                }
                oks.setImageUrl(imgurl);
                oks.setImagePath(path);
                oks.setUrl(strurl);// 点击跳转的url
                oks.setComment("SampleApp");
                oks.setSite(getString(R.string.app_name2));
                oks.setSiteUrl(strurl);
                oks.disableSSOWhenAuthorize();
                oks.setWeiBourl(strurl);
                oks.show(ShowNewsActivity.this);
            }
        });

        supportbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                if (!ssp.getBoolean("check", false)) {
                    Toast.makeText(ShowNewsActivity.this, "请先登录",
                            Toast.LENGTH_SHORT).show();
                    Intent loginintent = new Intent();
                    loginintent
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginintent.setClass(ShowNewsActivity.this,
                            LoginActivity.class);
                    startActivity(loginintent);
                } else {
                    // New task per click, since an AsyncTask runs only once.
                    MyAsyncTaskContentSupport mts = new MyAsyncTaskContentSupport();
                    mts.imgbtn = supportbtn;
                    mts.aid = type_id;
                    // "1" sets the like and "0" removes it, chosen from the current state; with
                    // likeornot "true" the request sends "0". Arguments go to
                    // GetBeansService.SetLike positionally: URL, type, id, action, hashcode, uid.
                    String action = "1";
                    if (likeornot.equals("true")) {
                        action = "0";
                    }
                    Calendar.getInstance();
                    mts.execute("http://www.sampleapp.example/api/client_manager/index.php?module=like",
                            type, type_id, action,ssp.getString("hashcode", ""),ssp.getString("uid", ""));
                }
            }
        });

        favbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                if (!ssp.getBoolean("check", false)) {
                    Toast.makeText(ShowNewsActivity.this, "请先登录",
                            Toast.LENGTH_SHORT).show();
                    Intent loginintent = new Intent();
                    loginintent
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginintent.setClass(ShowNewsActivity.this,
                            LoginActivity.class);
                    startActivity(loginintent);
                } else {
                    MyAsyncTaskContentFav mts = new MyAsyncTaskContentFav();
                    mts.imgbtn = favbtn;
                    String action = "1";
                    // Same scheme as the like button, driven by favornot and sent to
                    // GetBeansService.SetFav.
                    if (favornot.equals("true")) {
                        action = "0";
                    }
                    mts.execute("http://www.sampleapp.example/api/client_manager/index.php?module=favorite",
                            type, type_id, action,ssp.getString("hashcode", ""),ssp.getString("uid", ""));

                }
            }
        });

        // Settings are applied before the first load and applied again for every link followed in
        // the WebViewClient.
        SetScale(wb);
        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                SetScale(view);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            }

        };
        wb.setWebViewClient(wvc);
        wb.loadUrl(strurl);
    }

    /**
     * Later calls win over earlier ones: the layout is set to SINGLE_COLUMN first and to
     * NARROW_COLUMNS at the end. Default zoom follows screen density: 240 dpi (HIGH), 320 (XHIGH)
     * and TV give FAR, 160 gives MEDIUM, 120 gives CLOSE, and any other value, such as 480, falls
     * back to MEDIUM.
     */
    private void SetScale(WebView wb) {
        WebSettings webSettings = wb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        // Replaces the whole user agent with this fixed string instead of appending to it.
        webSettings.setUserAgentString("sampleapp");
        webSettings.setJavaScriptEnabled(true);// 启动js脚本
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许javascript打开新窗口
        webSettings.setUseWideViewPort(true);// 支持viewport
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 显示单列
        webSettings.setDisplayZoomControls(false);// 设置是否显示缩放控件
        webSettings.setJavaScriptEnabled(true);// 启动javascipt
        webSettings.setAllowFileAccess(true);// 设置允许访问文件
        webSettings.setBuiltInZoomControls(true);// 启用内置缩放装置
        webSettings.setSupportZoom(zoomflag);// 设置缩放工具
        webSettings.setLoadWithOverviewMode(true);// 设置该设置加载进来的页面自适应手机屏幕,可缩放

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        Log.d("debug", "densityDpi = " + mDensity);
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 适应内容大小
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sent after each successful toggle with the current id and both state strings, so receivers
     * see the state after the change.
     */
    private void sendToBroadCast() {
        Intent mIntent = new Intent("changestate");
        mIntent.putExtra("aid", type_id);
        mIntent.putExtra("likeornot", likeornot);
        mIntent.putExtra("favornot", favornot);
        sendBroadcast(mIntent);
    }

    /**
     * POSTs to the article URL with a 5-second timeout and takes the content attribute of the
     * first meta tag named like-sum. On an IOException or a missing tag it returns "".
     */
    public class LoadSupportCount extends AsyncTask<String, String, String> {
        Document doc;
        String saveurl;

        @Override
        protected String doInBackground(String... params) {
            String count = "";
            try {
                doc = Jsoup.connect(saveurl).timeout(5000).post();
                // The fetched document is serialized and parsed again before the selector runs.
                Elements ele = Jsoup.parse(doc.toString()).select("meta[name=like-sum]");
                if (!ele.isEmpty()) {
                    count = ele.get(0).attr("content");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return count;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // "12" gives 12. The empty result from a failed fetch throws and gives 0, while
                // the label shows the raw string, so it stays blank.
                likecount = Integer.parseInt(result);
            } catch (Exception e) {
                likecount = 0;
            }
            supportcount.setText(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * A true result means GetBeansService reported success. The favorite state and button image
     * then flip, and on failure they stay as they were.
     */
    public class MyAsyncTaskContentFav extends AsyncTask<String, String, Boolean> {
        Button imgbtn;

        @Override
        protected Boolean doInBackground(String... strs) {
            return GetBeansService.SetFav(strs);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Flips from the state at completion time, not from the action chosen at click
                // time.
                if (favornot.equals("false")) {
                    imgbtn.setBackgroundResource(R.drawable.wznr_collect_sel);
                    favornot = "true";
                } else {
                    imgbtn.setBackgroundResource(R.drawable.wznr_collect_nor);
                    favornot = "false";
                }
                sendToBroadCast();
            } else {
                Toast.makeText(ShowNewsActivity.this, "收藏失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Like the favorite task, but also keeps likecount and its label in step with the toggle.
     */
    public class MyAsyncTaskContentSupport extends
            AsyncTask<String, String, Boolean> {
        Button imgbtn;
        String aid;

        @Override
        protected Boolean doInBackground(String... strs) {
            return GetBeansService.SetLike(strs);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (likeornot.equals("false")) {
                    imgbtn.setBackgroundResource(R.drawable.wznr_praise_sel);
                    likeornot = "true";
                    // A like moves 12 to 13. An unlike at 0 would give -1, which the floor below
                    // sets back to 0.
                    likecount += 1;
                    supportcount.setText(Integer.valueOf(likecount).toString());
                } else {
                    imgbtn.setBackgroundResource(R.drawable.wznr_praise_nor);
                    likeornot = "false";
                    likecount -= 1;
                    if (likecount < 0) {
                        likecount = 0;
                    }
                    supportcount.setText(Integer.valueOf(likecount).toString());
                }
                sendToBroadCast();
            } else {
                Toast.makeText(ShowNewsActivity.this, "点赞失败", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}

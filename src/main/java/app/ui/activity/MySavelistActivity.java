/*
 * Shows the signed-in user's saved favorites in a pull-to-refresh list, lets the user add a web
 * link as a new favorite, and lets them delete an entry with a long press. setupViews runs the
 * first fetch. After that, a pull-down refresh rebuilds the adapter starting from page 1, and
 * load-more appends the next page; both advance the shared page counter only when items arrive.
 * Adding a link runs Loadhtml to scrape the page's title and image, then MyAsyncTaskUrlFav posts
 * it and triggers a refresh. Deletions post through MyAsyncTaskDelUrlFav or MyAsyncTaskDelFav,
 * which also refresh, and for articles and inspirations they broadcast the change. Credentials are
 * read from StartActivity.sp.
 */
package app.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.OnRefreshListener;
import app.ui.RefreshListView;
import app.ui.TitleActivity;
import app.ui.adapter.SaveListViewAdapter;
import app.ui.fragment.PrototypeMainFragment;
import app.ui.javabean.Favorite;
import app.ui.widget.CustomDialogConfirmCancel;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;

import java.net.URL;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MySavelistActivity extends TitleActivity implements
        AdapterView.OnItemClickListener {
    private static final String TAG = MySavelistActivity.class.getSimpleName();
    private RefreshListView listView;
    private Button mBackBtn;
    private Button mButtonforward;
    private TextView mBackTextview;
    private TextView mTitleTextview;
    private SaveListViewAdapter adapter;
    /**
     * The add-link dialog, kept in a field so that its cancel button and Loadhtml.onPostExecute
     * can dismiss it.
     */
    private CustomDialogConfirmCancel dialog;
    /**
     * The delete confirmation dialog; the delete tasks dismiss it whether the call succeeds or
     * fails.
     */
    private CustomDialogConfirmCancel confirmdialog;
    private boolean isLoading = true;
    /**
     * Sent as the start parameter. It starts at 1, refresh resets it to 1, and it is incremented
     * after every response that is non-empty and not an error.
     */
    private int page = 1;
    /**
     * Sent as the length parameter, so each request asks for 10 rows.
     */
    private int pagerownum = 10;
    /**
     * The delete handler sets this to the deleted entry's type id, and the broadcast methods read
     * it later, once the delete task completes.
     */
    private String type_id = "";
    /**
     * Created in MyAsyncTaskGetFavs.onPreExecute and dismissed in its onPostExecute.
     */
    private Dialog mProgressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {

        // The layout must be set before any findViewById call below, or those lookups would find
        // nothing.
        setContentView(R.layout.activity_mysavelist);
        mButtonforward = (Button) findViewById(R.id.button_forward);
        // The forward button is reused as the add button, which opens the link input dialog.
        mButtonforward.setBackgroundResource(R.drawable.add_btn_nor);
        mButtonforward.setVisibility(View.VISIBLE);
        listView = (RefreshListView) findViewById(R.id.mysavelist);
        mBackBtn = (Button) findViewById(R.id.button_list);
        mBackBtn.setBackgroundResource(R.drawable.back_btn);
        mBackTextview = (TextView) findViewById(R.id.text_back);
        mBackTextview.setVisibility(View.VISIBLE);
        mTitleTextview = (TextView) findViewById(R.id.text_title);
        mTitleTextview.setText(R.string.text_savelist_title);
        mTitleTextview.setVisibility(View.VISIBLE);
        mButtonforward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreatDialog();
            }
        });
        mBackTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press acts only while getCurrentState() reports Pull_Down; returning
                // false otherwise leaves the event unconsumed.
                if (listView.getCurrentState().equals(RefreshListView.DisplayMode.Pull_Down)) {
                    CreatDialog(position);
                    return true;
                } else {
                    return false;
                }
            }
        });
        OnRefreshListener mrefreshlistener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh replaces the whole list, so the counter goes back to the first page
                // before the request is built.
                page = 1;
                new AsyncTask<Integer, String, List<Favorite>>() {
                    @Override
                    protected List<Favorite> doInBackground(Integer... pages) {
                        // pages[0] is start and pages[1] is length, matching execute(page,
                        // pagerownum); a refresh therefore asks for start=1&length=10.
                        String url = "http://www.appserver.example/api/client_manager/index.php?module=favorite&start="
                                + pages[0] + "&length=" + pages[1];
                        // uid and hashcode are appended only when the preferences exist and the
                        // "check" flag is true; otherwise the request goes out without them.
                        if (StartActivity.sp != null
                                && StartActivity.sp.getBoolean("check", false)) {
                            url += "&uid=" + StartActivity.sp.getString("uid", "")
                                    + "&hashcode="
                                    + StartActivity.sp.getString("hashcode", "");
                        }
                        return GetBeansService
                                .GetFavoritesList(url);
                    }

                    @Override
                    protected void onPostExecute(List<Favorite> favs) {
                        // An empty list leaves the current adapter and page untouched; only the
                        // refresh indicator is finished.
                        if (favs.size() > 0) {
                            // A reply holding a single item with id "-100" is treated as an error,
                            // and its title carries the message. "hashcode error" gets a fixed
                            // toast, and any other title is shown as it is.
                            if (favs.size() == 1 && favs.get(0).getId().equals("-100")) {
                                if (favs.get(0).getTitle().equals("hashcode error")) {
                                    Toast.makeText(MySavelistActivity.this, "您的用户名已在其他终端登录，请重新登录", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MySavelistActivity.this, favs.get(0).getTitle(), Toast.LENGTH_SHORT).show();
                                }
                                listView.onRefreshFinish();
                                return;
                            } else {
                                // A new adapter replaces the old one, so pages loaded earlier are
                                // dropped from the list.
                                adapter = new SaveListViewAdapter(MySavelistActivity.this, favs);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                // For example, a refresh that returns 10 items leaves page at 2,
                                // so the next load-more asks for start=2.
                                page++;
                            }
                        }
                        listView.onRefreshFinish();
                    }
                }.execute(page, pagerownum);
            }

            @Override
            public void onLoadMoring() {
                // Builds the same request as refresh but uses the current page without resetting
                // it.
                new AsyncTask<Integer, String, List<Favorite>>() {
                    @Override
                    protected List<Favorite> doInBackground(Integer... pages) {
                        String url = "http://www.appserver.example/api/client_manager/index.php?module=favorite&start="
                                + pages[0] + "&length=" + pages[1];
                        if (StartActivity.sp != null
                                && StartActivity.sp.getBoolean("check", false)) {
                            url += "&uid=" + StartActivity.sp.getString("uid", "")
                                    + "&hashcode="
                                    + StartActivity.sp.getString("hashcode", "");
                        }
                        return GetBeansService
                                .GetFavoritesList(url);
                    }

                    @Override
                    protected void onPostExecute(List<Favorite> favs) {
                        if (favs.size() > 0) {
                            // Unlike refresh, an error reply whose title is not "hashcode error"
                            // shows a fixed message here rather than the reply's title.
                            if (favs.size() == 1 && favs.get(0).getId().equals("-100")) {
                                if (favs.get(0).getTitle().equals("hashcode error")) {
                                    Toast.makeText(MySavelistActivity.this, "您的用户名已在其他终端登录，请重新登录", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MySavelistActivity.this, "查询收藏出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                                }
                                listView.onRefreshFinish();
                                return;
                            } else {
                                // Appends to the adapter that an earlier fetch created, instead of
                                // replacing it.
                                adapter.addFavs(favs);
                                adapter.notifyDataSetChanged();
                                page++;
                            }
                        }
                        listView.onRefreshFinish();
                    }
                }.execute(page, pagerownum);
            }
        };
        listView.setOnRefreshListener(mrefreshlistener);

        // The first load uses page 1 and shows the loading dialog, which the refresh and load-more
        // paths do not.
        new MyAsyncTaskGetFavs().execute(page, pagerownum);
    }

    public void CreatDialog() {
        final CustomDialogConfirmCancel.Builder cx = new CustomDialogConfirmCancel.Builder(this);
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.layout_input_dialog, null);
        final EditText linktext = (EditText) textEntryView.findViewById(R.id.etlink);
        cx.setContentView(textEntryView);
        cx.setTitle("输入链接").setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Loadhtml ll = new Loadhtml();
                String saveurl = linktext.getText().toString().trim();
                // An empty entry shows a toast and leaves the dialog open so the user can type
                // again.
                if (saveurl.equals("")) {
                    Toast.makeText(MySavelistActivity.this, "请输入网址", Toast.LENGTH_SHORT).show();
                } else {
                    if (!saveurl.startsWith("http")) {
                        saveurl = "http://" + saveurl;
                    }
                    ll.saveurl = saveurl;
                    // doInBackground ignores this argument; the URL reaches the task through the
                    // saveurl field, which must be set before execute.
                    ll.execute("");
                }
            }
        });
        dialog = cx.create();
        dialog.show();
    }

    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Clicks are handled only in the Pull_Down state. The adapter index is position minus one,
        // so position 1 opens getFavs().get(0).
        if (listView.getCurrentState().equals(RefreshListView.DisplayMode.Pull_Down)) {
            String type = adapter.getFavs().get(position - 1).getType();
            String url = "";
            // The entry type picks the target. "url" opens the stored link, while "article" and
            // "inspiration" build a content URL from type_id using aid or iid. Any other type
            // passes an empty url.
            if (type.equals("url")) {
                url = adapter.getFavs().get(position - 1).getUrl();
            } else if (type.equals("article")) {
                url = "http://www.appserver.example/api/client_manager/index.php?module=content&aid="
                        + adapter.getFavs().get(position - 1).getType_id();
            } else if (type.equals("inspiration")) {
                url = "http://www.appserver.example/api/client_manager/index.php?module=content&iid="
                        + adapter.getFavs().get(position - 1).getType_id();
            }
            Intent intent = new Intent(this, ShowContentActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * index is the list position from the long click, so it carries the same offset of one as in
     * onItemClick.
     */
    public void CreatDialog(final int index) {
        CustomDialogConfirmCancel.Builder cx = new CustomDialogConfirmCancel.Builder(
                this);
        cx.setMessage("是否确定删除？").setNegativeButton("取消",
                new android.view.View.OnClickListener() {
                    public void onClick(View arg0) {
                        confirmdialog.dismiss();
                    }
                }).setPositiveButton("确定", new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
                // Deletions send action "0", whereas adding a link in Loadhtml sends "1".
                String action = "0";
                String type = adapter.getFavs().get(index - 1).getType();
                if (type.equals("url")) {
                    MyAsyncTaskDelUrlFav tuf = new MyAsyncTaskDelUrlFav();
                    String url = adapter.getFavs().get(index - 1).getUrl();
                    // The argument order is endpoint, type, link or type id, action, hashcode,
                    // uid, then title and image, which stay empty when deleting.
                    tuf.execute(
                            "http://www.appserver.example/api/client_manager/index.php?module=favorite",
                            "url", url, action,
                            StartActivity.sp.getString("hashcode", ""),
                            StartActivity.sp.getString("uid", ""), "", "");
                } else if (type.equals("article") || type.equals("inspiration")) {
                    MyAsyncTaskDelFav mtdf = new MyAsyncTaskDelFav();
                    // The type is stored on the task so that its onPostExecute can choose which
                    // broadcast to send.
                    mtdf.type = type;
                    // Written to the field rather than a local, because the broadcast methods read
                    // it after the task finishes.
                    type_id = adapter.getFavs().get(index - 1).getType_id();
                    mtdf.execute(
                            "http://www.appserver.example/api/client_manager/index.php?module=favorite",
                            type, type_id, action,
                            StartActivity.sp.getString("hashcode", ""),
                            StartActivity.sp.getString("uid", ""), "", "");
                }
            }
        });
        confirmdialog = cx.create();
        confirmdialog.show();
    }

    // 根据用户操作状态，发送广播
    private void sendNewsToBroadCast() {
        // Carries the deleted article's id under "aid" with "favornot" set to "false" for
        // receivers of the "changestate" action.
        Intent mIntent = new Intent("changestate");
        mIntent.putExtra("aid", type_id);
        mIntent.putExtra("favornot", "false");
        sendBroadcast(mIntent);
    }

    // 根据用户操作状态，发送广播
    private void sendLingganToBroadCast() {
        // Same as the article broadcast, but for an inspiration: the id goes under "iid" on the
        // "changelingganstate" action.
        Intent mIntent = new Intent("changelingganstate");
        mIntent.putExtra("iid", type_id);
        mIntent.putExtra("favornot", "false");
        sendBroadcast(mIntent);
    }

    /**
     * Fetches the link off the main thread and builds a Favorite holding id "1", the URL, the
     * title and an image; id "-1" marks a failed fetch.
     */
    public class Loadhtml extends AsyncTask<String, String, Favorite> { // Params Progress   Result
        Document doc;
        String saveurl;
        ProgressDialog bar;

        @Override
        protected Favorite doInBackground(String... params) {
            Favorite fa = new Favorite();
            fa.setId("1");
            fa.setUrl(saveurl);
            try {
                // Uses a 5000 ms timeout. Any exception from connecting, a malformed URL or
                // parsing drops into the catch below.
                doc = Jsoup.connect(saveurl).timeout(5000).get();
                Document content = Jsoup.parse(doc.toString());
                // If the page has several title tags, text() joins them; if it has none, the title
                // is empty.
                String title = content.getElementsByTag("title").text();
                fa.setTitle(title);
                // Elements.attr returns the src of the first matched img that has one, so the
                // first such image becomes the favorite's image.
                Elements element = content.getElementsByTag("html");
                for (Element links : element) {
                    if (!links.getElementsByTag("img").isEmpty()) {
                        String img = links.getElementsByTag("img").attr("src").toString();
                        if (img.contains("http")) {
                            fa.setImage(img);
                        } else{
                            fa.setImage(new URL(new URL(saveurl), img).toString());
                        }
                    }
                }
                return fa;
            } catch (Exception e) {
                // Only the id marks the failure; a title or image set before the exception stays
                // on the object.
                fa.setId("-1");
                e.printStackTrace();
            }
            return fa;
        }

        @Override
        protected void onPostExecute(Favorite result) {
            // On success it posts the scraped title and image with action "1"; on failure it only
            // shows a toast.
            if (!result.getId().equals("-1")) {
                MyAsyncTaskUrlFav tuf = new MyAsyncTaskUrlFav();
                String action = "1";
                tuf.execute(
                        "http://www.appserver.example/api/client_manager/index.php?module=favorite",
                        "url", result.getUrl(), action,
                        StartActivity.sp.getString("hashcode", ""),
                        StartActivity.sp.getString("uid", ""),
                        result.getTitle(), result.getImage());
            } else {
                Toast.makeText(MySavelistActivity.this, "保存失败", Toast.LENGTH_SHORT)
                        .show();
            }
            // Both the progress bar and the input dialog close on either outcome, so the user must
            // reopen the dialog to retry.
            bar.dismiss();
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so it blocks input until the fetch
            // finishes.
            bar = new ProgressDialog(MySavelistActivity.this);
            bar.setIndeterminate(false);
            bar.setCancelable(false);
            bar.show();
        }
    }

    /**
     * Posts a new link through SetUrlFav; on success it reloads the list.
     */
    public class MyAsyncTaskUrlFav extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... strs) {
            return GetBeansService.SetUrlFav(strs);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(MySavelistActivity.this, "添加链接成功",
                        Toast.LENGTH_SHORT).show();
                // Calls the listener registered in setupViews, which resets page to 1 and rebuilds
                // the adapter.
                listView.getmOnRefreshListener().onRefresh();
            } else {
                Toast.makeText(MySavelistActivity.this, "添加链接失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Makes the same service call used for adding a link; only the action argument, "0", differs.
     */
    public class MyAsyncTaskDelUrlFav extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... strs) {
            return GetBeansService.SetUrlFav(strs);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(MySavelistActivity.this, "删除链接成功", Toast.LENGTH_SHORT)
                        .show();
                listView.getmOnRefreshListener().onRefresh();
                confirmdialog.dismiss();
            } else {
                Toast.makeText(MySavelistActivity.this, "删除链接失败", Toast.LENGTH_SHORT)
                        .show();
                confirmdialog.dismiss();
            }
        }
    }

    /**
     * Deletes article and inspiration favorites through SetFav; type must be assigned before
     * execute, because onPostExecute branches on it.
     */
    public class MyAsyncTaskDelFav extends AsyncTask<String, String, Boolean> {
        String type;

        @Override
        protected Boolean doInBackground(String... strs) {
            return GetBeansService.SetFav(strs);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The broadcast is sent before the refresh, and it reads type_id as it stands when
                // the task completes.
                if (type.equals("article")) {
                    sendNewsToBroadCast();
                } else if (type.equals("inspiration")) {
                    sendLingganToBroadCast();
                }
                Toast.makeText(MySavelistActivity.this, "删除链接成功", Toast.LENGTH_SHORT)
                        .show();
                listView.getmOnRefreshListener().onRefresh();
                confirmdialog.dismiss();
            } else {
                Toast.makeText(MySavelistActivity.this, "删除链接失败", Toast.LENGTH_SHORT)
                        .show();
                confirmdialog.dismiss();
            }
        }
    }

    /**
     * Runs the initial load. It builds the same request as refresh but shows a loading dialog and
     * never calls onRefreshFinish.
     */
    public class MyAsyncTaskGetFavs extends
            AsyncTask<Integer, String, List<Favorite>> {
        @Override
        protected List<Favorite> doInBackground(Integer... pages) {
            String url = "http://www.appserver.example/api/client_manager/index.php?module=favorite&start="
                    + pages[0] + "&length=" + pages[1];
            if (StartActivity.sp != null
                    && StartActivity.sp.getBoolean("check", false)) {
                url += "&uid=" + StartActivity.sp.getString("uid", "")
                        + "&hashcode=" + StartActivity.sp.getString("hashcode", "");
            }
            return GetBeansService.GetFavoritesList(url);
        }

        @Override
        protected void onPostExecute(List<Favorite> favs) {
            // Dismissed before any branch, so the loading dialog closes even when the reply is
            // empty or an error.
            mProgressDialog.dismiss();
            if (favs.size() > 0) {
                // The same single-item "-100" error check as in the refresh path; an error here
                // leaves the list without an adapter.
                if (favs.size() == 1&&favs.get(0).getId().equals("-100")) {
                    if (favs.get(0).getTitle().equals("hashcode error")) {
                        Toast.makeText(MySavelistActivity.this, "您的用户名已在其他终端登录，请重新登录", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MySavelistActivity.this, "查询收藏出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    adapter = new SaveListViewAdapter(MySavelistActivity.this, favs);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    page++;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here so that onPostExecute, which runs after this, always has a dialog to
            // dismiss.
            mProgressDialog = PrototypeMainFragment.createLoadingDialog(MySavelistActivity.this, "正在加载……", R.drawable.loadingug_icon);
            mProgressDialog.show();
        }
    }
}

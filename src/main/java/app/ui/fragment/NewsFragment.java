/*
 * Shows a paged list of articles fetched from a remote endpoint, with pull-to-refresh, load-more
 * and four tag buttons that restart the list under a tag filter. Every fetch runs in an AsyncTask:
 * doInBackground builds a query from the start and length values plus the current tag and, when
 * StartActivity.sp says the user is logged in, the uid and hashcode, then hands it to
 * GetBeansService.GetNewsList. onPostExecute either shows an error toast, replaces the adapter or
 * appends to it, and advances page. A broadcast receiver, registered in onViewCreated and
 * unregistered in onDestroyView, updates like and favourite state on items the adapter already
 * holds.
 */
package app.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import app.ui.BaseFragment;
import app.ui.OnRefreshListener;
import app.ui.RefreshListView;
import app.ui.activity.StartActivity;
import app.ui.adapter.NewsListViewAdapter;
import app.ui.javabean.News;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;

import java.util.List;

/**
 * 主页面-资讯
 */
public class NewsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Root inflated in onCreateView; onActivityCreated looks up all child views through it, so
     * that callback must run after onCreateView.
     */
    private View view;
    /**
     * Cached host activity, used as the Context for adapters, toasts, the loading dialog and
     * receiver registration.
     */
    private Activity activity;
    private RefreshListView listView;
    private NewsListViewAdapter adapter;

    /**
     * Starts true and is set false only when the initial load ends without an error reply.
     */
    private boolean isLoading = true;
    /**
     * Value sent as the start parameter; it is reset to 1 before every refresh or tag change and
     * incremented after each successful non-empty fetch.
     */
    private int page = 1;
    /**
     * Sent as the length parameter on every request.
     */
    private int pagerownum = 100;
    /**
     * Created anew in each MyAsyncTaskGetNews.onPreExecute and dismissed in its onPostExecute.
     */
    private Dialog mProgressDialog = null;

    /**
     * Tag filter buttons; each one clears the list and reloads from the start under its own tag.
     */
    private Button allbtn;
    private Button infobtn;
    private Button classbtn;
    private Button webbtn;

    private String newsTitle;
    /**
     * Current tag filter, empty for no filter; written by the tag buttons' background tasks and
     * read by the refresh, load-more and initial-load tasks when they build the query.
     */
    private String tagstring = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_news, container, false);
        activity = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the receiver only runs while the
        // view exists.
        registerBroadcastReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration done in onViewCreated on the same activity.
        activity.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows so that like and favourite values changed by mBroadcastReceiver while the
        // fragment was in the background appear.
        adapter.notifyDataSetChanged();
        // Each tag button is hidden on every resume; the null checks cover a resume before
        // onActivityCreated has looked them up.
        if(allbtn!=null)
            allbtn.setVisibility(View.GONE);
        if(infobtn!=null)
            infobtn.setVisibility(View.GONE);
        if(classbtn!=null)
            classbtn.setVisibility(View.GONE);
        if(webbtn!=null)
            webbtn.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (RefreshListView) view.findViewById(R.id.refresh_listview);

        allbtn = (Button) view.findViewById(R.id.tag_news_all);
        infobtn = (Button) view.findViewById(R.id.tag_news_info);
        classbtn = (Button) view.findViewById(R.id.tag_news_class);
        webbtn = (Button) view.findViewById(R.id.tag_news_web);

        // Starts with a null list; rows come from adapter.addNews once the first fetch returns.
        adapter = new NewsListViewAdapter(activity, null);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        // Pull-to-refresh replaces the list with the first page, while load-more appends the next
        // page to the current adapter.
        OnRefreshListener mrefreshlistener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts paging so the request below asks for start=1.
                page=1;
                new AsyncTask<Integer, String, List<News>>() {
                    @Override
                    protected List<News> doInBackground(Integer... params) {
                        // start and length come from execute(page, pagerownum); with page 1 and
                        // pagerownum 100 the query carries start=1&length=100.
                        String url = "http://www.articles.example/api/client_manager/index.php?module=articles&start="+params[0]+"&length="+params[1];
                        // Keeps any tag chosen by a tag button, so refreshing stays inside that
                        // tag.
                        if(!tagstring.equals(""))
                            url = url + "&tag="+tagstring;
                        // Adds the stored uid and hashcode only when the "check" flag is true;
                        // otherwise the request is sent without user identity.
                        if(StartActivity.sp!=null && StartActivity.sp.getBoolean("check", false)){
                            url += "&uid=" + StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", "");
                        }
                        return GetBeansService.GetNewsList(url);
                    }
                    @Override
                    protected void onPostExecute(List<News> newss){
                        // An empty result leaves the current list untouched and only closes the
                        // refresh header.
                        if(newss.size()>0){
                            // A reply holding exactly one item whose aid is "-100" is treated as
                            // an error instead of an article, and its title selects the message.
                            if(newss.size()==1 && newss.get(0).getAid().equals("-100")) {
                                // The "hashcode error" title gets a toast saying the account was
                                // signed in on another device; any other title gets a general
                                // query-failed toast.
                                if(newss.get(0).getTitle().equals("hashcode error"))
                                    Toast.makeText(activity,"您的用户名已在其他终端登录，请重新登录",Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(activity, "查询文章出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                                listView.onRefreshFinish();
                                return;
                            }
                            // A new adapter is installed so the refreshed page replaces the old
                            // rows instead of being appended to them.
                            adapter = new NewsListViewAdapter(activity, null);
                            listView.setAdapter(adapter);
                            adapter.addNews(newss);
                            adapter.notifyDataSetChanged();
                            // After a refresh page becomes 2, so the next load-more requests
                            // start=2.
                            page++;

                        }
                        // Closes the refresh indicator on both the empty and the success path.
                        listView.onRefreshFinish();
                    }
                }.execute(page,pagerownum);
            }

            @Override
            public void onLoadMoring() {
                // When the adapter holds exactly one item, no request is sent and the indicator is
                // closed at once.
                if(adapter.getNewss().size() == 1){
                    listView.onRefreshFinish();
                    return;
                }
                new AsyncTask<Integer, String, List<News>>() {
                    @Override
                    protected List<News> doInBackground(Integer... params) {
                        String url = "http://www.articles.example/api/client_manager/index.php?module=articles&start="+params[0]+"&length="+params[1];
                        if(!tagstring.equals(""))
                            url = url + "&tag="+tagstring;
                        if(StartActivity.sp!=null && StartActivity.sp.getBoolean("check", false)){
                            url += "&uid=" + StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", "");
                        }
                        return GetBeansService.GetNewsList(url);
                    }
                    @Override
                    protected void onPostExecute(List<News> newss){
                        if(newss.size()>0) {
                            if (newss.size() == 1 && newss.get(0).getAid().equals("-100")) {
                                if(newss.get(0).getTitle().equals("hashcode error"))
                                    Toast.makeText(activity,"您的用户名已在其他终端登录，请重新登录",Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(activity, "查询文章出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                                listView.onRefreshFinish();
                                return;
                            }
                            // Appends to the adapter already on screen, so earlier pages stay
                            // visible above the new rows.
                            adapter.addNews(newss);
                            adapter.notifyDataSetChanged();
                            // Advances to the next start value only when rows arrived, so an empty
                            // page is asked for again on the next load-more.
                            page++;
                        }
                        listView.onRefreshFinish();
                    }
                }.execute(page,pagerownum);
            }
        };
        listView.setOnRefreshListener(mrefreshlistener);
        // First load runs with page 1 and an empty tag, behind a loading dialog.
        new MyAsyncTaskGetNews().execute(page,pagerownum);

        // Shows every article again by clearing the tag filter and reloading from the start.
        allbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                new AsyncTask<Integer, String, List<News>>() {
                    @Override
                    protected List<News> doInBackground(Integer... params) {
                        String url = "http://www.articles.example/api/client_manager/index.php?module=articles&start="+params[0]+"&length="+params[1];
                        // Clearing the tag here means later refresh and load-more requests are
                        // also sent without a tag.
                        tagstring = "";
                        if(StartActivity.sp!=null && StartActivity.sp.getBoolean("check", false)){
                            url += "&uid=" + StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", "");
                        }
                        // Unlike the refresh path, the tag is never appended here, so this query
                        // carries no tag parameter at all.
                        return GetBeansService.GetNewsList(url);
                    }
                    @Override
                    protected void onPostExecute(List<News> newss){
                        if(newss.size()>0){
                            if(newss.size()==1 && newss.get(0).getAid().equals("-100")) {
                                if(newss.get(0).getTitle().equals("hashcode error"))
                                    Toast.makeText(activity,"您的用户名已在其他终端登录，请重新登录",Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(activity, "查询文章出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Replaces the adapter, just as a pull-to-refresh does.
                            adapter = new NewsListViewAdapter(activity, null);
                            listView.setAdapter(adapter);
                            adapter.addNews(newss);
                            adapter.notifyDataSetChanged();
                            // page ends at 2 after this success, ready for the next load-more.
                            page=1;
                            page++;
                        }
                    }
                }.execute(1,pagerownum);
            }
        });
        infobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                new AsyncTask<Integer, String, List<News>>() {
                    @Override
                    protected List<News> doInBackground(Integer... params) {
                        // The tag is fixed in the query itself rather than read from tagstring,
                        // since tagstring is assigned only on the next line.
                        String url = "http://www.articles.example/api/client_manager/index.php?module=articles&start="+params[0]+"&length="+params[1] + "&tag=" + "资讯";
                        // Stored so later refresh and load-more requests keep the same tag.
                        tagstring = "资讯";
                        if(StartActivity.sp!=null && StartActivity.sp.getBoolean("check", false)){
                            url += "&uid=" + StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", "");
                        }
                        return GetBeansService.GetNewsList(url);
                    }
                    @Override
                    protected void onPostExecute(List<News> newss){
                        if(newss.size()>0){
                            if(newss.size()==1 && newss.get(0).getAid().equals("-100")) {
                                if(newss.get(0).getTitle().equals("hashcode error"))
                                    Toast.makeText(activity,"您的用户名已在其他终端登录，请重新登录",Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(activity, "查询文章出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The tagged first page replaces whatever list was showing.
                            adapter = new NewsListViewAdapter(activity, null);
                            listView.setAdapter(adapter);
                            adapter.addNews(newss);
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    }
                }.execute(page,pagerownum);
            }
        });
        // Same flow as infobtn, with the tutorial tag.
        classbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                new AsyncTask<Integer, String, List<News>>() {
                    @Override
                    protected List<News> doInBackground(Integer... params) {
                        String url = "http://www.articles.example/api/client_manager/index.php?module=articles&start="+params[0]+"&length="+params[1] + "&tag=" + "教程";
                        tagstring = "教程";
                        if(StartActivity.sp!=null && StartActivity.sp.getBoolean("check", false)){
                            url += "&uid=" + StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", "");
                        }
                        return GetBeansService.GetNewsList(url);
                    }
                    @Override
                    protected void onPostExecute(List<News> newss){
                        if(newss.size()>0){
                            if(newss.size()==1 && newss.get(0).getAid().equals("-100")) {
                                if(newss.get(0).getTitle().equals("hashcode error"))
                                    Toast.makeText(activity,"您的用户名已在其他终端登录，请重新登录",Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(activity, "查询文章出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            adapter = new NewsListViewAdapter(activity, null);
                            listView.setAdapter(adapter);
                            adapter.addNews(newss);
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    }
                }.execute(page,pagerownum);
            }
        });
        // Same flow as infobtn, with the web tag.
        webbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                new AsyncTask<Integer, String, List<News>>() {
                    @Override
                    protected List<News> doInBackground(Integer... params) {
                        String url = "http://www.articles.example/api/client_manager/index.php?module=articles&start="+params[0]+"&length="+params[1] + "&tag=" + "网页";
                        tagstring = "网页";
                        if(StartActivity.sp!=null && StartActivity.sp.getBoolean("check", false)){
                            url += "&uid=" + StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", "");
                        }
                        return GetBeansService.GetNewsList(url);
                    }
                    @Override
                    protected void onPostExecute(List<News> newss){
                        if(newss.size()>0){
                            if(newss.size()==1 && newss.get(0).getAid().equals("-100")) {
                                if(newss.get(0).getTitle().equals("hashcode error"))
                                    Toast.makeText(activity,"您的用户名已在其他终端登录，请重新登录",Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(activity, "查询文章出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            adapter = new NewsListViewAdapter(activity, null);
                            listView.setAdapter(adapter);
                            adapter.addNews(newss);
                            adapter.notifyDataSetChanged();
                            page++;
                        }
                    }
                }.execute(page,pagerownum);
            }
        });
        // Called after the views are wired, so the listeners and initial fetch are already set up
        // when the base class runs.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * List item clicks are delivered here but have no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * get news from server
     */
    public class MyAsyncTaskGetNews extends AsyncTask<Integer, String, List<News>> {
        /**
         * Builds the same query as the refresh path, so the initial load also honours any stored
         * tag and login data.
         */
        @Override
        protected List<News> doInBackground(Integer... params) {
            String url = "http://www.articles.example/api/client_manager/index.php?module=articles&start="+params[0]+"&length="+params[1];
            if(!tagstring.equals(""))
                url = url + "&tag="+tagstring;
            if(StartActivity.sp!=null && StartActivity.sp.getBoolean("check", false)){
                url += "&uid=" + StartActivity.sp.getString("uid", "") + "&hashcode=" + StartActivity.sp.getString("hashcode", "");
            }
            return GetBeansService.GetNewsList(url);
        }
        @Override
        protected void onPostExecute(List<News> newss){
            // Dismissed first, so the dialog closes on the error, empty and success paths alike.
            mProgressDialog.dismiss();
            if(newss.size()>0) {
                if(newss.size()==1 && newss.get(0).getAid().equals("-100")) {
                    if(newss.get(0).getTitle().equals("hashcode error"))
                        Toast.makeText(activity,"您的用户名已在其他终端登录，请重新登录",Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, "查询文章出错，请尝试重新登录", Toast.LENGTH_SHORT).show();
                    // Returning here leaves isLoading true after an error reply.
                    return;
                }
                // Appends to the adapter created in onActivityCreated, which starts out empty.
                adapter.addNews(newss);
                adapter.notifyDataSetChanged();
                // After a successful first load page becomes 2, matching the start value load-more
                // sends next.
                page++;
            }
            isLoading = false;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts, and it stays up until
            // onPostExecute.
            mProgressDialog = PrototypeMainFragment.createLoadingDialog(activity,"正在加载……",R.drawable.loadingug_icon);
            mProgressDialog.show();
        }
    }

    /**
     * Listens only for the "changestate" action on the host activity.
     */
    public void registerBroadcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("changestate");
        activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Created along with the fragment, so it already exists when onViewCreated registers it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the action registered in registerBroadcastReceiver is handled.
            if (action.equals("changestate")) {
                // Article id used to find the matching row in the adapter's list.
                String aid = intent.getStringExtra("aid"); /*自定义key，获取Intent发送的文章id*/
                String likeornot = intent.getStringExtra("likeornot");
                String favornot = intent.getStringExtra("favornot");
                // The adapter's own list is edited in place; the rows are redrawn by the
                // notifyDataSetChanged in onResume.
                List<News> newslist = adapter.getNewss();
                // Linear scan by aid; if aid is null or absent from the list, nothing changes.
                for(int i=0;i<newslist.size();i++)
                    if(newslist.get(i).getAid().equals(aid)){
                        // The like value is written only when it is non-null and non-empty, so a
                        // broadcast that carries only a favourite change keeps the current like
                        // state.
                        if(likeornot!=null && !likeornot.equals(""))
                            newslist.get(i).setLikenonot(likeornot);
                        // The favourite value is always written for a matching row, even when the
                        // extra is absent and favornot is null.
                        newslist.get(i).setFavornot(favornot);
                        // Stops at the first matching aid, so only one row is updated even if the
                        // same id appears more than once.
                        break;
                    }
            }
        }
    };
}

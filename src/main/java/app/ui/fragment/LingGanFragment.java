/*
 * Shows paged entries in a RefreshListView. The first page loads behind a progress dialog, and the
 * pull-to-refresh and load-more gestures load more. All three loaders build the same request,
 * adding uid and hashcode from StartActivity.sp when its "check" flag is set. They share the page
 * counter, and each successful load advances it so the next load-more asks for the following page.
 * The initial load and refresh create a fresh adapter, while load-more appends to the existing
 * one. A one-item result whose iid is "-100" is an error, and a title of "hashcode error" selects
 * a separate toast.
 */
package app.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.ui.BaseFragment;
import app.ui.OnRefreshListener;
import app.ui.RefreshListView;
import app.ui.activity.StartActivity;
import app.ui.adapter.LingGanListViewAdapter;
import app.ui.javabean.LingGan;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;

import java.util.List;

public class LingGanFragment extends BaseFragment {
	private View view;
	private Activity activity;
	private RefreshListView listView;
	private LingGanListViewAdapter adapter;
	private Dialog mProgressDialog = null;

	private List<String> listViewData;

	private String newsTitle;
	private boolean isLoading = true;
	/**
	 * page is the next page number sent as the start parameter; pagerownum is sent as length. The
	 * start parameter receives a page count, not an item offset.
	 */
	private int page = 1, pagerownum = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_linggan, container, false);
		activity = getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		listView = (RefreshListView) view.findViewById(R.id.refresh_lingganview);
		OnRefreshListener mrefreshlistener = new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh always requests page 1 with the page size, so it re-reads the newest
				// entries rather than the next page.
				new AsyncTask<Integer, String, List<LingGan>>() {

					@Override
					protected List<LingGan> doInBackground(
							Integer... params) {

						String urlLingGan = "http://www.designhub.example/api/client_manager/index.php?module=inspirations&start="
								+ params[0] + "&length=" + params[1];
						// uid and hashcode are appended only when the preferences exist and
						// "check" is true; otherwise the request carries just start and length.
						if (StartActivity.sp != null
								&& StartActivity.sp.getBoolean("check", false)) {
							urlLingGan += "&uid="
									+ StartActivity.sp.getString("uid", "")
									+ "&hashcode="
									+ StartActivity.sp.getString("hashcode",
											"");
						}
						return GetBeansService.GetLingGanList(urlLingGan);
					}

					@Override
					protected void onPostExecute(List<LingGan> result) {
						if (result.size() > 0) {// 判断是否有数据
							if (result.size() == 1
									&& result.get(0).getIid()
											.equals("-100")) {
								if (result.get(0).getTitle()
										.equals("hashcode error")) {
									Toast.makeText(activity, "您的用户名已在其他终端登录，请重新登录",
											Toast.LENGTH_SHORT).show();
									// Both error branches end the refresh state before returning,
									// because the return skips the onRefreshFinish call at the end
									// of the method.
									listView.onRefreshFinish();
									return;
								} else {
									Toast.makeText(activity, "查询灵感出错，请尝试重新登录",
											Toast.LENGTH_SHORT).show();
									listView.onRefreshFinish();
									return;
								}
							} else {
								// the initial load may have failed and left no adapter
								if (adapter == null || !(result
										.get(0)
										.getIid()
										.equals(adapter.getLingGans().get(0)
												.getIid()))) {
									// Reached when no adapter exists yet or the newest iid differs
									// from the first one shown. Replacing the adapter drops any
									// pages that load-more had appended. If both first iids match,
									// nothing changes and page keeps its value.
									adapter = new LingGanListViewAdapter(
											activity, null, false);
									listView.setAdapter(adapter);
									adapter.addLingGan(result);
									adapter.notifyDataSetChanged();
									// Page 1 was just loaded, so the counter is reset and then
									// advanced to 2 for the next load-more.
									page = 1;
									page++;
								}
							}
						}
						listView.onRefreshFinish();
					}
				}.execute(new Integer[] { 1, pagerownum });
			}

			@Override
			public void onLoadMoring() {
				// Load-more requests the current page. For example, after the initial load and one
				// successful load-more, page is 3.
				new AsyncTask<Integer, String, List<LingGan>>() {

					@Override
					protected List<LingGan> doInBackground(
							Integer... params) {

						String urlLingGan = "http://www.designhub.example/api/client_manager/index.php?module=inspirations&start="
								+ params[0] + "&length=" + params[1];
						if (StartActivity.sp != null
								&& StartActivity.sp.getBoolean("check", false)) {
							urlLingGan += "&uid="
									+ StartActivity.sp.getString("uid", "")
									+ "&hashcode="
									+ StartActivity.sp.getString("hashcode",
											"");
						}
						return GetBeansService
								.GetLingGanList(urlLingGan);
					}

					@Override
					protected void onPostExecute(List<LingGan> result) {
						if (result.size() > 0) {// 判断是否有数据
							if (result.size() == 1
									&& result.get(0).getIid()
											.equals("-100")) {
								if (result.get(0).getTitle()
										.equals("hashcode error")) {
									Toast.makeText(activity, "您的用户名已在其他终端登录，请重新登录",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(activity, "查询灵感出错，请尝试重新登录",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// Appends to the adapter built by the initial load or by refresh.
								// page advances only after a non-empty, non-error result, so a
								// failed request is repeated with the same page.
								adapter.addLingGan(result);
								adapter.notifyDataSetChanged();
								page++;
							}
						}
						// Runs on every path through this method, so the list always leaves its
						// loading state.
						listView.onRefreshFinish();
					}
				}.execute(new Integer[] { page, pagerownum });
			}
		};
		listView.setOnRefreshListener(mrefreshlistener);
		// The first load uses page 1 and is the only loader that shows the progress dialog.
		new MyAsyncTaskGetLingGan().execute(new Integer[] { page, pagerownum });

		super.onActivityCreated(savedInstanceState);
	}

	public class MyAsyncTaskGetLingGan extends
			AsyncTask<Integer, String, List<LingGan>> {

		protected List<LingGan> doInBackground(Integer... params) {

			String urlLingGan = "http://www.designhub.example/api/client_manager/index.php?module=inspirations&start="
					+ params[0] + "&length=" + params[1];
			if (StartActivity.sp != null
					&& StartActivity.sp.getBoolean("check", false)) {
				urlLingGan += "&uid="
						+ StartActivity.sp.getString("uid", "") + "&hashcode="
						+ StartActivity.sp.getString("hashcode", "");
			}
			return GetBeansService.GetLingGanList(urlLingGan);
		}

		@Override
		protected void onPostExecute(List<LingGan> result) {
			// The dialog is dismissed before either early return, so an error response does not
			// leave it showing.
			mProgressDialog.dismiss();
			if (result.size() > 0) {// 判断是否有数据
				if (result.size() == 1 && result.get(0).getIid().equals("-100")) {
					if (result.get(0).getTitle().equals("hashcode error")) {
						Toast.makeText(activity, "您的用户名已在其他终端登录，请重新登录",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						Toast.makeText(activity, "查询灵感出错，请尝试重新登录",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					// The adapter is created only on success, which is why a later refresh must
					// handle a missing adapter.
					adapter = new LingGanListViewAdapter(activity, null, false);
					listView.setAdapter(adapter);
					adapter.addLingGan(result);
					adapter.notifyDataSetChanged();
					page++;
				}
			}
			isLoading = false;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = PrototypeMainFragment.createLoadingDialog(
					activity, "正在加载……", R.drawable.loadingug_icon);
			mProgressDialog.show();
		}

	}
}

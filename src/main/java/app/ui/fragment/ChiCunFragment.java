/*
 * Shows a grid of entries fetched once from a remote endpoint and opens SizeImageActivity for the
 * tapped one. onCreateView keeps the root view. onActivityCreated attaches an empty adapter to the
 * grid and starts MyAsyncTaskGetChiCun. That task's onPreExecute shows a loading dialog, and its
 * onPostExecute dismisses the dialog before filling the adapter. Clicks read from the same adapter
 * list, so a grid position maps directly onto the loaded data.
 */
package app.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import app.ui.BaseFragment;
import app.ui.activity.SizeImageActivity;
import app.ui.adapter.ChiCunGridViewAdapter;
import app.ui.javabean.ChiCun;
import app.util.GetBeansService;

import com.obvotra.uigreat.R;

import java.util.List;

public class ChiCunFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private Activity activity;

	private View view;
	private Dialog mProgressDialog = null;
	GridView mGridView;
	private ChiCunGridViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		activity = getActivity();
		view = inflater.inflate(R.layout.fragment_chicun, container, false);

		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Uses the root view stored in onCreateView, which runs before this callback.
		mGridView = (GridView) view.findViewById(R.id.chicungridview);
		adapter = new ChiCunGridViewAdapter(activity, null);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		// doInBackground never reads this Integer because the request URL is fixed.
		new MyAsyncTaskGetChiCun().execute(new Integer[] { 0 });

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Sends the tapped entry's items and name as extras, indexing the adapter's list by the
		// grid position.
		intent.putExtra("itemlist", adapter.getChiCuns().get(position)
				.getItems());
		intent.putExtra("name", adapter.getChiCuns().get(position).getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(activity, SizeImageActivity.class);
		activity.startActivity(intent);
	}

	public class MyAsyncTaskGetChiCun extends
			AsyncTask<Integer, String, List<ChiCun>> {

		protected List<ChiCun> doInBackground(Integer... params) {
			String url = "http://www.designhub.example/api/client_manager/index.php?module=size";

			return GetBeansService.GetChiCunList(url);
		}

		@Override
		protected void onPostExecute(List<ChiCun> result) {
			mProgressDialog.dismiss();
			if (result.size() > 0) {// 判断是否有数据
				// A single result whose icon equals "-100" is treated as a failure, so a toast is
				// shown instead of the grid being filled. An empty list leaves the grid unchanged.
				if (result.size() == 1 && result.get(0).getIcon().equals("-100")) {
					Toast.makeText(activity, "查询尺寸失败", Toast.LENGTH_SHORT).show();
				} else {
					adapter.addChiCun(result);
					adapter.notifyDataSetChanged();

				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created here so that it exists before onPostExecute dismisses it.
			mProgressDialog = PrototypeMainFragment.createLoadingDialog(
					activity, "正在加载……", R.drawable.loadingug_icon);
			mProgressDialog.show();
		}

	}
}

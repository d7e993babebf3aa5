/*
 * Lists the .zip prototype archives found in a download folder on external storage, and lets the
 * user open one in a viewer activity or delete it along with its extracted folder. Each onResume
 * rescans the folder into mMessageItems, which SlideAdapter reads directly to build swipeable
 * rows, and a help panel replaces the list when it is empty. Deletion starts from a confirm dialog
 * on long press or from a row's delete area. A DeleteFile background task removes the files behind
 * a non-cancelable progress dialog, while the item leaves the list at once without waiting for the
 * task. The inflater and activity saved in onCreateView must exist before InitContent builds the
 * adapter.
 */
package app.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.BaseFragment;
import app.ui.ListViewCompat;
import app.ui.SlideView;
import app.ui.activity.HelpViewpagerActivity;
import app.ui.activity.ShowPrototypeActivity;
import app.ui.widget.CustomDialogConfirmCancel;

import com.obvotra.uigreat.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrototypeMainFragment extends BaseFragment implements
		OnItemClickListener, OnClickListener, SlideView.OnSlideListener {
	private static final String TAG = "PrototypeMainFragment";
	private ListViewCompat mListView;
	private SlideAdapter adapter;
	// 列表数据
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	private Dialog mProgressDialog = null;
	private ImageView tipimg;
	private TextView help_text;
	private RelativeLayout helpcontentlinear;
	/**
	 * Saved in onCreateView so SlideAdapter can inflate rows with it.
	 */
	LayoutInflater inflater;
	/**
	 * Folder scanned by InitContent; it is null until external storage has been found mounted.
	 */
	private String path;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both fields are stored here because InitContent, the dialogs and the adapter rely on
		// them later.
		this.inflater = inflater;
		this.activity = getActivity();
		return inflater.inflate(R.layout.fragment_prototype, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {

		mListView = (ListViewCompat) view.findViewById(R.id.list);
		tipimg = (ImageView) view.findViewById(R.id.tipimg);
		help_text = (TextView) view.findViewById(R.id.help_text);
		helpcontentlinear = (RelativeLayout) view
				.findViewById(R.id.helpcontentlinear);
		helpcontentlinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拦截点击，不传递给下层视图
			}
		});
		help_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, HelpViewpagerActivity.class);
				startActivity(intent);
			}
		});

	}

	public void onResume() {
		super.onResume();
		InitContent();
	}

	/**
	 * Rebuilds the list from disk on every resume, so files added or removed outside the app show
	 * up when returning to this screen.
	 */
	private void InitContent() {
		mMessageItems.clear();
		adapter = new SlideAdapter();
		mListView.setAdapter(adapter);
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {

			path = Environment.getExternalStorageDirectory()
					+ "/com.uigreat.download";
			File file = new File(path);
			if (file.exists() == false) {
				// Creates the folder on first run, so listFiles returns an empty array here rather
				// than null and the help panel is shown.
				file.mkdir();
			}

			File[] files = file.listFiles();

			for (int i = 0; files != null && i < files.length; i++) {
				// 只列出zip文件
				MessageItem mMessageItem = new MessageItem();
				// The match is on ".zip" anywhere in the name, so "a.zip" and "a.zip.part" are
				// both listed.
				if (files[i].getName().contains(".zip")) {
					mMessageItem.title = files[i].getName();
					mMessageItem.msg = "上传于"
							+ getFormatTime(files[i].lastModified());
					// time is always empty here; the row's date text lives in msg.
					mMessageItem.time = "";
					mMessageItems.add(mMessageItem);
				}

			}
			adapter = new SlideAdapter();
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(this);
			mListView
					.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent, View view,
								int position, long id) {
							CreatDialog(position);
							return true;
						}
					});

			
			// Toggles between the list and the help panel; the same check is repeated after a
			// confirmed delete.
			if (mMessageItems.size() == 0) {
				mListView.setVisibility(View.GONE);
				helpcontentlinear.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				helpcontentlinear.setVisibility(View.GONE);
			}
		} else {
			Toast.makeText(getActivity(), "SD卡不存在！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds a "date time" label from a millisecond timestamp: a file changed today at 14:05:09
	 * gives "今天 14:05:09", any other day gives its yyyy-MM-dd followed by the time. The two dates
	 * are compared as formatted day strings, so only the calendar day matters, not a 24-hour
	 * window.
	 */
	public String getFormatTime(long timestr) {
		String timeformat = "";
		Date t1 = new Date(timestr);
		Calendar c1 = Calendar.getInstance();
		Date t2 = c1.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
		if (format.format(t1).toString().equals(format.format(t2))) {
			timeformat += "今天";
		} else {
			timeformat += format.format(t1);
		}
		timeformat += " ";
		timeformat += format2.format(t1);
		return timeformat;
	}

	public void setListener() {
	}

	/**
	 * Deletes depth-first: children go before their directory, because File.delete does not remove
	 * a non-empty directory. A path that does not exist matches neither branch and is left alone.
	 */
	public static void delete(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The title is the bare file name, so joining it to path gives the archive's full path.
		String strurl = path + "/" + mMessageItems.get(position).title;
		Log.d("url", strurl);
		intent.putExtra("url", strurl);
		intent.putExtra("path", path);
		// NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setClass(getActivity(), ShowPrototypeActivity.class);
		startActivity(intent);

	}

	/**
	 * Last row that reported it was opened; the reference is kept after collapsing, so a later OFF
	 * collapses that same row again.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	/**
	 * SLIDE_STATUS_ON records the row that reported it. SLIDE_STATUS_OFF collapses the recorded row and
	 * hides its delete area.
	 */
	@Override
	public void onSlide(View view, int status) {
		if (status == SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
		if (status == SLIDE_STATUS_OFF && mLastSlideViewWithStatusOn != null) {
			mLastSlideViewWithStatusOn.shrink();
			mLastSlideViewWithStatusOn.setDeleteInVisible();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	/**
	 * Builds a modal dialog from the deleting_dialog layout with a looping image animation, a
	 * message and an icon given by resource id.
	 */
	public static Dialog createLoadingDialog(Context context, String msg,
			int imgmeaningid) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.deleting_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		ImageView imgmeaningImage = (ImageView) v
				.findViewById(R.id.imgmeaning);
		imgmeaningImage.setImageResource(imgmeaningid);
		// 加载动画
		Animation deletingAnimation = AnimationUtils.loadAnimation(
				context, R.anim.deleting_animation);
		// 使用ImageView显示动画
		loadingImage.startAnimation(deletingAnimation);
		tipTextView.setText(msg);// 设置加载信息
		Dialog loadingDialog = new Dialog(context, R.style.deleting_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	/**
	 * Held as a field so the button listeners created inside CreatDialog can dismiss the dialog
	 * that create() returns afterwards.
	 */
	private CustomDialogConfirmCancel dialog;
	private Activity activity;

	/**
	 * Asks for confirmation before deleting the item at position; the listeners capture position,
	 * so it must still point to the same item when a button is pressed.
	 */
	public void CreatDialog(final int position) {

		CustomDialogConfirmCancel.Builder customBuilder = new CustomDialogConfirmCancel.Builder(
				activity);
		customBuilder
				.setMessage("是否确定删除？")
				.setNegativeButton("取消",
						new android.view.View.OnClickListener() {
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new android.view.View.OnClickListener() {
							public void onClick(View arg0) {
								String prototypename = mMessageItems.get(
										position).title;
								try {
									DeleteFile df = new DeleteFile();
									// Passes two paths: the archive, and the folder named after
									// the part of the title before its first dot, so "demo.v2.zip"
									// also removes "demo".
									df.execute(new String[] {
											path + "/" + prototypename,
											path
													+ "/"
													+ prototypename.substring(
															0,
															prototypename
																	.indexOf(".")) });
								} catch (Exception e) {
								}
								// Removed from the list right after the task starts, without
								// waiting for the files to be gone.
								mMessageItems.remove(position);
								adapter.notifyDataSetChanged();

								if (mMessageItems.size() == 0) {
									mListView.setVisibility(View.GONE);
									helpcontentlinear
											.setVisibility(View.VISIBLE);
								} else {
									mListView.setVisibility(View.VISIBLE);
									helpcontentlinear.setVisibility(View.GONE);
								}
								dialog.dismiss();

							}
						});
		dialog = customBuilder.create();
		dialog.show();
	}

	/**
	 * Expects exactly two paths, the archive first and the extracted folder second, and deletes
	 * both off the UI thread.
	 */
	private class DeleteFile extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... path) {
			File deletefile = new File(path[0]);
			delete(deletefile);
			File deleteunzipfile = new File(path[1]);
			delete(deleteunzipfile);
			return null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shared through a field so onPostExecute can dismiss the same
			// instance.
			mProgressDialog = createLoadingDialog(getActivity(), "正在删除……",
					R.drawable.delete_icon);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// The success toast is shown whenever the task finishes, because doInBackground does
			// not check what delete achieved.
			Toast.makeText(activity, "删除原型成功", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * One row of the list; slideView is filled in by getView so the row can be collapsed later.
	 */
	public class MessageItem {
		public String title;
		public String msg;
		public String time;
		public SlideView slideView;

	}

	/**
	 * Reads mMessageItems directly, so notifyDataSetChanged after any change to that list is
	 * enough to refresh the rows.
	 */
	private class SlideAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		SlideAdapter() {
			super();
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids shift when an earlier item is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;

			ViewHolder holder;
			// A new row is built only when there is no recycled SlideView; the holder is stored as
			// its tag for reuse.
			if (slideView == null) {
				View itemView = mInflater.inflate(
						R.layout.item_listview_delete, null);

				RelativeLayout filerel = (RelativeLayout) itemView
						.findViewById(R.id.filelistitem);
				// Cycles three background selectors by position: 0, 3, 6 get the first, 1, 4 the
				// second, 2, 5 the third. This is chosen only when a row is first built.
				if (position % 3 == 0) {
					filerel.setBackground(getActivity().getResources()
							.getDrawable(
									R.drawable.prototype_linearback_selector1));
				} else if (position % 3 == 1) {
					filerel.setBackground(getActivity().getResources()
							.getDrawable(
									R.drawable.prototype_linearback_selector2));
				} else {
					filerel.setBackground(getActivity().getResources()
							.getDrawable(
									R.drawable.prototype_linearback_selector3));
				}
				slideView = new SlideView(getActivity());
				slideView.setContentView(itemView);

				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(PrototypeMainFragment.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			MessageItem item = mMessageItems.get(position);
			item.slideView = slideView;
			// Collapses the row so a recycled view that was left swiped open does not show its
			// delete area for another item.
			item.slideView.shrink();

			holder.title.setText(item.title);
			holder.msg.setText(item.msg);
			holder.time.setText(item.time);
			// Unlike the long-press path, this deletes at once without confirmation and does not
			// switch to the help panel when the list becomes empty.
			holder.deleteHolder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String prototypename = mMessageItems.get(position).title;
					try {
						DeleteFile df = new DeleteFile();
						df.execute(new String[] {
								path + "/" + prototypename,
								path
										+ "/"
										+ prototypename.substring(0,
												prototypename.indexOf(".")) });
					} catch (Exception e) {
						return;
					}
					mMessageItems.remove(position);
					adapter.notifyDataSetChanged();

				}
			});
			return slideView;
		}

	}

	/**
	 * Caches the row's text views and delete area so getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		public TextView title;
		public TextView msg;
		public TextView time;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);
			time = (TextView) view.findViewById(R.id.time);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

}

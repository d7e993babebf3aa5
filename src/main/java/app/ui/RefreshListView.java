/*
 * Adds two views to a ListView: a header hidden by a negative top padding and revealed by dragging
 * down at the top, and a footer hidden the same way and shown while more items load. Dragging sets
 * the header's padding from half the finger travel and switches it between Pull_Down and
 * Release_Refresh. Releasing in Release_Refresh enters Refreshing and calls onRefresh. Reaching
 * the last row once scrolling stops, or clicking the footer, calls onLoadMoring. onRefreshFinish
 * must be called after either request to hide both views and allow the next one.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvotra.uigreat.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with a pull-down refresh header and a load-more footer. The header is item 0, so
 * the adapter's items start at position 1.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states: Pull_Down below the threshold, Release_Refresh above it, Refreshing after a
	 * release above it until onRefreshFinish.
	 */
	public enum DisplayMode {
		Pull_Down, Release_Refresh, Refreshing
	}

	private View mHeaderView;
	private View mFooterView;
	private ImageView mArrow;
	private ProgressBar mHeaderProgress;
	private TextView mStateText;
	private TextView mTimeText;
	private int mHeaderHeight;
	private int mFooterHeight;
	/**
	 * Set both in interception and in onTouchEvent, so the start point is known even when a child
	 * consumes the down.
	 */
	private float mDownY;
	/**
	 * True while a drag is expanding the header; it tells ACTION_UP to finish the pull.
	 */
	private boolean mPulling = false;
	private DisplayMode mCurrentState = DisplayMode.Pull_Down;
	/**
	 * Blocks a second load-more call until onRefreshFinish.
	 */
	private boolean mLoadingMore = false;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = View.inflate(context, R.layout.activity_listview_refresh_header, null);
		mArrow = (ImageView) mHeaderView.findViewById(R.id.iv_listview_header_down_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pb_listview_header_progress);
		mStateText = (TextView) mHeaderView.findViewById(R.id.tv_listview_header_state);
		mTimeText = (TextView) mHeaderView.findViewById(R.id.tv_listview_header_last_update_time);
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// A negative top padding equal to the measured height collapses the header out of view.
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		// Added as non-selectable, so it takes adapter position 0 but never acts as a selectable
		// item.
		addHeaderView(mHeaderView, null, false);

		mFooterView = View.inflate(context, R.layout.activity_listview_refresh_footer, null);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// Hides the footer the same way; loadMore clears the padding to show it.
		mFooterView.setPadding(0, -mFooterHeight, 0, 0);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public OnRefreshListener getmOnRefreshListener() {
		return mOnRefreshListener;
	}

	public DisplayMode getCurrentState() {
		return mCurrentState;
	}

	public void onRefreshFinish() {
		if (mCurrentState == DisplayMode.Refreshing) {
			// The time is stamped only when a pull refresh finishes, because load-more never
			// enters Refreshing.
			mTimeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		// Resets both header and footer, whichever request finished.
		setState(DisplayMode.Pull_Down);
		mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
		mLoadingMore = false;
		mFooterView.setPadding(0, -mFooterHeight, 0, 0);
	}

	private void loadMore() {
		// Skips while a load or pull refresh is pending, and when no listener is set.
		if (!mLoadingMore && mCurrentState != DisplayMode.Refreshing && mOnRefreshListener != null) {
			mLoadingMore = true;
			mFooterView.setPadding(0, 0, 0, 0);
			// getCount includes the footer, so this scrolls to it and its progress shows.
			setSelection(getCount() - 1);
			mOnRefreshListener.onLoadMoring();
		}
	}

	private void setState(DisplayMode state) {
		mCurrentState = state;
		mArrow.setVisibility(state == DisplayMode.Refreshing ? View.GONE : View.VISIBLE);
		mArrow.setRotation(state == DisplayMode.Release_Refresh ? 180 : 0);
		mHeaderProgress.setVisibility(state == DisplayMode.Refreshing ? View.VISIBLE : View.GONE);
		if (state == DisplayMode.Pull_Down) {
			mStateText.setText(R.string.pull_to_refresh_pull_label);
		} else if (state == DisplayMode.Release_Refresh) {
			mStateText.setText(R.string.pull_to_refresh_release_label);
		} else {
			mStateText.setText(R.string.pull_to_refresh_refreshing_label);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Half the travel from the down point; e.g. a 300 px drag with a 100 px header gives
			// pull 150, top padding 50 and Release_Refresh, since 150 > 100.
			int pull = (int) (ev.getY() - mDownY) / 2;
			// A pull starts only when position 0, the header, is visible and the finger is below
			// the down point.
			if (mCurrentState != DisplayMode.Refreshing && getFirstVisiblePosition() == 0 && pull > 0) {
				mPulling = true;
				mHeaderView.setPadding(0, pull - mHeaderHeight, 0, 0);
				DisplayMode state = pull > mHeaderHeight ? DisplayMode.Release_Refresh
						: DisplayMode.Pull_Down;
				// Calls setState only when the state changes, not on every move.
				if (state != mCurrentState) {
					setState(state);
				}
				// Returning without calling super keeps the list from scrolling while the header
				// is pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				mPulling = false;
				if (mCurrentState == DisplayMode.Release_Refresh) {
					setState(DisplayMode.Refreshing);
					mHeaderView.setPadding(0, 0, 0, 0);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					mHeaderView.setPadding(0, -mHeaderHeight, 0, 0);
				}
				// The release becomes a cancel before super sees it, so it does not click the row
				// under the finger.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs when scrolling settles or a fling starts, not during a finger drag; because
		// getCount counts header and footer, this means the footer row is visible.
		if (scrollState != SCROLL_STATE_TOUCH_SCROLL && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}

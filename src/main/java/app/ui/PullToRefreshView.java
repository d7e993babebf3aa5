/*
 * Lays out a header, the wrapped AdapterView and a footer in a vertical LinearLayout, with the
 * header held above the top edge by a negative margin. Touch interception decides whether a
 * vertical drag starts a pull. onTouchEvent then scrolls the whole layout by half the finger
 * travel to reveal the header or footer. A release past the header or footer height calls the
 * matching listener and holds the layout open until onHeaderRefreshComplete or
 * onFooterRefreshComplete scrolls it back.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvotra.uigreat.R;

/**
 * Wraps an AdapterView (its child in XML) between a header above and a footer below the view's
 * bounds: pulling down at the top refreshes, pulling up at the bottom loads more.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Direction of the current pull: set on the first qualifying move, reset on down and on
	 * release.
	 */
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	private View mHeaderView;
	private View mFooterView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mHeaderTime;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private int mHeaderHeight;
	private int mFooterHeight;
	private AdapterView<?> mAdapterView;
	/**
	 * Y of the last ACTION_DOWN; a pull is measured from here, not from the previous move.
	 */
	private float mLastY;
	private int mPullState = PULL_NONE;
	/**
	 * True while a refresh or load is pending; it blocks new pulls until a complete method clears
	 * it.
	 */
	private boolean mRefreshing = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderView = View.inflate(context, R.layout.activity_listview_refresh_header, null);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.iv_listview_header_down_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pb_listview_header_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.tv_listview_header_state);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.tv_listview_header_last_update_time);
		// measure(0, 0) is UNSPECIFIED in both directions, so the header reports its natural
		// height before any layout.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to the height places the header just above the view's top
		// edge.
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 because the constructor added the header as child 0; the first XML child must be
		// an AdapterView, or this cast throws.
		mAdapterView = (AdapterView<?>) getChildAt(1);
		mFooterView = View.inflate(getContext(), R.layout.activity_listview_refresh_footer, null);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// Added after the AdapterView, so it becomes the last child.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		// Scrolling back to 0 hides the revealed header or footer again.
		scrollTo(0, 0);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mHeaderTime.setText(lastUpdated);
		// Sets the time text first, then resets as the no-argument version does.
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	/**
	 * An empty adapter view counts as at the top; otherwise the first item must be visible with
	 * its top not above the view's top.
	 */
	private boolean atTop() {
		View child = mAdapterView.getChildAt(0);
		return child == null || (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= 0);
	}

	/**
	 * An empty adapter view is never at the bottom, so pulling up on it does nothing; otherwise
	 * the last item must be visible and end inside the view.
	 */
	private boolean atBottom() {
		View child = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		return child != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& child.getBottom() <= mAdapterView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point; moves under 10 px, and any move while refreshing, stay
			// with the child.
			float dy = ev.getY() - mLastY;
			if (mRefreshing || Math.abs(dy) < 10) {
				return false;
			}
			if (dy > 0 && atTop()) {
				mPullState = PULL_DOWN;
			} else if (dy < 0 && atBottom()) {
				mPullState = PULL_UP;
			}
			// Returning true sends the rest of the gesture to onTouchEvent. A move that qualifies
			// in neither direction stays with the child, and a later move can still start a pull.
			return mPullState != PULL_NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing || mPullState == PULL_NONE) {
			return false;
		}
		// Half the travel from the down point gives the pull resistance; e.g. a 200 px drag gives
		// pull 100, which starts a refresh on release only if it exceeds the header height.
		int pull = (int) (event.getY() - mLastY) / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_DOWN) {
				// A negative scroll moves the content down and reveals the header; pulling back
				// past the start clamps at 0 rather than revealing the footer.
				scrollTo(0, -Math.max(pull, 0));
				mHeaderText.setText(pull > mHeaderHeight ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				mHeaderArrow.setRotation(pull > mHeaderHeight ? 180 : 0);
			} else {
				// Flips the negative upward pull into a positive scroll, which reveals the footer;
				// a downward pull clamps at 0.
				scrollTo(0, -Math.min(pull, 0));
				mFooterText.setText(-pull > mFooterHeight ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With no listener set, the release just snaps back, even past the threshold.
			if (mPullState == PULL_DOWN && pull > mHeaderHeight && mOnHeaderRefreshListener != null) {
				mRefreshing = true;
				// Holds the header fully in view while the listener works.
				scrollTo(0, -mHeaderHeight);
				mHeaderArrow.setVisibility(View.GONE);
				mHeaderArrow.setRotation(0);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mPullState == PULL_UP && -pull > mFooterHeight && mOnFooterRefreshListener != null) {
				mRefreshing = true;
				scrollTo(0, mFooterHeight);
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
				mHeaderArrow.setRotation(0);
			}
			// Cleared so that no pull continues until interception starts a new one.
			mPullState = PULL_NONE;
			break;
		}
		return true;
	}
}

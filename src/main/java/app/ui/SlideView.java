/*
 * A horizontal row whose content area and holder area come from a merge layout. Scrolling the row
 * left by up to the holder's width exposes the holder. onRequireTouchEvent, fed by the list,
 * decides on the first clearly horizontal move that the row is sliding and tracks the finger from
 * then on. On release it snaps fully open or closed with a Scroller animation that computeScroll
 * drives. The slide listener hears a start on every down and the final state on every release.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obvotra.uigreat.R;

/**
 * A list row whose content slides left to show a delete area (id holder) on its right.
 * ListViewCompat hands it the touch events of the row.
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	private LinearLayout mViewContent;
	private View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private float mLastX;
	private float mDownX;
	private float mDownY;
	/**
	 * Set once per gesture when the move is mostly horizontal; it is the return value of
	 * onRequireTouchEvent.
	 */
	private boolean mSliding;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		View.inflate(context, R.layout.activity_listview_delete_slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener listener) {
		mOnSlideListener = listener;
	}

	public void shrink() {
		// Animates only when the row is open or partly open.
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	public void setDeleteInVisible() {
		mHolder.setVisibility(View.INVISIBLE);
	}

	/** Returns whether the row is sliding (then the touch is not a tap on it). */
	public boolean onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// A new touch stops a running snap, so the finger takes over at the current
				// offset.
				mScroller.abortAnimation();
			}
			mDownX = mLastX = x;
			mDownY = event.getY();
			mSliding = false;
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Horizontal travel must be over twice the vertical and over 10 px; e.g. 30 px across
			// and 12 down starts a slide (30 > 24), while 30 across and 20 down does not.
			if (!mSliding && Math.abs(x - mDownX) > 2 * Math.abs(event.getY() - mDownY)
					&& Math.abs(x - mDownX) > 10) {
				mSliding = true;
				mHolder.setVisibility(View.VISIBLE);
			}
			if (mSliding) {
				// Moving the finger left raises scrollX; the result is clamped to the range 0 to
				// the holder width.
				int scrollX = (int) (getScrollX() + mLastX - x);
				scrollTo(Math.max(0, Math.min(scrollX, mHolder.getWidth())), 0);
			}
			mLastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps open when more than half the holder shows; e.g. with an 80 px holder, scrollX
			// 41 opens and 40 closes.
			boolean on = getScrollX() > mHolder.getWidth() / 2;
			smoothScrollTo(on ? mHolder.getWidth() : 0);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, on ? OnSlideListener.SLIDE_STATUS_ON
						: OnSlideListener.SLIDE_STATUS_OFF);
			}
			break;
		}
		return mSliding;
	}

	private void smoothScrollTo(int destX) {
		// A 200 ms animation from the current offset; computeScroll applies its steps.
		mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; it keeps scrolling and requesting draws until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}

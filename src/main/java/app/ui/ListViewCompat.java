/*
 * Routes every touch on this list to the SlideView row under the finger. The row is chosen on
 * ACTION_DOWN and kept for the rest of the gesture. When that row reports that it is sliding, the
 * event becomes ACTION_CANCEL before the list handles it.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that passes each touch to the SlideView row under it, so that row can slide. Once the row
 * slides, the list itself gets a cancel, so the drag is no tap on the row.
 */
public class ListViewCompat extends ListView {

	private SlideView mFocusedItemView;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position turns it into a child index. A position of -1 gives a negative index, for
			// which getChildAt returns null, so no row gets the touch.
			View child = getChildAt(position - getFirstVisiblePosition());
			mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
			// Rewriting the action makes the list drop its pressed and click state, so a drag
			// never counts as a tap.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.onTouchEvent(event);
	}
}

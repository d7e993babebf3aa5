/*
 * Stacks a menu (child 0) under the content (child 1) in a FrameLayout and keeps the menu
 * invisible while closed. openPane shows the menu and shifts the content right by two thirds of
 * the width. While the pane is open, touches on the shifted content are intercepted, and their
 * ACTION_UP closes it.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the side menu (first child) under the content (second child). openPane() slides the
 * content right to show the menu; a tap or swipe on the content slides it back.
 */
public class ResideLayout extends FrameLayout {

	private boolean mOpen = false;

	public ResideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	public void openPane() {
		mOpen = true;
		getChildAt(0).setVisibility(View.VISIBLE);
		// Integer math; e.g. a 900 px wide layout shifts the content by 600 px.
		getChildAt(1).setTranslationX(getWidth() * 2 / 3);
	}

	private void closePane() {
		mOpen = false;
		getChildAt(1).setTranslationX(0);
		getChildAt(0).setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes only touches on the visible part of the shifted content; touches to its left reach
		// the menu.
		return mOpen && ev.getX() >= getChildAt(1).getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mOpen) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			closePane();
		}
		// Consumes the whole gesture, so the content gets none of it while the pane is open.
		return true;
	}
}

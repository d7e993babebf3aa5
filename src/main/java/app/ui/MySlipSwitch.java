/*
 * Draws a two-state switch from three bitmaps: an on and an off background stretched over the
 * whole view, and a slip button drawn at the left when off and at the right when on. Each click
 * flips the state and redraws, with no drag or animation. setImageResource must run before the
 * first measure, because onMeasure reads the size of the on background.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn from a background and a slip button; a tap slides it over.
 */
public class MySlipSwitch extends View implements View.OnClickListener {

	private Bitmap mSwitchOnBkg;
	private Bitmap mSwitchOffBkg;
	private Bitmap mSlipBtn;
	/**
	 * Starts off; only onClick changes it.
	 */
	private boolean mSwitchOn = false;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		mSwitchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		mSwitchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		mSlipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		requestLayout();
		invalidate();
	}

	@Override
	public void onClick(View v) {
		mSwitchOn = !mSwitchOn;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The on background's natural size is the preferred size.
		setMeasuredDimension(resolveSize(mSwitchOnBkg.getWidth(), widthMeasureSpec),
				resolveSize(mSwitchOnBkg.getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawBitmap(mSwitchOn ? mSwitchOnBkg : mSwitchOffBkg, null, new Rect(0, 0, w, h), null);
		// The button keeps its bitmap's aspect ratio at the view's height; e.g. a 40x20 button in
		// a 60-high view is 60 * 40 / 20 = 120 wide.
		int btnW = h * mSlipBtn.getWidth() / mSlipBtn.getHeight();
		int left = mSwitchOn ? w - btnW : 0;
		canvas.drawBitmap(mSlipBtn, null, new Rect(left, 0, left + btnW, h), null);
	}
}
